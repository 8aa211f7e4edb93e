package com.dalnetor.Adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.dalnetor.R;

import java.util.List;

/**
 * Spinner rows showing each string in a spinner_textview; getItem returns the string itself.
 */
public class SpinnerAdeptr extends ArrayAdapter<String> {

    public SpinnerAdeptr(Context context, List<String> items) {
        super(context, R.layout.spinner_textview, items);
        setDropDownViewResource(R.layout.spinner_textview);
    }
}
