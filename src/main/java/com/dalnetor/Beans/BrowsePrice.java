package com.dalnetor.Beans;

import android.widget.EditText;

/**
 * Keeps the number field of the screen that opened the plan browser.
 */
public class BrowsePrice {
    private static EditText id;

    public static void setId(EditText editText) {
        id = editText;
    }
}
