/*
 * Lists the entries returned by the "aepswallet" operation, each with an amount, a balance, a
 * date, a factor and a narration. onCreateView first runs init, which binds the list and reads the
 * device address and login ids. It then calls getWallettransactionList, which requests the data on
 * a worker thread and turns each array entry into a WalletTransactionBean. The filled list goes to
 * a new WalletTransactionAdapter on the UI thread, and a reply that does not parse shows "Request
 * Failed".
 */
package com.dalnetor.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dalnetor.Adapters.WalletTransactionAdapter;
import com.dalnetor.Beans.WalletTransactionBean;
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

public class AepsWalletTransaction extends Fragment {
    Context mContext;
    View mView;
    private WifiManager wm;
    private String devip, memberid, mcode;
    private SharedPreferences sharedPreferences;
    private GoogleProgressDialog progressDialog;
    private ListView list;
    List<WalletTransactionBean> walletTransactionBeans;
    WalletTransactionAdapter walletTransactionAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept as a Context and cast back to Activity in the error path, so it must hold the
        // hosting activity.
        mContext = getActivity();
        mView = inflater.inflate(R.layout.aeps_wallet_transaction_frg, container, false);
        init(mView);
        // Must come after init, because the request uses the address, the ids, the bean list and
        // the dialog that init sets.
        getWallettransactionList();
        return mView;
    }

    private void init(View mView) {
        list = mView.findViewById(R.id.walletTransaction_List);
        wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // Sent as loginip, formatted from the Wi-Fi address once each time the view is created.
        devip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        sharedPreferences = getActivity().getSharedPreferences(getString(R.string.sharedlogin), Context.MODE_PRIVATE);
        mcode = sharedPreferences.getString("MyCode", "").toString();
        memberid = sharedPreferences.getString("Memberid", "");
        // Created once and reused; the fetch clears it before filling it again.
        walletTransactionBeans = new ArrayList<>();
        progressDialog = new GoogleProgressDialog(mContext);
    }

    private void getWallettransactionList() {
        progressDialog.show();
        final ArrayList<String> key = new ArrayList<>();
        // Parallel lists: entry i of key names entry i of data, so both are filled in the same
        // order.
        final ArrayList<String> data = new ArrayList<>();
        data.add(ApiConstants.BaseUrl);
        data.add("aepswallet");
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
        Log.d("params wallet transaction",ApiConstants.BaseUrl + "...." + "aepswallet" + "..." + mcode + "..." + ApiConstants.deviceid + "..." + devip + "..." + memberid);
        new Thread() {
            public void run() {
                GetResponce getResponce = new GetResponce(mContext, key, data);
                try {
                    // get() blocks this worker thread until GetResponce returns the reply.
                    String response = getResponce.execute().get().toString();
                    progressDialog.dismiss();
                    Log.d("response", response);
                    JSONObject jsnobject = new JSONObject(response);
                    JSONArray jsonArray = jsnobject.getJSONArray("aepswallet");
                    // Cleared first, so a repeated fetch replaces the entries rather than
                    // appending to them. An empty array gives an empty list and an empty adapter.
                    walletTransactionBeans.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        WalletTransactionBean walletTransactionBean = new WalletTransactionBean();
                        // amount and Balance arrive as strings and are parsed to double. A value
                        // that is not a number throws NumberFormatException, which only the
                        // general catch takes, so no message is shown.
                        walletTransactionBean.setAmount(Double.parseDouble(jsonObject.getString("amount")));
                        walletTransactionBean.setBalance(Double.parseDouble(jsonObject.getString("Balance")));
                        walletTransactionBean.setDate(jsonObject.getString("Date"));
                        walletTransactionBean.setFactor(jsonObject.getString("Factor"));
                        walletTransactionBean.setNarration(jsonObject.getString("narration"));
                        walletTransactionBeans.add(walletTransactionBean);
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // The adapter is built on the UI thread from the list that was filled
                            // on the worker thread.
                            walletTransactionAdapter = new WalletTransactionAdapter(mContext, walletTransactionBeans);
                            list.setAdapter(walletTransactionAdapter);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // mContext is the activity, kept also once the user has left this page
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(mContext, "Request Failed", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after a reply and after each caught exception.
                progressDialog.dismiss();
            }
        }.start();
    }
}
