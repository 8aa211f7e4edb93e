/*
 * Loads and shows the members registered under the logged-in account. init reads the stored login
 * code and member id and the device's Wi-Fi address, then getmemberList sends a "listreg" request
 * on a worker thread. Each returned row is parsed into a MemberListBean and added to the ListView
 * through MemberListAdapter. The progress dialog is shown before the request and dismissed when
 * the thread finishes.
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

import com.dalnetor.Adapters.MemberListAdapter;
import com.dalnetor.Beans.MemberListBean;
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

public class MemberList extends AppCompatActivity {

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Login code read in init; it defaults to an empty string when the preference is missing and
     * is then sent as is.
     */
    private String mcode;
    /**
     * Member id from the same preferences; like mcode, it is empty when not stored.
     */
    private String memberid;
    private GoogleProgressDialog progressDialog;
    private ListView mlist;
    private WifiManager wm;
    private String devip;
    /**
     * Rows shown by the list, appended only on the UI thread as each bean is parsed.
     */
    private List<MemberListBean> memberListBeans;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Member List");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mlist = findViewById(R.id.memberList);
        // Runs after mlist is found, because the request that init starts adds rows to that list.
        init();
    }

    private void init() {
        wm = (WifiManager) getSystemService(WIFI_SERVICE);
        devip= Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        sharedPreferences = getSharedPreferences(getString(R.string.sharedlogin), MODE_PRIVATE);
        editor = sharedPreferences.edit();
        progressDialog = new GoogleProgressDialog(this);
        mcode = sharedPreferences.getString("MyCode", "").toString();
        memberid = sharedPreferences.getString("Memberid", "");
        memberListBeans = new ArrayList<>();
        getmemberList();

    }

    /**
     * The request is two lists built in the same order, each key at the same position as its
     * value. Adding or removing a parameter means changing both lists at the same index.
     */
    private void getmemberList() {
        progressDialog.show();
        final ArrayList<String> key = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        data.add(ApiConstants.BaseUrl);
        data.add("listreg");
        data.add(mcode);
        data.add(ApiConstants.deviceid);
        data.add(devip);
        data.add(memberid);

        key.add("url");
        key.add("OperationName");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        key.add("memberid");
        Log.d("params get MemberList", ApiConstants.BaseUrl+"....listreg..."+mcode+"..."+ApiConstants.deviceid+"..."+devip+"..."+memberid);
        // The request runs off the UI thread because get() below waits until the response arrives.
        Thread thread = new Thread() {
            @Override
            public void run() {
                GetResponce getResponce = new GetResponce(MemberList.this, key, data);
                try {
                    // Blocks this worker thread, not the UI thread, until the result is ready; an
                    // interrupt or failed task lands in the catch blocks below.
                    String response = getResponce.execute().get().toString();
                    Log.d("response", response);
                    JSONObject jsonObject = new JSONObject(response);
                    progressDialog.dismiss();
                    // A response without a "listreg" array throws JSONException, which is caught
                    // below and shown as a failed request. Each row needs all seven fields; a missing
                    // one stops the loop and keeps only the rows parsed before it.
                    JSONArray jsonArray = jsonObject.getJSONArray("listreg");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        MemberListBean bean=new MemberListBean();
                        bean.setMembertype(object.getString("MemberType"));
                        bean.setMemberid(object.getString("MemberID"));
                        bean.setName(object.getString("MemberName"));
                        bean.setEmail(object.getString("Email"));
                        bean.setMobile(object.getString("Mobile"));
                        bean.setStatus(object.getString("ActiveStatus"));
                        bean.setAddress(object.getString("Address"));
                        // Each row is added, and the adapter rebuilt, on the UI thread, where the
                        // list view reads the rows.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            memberListBeans.add(bean);
                            MemberListAdapter adapter=new MemberListAdapter(MemberList.this,memberListBeans);
                            mlist.setAdapter(adapter);
                            }
                        });
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MemberList.this, "Request Failed", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after a reply and after each caught exception.
                progressDialog.dismiss();
            }
        };
        thread.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like the back key; true is returned for every item, so each menu click
        // counts as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            finish();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The activity is finished after the default back handling.
        super.onBackPressed();
        this.finish();
    }
}
