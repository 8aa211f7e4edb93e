/*
 * A title-less dialog whose only content is an indeterminate spinner; neither Back nor an outside
 * tap closes it, so code that shows it must dismiss it itself.
 */
package com.dalnetor.Utills;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A non-cancelable dialog showing an indeterminate progress spinner while a request runs.
 */
public class GoogleProgressDialog extends Dialog {

    public GoogleProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        // 24dp in pixels: at density 2.0 this is 48 px, and the cast drops any fraction.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        progressBar.setPadding(padding, padding, padding, padding);
        setContentView(progressBar);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
