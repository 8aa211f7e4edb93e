/*
 * Downloads prepaid plans for the operator and circle passed in the intent and shows them in a
 * five-tab ViewPager. onCreate reads the saved login values, the Wi-Fi IP and the intent extras,
 * links tabs and pager both ways, then shows a progress dialog and calls downloadData.
 * downloadData sends parallel key and value lists through GetResponce on a background thread and
 * parses the "bplan" array into maps. setList then copies the matching plans into the static
 * show_list on the UI thread and installs a fresh TabsPagerAdapter. Back and Up both open Mobile
 * with Mobile's static values in a bundle, then finish.
 */
package com.dalnetor.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dalnetor.Adapters.TabsPagerAdapter;
import com.dalnetor.R;
import com.dalnetor.Utills.ApiConstants;
import com.dalnetor.Utills.GetResponce;
import com.dalnetor.Utills.GoogleProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabPagerActivity extends AppCompatActivity {

    /**
     * Public and static, so it outlives this activity. setList clears and refills it after each
     * successful download.
     */
    public static ArrayList<HashMap<String,String>> show_list=new ArrayList<HashMap<String, String>>();
    TabLayout tabLayout;
    ViewPager viewPager;
    String circle_code;
    String circle_name;
    /**
     * Field initialisers run when the object is constructed, so this is the activity itself; the
     * background thread and the posted runnables use it.
     */
    Context ctx = this;
    private TabsPagerAdapter mAdapter;
    /**
     * Holds every plan from the last successful response. It is written on the download thread and
     * read on the UI thread in setList.
     */
    ArrayList<HashMap<String,String>> list=new ArrayList<HashMap<String,String>>();
    String userid,membertype;
    String op_code,op_name;
    String devip;
    private GoogleProgressDialog progressDialog;
    private WifiManager wm;
    String mcode;
    private SharedPreferences sharedPreferences;

    /**
     * Tab i is kept in step with pager page i by the two listeners set below.
     */
    private String[] tabs={"ALL PLANS","Tariff Voucher","2G Pack","3G Pack","SMS Pack"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tab_pager);

        wm = (WifiManager) getSystemService(WIFI_SERVICE);
        devip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());

        sharedPreferences = getSharedPreferences(getString(R.string.sharedlogin),MODE_PRIVATE);
        // Sent as "mcode" with the request; an empty string when nothing is saved.
        mcode = sharedPreferences.getString("MyCode", "").toString();
        progressDialog = new GoogleProgressDialog(TabPagerActivity.this);

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("All Plans");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        userid=sharedPreferences.getString("userid", "").toString();
        membertype=sharedPreferences.getString("membertype", "").toString();

        op_name = getIntent().getStringExtra("op_name");
        circle_name=getIntent().getStringExtra("circle_name");
        // The extras "operator" and "circlepic" supply the codes sent to the server, while op_name
        // and circle_name are used for display and for the filter in setList.
        op_code= getIntent().getStringExtra("operator");
        circle_code= getIntent().getStringExtra("circlepic");

        System.out.println("bplan codes "+op_code+",cf"+circle_code);
        tabLayout=findViewById(R.id.tab_layout);
        for(String tab_name : tabs){
            tabLayout.addTab(tabLayout.newTab().setText(tab_name));
        }

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        viewPager=findViewById(R.id.pager);

        mAdapter=new TabsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        // Swiping the pager selects the matching tab, and the listener below moves the pager when
        // a tab is tapped; together they keep both in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

        // Dismissed by the download thread on every path, including caught exceptions.
        progressDialog.show();

         downloadData();
    }

    private void downloadData() {

        final ArrayList<String> key = new ArrayList<>();
        final ArrayList<String> data = new ArrayList<>();

        // data and key are paired by index, so data.get(i) is the value for key.get(i). For example,
        // index 5 pairs "operatorid" with op_code. Keep both lists in the same order when adding a
        // field.
        data.add(ApiConstants.BaseUrl);
        data.add("bplan");

        data.add(mcode);
        data.add(ApiConstants.deviceid );
        data.add(devip);
        data.add(op_code);
        data.add(circle_code);

        key.add("url");
        key.add("OPERATIONNAME");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        key.add("operatorid");
        key.add("circleid");

        // get() waits for the request to finish, so the call runs off the UI thread. All UI work
        // goes back through showToast and setList, which post to the UI thread.
        Thread thread=new Thread()
        {
            @Override
            public void run() {
                GetResponce getResponce =new GetResponce(ctx, key, data);
                try {
                    // Unless the response contains "Toast", showToast only logs it.
                    String response= getResponce.execute().get().toString();
                    showToast(response);
                    JSONObject jsonObject=new JSONObject(response);

                    // A missing "bplan" key or an empty array throws JSONException here, which
                    // ends in the "Request Failed" toast.
                    JSONArray jsonArray=jsonObject.getJSONArray("bplan");
                    // Only the first element's ResponseCode is checked. On success every element,
                    // the first included, is read as a plan.
                    JSONObject jsonObject1= jsonArray.getJSONObject(0);
                    if(jsonObject1.getString("ResponseCode").equals("1"))
                    {
                        System.out.println("json bplan "+jsonArray);
                        // Cleared before refilling, so repeated downloads do not pile up plans.
                        list.clear();

                        for(int i=0;i<jsonArray.length();i++)
                        {
                            JSONObject object = jsonArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();

                            // optString gives "" for a missing field, so a plan with missing
                            // fields is still added, with empty values.
                            map.put("Price",object.optString("price"));
                            map.put("Validity",object.optString("validity"));
                            map.put("Description",object.optString("description"));

                            // Every map gets the current op_name and circle_name, so when both
                            // extras are present the filter in setList keeps every parsed plan.
                            map.put("OperatorName",op_name);
                            map.put("ServiceType","Prepaid");
                            map.put("CircleName",circle_name);
                            map.put("category",object.optString("category"));

                            list.add(map);

                        }

                        // Contains no "Toast", so the whole list is only logged.
                        showToast("List-"+list.toString());
                        setList();

                    }
                    else
                    {
                        progressDialog.dismiss();

                        // An inactive-account status sends the user to HomePage and closes this
                        // screen; any other status is shown as a toast.
                        if(jsonObject1.getString("ResponseStatus").contains("Your account not active"))
                        {
                            showToast("Toast Other Device Is Logged Please Login Again !!");
                            Intent i =new Intent(getApplicationContext(), HomePage.class);
                            startActivity(i);
                            finish();
                        }
                        else
                        {
                            showToast("Toast "+jsonObject1.getString("ResponseStatus"));
                        }
                    }
                }
                catch (InterruptedException e){

                    showToast("Toast InterruptedException");
                } catch (ExecutionException e){

                    showToast("Toast ExecutionException");
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("Toast Request Failed");
                }
                // Reached after success, failure and each caught exception, so the dialog is
                // closed on every path.
                progressDialog.dismiss();
            }

        };
        thread.start();

    }

    // Messages starting with "Toast" are shown to the user without that word; others are only logged
    public void showToast(final  String toast)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(toast.contains("Toast")){
                    // Cuts at the first space, not at the word "Toast": "Toast Request Failed"
                    // becomes " Request Failed", and "Other Toast text" becomes " Toast text".
                    String res=toast.substring(toast.indexOf(' '));
                    Toast.makeText(ctx, res, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Log.d("result",toast);
                }
            }
        });
    }

    /**
     * Runs on the UI thread because it replaces the pager's adapter. A new adapter is set only
     * when show_list is non-empty, so with no matches the pager keeps its previous pages.
     */
    public void setList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TabPagerActivity.show_list.clear();
                for (int i = 0; i < list.size(); i++) {

                    if ((list.get(i).get("OperatorName").compareTo(op_name) == 0) && (list.get(i).get("CircleName").compareTo(circle_name) == 0))
                    {
                        TabPagerActivity.show_list.add(list.get(i));

                    }
                }
                // A new adapter is installed instead of notifying the old one, so the pages are
                // recreated from the refreshed data.
                if (TabPagerActivity.show_list.size() != 0) {

                    mAdapter = new TabsPagerAdapter(getSupportFragmentManager());
                    viewPager.setAdapter(mAdapter);
                }
            }
        });
    }



    @Override
    public void onBackPressed() {
        // Back starts a new Mobile screen, rebuilt from Mobile's static fields, instead of
        // returning to one on the stack; finish then removes this screen.
        Intent in_prepaid=new Intent(ctx, Mobile.class);
        Bundle b= new Bundle();
        b.putString("mobile",Mobile.mobile);
        b.putString("circlename",Mobile.circlename);
        b.putString("circlecode",Mobile.circlecode);
        b.putString("operatorname",Mobile.operatorname);
        b.putString("operatorcode",Mobile.operatorcode);
        b.putString("amt",Mobile.amt);
        in_prepaid.putExtras(b);
        startActivity(in_prepaid);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {

            // Up does exactly what onBackPressed does.
            Intent in_prepaid=new Intent(ctx, Mobile.class);
            Bundle b= new Bundle();
            b.putString("mobile",Mobile.mobile);
            b.putString("circlename",Mobile.circlename);
            b.putString("circlecode",Mobile.circlecode);
            b.putString("operatorname",Mobile.operatorname);
            b.putString("operatorcode",Mobile.operatorcode);
            b.putString("amt",Mobile.amt);
            in_prepaid.putExtras(b);
            startActivity(in_prepaid);
            finish();
        }
        // Returns true for every item, so the menu event counts as handled even when it is not Up.
        return true;
    }
}
