/*
 * Holds static helpers the screens share: logging out and hiding the soft keyboard.
 */
package com.dalnetor.Utills;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dalnetor.Activities.LoginActivity;

/**
 * Small helpers shared by the screens.
 */
public class CommonUtils {

    /**
     * Clears the saved member data and opens LoginActivity as a new task.
     */
    public static void logout(Activity activity) {
        // Clears every key in LoginPrefs, so a later getLoginSharedPref returns "" for each stored
        // field.
        activity.getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE).edit().clear().apply();
        Intent intent = new Intent(activity, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the activities already in the task, so
        // pressing back from the login screen cannot return to a logged-in screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Hides the soft keyboard for the window that currently shows it.
     */
    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view, the decor view's window token is used, so the keyboard is still
        // hidden.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The null check skips the hide step when no input service is returned.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
