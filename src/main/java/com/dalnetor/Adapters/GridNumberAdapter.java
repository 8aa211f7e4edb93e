/*
 * Drives the keypad of an mPin entry screen, where each grid cell shows one label from the list
 * and tapping it edits the pin held on the MpinActivity passed in. The adapter reads and writes
 * that activity's Counter, pinStr and pin fields and calls its setDot, removeDot and removeAllDots
 * to mirror progress, so those fields are state shared between the two classes. When the fourth
 * digit lands, the digits are joined and compared, ignoring case, with the Mpin string in the
 * LoginPrefs preferences. A match opens HomePage and finishes the screen, a mismatch shows a
 * toast, and both paths reset the entry.
 */
package com.dalnetor.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnetor.Activities.HomePage;
import com.dalnetor.Activities.MpinActivity;
import com.dalnetor.Beans.LoginBeanClass;
import com.dalnetor.R;
import com.dalnetor.Utills.CommonSharedPreference;

import java.util.ArrayList;
import java.util.List;

public class GridNumberAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater layoutInflater;
    private List<String> number = new ArrayList<>();
    private MpinActivity mpinActivity;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    LoginBeanClass loginBeanClass;
    MediaPlayer mp;

    public GridNumberAdapter(Context context, MpinActivity activity, List<String> str) {
        this.number = str;
        this.mContext = context;
        this.mpinActivity = activity;
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        loginBeanClass = new CommonSharedPreference().getLoginSharedPref(mpinActivity);
        mp = MediaPlayer.create(context, R.raw.sample);
        // This is the preferences file the comparison below reads the stored Mpin from.
        sharedPreferences = mContext.getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

    }

    @Override
    public int getCount() {
        return number.size();
    }

    @Override
    public Object getItem(int position) {

        return number.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.grid_number_item, parent, false);
            holder = new ViewHolder();
            holder.numbertext = convertView.findViewById(R.id.numbertext);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final String label = (String) getItem(position);
        // An empty label leaves a blank cell whose taps do nothing.
        if (label.equalsIgnoreCase("")) {
            holder.numbertext.setText("");
        } else {
            holder.numbertext.setText(label);
        }

        // The listener is set again on every bind so it captures the label now shown in a recycled
        // cell.
        holder.numbertext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if ((!label.equalsIgnoreCase(""))) {

                    if (label.equalsIgnoreCase("X")) {
                        // "X" deletes the last entered digit
                        if (mpinActivity.Counter > 0) {
                            Log.d("ZZXCounter", "" + mpinActivity.Counter);
                            // Counter is decremented first so it indexes the last entered digit;
                            // e.g. with 3 digits Counter becomes 2, and dot 2 and pinStr entry 2
                            // are removed.
                            mpinActivity.Counter--;
                            mpinActivity.removeDot(mpinActivity.Counter);

                            mpinActivity.pinStr.remove(mpinActivity.Counter);
                        }
                    } else {

                        // Further digits are ignored once four have been entered.
                        if (mpinActivity.Counter < 4) {


                            // setDot receives the index before the increment, so the first digit
                            // fills dot 0.
                            mpinActivity.setDot(mpinActivity.Counter);

                            mpinActivity.Counter++;

                            mpinActivity.pinStr.add(label);


                            // On the fourth digit the pinStr entries are concatenated in entry
                            // order, e.g. 1, 2, 3, 4 becomes "1234".
                            if (mpinActivity.Counter == 4) {
                                for (int i = 0; i < mpinActivity.pinStr.size(); i++) {
                                    if (i == 0) {
                                        mpinActivity.pin = mpinActivity.pinStr.get(i);
                                    } else {
                                        mpinActivity.pin = mpinActivity.pin + mpinActivity.pinStr.get(i);
                                    }
                                }

                                // Both branches clear Counter, pinStr, pin and the dots, so the
                                // next attempt starts from zero.
                                if (mpinActivity.pin.equalsIgnoreCase(sharedPreferences.getString("Mpin", "").toString())) {
                                    Log.d("ZZmatched", "matched");
                                    mpinActivity.Counter = 0;
                                    mpinActivity.pinStr.clear();
                                    mpinActivity.pin = null;
                                    mpinActivity.removeAllDots();
                                    // On a match the home screen starts and this activity
                                    // finishes, so Back does not return to the pin pad.
                                    Intent intent = new Intent(mpinActivity, HomePage.class);
                                    mpinActivity.startActivity(intent);
                                    mpinActivity.finish();
                                } else {
                                    Toast.makeText(mContext, "mPin is wrong", Toast.LENGTH_SHORT).show();

                                    mpinActivity.Counter = 0;
                                    mpinActivity.pinStr.clear();

                                    mpinActivity.pin = null;
                                    mpinActivity.removeAllDots();
                                }


                            }
                        }

                    }

                }
            }

        });
        return convertView;
    }

    class ViewHolder {
        TextView numbertext;
    }
}
