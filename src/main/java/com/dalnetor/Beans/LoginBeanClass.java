/*
 * Carries the login reply and the member record that CommonSharedPreference writes to LoginPrefs
 * and reads back. status and message have getters only, so nothing in this code sets them, and a
 * bean rebuilt from preferences leaves them null. The other nine fields have setters, which the
 * preference reader fills, each with "" when its key is missing.
 */
package com.dalnetor.Beans;

/**
 * The login reply, filled by Gson from fields of the same names, and the member data kept in
 * LoginPrefs.
 */
public class LoginBeanClass {
    /**
     * status and message describe the outcome of the login call and are never written to
     * LoginPrefs.
     */
    private String status;
    private String message;
    private String mcode;
    private String mpin;
    private String memberid;
    private String msrno;
    private String membername;
    private String email;
    private String mobile;
    /**
     * After a save and a reload this holds the full picture URL, because setLoginSharedPref puts
     * its fixed prefix before the stored name.
     */
    private String memberimage;
    private String membertype;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getMcode() {
        return mcode;
    }

    public void setMcode(String mcode) {
        this.mcode = mcode;
    }

    public String getMpin() {
        return mpin;
    }

    public void setMpin(String mpin) {
        this.mpin = mpin;
    }

    public String getMemberid() {
        return memberid;
    }

    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }

    public String getMsrno() {
        return msrno;
    }

    public void setMsrno(String msrno) {
        this.msrno = msrno;
    }

    public String getMembername() {
        return membername;
    }

    public void setMembername(String membername) {
        this.membername = membername;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMemberimage() {
        return memberimage;
    }

    public void setMemberimage(String memberimage) {
        this.memberimage = memberimage;
    }

    public String getMembertype() {
        return membertype;
    }

    public void setMembertype(String membertype) {
        this.membertype = membertype;
    }
}
