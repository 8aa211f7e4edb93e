/*
 * Collects the old password, the new password and its repeat, and checks that each is non-empty
 * and that the last two match. It then sends a "cpass" operation through GetResponce on a worker
 * thread. The request is built from two parallel lists, key names and values, paired by position.
 * A ResponseCode of "1" empties the LoginPrefs store, opens LoginActivity and finishes this
 * screen. Any other code shows the server status, and an "account not active" status also calls
 * CommonUtils.logout. Every user message goes through showToast, which switches to the UI thread.
 */
package com.dalnetor.Activities;

import android.content.Context;
import android.content.Intent;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends AppCompatActivity {
    Context ctx=this;
    /**
     * mcode is loaded once in onCreate. oldpassword and newpassword are copied from the inputs
     * only after every check passes.
     */
    String mcode, oldpassword,newpassword;
    WifiManager wm;
    EditText oldpass,newpass,repass;
    Button change;
    private SharedPreferences sharedPreferences;
    private GoogleProgressDialog progressDialog;
    String devip;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Change Password");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        wm = (WifiManager) getSystemService(WIFI_SERVICE);
        // The Wi-Fi connection's int address is turned into dotted form and sent as the loginip
        // parameter.
        devip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());

        progressDialog = new GoogleProgressDialog(this);
        sharedPreferences = getSharedPreferences(getString(R.string.sharedlogin), MODE_PRIVATE);
        // Reads "MyCode" from the preference file named by R.string.sharedlogin, with an empty
        // default when the key is absent.
        mcode = sharedPreferences.getString("MyCode", "").toString();

        oldpass=findViewById(R.id.old_pass);
        newpass=findViewById(R.id.new_pass);
        repass=findViewById(R.id.re_pass);
        change=findViewById(R.id.change);
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks nest in the order old, new, confirm, match, so only the first failing
                // check picks the toast. For example, empty old and new fields show only "Enter
                // Old Password".
                if(oldpass.getText().length()!=0 && oldpass.getText().toString()!=""){
                    if(newpass.getText().length()!=0 && newpass.getText().toString()!=""){
                        if(repass.getText().length()!=0 && repass.getText().toString()!=""){
                            // compareTo returns 0 only for identical strings, and case counts:
                            // "abc" against "Abc" fails and shows "Password Not Match".
                            if(newpass.getText().toString().compareTo(repass.getText().toString())==0){
                                oldpassword=oldpass.getText().toString();
                                newpassword=newpass.getText().toString();
                                // The dialog is shown here on the UI thread and dismissed by the
                                // worker thread once the request ends.
                                progressDialog.show();
                                final ArrayList<String> key=new ArrayList<>();
                                final ArrayList<String> data=new ArrayList<>();
                                // data and key must keep the same length and order. Index 0 pairs
                                // "url" with BaseUrl, index 1 pairs "OPERATIONNAME" with "cpass",
                                // and so on down to "newpass" at index 6.
                                data.add(ApiConstants.BaseUrl);
                                data.add("cpass");
                                data.add(mcode);
                                data.add(ApiConstants.deviceid);
                                data.add(devip);
                                data.add(oldpassword);
                                data.add(newpassword);
                                key.add("url");
                                key.add("OPERATIONNAME");
                                key.add("mcode");
                                key.add("deviceid");
                                key.add("loginip");
                                key.add("oldpass");
                                key.add("newpass");
                                // A separate thread is used because get() below blocks until
                                // GetResponce finishes. Blocking on the UI thread would freeze the
                                // screen.
                                new Thread(){
                                    @Override
                                    public void run() {
                                        GetResponce resp=new GetResponce(ctx,key,data);
                                        try {
                                            // The raw reply has no "Toast" prefix, so showToast
                                            // normally only logs it under the tag "result".
                                            String result=resp.execute().get().toString();
                                            showToast(result);
                                            JSONObject js=new JSONObject(result);
                                            // The reply is expected to be an object with a "cpass"
                                            // array whose first element holds ResponseCode and
                                            // ResponseStatus. Any missing part throws
                                            // JSONException, which is caught below.
                                            JSONArray ja=js.getJSONArray("cpass");
                                            JSONObject jo=ja.getJSONObject(0);
                                            if(jo.getString("ResponseCode").equals("1")){
                                                showToast("Toast "+jo.getString("ResponseStatus"));
                                                // Works on the "LoginPrefs" file, not the
                                                // R.string.sharedlogin file read in onCreate. commit
                                                // writes synchronously, so the store is empty before
                                                // LoginActivity starts.
                                                SharedPreferences pre = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
                                                SharedPreferences.Editor editor = pre.edit();
                                                editor.remove("logged");
                                                editor.remove("userid");
                                                editor.remove("editTextPin");
                                                editor.clear();
                                                editor.commit();
                                                Intent in=new Intent(ctx,LoginActivity.class);
                                                startActivity(in);
                                                finish();

                                            }else{
                                                progressDialog.dismiss();
                                                // A status containing "Your account not active" is
                                                // replaced by a fixed message and then triggers
                                                // CommonUtils.logout. Any other status is shown as
                                                // returned.
                                                showToast(jo.getString("ResponseStatus").contains("Your account not active")?"Toast Other Device Is Logged Please Login Again !!":"Toast "+jo.getString("ResponseStatus"));
                                                if(jo.getString("ResponseStatus").contains("Your account not active")){
                                                    CommonUtils.logout(ChangePassword.this);
                                                }
                                            }
                                        } catch (InterruptedException e)
                                        {
                                            showToast("Toast InterruptedException");
                                        }
                                        catch (ExecutionException ex){ showToast("Toast ExecutionException");}
                                        catch (JSONException e) {
                                            e.printStackTrace();
                                            showToast("Toast Request Failed");
                                        }
                                        // Runs after success, after a failure code and after each
                                        // caught exception, so the dialog is closed on every one
                                        // of those paths.
                                        progressDialog.dismiss();
                                    }
                                }.start();
                            }else{
                                showToast("Toast Password Not Match");
                            }
                        }else {
                            showToast("Toast Please Conform Password");
                        }
                    }else{
                        showToast("Toast Enter New Password");
                    }
                }else{
                    showToast("Toast Enter Old Password");
                }
            }
        });
    }
    /**
     * Returns true only when an active network exists and reports connected. A null active network
     * gives false.
     */
    public boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnected());
    }
    // Messages starting with "Toast" are shown without that word; anything else is only logged
    public void showToast(final String toast)
    {
        runOnUiThread(new Runnable() {
            public void run()
            {
                if(toast.contains("Toast")){
                    // indexOf(' ') keeps the leading space, so "Toast Enter New Password" shows "
                    // Enter New Password". The test is contains, not a prefix check, so a logged
                    // reply with "Toast" anywhere in it would be shown too.
                    String stg=toast.substring(toast.indexOf(' '));
                    Toast.makeText(ctx, stg, Toast.LENGTH_SHORT).show();
                }else
                {
                    Log.d("result",toast);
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
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            finish();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }
}
