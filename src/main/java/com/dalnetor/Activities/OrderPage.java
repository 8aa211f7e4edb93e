/*
 * Shows one recharge order and submits it. onCreate reads the order extras and the login code and
 * Wi-Fi address. The account row appears only when "acno" is non-empty. Pay runs recharge, which
 * sends the order through GetResponce on a background thread and reads the first element of the
 * "recharge" array in the reply. ResponseCode "1" shows the status and returns to HomePage; any
 * other code shows the status and stays here; an unreadable reply shows "Request Failed".
 */
package com.dalnetor.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.dalnetor.R;
import com.dalnetor.Utills.ApiConstants;
import com.dalnetor.Utills.GetResponce;
import com.dalnetor.Utills.GoogleProgressDialog;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order summary for a mobile, DTH, data card or landline recharge, built from the extras the
 * recharge screens put. Pay sends the "recharge" operation; success returns to HomePage.
 */
public class OrderPage extends AppCompatActivity {

    /**
     * ctx is the activity itself, used by the Runnables that post toasts and navigation back to
     * the UI thread.
     */
    Context ctx = this;
    private TextView service_name_text, op_name_text, number_text, amount_text, payamt_text, acno_text;
    private LinearLayout ll_acno;
    private AppCompatButton btn_pay;
    /**
     * Extras that the calling screen did not put are null; only acno is replaced before sending.
     */
    private String number, op_name, op_code, cir_code, servicetype, service_name, amount, payamt, acno;
    private String mcode, devip;
    private WifiManager wm;
    private SharedPreferences sharedPreferences;
    private GoogleProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_page);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Order Details");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        devip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        sharedPreferences = getSharedPreferences(getString(R.string.sharedlogin), Context.MODE_PRIVATE);
        mcode = sharedPreferences.getString("MyCode", "").toString();
        progressDialog = new GoogleProgressDialog(OrderPage.this);

        service_name_text = findViewById(R.id.service_name);
        op_name_text = findViewById(R.id.op_name);
        number_text = findViewById(R.id.number);
        amount_text = findViewById(R.id.amount);
        payamt_text = findViewById(R.id.payamt);
        acno_text = findViewById(R.id.acno);
        ll_acno = findViewById(R.id.ll_acno);
        btn_pay = findViewById(R.id.btn_pay);

        Intent intent = getIntent();
        number = intent.getStringExtra("number");
        op_name = intent.getStringExtra("op_name");
        op_code = intent.getStringExtra("op_code");
        cir_code = intent.getStringExtra("cir_code");
        servicetype = intent.getStringExtra("servicetype");
        service_name = intent.getStringExtra("service_name");
        amount = intent.getStringExtra("amount");
        payamt = intent.getStringExtra("payamt");
        // Only the landline screen sends an account number; the row stays hidden otherwise.
        acno = intent.getStringExtra("acno");

        service_name_text.setText(service_name);
        op_name_text.setText(op_name);
        number_text.setText(number);
        amount_text.setText(amount);
        payamt_text.setText(payamt);
        // isEmpty is true for both null and "", so the row stays hidden in either case.
        if (!TextUtils.isEmpty(acno)) {
            acno_text.setText(acno);
            ll_acno.setVisibility(View.VISIBLE);
        }

        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recharge();
            }
        });
    }

    private void recharge() {
        progressDialog.show();
        // key and data are parallel lists: entry i of key names entry i of data.
        final ArrayList<String> key = new ArrayList<>();
        final ArrayList<String> data = new ArrayList<>();

        data.add(ApiConstants.BaseUrl);
        data.add("recharge");
        data.add(mcode);
        data.add(ApiConstants.deviceid);
        data.add(devip);
        data.add(number);
        data.add(op_code);
        data.add(cir_code);
        data.add(servicetype);
        // payamt, not amount, goes out as the "amount" parameter; amount is only displayed.
        data.add(payamt);
        // A missing account number is sent as "" so that data keeps eleven entries, matching the
        // eleven keys.
        data.add(acno == null ? "" : acno);

        key.add("url");
        key.add("OperationName");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        key.add("number");
        key.add("operatorcode");
        key.add("circlecode");
        key.add("servicetype");
        key.add("amount");
        key.add("acno");

        // get() blocks until the reply arrives, so the request runs off the UI thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                GetResponce responce = new GetResponce(OrderPage.this, key, data);
                try {
                    String response = responce.execute().get().toString();
                    Log.d("response recharge", response);
                    progressDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray array = jsonObject.getJSONArray("recharge");
                    // Only the first element is read. An empty array or a missing "recharge" key
                    // throws JSONException and leads to "Request Failed".
                    JSONObject object = array.getJSONObject(0);
                    // optString gives "" when ResponseStatus is absent, whereas getString on the
                    // next line throws when ResponseCode is absent. Example:
                    // {"recharge":[{"ResponseCode":"1","ResponseStatus":"Success"}]} shows
                    // "Success" and opens HomePage.
                    final String status = object.optString("ResponseStatus");
                    if (object.getString("ResponseCode").equalsIgnoreCase("1")) {
                        // Toasts and activity changes must run on the UI thread, not on this
                        // worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ctx, status, Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(ctx, HomePage.class);
                                // CLEAR_TOP closes the activities above an existing HomePage in
                                // the task, so this order screen and the recharge screen that
                                // opened it are not left on the stack.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ctx, status, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    // Interrupted and execution failures are only logged; the user gets no toast,
                    // and the dialog is still closed below.
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    // An empty or unreadable reply (GetResponce gives "" on an I/O error).
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ctx, "Request Failed", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // This runs after any of the caught outcomes.
                progressDialog.dismiss();
            }
        };
        thread.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow acts like back. True is returned for every item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returning true marks every item as handled, so none reach the superclass.
        return true;
    }
}
