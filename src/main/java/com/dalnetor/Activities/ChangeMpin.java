/*
 * Lets the user change their mPin. onCreate reads the Wi-Fi IP and the stored MyCode and Mobile,
 * then wires the change button. A click checks that all three fields are filled and that the new
 * and confirm entries match. It then sends the changempin operation through GetResponce from a
 * worker thread. The reply is read on the UI thread: its ResponseStatus is toasted, and
 * CommonUtils.logout is called when that status reports success. showToast is the shared path for
 * local messages.
 */
package com.dalnetor.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dalnetor.R;
import com.dalnetor.Utills.ApiConstants;
import com.dalnetor.Utills.CommonUtils;
import com.dalnetor.Utills.GetResponce;
import com.dalnetor.Utills.GoogleProgressDialog;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMpin extends AppCompatActivity
{
    EditText oldpin, newpin, repin;
    Button change;
    String oldmpin, newmpin, mobile;
    String mcode;
    String devip;
    private WifiManager wm;
    /**
     * The field initializer runs with the instance, so ctx is this activity; showToast and
     * isConnected use it.
     */
    Context ctx = this;


    private SharedPreferences sharedPreferences;
    private GoogleProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_mpin);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Change mPin");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        wm = (WifiManager) getSystemService(WIFI_SERVICE);
        devip = Formatter.formatIpAddress(wm.getConnectionInfo()
                .getIpAddress());

        progressDialog = new GoogleProgressDialog(ChangeMpin.this);


        sharedPreferences = getSharedPreferences(
                getString(R.string.sharedlogin), MODE_PRIVATE);

        // Both default to an empty string when absent and are sent as they are.
        mcode = sharedPreferences.getString("MyCode", "").toString();
        mobile = sharedPreferences.getString("Mobile", "").toString();
        oldpin = findViewById(R.id.old_pin);
        newpin = findViewById(R.id.new_pin);
        repin = findViewById(R.id.confirm_mPin);

        change = findViewById(R.id.change);

        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Fields are checked in the order old, new, confirm; the first empty one stops
                // with its own toast and nothing is sent. The length test is what catches empty
                // input.
                if (oldpin.getText().length() == 0 || oldpin.getText().toString() == "") {
                    showToast("Toast Enter Old Pin");
                } else {
                    if (newpin.getText().length() == 0 || newpin.getText().toString() == "") {
                        showToast("Toast Enter New Pin");
                    } else {
                        if (repin.getText().length() == 0 || repin.getText().toString() == "") {
                            showToast("Toast Please Conform Pin");
                        } else {
                            // compareTo returns 0 only for identical strings, case included, so
                            // "1234" against "1243" ends in "Pin Not Match".
                            if (newpin.getText().toString().compareTo(repin.getText().toString()) == 0) {

                                oldmpin = oldpin.getText().toString();
                                newmpin = newpin.getText().toString();

                                progressDialog.show();
                                // Eight pairs matched by position: key i names data i, so both
                                // lists must keep the same order.
                                ArrayList<String> key = new ArrayList<String>();
                                final ArrayList<String> data = new ArrayList<String>();

                                data.add(ApiConstants.BaseUrl);
                                data.add("changempin");
                                data.add(mcode);
                                data.add(ApiConstants.deviceid);
                                data.add(devip);
                                data.add(oldmpin);
                                data.add(newmpin);
                                data.add(mobile);


                                key.add("url");
                                key.add("OPERATIONNAME");
                                key.add("mcode");
                                key.add("deviceid");
                                key.add("loginip");
                                key.add("oldpin");
                                key.add("newpin");
                                key.add("mobile");
                                // The log line carries the other request values but leaves out
                                // both pins.
                                Log.d("params change mpin",ApiConstants.BaseUrl+"...changempin..."+ mcode+ "..."+ ApiConstants.deviceid+ "..."+ devip+ "..." + mobile);
                                Thread t = new Thread() {
                                    public void run() {
                                        GetResponce obj = new GetResponce(ChangeMpin.this, key,data);
                                        try {
                                            // get() blocks until the request completes, which is
                                            // why it runs on this worker thread.
                                            String response = obj.execute().get().toString();
                                            Log.d("response", response);
                                            JSONObject jobj = new JSONObject(response);
                                            // Toasting and logout need the UI thread, so the reply
                                            // is read inside this runnable; a reply without the
                                            // changempin array or ResponseStatus shows "Request
                                            // Failed".
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        JSONObject jobj1 = jobj.getJSONArray("changempin").getJSONObject(0);
                                                        Toast.makeText(ChangeMpin.this,
                                                                jobj1.getString("ResponseStatus"),
                                                                Toast.LENGTH_SHORT).show();
                                                        // Success is judged by the status text itself,
                                                        // trimmed and ignoring case, so " Pin Changed
                                                        // Successfully" counts; a match calls
                                                        // CommonUtils.logout.
                                                        if(jobj1.getString("ResponseStatus").trim().equalsIgnoreCase("pin changed successfully"))
                                                        {
                                                            CommonUtils.logout(ChangeMpin.this);
                                                        }

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        Toast.makeText(ChangeMpin.this, "Request Failed", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                        } catch (InterruptedException e) {
                                            // Wait failures and an unparsable reply are reported
                                            // through showToast with the marker.
                                            showToast("Toast InterruptedException");
                                        } catch (ExecutionException e) {
                                            showToast("Toast ExecutionException");
                                        } catch (JSONException e)
                                        {
                                            e.printStackTrace();
                                            showToast("Toast Request Failed");
                                        }
                                        // Reached after every outcome, including caught failures;
                                        // the UI runnable posted above may still be pending at
                                        // this point.
                                        progressDialog.dismiss();
                                    }
                                };
                                t.start();


                            } else {
                                showToast("Toast Pin Not Match");
                            }
                        }

                    }
                }
            }
        });
    }


    /**
     * True only when an active network exists and reports itself connected; false when there is
     * none.
     */
    public boolean isConnected() {

        ConnectivityManager connectivityManager =
                (ConnectivityManager) ctx
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager
                .getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
            return true;
        return false;
    }

    /**
     * Same marker rule: text containing "Toast" is shown from its first space on, so "Toast Pin
     * Not Match" shows " Pin Not Match"; anything else is logged.
     */
    public void showToast(final String toast) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (toast.contains("Toast")) {
                    String result = toast.substring(toast
                            .indexOf(' '));
                    Toast.makeText(ctx, result, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Log.d("result", toast);
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as Back; every item returns true, so all are treated as handled.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
            finish();
        }
        return true;
    }

    /**
     * finish after the default handling closes the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
