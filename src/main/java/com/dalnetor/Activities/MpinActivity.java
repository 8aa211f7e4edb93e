/*
 * Runs a full-screen PIN entry screen that shows four dot images and a keypad grid built by
 * GridNumberAdapter, which is handed this activity. The public static fields pinStr, Counter and
 * pin, and the public dot methods, can be reached from outside the activity. initView must run
 * after setContentView, because it looks up views from that layout. The dot methods then fill or
 * clear single dots, or clear all four. The Logout row hands off to CommonUtils.logout.
 */
package com.dalnetor.Activities;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dalnetor.Adapters.GridNumberAdapter;
import com.dalnetor.R;
import com.dalnetor.Utills.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class MpinActivity extends AppCompatActivity {

    private GridView gridNumbers;
    List<String> number;
    /**
     * Static, so one value is shared by every instance of this activity and stays after the
     * activity is destroyed.
     */
    public static int Counter;
    private ImageView dot_1, dot_2, dot_3, dot_4;
    public static List<String> pinStr;
    public static String pin;
    public static final String AUTH_API_TAG = "auth";
    private LinearLayout Logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_mpin);
        initView();
    }

    private void initView() {
        dot_1 = findViewById(R.id.dot_1);
        dot_2 = findViewById(R.id.dot_2);
        dot_3 = findViewById(R.id.dot_3);
        dot_4 = findViewById(R.id.dot_4);
        gridNumbers = findViewById(R.id.gridNumbers);
        Logout=findViewById(R.id.Logout);
        number = new ArrayList<>();
        // pinStr and Counter are static, so they are reset here each time the view is built;
        // entries left by an earlier instance are dropped.
        pinStr = new ArrayList<>();
        Counter = 0;
        // Builds twelve keypad labels in order: 1 to 9 at indices 0 to 8, an empty label at index
        // 9, "0" at index 10 and "X" at index 11.
        for (int i = 1; i <= 9; i++) {
            number.add(String.valueOf(i));
        }
        number.add("");
        number.add("0");
        number.add("X");
        // The activity is passed twice, once as the Context and once as the MpinActivity itself.
        GridNumberAdapter adapter = new GridNumberAdapter(MpinActivity.this, this, number);
        gridNumbers.setAdapter(adapter);

        Logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.logout(MpinActivity.this);
            }
        });
    }

    /**
     * Maps a zero-based position to a dot and shows fill_dot there; for example, position 2 fills
     * dot_3. Values outside 0 to 3 change nothing.
     */
    public void setDot(int position) {
        if (position == 0) {
            dot_1.setImageDrawable(getResources().getDrawable(R.drawable.fill_dot));
        } else if (position == 1) {
            dot_2.setImageDrawable(getResources().getDrawable(R.drawable.fill_dot));

        } else if (position == 2) {
            dot_3.setImageDrawable(getResources().getDrawable(R.drawable.fill_dot));

        } else if (position == 3) {
            dot_4.setImageDrawable(getResources().getDrawable(R.drawable.fill_dot));
        }
    }

    /**
     * Mirror of setDot: position 0 to 3 sets dot_1 to dot_4 back to empty_dot, and any other value
     * is ignored.
     */
    public void removeDot(int position) {
        if (position == 0) {
            dot_1.setImageDrawable(getResources().getDrawable(R.drawable.empty_dot));
        } else if (position == 1) {
            dot_2.setImageDrawable(getResources().getDrawable(R.drawable.empty_dot));
        } else if (position == 2) {
            dot_3.setImageDrawable(getResources().getDrawable(R.drawable.empty_dot));
        } else if (position == 3) {
            dot_4.setImageDrawable(getResources().getDrawable(R.drawable.empty_dot));
        }
    }

    /**
     * Sets all four dots to empty_dot without touching pinStr or Counter.
     */
    public void removeAllDots() {
        dot_1.setImageDrawable(getResources().getDrawable(R.drawable.empty_dot));
        dot_2.setImageDrawable(getResources().getDrawable(R.drawable.empty_dot));
        dot_3.setImageDrawable(getResources().getDrawable(R.drawable.empty_dot));
        dot_4.setImageDrawable(getResources().getDrawable(R.drawable.empty_dot));
    }

}
