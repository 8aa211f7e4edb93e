/*
 * Moves the member record between a LoginBeanClass and the private LoginPrefs file, one key per
 * field. The writer prefixes the picture name with a fixed URL, so the reader returns a full URL
 * for it.
 */
package com.dalnetor.Utills;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalnetor.Beans.LoginBeanClass;

/**
 * Reads and writes the logged-in member's data in the "LoginPrefs" file.
 */
public class CommonSharedPreference {

    /**
     * The same prefix Profile.saveData puts before the picture's file name.
     */
    private static final String IMAGE_URL = "https://app.example/images/profile/actual/";

    /**
     * Each getString call falls back to "", so a fresh install or a cleared file gives a bean
     * whose nine stored fields are all empty strings, never null. status and message are not
     * stored and stay null.
     */
    public LoginBeanClass getLoginSharedPref(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
        LoginBeanClass bean = new LoginBeanClass();
        // The key "MyCode" holds mcode. Reader and writer must use exactly the same key strings,
        // case included.
        bean.setMcode(sharedPreferences.getString("MyCode", ""));
        bean.setMpin(sharedPreferences.getString("Mpin", ""));
        bean.setMemberid(sharedPreferences.getString("Memberid", ""));
        bean.setMsrno(sharedPreferences.getString("Msrno", ""));
        bean.setMembername(sharedPreferences.getString("MemberName", ""));
        bean.setEmail(sharedPreferences.getString("Email", ""));
        bean.setMobile(sharedPreferences.getString("Mobile", ""));
        bean.setMembertype(sharedPreferences.getString("membertype", ""));
        bean.setMemberimage(sharedPreferences.getString("MemberImage", ""));
        return bean;
    }

    /**
     * The keys must match those read in getLoginSharedPref. Passing null to putString removes that
     * key, so a null field comes back as "" when read.
     */
    public void setLoginSharedPref(Context context, LoginBeanClass bean) {
        SharedPreferences.Editor editor = context.getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE).edit();
        editor.putString("MyCode", bean.getMcode());
        editor.putString("Mpin", bean.getMpin());
        editor.putString("Memberid", bean.getMemberid());
        editor.putString("Msrno", bean.getMsrno());
        editor.putString("MemberName", bean.getMembername());
        editor.putString("Email", bean.getEmail());
        editor.putString("Mobile", bean.getMobile());
        // This key is lower-case "membertype", unlike the capitalised keys around it.
        editor.putString("membertype", bean.getMembertype());
        // Stored as a full URL, as Profile.saveData does, so it is never an empty path.
        String image = bean.getMemberimage() == null ? "" : bean.getMemberimage();
        // A null or empty name still stores the prefix alone, so the saved value is never empty.
        editor.putString("MemberImage", IMAGE_URL + image);
        // apply changes the in-memory preferences at once and writes to disk in the background, so
        // a read straight afterwards already sees the new values.
        editor.apply();
    }
}
