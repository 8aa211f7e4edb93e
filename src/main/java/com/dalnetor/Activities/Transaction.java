/*
 * Shows the signed-in user's recharge history and lets them filter it or raise a dispute on an
 * entry. onCreate reads the stored code and the Wi-Fi IP. It then calls fetchData, which posts a
 * "last" request on a worker thread and copies each record into seven parallel lists. setList then
 * turns those lists into RechargeData rows on the UI thread and hands them to ListViewAdapter. The
 * search box and the date picker both call the adapter's filter, which rebuilds the shown list
 * from the adapter's own full copy. A row's button opens a dialog that posts a "dispute" request
 * with the typed query.
 */
package com.dalnetor.Activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dalnetor.R;
import com.dalnetor.Utills.ApiConstants;
import com.dalnetor.Utills.GetResponce;
import com.dalnetor.Utills.GoogleProgressDialog;
import com.dalnetor.WebServices.DatePickerFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Transaction extends AppCompatActivity {
      /**
       * Kept as a field so inner classes and worker threads can use it for toasts, requests and
       * dialogs.
       */
      private Context ctx = this;
      /**
       * Seven parallel lists that fetchData fills together for each server record, so index i in
       * every list belongs to the same transaction; setList reads them by that shared index.
       */
      private ArrayList<String> mobile = new ArrayList<String>();
      private ArrayList<String> transactionid = new ArrayList<String>();
      private ArrayList<String> datentime = new ArrayList<String>();
      private ArrayList<String> status = new ArrayList<String>();
      private ArrayList<String> amount = new ArrayList<String>();
      private ArrayList<String> opName = new ArrayList<>();
      private ArrayList<String> serviceType = new ArrayList<>();
      private WifiManager wm;
      private String devip;
      private GoogleProgressDialog progressDialog;
      /**
       * Value stored under "MyCode" in the login preferences and sent as "mcode" in both the
       * history and the dispute request.
       */
      private String mcode;
      private SharedPreferences sharedPreferences;
      /**
       * Null until setList runs after a successful fetch, which is why every caller of filter
       * checks it first.
       */
      private ListViewAdapter adapter;
      private EditText editsearch;
      private ListView list;
      private RelativeLayout norecord;
      /**
       * Rows built by setList and passed to the adapter, which then clears and refills this same
       * list object as its displayed data whenever it filters.
       */
      private ArrayList<RechargeData> arraylist = new ArrayList<RechargeData>();
      private TextView txt_filter;
      private ImageView imv_cancel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Recharge History");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        wm = (WifiManager) getSystemService(WIFI_SERVICE);
        // getIpAddress packs the IPv4 address into an int, and Formatter renders it in dotted
        // form; the result is sent as "loginip".
        devip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        progressDialog = new GoogleProgressDialog(this);
        sharedPreferences = getSharedPreferences(getString(R.string.sharedlogin), Context.MODE_PRIVATE);
        // Falls back to an empty string when nothing was stored.
        mcode = sharedPreferences.getString("MyCode","").toString();
        list = findViewById(R.id. list_search);
        norecord = findViewById(R.id.norecord);
        txt_filter = findViewById(R.id.txt_filter);
        imv_cancel = findViewById(R.id.imv_cancel);
        // The fetch runs on a worker thread and the adapter only exists once setList posts back,
        // so input that arrives earlier is ignored by the null checks in the listeners below.
        fetchData();
        editsearch = findViewById(R.id.serch_et);

        // Capture Text in EditText
        editsearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                // Lower-cased so it compares against the lower-cased mobile numbers inside filter.
                String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());

               // This listener passes dateStatus false, so typing switches to mobile-number
               // matching and replaces any date filter; txt_filter keeps showing the old date.
               if (adapter != null)
                adapter.filter(text,"", false);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }
        });

        txt_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        imv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the label and passes empty text, which makes filter restore every record.
                txt_filter.setText("Date");
                if(adapter!=null)
                adapter.filter("","", true);
            }
        });
    }

    /**
     * Opens the date picker preset to today by passing year, month and day in the fragment's
     * arguments, and routes the chosen date to ondate.
     */
    private void showDatePicker() {
        DatePickerFragment date = new DatePickerFragment();
        /**
         * Set Up Current Date Into dialog
         */
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        date.setCallBack(ondate);
        date.show(getSupportFragmentManager(), "Date Picker");
    }

    /**
     * Builds two display forms of the chosen date and filters on either one. DatePicker months are
     * zero-based like Calendar.MONTH, so the value is set unchanged. For day 5, the first pattern
     * gives "05", while the second, with two spaces before d, gives a space-padded " 5". Records
     * whose date text starts with either form therefore match.
     */
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DATE, day);
            String dateToDisplay = getDateStringFromCalendar(cal, "MMM dd yyyy");
            String dateToDisplay2 = getDateStringFromCalendar(cal, "MMM  d yyyy");
            // The label shows the zero-padded form; the second form is only logged and used for
            // matching.
            txt_filter.setText(dateToDisplay);
            Log.d("date",dateToDisplay2);
               if (adapter != null)
                adapter.filter(dateToDisplay,dateToDisplay2, true);
        }
    };

    /**
     * Overload that passes a null zone, so formatting uses the device's default time zone.
     */
    public String getDateStringFromCalendar(Calendar calendar, String format) {
        return getDateStringFromCalendar(calendar, format, null);
    }
    /**
     * Formats the calendar's instant with the given pattern; a non-null zone overrides the
     * formatter's default zone.
     */
    public String getDateStringFromCalendar(Calendar calendar, String format, TimeZone timeZone) {
        Date d = calendar.getTime();

        // English month names, as the server writes its dates
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
        if (timeZone != null)
            sdf.setTimeZone(timeZone);
        return sdf.format(d);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Requests the recharge history. The key and data lists are filled in the same order, so each
     * name lines up by index with its value. The request is run and waited on inside a new thread,
     * which keeps the UI thread free while it waits.
     */
    private void fetchData() {
        progressDialog.show();
        final ArrayList<String> key = new ArrayList<>();
        final ArrayList<String> data = new ArrayList<>();

        data.add(ApiConstants.BaseUrl);
        data.add("last");
        data.add(mcode);
        data.add(ApiConstants.deviceid);
        data.add(devip);



        key.add("url");
        key.add("OPERATIONNAME");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        new Thread() {
            @Override
            public void run() {
                GetResponce gs = new GetResponce(ctx, key, data);
                String result;
                try {

                    // get() blocks this worker thread until the request task finishes; the
                    // resulting string feeds both showToast and the JSON parse.
                    result = gs.execute().get().toString();
                    progressDialog.dismiss();
                    // The raw reply goes to showToast, which logs it unless the text contains
                    // "Toast".
                    showToast(result);

                    JSONObject jObj = new JSONObject(result);
                    JSONArray jsonArray = jObj.getJSONArray("last");
                    // Only the first element's ResponseCode decides success; on "1", every
                    // element, including the first, is read as a record.
                    JSONObject obj = jsonArray.getJSONObject(0);
                        if (obj.getString("ResponseCode").equals("1")) {
                            // Each pass appends one value to each of the seven lists in turn; a
                            // missing field throws JSONException partway through, which is caught
                            // below, and setList is then never reached.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                mobile.add(jsonObject.getString("Mobile"));
                                transactionid.add(jsonObject.getString("TransId"));
                                status.add(jsonObject.getString("status"));
                                datentime.add(jsonObject.getString("Date"));
                                amount.add(jsonObject.getString("amount"));
                                opName.add(jsonObject.getString("Operatorname"));
                                serviceType.add(jsonObject.getString("ServiceTypeName"));
                            }
                            // show list
                            setList();
                        }
                        else {
                        progressDialog.dismiss();
                        // A status containing the inactive-account text gets a fixed message; any
                        // other status is shown as the server sent it.
                        if(obj.getString("ResponseStatus").contains("Your account not active"))
                        {
                            // The "Toast " prefix makes showToast display the message instead of
                            // logging it.
                            showToast("Toast "+"Your account not active");
                        }
                        else {
                            showToast("Toast "+obj.getString("ResponseStatus"));
                        }
                    }

                } catch (InterruptedException e) {
                    progressDialog.dismiss();
                    showToast("Toast InterruptedException");
                } catch (ExecutionException e) {
                    progressDialog.dismiss();
                    showToast("Toast ExecutionException");
                } catch (JSONException e) {
                    // No dismiss here: parsing only starts after get() returns, and the progress
                    // dialog is dismissed right after that call.
                    e.printStackTrace();
                    showToast("Toast Request Failed");
                }
            }
        }.start();
    }

    /**
     * Switches to the UI thread. A string containing "Toast" is shown from its first space onward,
     * so "Toast Request Failed" displays " Request Failed" with the leading space kept; every
     * other string is logged under the tag "result".
     */
    public void showToast(final String toast)
    {
        runOnUiThread(new Runnable() {
            public void run()
            {
                if(toast.contains("Toast"))
                {
                    String login_msg = toast.substring(toast.indexOf(" "));
                    Toast.makeText(ctx, ""+login_msg, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Log.d("result",toast);
                }


            }
        });
    }

    /**
     * Runs on the UI thread because it touches views. It pairs the parallel lists by index into
     * RechargeData rows, toggles the no-record view and creates the adapter over arraylist itself,
     * so later filtering edits that same list.
     */
    public void setList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
             String   mob,transaction,datentime, status,amt,opname,service;
                // Bounded by mobile.size(); the other six lists have the same length because
                // fetchData appends to all seven for each record before setList is called.
                for (int i=0;i<mobile.size();i++)
                {
                    mob = mobile.get(i);
                    transaction = transactionid.get(i);
                    // Qualified with Transaction.this because the local variables declared above
                    // shadow these fields.
                    datentime = Transaction.this.datentime.get(i);
                    status = Transaction.this.status.get(i);
                    amt = amount.get(i);
                    opname = opName.get(i);
                    service = serviceType.get(i);
                    RechargeData data = new  RechargeData(mob,transaction, datentime, status, amt,opname,service);
                    // Binds all strings into an array
                    arraylist.add(data);
                }
                   // The no-record view is shown only when no rows were built.
                   if (arraylist.size() == 0) {
                       norecord.setVisibility(View.VISIBLE);

                   } else {
                       norecord.setVisibility(View.GONE);
                   }
                   adapter = new ListViewAdapter(ctx, arraylist);
                // Binds the Adapter to the ListView
                list.setAdapter(adapter);
                progressDialog.dismiss();


            } });
    }



    /**
     * Home leaves the screen through onBackPressed; true is returned for every item, marking it as
     * handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            finish();
        }

        return true;
    }
    @Override
    public void onBackPressed() {
        // The default back handling runs first, then finish closes the activity.
        super.onBackPressed();
        finish();

    }






    /**
     * Holds one transaction's seven fields as strings, set once in the constructor; the
     * constructor takes mobile, transaction id, date, status, amount, operator and service type,
     * in that order.
     */
    public class RechargeData {

        private String status;
        private String datentime;
        private String mob;
        private String tran;
        private String amount;
        private String opname;
        private String serviceType;

        public RechargeData( String mob, String tran, String datentime,String status,String amount, String opname, String serviceType) {

            this.status = status;
            this.datentime = datentime;
            this.mob = mob;
            this.tran = tran;
            this.amount = amount;
            this.opname = opname;
            this.serviceType = serviceType;
        }

        public String getMob() {
            return mob;
        }
        public String getAmt() {
            return amount;
        }
        public String getTran() {
            return tran;
        }
        public String getDate() {
            return datentime;
        }
        public String getStatus() {
            return status;
        }
        public String getServiceType() {
            return serviceType;
        }
        public String getOpname() {
            return opname;
        }

    }


    /**
     * Keeps two lists: datalist, which it displays and edits in place, and arraylist, a private
     * copy of every row taken at construction that filter draws from.
     */
    class ListViewAdapter extends BaseAdapter {

        // Declare Variables
        Context mContext;
        LayoutInflater inflater;
        /**
         * The same list object the caller passed in, so clearing it also clears the activity's
         * arraylist.
         */
        private List<RechargeData> datalist = null;
        private ArrayList<RechargeData> arraylist;

        public ListViewAdapter(Context context,
                               List<RechargeData> datalist) {
            mContext = context;
            this.datalist = datalist;
            inflater = LayoutInflater.from(mContext);
            // Copied once here; the full set of rows survives filtering only through this copy.
            this.arraylist = new ArrayList<RechargeData>();
            this.arraylist.addAll(datalist);
        }

        public class ViewHolder {

            TextView mob,trans,dt,amount,opname,service,stat;
            Button add;
        }

        @Override
        public int getCount() {
            return datalist.size();
        }

        @Override
        public RechargeData getItem(int position) {
            return datalist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        /**
         * Inflates a new row on every call instead of reusing the given view, binds the record's
         * fields, hides the dispute button for failed entries and wires that button to open the
         * dispute dialog.
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder = new ViewHolder();
            view = inflater.inflate(R.layout.searchlistitem, null);
            // Locate the TextViews in searchlistitem.xml

            holder.mob = view.findViewById(R.id.mob);
            holder.amount = view.findViewById(R.id.amt);
            holder.add = view.findViewById(R.id.add_bt);
            holder.trans = view.findViewById(R.id.transaction);
            holder.dt = view.findViewById(R.id.date);
            holder.opname = view.findViewById(R.id.opName);
            holder.service = view.findViewById(R.id.serviceType);
            holder.stat = view.findViewById(R.id.status);
            view.setTag(holder);

            holder.mob.setText(datalist.get(position).getMob());
            holder.trans.setText(datalist.get(position).getTran());
            holder.dt.setText(datalist.get(position).getDate());
            holder.amount.setText(datalist.get(position).getAmt());
            holder.stat.setText(datalist.get(position).getStatus());
            holder.opname.setText(datalist.get(position).getOpname());
            holder.service.setText(datalist.get(position).getServiceType());
            // Any status containing "Failed" hides the button; because each row is freshly
            // inflated, other rows keep the button visible.
            if(datalist.get(position).getStatus().contains("Failed"))
            {
                holder.add.setVisibility(View.GONE);
            }

            holder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read when the button is clicked, from the entry at this row's position in
                    // datalist.
                    final String mob,trans,stat,dates;
                    mob = datalist.get(position).getMob();
                    trans = datalist.get(position).getTran();
                    stat = datalist.get(position).getStatus();
                    dates = datalist.get(position).getDate();
               
                    final   Dialog dialog = new Dialog(ctx,R.style.Theme_Dialog2);
                    dialog.setContentView(R.layout.customdialog);
                    final EditText query = dialog.findViewById(R.id.query);
                    TextView vw_mob = dialog.findViewById(R.id.mob);
                    TextView vw_transid = dialog.findViewById(R.id.transaction);
                    TextView vw_stat = dialog.findViewById(R.id.status);
                    TextView vw_date = dialog.findViewById(R.id.date);
                    vw_mob.setText("mobile : "+mob);
                    vw_transid.setText("transaction id : "+trans);
                    vw_date.setText("date : "+dates);
                    vw_stat.setText("status : "+stat);
                    Button ok = dialog.findViewById(R.id.bt_ok);
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String queryStr = query.getText().toString();
                            // An empty query only shows a prompt and leaves the dialog open.
                            if (queryStr.equals("")) {
                                Toast.makeText(ctx, "Please Enter Your Query", Toast.LENGTH_SHORT).show();
                            } else {
                                progressDialog.show();
                                final ArrayList<String> key = new ArrayList<>();
                                final ArrayList<String> data = new ArrayList<>();

                                // The same five fields as the history request, plus the
                                // transaction id and the typed query, with keys added in the
                                // matching order.
                                data.add(ApiConstants.BaseUrl);
                                data.add("dispute");
                                data.add(mcode);
                                data.add(ApiConstants.deviceid);
                                data.add(devip);
                                data.add(trans);
                                data.add(queryStr);



                                key.add("url");
                                key.add("OPERATIONNAME");
                                key.add("mcode");
                                key.add("deviceid");
                                key.add("loginip");
                                key.add("transid");
                                key.add("details");
                                // Normally goes to the log, because the text only reaches a toast
                                // if it contains "Toast".
                                showToast("key="+key+"data="+data);
                                new Thread() {
                                    @Override
                                    public void run() {
                                        GetResponce gs = new GetResponce(ctx, key, data);
                                        String result;
                                        try {

                                            // Blocks only this worker thread until the dispute
                                            // request completes.
                                            result = gs.execute().get().toString();
                                            showToast(result);

                                            JSONObject obj = new JSONObject(result);
                                            JSONArray jsonArray = obj.getJSONArray("dispute");
                                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                                            // Both outcomes show the server's ResponseMessage and
                                            // close the progress dialog and the dispute dialog;
                                            // the code only decides which branch runs.
                                            if (jsonObject.getString("ResponseCode").equals("1")) {

                                                showToast("Toast "+jsonObject.getString("ResponseMessage"));
                                                progressDialog.dismiss();
                                                dialog.dismiss();
                                            } else {
                                               showToast("Toast "+ jsonObject.getString("ResponseMessage"));
                                                progressDialog.dismiss();
                                                dialog.dismiss();
                                            }


                                        } catch (InterruptedException e) {
                                            // On these failures only the progress dialog is
                                            // closed, so the dispute dialog and its typed query
                                            // stay in place.
                                            showToast("Toast InterruptedException");
                                            progressDialog.dismiss();
                                        } catch (ExecutionException e) {
                                            showToast("Toast ExecutionException");
                                            progressDialog.dismiss();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            showToast("Toast Request Failed");
                                            progressDialog.dismiss();
                                        }
                                    }
                                }.start();


                            }
                        }
                    });
                    // Cancel closes the dialog without sending anything.
                    Button cancel =dialog.findViewById(R.id.bt_cancle);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });


                    dialog.show();

                }
            });

            return view;
        }

        // Filter the list by mobile number or by date
        public void filter(String charText, String date2,boolean dateStatus) {
            // Rebuilds datalist from the full copy. Empty charText restores every row. Otherwise,
            // dateStatus chooses between a prefix match on the date against either form and a
            // prefix match on the lower-cased mobile number. For example, charText "98" keeps the
            // rows whose mobile starts with 98.
            datalist.clear();


            // When all rows are shown, the no-record view follows the size of the full copy.
            if (charText.length() == 0) {
                if (arraylist.size() == 0) {
                    norecord.setVisibility(View.VISIBLE);

                } else {
                    norecord.setVisibility(View.GONE);
                }
                datalist.addAll(arraylist);
            }
            else
            {
                for (RechargeData wp : arraylist)
                {
                    if (dateStatus) {
                        // ondate supplies both date forms, and a row is kept if its date text
                        // starts with either of them.
                        if (wp.getDate().startsWith(charText) || wp.getDate().startsWith(date2)) {
                            datalist.add(wp);
                        }
                    }else {
                        if (wp.getMob().toLowerCase(Locale.getDefault())
                                .startsWith(charText)) {
                            datalist.add(wp);
                        }
                    }
                }
                if (datalist.size() == 0) {
                    norecord.setVisibility(View.VISIBLE);

                } else {
                    norecord.setVisibility(View.GONE);
                }
            }

            // Makes the ListView redraw from the updated datalist.
            notifyDataSetChanged();
        }

    }

}
