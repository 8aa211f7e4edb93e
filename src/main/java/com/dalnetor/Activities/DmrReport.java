/*
 * Fetches the member report from the server and lists it, with an optional filter by day. initView
 * wires the views, reads MyCode and Memberid from the login preferences, and calls callApi.
 * callApi waits on a worker thread for the response, parses its memreport array into DmrReportBean
 * objects, and hands them to setData on the main thread. The date label opens a picker whose
 * ondate listener passes two spellings of the chosen day to the adapter's filter, and the cancel
 * icon clears that filter. Both do nothing until setData has created the adapter.
 */
package com.dalnetor.Activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dalnetor.Adapters.DmrReportAdapter;
import com.dalnetor.Beans.DmrReportBean;
import com.dalnetor.R;
import com.dalnetor.Utills.ApiConstants;
import com.dalnetor.Utills.GetResponce;
import com.dalnetor.Utills.GoogleProgressDialog;
import com.dalnetor.WebServices.DatePickerFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public class DmrReport extends AppCompatActivity {
    private SharedPreferences sharedPreferences;
    private String devip, memberid, mcode;
    private WifiManager wm;
    private ListView list_view;
    private LinearLayout llMain;
    private EditText et_search;
    private TextView txt_filter;
    private ImageView imv_cancel;
    /**
     * Layout shown in place of the list when the response text has no memreport key.
     */
    public RelativeLayout norecord;
    private GoogleProgressDialog progressDialog;
    /**
     * Stays null until the first response is parsed in setData; the date and cancel listeners
     * check for this.
     */
    DmrReportAdapter adapter;
    /**
     * Filled by callApi on its worker thread and handed whole to the adapter; each callApi run
     * appends its rows here.
     */
    private ArrayList<DmrReportBean> data_arr = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmr_report);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("DMR Report");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initView();
    }

    private void initView() {
        et_search = findViewById(R.id.et_search);
        txt_filter = findViewById(R.id.txt_filter);
        imv_cancel = findViewById(R.id.imv_cancel);
        llMain = findViewById(R.id.llMain);
        list_view = findViewById(R.id.list_view);
        norecord = findViewById(R.id.norecord);
        progressDialog = new GoogleProgressDialog(this);

        wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        devip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        sharedPreferences = getSharedPreferences(getString(R.string.sharedlogin), Context.MODE_PRIVATE);
        mcode = sharedPreferences.getString("MyCode", "").toString();
        memberid = sharedPreferences.getString("Memberid", "").toString();
        // The search box is hidden, so the date filter is the only filter on this screen.
        et_search.setVisibility(View.GONE);

        txt_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });
        imv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the label to Date; the null check covers a cancel tap made before the
                // report has loaded.
                txt_filter.setText("Date");
                if (adapter != null) {
                    adapter.filter("", "", true);
                }
            }
        });
        callApi();
    }

    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The picker's month is 0-based, and Calendar.MONTH is too, so it is set unchanged;
            // the time of day stays at the current time, which the day patterns ignore.
            final Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, day);
            // Two spellings of the same day. For day 5, the first pattern gives 05 and the second
            // gives 5 after two spaces; for day 15, both give 15, the second still after two
            // spaces. The label shows the first, and both go to the adapter's filter.
            String currentDateString = getDateStringFromCalendar(c, "MMM dd yyyy");
            String currentDate = getDateStringFromCalendar(c, "MMM  d yyyy");
            txt_filter.setText(currentDateString);
            Log.d("date", currentDate);
            if (adapter != null) {
                adapter.filter(currentDateString, currentDate, true);
            }
        }
    };

    private void showDatePicker() {

        DatePickerFragment date = new DatePickerFragment();
        /**
         * Set Up Current Date Into dialog
         */
        Calendar calender = Calendar.getInstance();
        // Today's year, 0-based month and day go into the fragment's arguments so that the picker
        // opens on today.
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        date.setCallBack(ondate);
        // The chosen date comes back through the ondate listener that was set as the callback.
        date.show(getSupportFragmentManager(), "Date Picker");
    }

    /**
     * Passing a null zone keeps the formatter on the device's default time zone.
     */
    public String getDateStringFromCalendar(Calendar cal, String dateFormat) {
        return getDateStringFromCalendar(cal, dateFormat, null);
    }

    public String getDateStringFromCalendar(Calendar cal, String dateFormat,
                                            TimeZone tz) {
        Date d = cal.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
        // A null zone leaves the formatter on the device's default zone. Month names are English,
        // as the server writes its dates.
        if (tz != null) {
            sdf.setTimeZone(tz);
        }
        return sdf.format(d);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    private void callApi() {
        progressDialog.show();
        //Key
        final ArrayList<String> key = new ArrayList<>();
        //value
        final ArrayList<String> value = new ArrayList<>();
        // key and value are parallel lists: the key at each index names the value at the same
        // index. Both must be added in the same order, with url paired with BaseUrl first.
        value.add(ApiConstants.BaseUrl);
        value.add("memreport");
        value.add(mcode);
        value.add(ApiConstants.deviceid);
        value.add(devip);
        value.add(memberid);
        key.add("url");
        key.add("OPERATIONNAME");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        key.add("memberid");
        // A separate thread is used because get() blocks until the request finishes, which would
        // freeze the screen on the main thread.
        new Thread() {
            @Override
            public void run() {
                GetResponce getResponce = new GetResponce(DmrReport.this, key, value);
                try {
                    // execute() starts the request and get() waits for its result; failures
                    // surface as InterruptedException or ExecutionException.
                    String result = getResponce.execute().get().toString();
                    progressDialog.dismiss();
                    Log.d("response", result);
                    // A plain substring test: any response containing memreport is parsed as an
                    // object holding that array, and anything else shows the no-record layout.
                    if (result.contains("memreport")) {
                        JSONObject jsobj = new JSONObject(result);
                        JSONArray jsarr = jsobj.getJSONArray("memreport");
                        for (int i = 0; i < jsarr.length(); i++) {
                            JSONObject jsdtl = jsarr.getJSONObject(i);
                            DmrReportBean bean = new DmrReportBean();
                            // optString gives an empty string for a missing field, so a row with
                            // absent keys still becomes a bean.
                            bean.setMemid(jsdtl.optString("MemberID"));
                            bean.setSender_mob(jsdtl.optString("SenderMobile"));
                            bean.setReceiver_name(jsdtl.optString("Name"));
                            bean.setAccntno(jsdtl.optString("BeneAC"));
                            bean.setAmount(jsdtl.optString("Amount"));
                            bean.setStatus(jsdtl.optString("Status"));
                            bean.setRefno(jsdtl.optString("RefNO"));
                            bean.setTxnid(jsdtl.optString("TxnID"));
                            bean.setDate(jsdtl.optString("Createdate"));
                            data_arr.add(bean);
                        }
                        // setData switches to the main thread before touching the list view.
                        setData(data_arr);
                    } else {
                        DmrReport.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                list_view.setVisibility(View.GONE);
                                norecord.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } catch (InterruptedException ie) {
                    // These messages start with Toast, so showToast displays them instead of only
                    // logging them.
                    progressDialog.dismiss();
                    showToast("Toast InterruptedException");
                } catch (ExecutionException ee) {
                    progressDialog.dismiss();
                    showToast("Toast ExecutionException");
                } catch (Exception e) {
                    // Any other error, such as a response that contains memreport but fails to
                    // parse, is only printed, and the list is left as it was.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void showToast(final String toast) {
        runOnUiThread(new Runnable() {
            public void run() {
                // The substring starts at the first space, so Toast ExecutionException is shown as
                // ExecutionException with its leading space kept; text without Toast is only
                // logged.
                if (toast.contains("Toast")) {
                    String msg = toast.substring(toast.indexOf(' '));
                    Toast.makeText(DmrReport.this, msg, Toast.LENGTH_SHORT).show();
                } else {
                    Log.d("result", toast);
                }
            }
        });
    }

    private void setData(final ArrayList<DmrReportBean> data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new adapter is built on each call and stored in the field, so later date
                // filtering acts on the latest data.
                adapter = new DmrReportAdapter(DmrReport.this, data);
                list_view.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * Public way to fetch the report again; it reruns callApi with the credentials read in
     * initView.
     */
    public void Reload() {
        callApi();
    }
}
