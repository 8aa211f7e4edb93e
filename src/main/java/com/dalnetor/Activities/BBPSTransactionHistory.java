/*
 * Shows the BBPS transaction history for the code stored as MyCode. onCreate sets the layout and
 * calls init, which reads the Wi-Fi IP and MyCode, builds the empty list and progress dialog, then
 * starts getBbpsReport. That method sends the bbpsreport operation through GetResponce on a worker
 * thread and waits for the reply. It turns each element of the bbpsreport array into a
 * BBPSTransactionBean and hands the list to a BBPSTransactionAdapter on the UI thread. A
 * non-success code or a failure ends in a toast instead of a list.
 */
package com.dalnetor.Activities;

import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dalnetor.Adapters.BBPSTransactionAdapter;
import com.dalnetor.Beans.BBPSTransactionBean;
import com.dalnetor.R;
import com.dalnetor.Utills.ApiConstants;
import com.dalnetor.Utills.GetResponce;
import com.dalnetor.Utills.GoogleProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBPSTransactionHistory extends AppCompatActivity{

    /**
     * Login preferences file named by R.string.sharedlogin; init reads MyCode from it once.
     */
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * devip is the Wi-Fi IPv4 address in dotted form and mcode the stored MyCode; the request
     * sends them as loginip and mcode.
     */
    private String devip, mcode;
    private WifiManager wm;
    private GoogleProgressDialog progressDialog;

    /**
     * Filled on the worker thread and only then given to the adapter on the UI thread. Rows are
     * appended and never cleared, so it holds a single load as long as getBbpsReport runs only
     * once, from init.
     */
    List<BBPSTransactionBean> bbpsTransactionBeanList;
    ListView listTransaction;

    /**
     * The layout must be set before init, since init looks up the toolbar and list views by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bbpstransaction_history);
        init();
    }

    private void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar returns the toolbar here only because it was just installed as the
        // action bar.
        getSupportActionBar().setTitle("BBPS Transaction History");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // formatIpAddress turns the int address of the current Wi-Fi connection into dotted form;
        // it is read once each time the screen is created.
        wm = (WifiManager) getSystemService(WIFI_SERVICE);
        devip = Formatter.formatIpAddress(wm.getConnectionInfo()
                .getIpAddress());
        sharedPreferences = getSharedPreferences(
                getString(R.string.sharedlogin), MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // A missing MyCode yields an empty string, which is still sent as mcode.
        mcode = sharedPreferences.getString("MyCode", "").toString();
        listTransaction = findViewById(R.id.listTransaction);
        bbpsTransactionBeanList = new ArrayList<>();

        progressDialog = new GoogleProgressDialog(BBPSTransactionHistory.this);

        getBbpsReport();
    }

    /**
     * Builds the request as two parallel lists: the name at each position in key labels the value
     * at the same position in data. Both lists must be filled in the same order: url,
     * OperationName, mcode, deviceid, loginip. The dialog is shown before the worker starts.
     */
    private void getBbpsReport() {
        progressDialog.show();
        ArrayList<String>
                key = new ArrayList<String>();

        final ArrayList<String>
                data = new ArrayList<String>();

        data.add(ApiConstants.BaseUrl);
        data.add("bbpsreport");
        data.add(mcode);
        data.add(ApiConstants.deviceid);
        data.add(devip);
        Log.d("params downline bank", ApiConstants.BaseUrl + "..." + mcode + "..." + ApiConstants.deviceid + "..." + devip);
        key.add("url");
        key.add("OperationName");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");


        // execute().get() blocks until GetResponce finishes, so the wait and the parsing run on
        // this thread rather than the UI thread.
        Thread t = new Thread() {
            public void run() {
                GetResponce obj = new GetResponce(BBPSTransactionHistory.this, key, data);
                try {
                    String response = obj.execute().get().toString();
                    // Dismissed as soon as a reply arrives, before any parsing, so a malformed
                    // reply still closes the dialog.
                    progressDialog.dismiss();
                    Log.d("responseZZZZ", response);
                    JSONObject jobj = new JSONObject(response);
                    final JSONArray jsonArray = jobj.getJSONArray("bbpsreport");
                    // The first element carries ResponseCode and ResponseStatus for the whole
                    // reply. An empty array makes this throw, which lands in the generic catch
                    // below and shows "Request Failed".
                    JSONObject jobj2 = jsonArray.getJSONObject(0);
                    // Only a code of "1", compared ignoring case, builds the list; any other code
                    // shows the server's ResponseStatus.
                    if (jobj2.getString("ResponseCode").equalsIgnoreCase("1")) {
                        // Starts at index 0, so the element that carries the status also becomes a
                        // row. Each element is parsed on its own: with three elements where the
                        // second lacks commission, the inner catch skips that one and the list
                        // gets two rows.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jobj1 = jsonArray.getJSONObject(i);
                            BBPSTransactionBean bbpsTransactionBean = new BBPSTransactionBean();
                            try {
                                bbpsTransactionBean.setAccount_no(jobj1.getString("account_no"));
                                bbpsTransactionBean.setAgent_id(jobj1.getString("agent_id"));
                                // commission and trans_amt are read as doubles; a value that is
                                // not numeric throws JSONException and drops only that row.
                                bbpsTransactionBean.setCommission(jobj1.getDouble("commission"));
                                bbpsTransactionBean.setOpr_id(jobj1.getString("opr_id"));
                                bbpsTransactionBean.setPaydate(jobj1.getString("paydate"));
                                bbpsTransactionBean.setServicename(jobj1.getString("servicename"));
                                bbpsTransactionBean.setStatus(jobj1.getString("Status"));
                                bbpsTransactionBean.setTrans_amt(jobj1.getDouble("trans_amt"));
                                bbpsTransactionBeanList.add(bbpsTransactionBean);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Views may only be touched on the UI thread, so the adapter is built and
                        // set there after the whole list is filled.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BBPSTransactionAdapter bbpsTransactionAdapter = new BBPSTransactionAdapter(BBPSTransactionHistory.this,bbpsTransactionBeanList);
                                listTransaction.setAdapter(bbpsTransactionAdapter);
                            }
                        });
                    } else {
                        // Shows the server's ResponseStatus as the toast; if that field is missing
                        // the exception is only printed and nothing is shown.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(BBPSTransactionHistory.this,
                                            jsonArray.getJSONObject(0).getString("ResponseStatus"),
                                            Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    // Interrupted and execution failures of the wait each get a toast naming the
                    // exception type.
                    progressDialog.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BBPSTransactionHistory.this, "InterruptedException", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (ExecutionException e) {
                    progressDialog.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BBPSTransactionHistory.this, "ExecutionException", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    // Catches everything else, such as a reply without the bbpsreport array or
                    // with an empty one, and shows a generic message.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BBPSTransactionHistory.this, "Request Failed", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        };
        t.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like Back; returning true marks every item as handled, not just
        // home.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
            finish();
        }
        return true;
    }

    /**
     * Finishes explicitly after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
