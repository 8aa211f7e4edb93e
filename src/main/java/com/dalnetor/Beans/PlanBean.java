/*
 * Holds one purchased-plan row. The member fields, tranId and requestDate are typed String, while
 * the purchase id, amount, active status and active date are typed Object, so each keeps whatever
 * value and type it was given, null included.
 */
package com.dalnetor.Beans;

/**
 * One purchased plan row. Fields read as Object may hold any value type, or null.
 */
public class PlanBean {
    private String memberId;
    private String memberName;
    private String membertype;
    /**
     * Before using an Object field as a number or as text, a reader has to check its runtime type.
     * A cast to the wrong type throws ClassCastException.
     */
    private Object idpurchase;
    /**
     * amount is an Object, so arithmetic needs a cast or a parse first. A numeric 100 and the text
     * "100" are not equal.
     */
    private Object amount;
    private String tranId;
    private Object activeStatus;
    /**
     * requestDate is typed String but activeDate is typed Object, so code handling both dates
     * cannot treat them the same way.
     */
    private String requestDate;
    private Object activeDate;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getMembertype() {
        return membertype;
    }

    public void setMembertype(String membertype) {
        this.membertype = membertype;
    }

    public Object getIdpurchase() {
        return idpurchase;
    }

    public void setIdpurchase(Object idpurchase) {
        this.idpurchase = idpurchase;
    }

    public Object getAmount() {
        return amount;
    }

    public void setAmount(Object amount) {
        this.amount = amount;
    }

    public String getTranId() {
        return tranId;
    }

    public void setTranId(String tranId) {
        this.tranId = tranId;
    }

    public Object getActiveStatus() {
        return activeStatus;
    }

    public void setActiveStatus(Object activeStatus) {
        this.activeStatus = activeStatus;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(String requestDate) {
        this.requestDate = requestDate;
    }

    public Object getActiveDate() {
        return activeDate;
    }

    public void setActiveDate(Object activeDate) {
        this.activeDate = activeDate;
    }
}
