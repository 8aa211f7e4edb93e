/*
 * Shows the home menu, opens the screen for each button and refreshes the cached operator list in
 * the background. onCreate first reads the login code ("MyCode") and the Wi-Fi address, then calls
 * getOperators, which sends both. A back-stack listener calls showContainer, so that either the
 * button list or the fragment pages are visible. onClick opens an activity, pushes a fragment
 * page, stores "prepost" before opening Mobile, or logs out. The SharedPreferences editor is
 * shared by the background request and by openMobile.
 */
package com.dalnetor.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dalnetor.Fragments.AddMoneyFrg;
import com.dalnetor.Fragments.AepsTransferAmountFrg;
import com.dalnetor.Fragments.AepsWalletTransaction;
import com.dalnetor.Fragments.AepsWithdrawRequestFrg;
import com.dalnetor.R;
import com.dalnetor.Utills.ApiConstants;
import com.dalnetor.Utills.CommonUtils;
import com.dalnetor.Utills.GetResponce;
import com.dalnetor.Utills.GoogleProgressDialog;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen. It caches the "optrs" reply under "resOperators" for the recharge screens, opens
 * each screen from a list of buttons, and shows the six fragment pages in fragment_container over
 * the buttons, on the back stack so Back returns to the list.
 */
public class HomePage extends AppCompatActivity implements View.OnClickListener {

    /**
     * onCreate makes this activity the click listener of every id listed here. Each id must exist
     * in activity_home_page, because the result of findViewById is used without a null check. An
     * id with no case in onClick is silently ignored.
     */
    private static final int[] BUTTONS = {
            R.id.btn_prepaid, R.id.btn_postpaid, R.id.btn_dth, R.id.btn_datacard, R.id.btn_landline,
            R.id.btn_recharge_history, R.id.btn_bbps_history, R.id.btn_dmr_report, R.id.btn_commission,
            R.id.btn_member_list, R.id.btn_new_member,
            R.id.btn_add_money, R.id.btn_bank_details, R.id.btn_upi,
            R.id.btn_aeps_transfer, R.id.btn_aeps_wallet, R.id.btn_aeps_withdraw,
            R.id.btn_profile, R.id.btn_change_mpin, R.id.btn_change_password, R.id.btn_contact_us,
            R.id.btn_logout};

    private Toolbar toolbar;
    /**
     * home_scroll and fragment_container are toggled together by showContainer, so exactly one of
     * them is visible at a time.
     */
    private ScrollView home_scroll;
    private FrameLayout fragment_container;
    /**
     * devip holds the Wi-Fi IPv4 address as dotted text and mcode holds the saved login code; both
     * are sent with the "optrs" request.
     */
    private WifiManager wm;
    private String devip, mcode;
    private SharedPreferences sharedPreferences;
    /**
     * The editor is used both by the background thread in getOperators and by openMobile on the UI
     * thread.
     */
    private SharedPreferences.Editor editor;
    private GoogleProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was called on the line
        // before.
        getSupportActionBar().setTitle(getString(R.string.app_name));
        home_scroll = findViewById(R.id.home_scroll);
        fragment_container = findViewById(R.id.fragment_container);
        for (int id : BUTTONS) {
            findViewById(id).setOnClickListener(this);
        }

        wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        devip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        sharedPreferences = getSharedPreferences(getString(R.string.sharedlogin), Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // The default is "" when no login has been saved, so the request then goes out with an
        // empty mcode.
        mcode = sharedPreferences.getString("MyCode", "").toString();
        progressDialog = new GoogleProgressDialog(HomePage.this);

        // The container covers the buttons only while a fragment page is on the back stack.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                showContainer(getSupportFragmentManager().getBackStackEntryCount() > 0);
            }
        });
        // After the activity is recreated, the restored back stack may already hold a page, and
        // the listener only fires on later changes, so the visibility is set once here.
        showContainer(getSupportFragmentManager().getBackStackEntryCount() > 0);

        // This must stay after mcode and devip are assigned, since getOperators copies both into
        // its request.
        getOperators();
    }

    private void showContainer(boolean show) {
        fragment_container.setVisibility(show ? View.VISIBLE : View.GONE);
        home_scroll.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Sends "optrs" as LandLine does and keeps the whole reply under "resOperators", which Mobile,
     * DTH, DataCard and AddMoneyFrg read. A reply without an "optrs" array keeps the old cache.
     */
    private void getOperators() {
        progressDialog.show();
        // key and data are parallel lists: entry i of key names entry i of data, so the two add
        // sequences must stay in the same order and have the same length (five each).
        final ArrayList<String> key = new ArrayList<>();
        final ArrayList<String> data = new ArrayList<>();

        data.add(ApiConstants.BaseUrl);
        data.add("optrs");
        data.add(mcode);
        data.add(ApiConstants.deviceid);
        data.add(devip);

        key.add("url");
        key.add("OperationName");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");

        Log.d("params get operators", ApiConstants.BaseUrl + "....optrs..." + mcode + "..." + ApiConstants.deviceid + "..." + devip);

        // execute().get() blocks until the reply arrives, so the wait runs on this thread rather
        // than on the UI thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                GetResponce responce = new GetResponce(HomePage.this, key, data);
                try {
                    String response = responce.execute().get().toString();
                    Log.d("response", response);
                    // The parsed array is discarded; this call only checks the reply. For example,
                    // an empty reply throws JSONException here, so the put below is skipped.
                    new JSONObject(response).getJSONArray("optrs");
                    editor.putString("resOperators", response);
                    // commit writes synchronously, so the cache is on disk by the time the thread
                    // ends.
                    editor.commit();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // finally closes the dialog whether the reply was saved, rejected or failed.
                    progressDialog.dismiss();
                }
            }
        };
        thread.start();
    }

    @Override
    public void onClick(View v) {
        // Each case either starts an activity (so this screen stays beneath it), pushes a fragment
        // into fragment_container, or logs out.
        switch (v.getId()) {
            case R.id.btn_prepaid:
                // Prepaid and postpaid share the Mobile screen and differ only in the stored
                // "prepost" value.
                openMobile("prepaid");
                break;
            case R.id.btn_postpaid:
                openMobile("postpaid");
                break;
            case R.id.btn_dth:
                startActivity(new Intent(HomePage.this, DTH.class));
                break;
            case R.id.btn_datacard:
                startActivity(new Intent(HomePage.this, DataCard.class));
                break;
            case R.id.btn_landline:
                startActivity(new Intent(HomePage.this, LandLine.class));
                break;
            case R.id.btn_recharge_history:
                startActivity(new Intent(HomePage.this, Transaction.class));
                break;
            case R.id.btn_bbps_history:
                startActivity(new Intent(HomePage.this, BBPSTransactionHistory.class));
                break;
            case R.id.btn_dmr_report:
                startActivity(new Intent(HomePage.this, DmrReport.class));
                break;
            case R.id.btn_commission:
                startActivity(new Intent(HomePage.this, MyCommission.class));
                break;
            case R.id.btn_member_list:
                startActivity(new Intent(HomePage.this, MemberList.class));
                break;
            case R.id.btn_new_member:
                startActivity(new Intent(HomePage.this, NewMemberRegistration.class));
                break;
            case R.id.btn_add_money:
                showFragment(new AddMoneyFrg());
                break;
            case R.id.btn_bank_details:
                showFragment(new BankDetails());
                break;
            case R.id.btn_upi:
                showFragment(new UpiPayment());
                break;
            case R.id.btn_aeps_transfer:
                showFragment(new AepsTransferAmountFrg());
                break;
            case R.id.btn_aeps_wallet:
                showFragment(new AepsWalletTransaction());
                break;
            case R.id.btn_aeps_withdraw:
                showFragment(new AepsWithdrawRequestFrg());
                break;
            case R.id.btn_profile:
                startActivity(new Intent(HomePage.this, Profile.class));
                break;
            case R.id.btn_change_mpin:
                startActivity(new Intent(HomePage.this, ChangeMpin.class));
                break;
            case R.id.btn_change_password:
                startActivity(new Intent(HomePage.this, ChangePassword.class));
                break;
            case R.id.btn_contact_us:
                startActivity(new Intent(HomePage.this, ContactUs.class));
                break;
            case R.id.btn_logout:
                CommonUtils.logout(HomePage.this);
                break;
        }
    }

    /** Mobile reads "prepost" to pick the prepaid or postpaid form. */
    private void openMobile(String prepost) {
        // commit, unlike apply, finishes writing before startActivity, so Mobile reads the new
        // value and not the previous choice.
        editor.putString("prepost", prepost);
        editor.commit();
        startActivity(new Intent(HomePage.this, Mobile.class));
    }

    private void showFragment(Fragment fragment) {
        // replace leaves a single page in the container. addToBackStack makes Back pop that page,
        // and the back-stack listener then shows the buttons again.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
