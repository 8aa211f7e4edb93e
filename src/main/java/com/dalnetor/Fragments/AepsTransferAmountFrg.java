/*
 * Moves an amount out of the usable balance shown on screen, through one of two server operations
 * chosen by the mode spinner: "tramwallet" sends only the amount, while "trabank" also sends the
 * member's stored bank details. On creation the screen shows the cached "usebal" figure. aepsData
 * then fetches fresh balances and saves them to the login preferences, and only after that
 * succeeds does getBankDetail fill the selected_* fields. The transfer button runs
 * validationCheck, which checks the entered amount against the shown balance and needs those bank
 * fields for the bank mode. Each request runs on its own thread and waits for GetResponce; results
 * reach the views through runOnUiThread, and a successful transfer calls aepsData again, which
 * reloads the balance and the bank details.
 */
package com.dalnetor.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dalnetor.R;
import com.dalnetor.Utills.ApiConstants;
import com.dalnetor.Utills.GetResponce;
import com.dalnetor.Utills.GoogleProgressDialog;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class AepsTransferAmountFrg extends Fragment implements View.OnClickListener {
    Context mContext;
    View mView;
    private WifiManager wm;
    /**
     * amount is set by validationCheck just before a transfer is sent. The five selected_* values
     * stay null until a getBankDetail reply arrives, and validationCheck blocks the bank mode
     * while selected_bankName is null.
     */
    private String devip, memberid, mcode, amount, selected_bankName, selected_bankIfsc, selected_bankAccount, selected_branchName, selected_custmorname;
    private SharedPreferences sharedPreferences;
    /**
     * Shared editor that aepsData uses to store the three fetched balances.
     */
    private SharedPreferences.Editor editor;
    private GoogleProgressDialog progressDialog;
    private TextView total_transactionAmount;
    private Spinner spinner_mode;
    private EditText transactionAmount;
    private Button transferAmount;
    /**
     * Labels of the mode spinner. validationCheck reads position 0 as no mode chosen, 1 as wallet
     * and 2 as bank.
     */
    String[] ListMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept as a Context and cast back to Activity in showToast, so it must hold the hosting
        // activity.
        mContext = getActivity();
        mView = inflater.inflate(R.layout.aeps_transfer_amount_frg, container, false);
        initView(mView);
        return mView;
    }

    @Override
    public void onClick(View v) {
        // initView registers only the transfer button with this listener.
        if (v == transferAmount) {
            validationCheck();
        }
    }

    private void initView(View mView) {
        total_transactionAmount = mView.findViewById(R.id.total_transactionAmount);
        spinner_mode = mView.findViewById(R.id.spinner_mode);
        transactionAmount = mView.findViewById(R.id.transactionAmount);
        transferAmount = mView.findViewById(R.id.transferAmount);
        transferAmount.setOnClickListener(this);
        wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // The Wi-Fi address is formatted to dotted form once and sent as loginip in every request
        // made by this screen.
        devip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        sharedPreferences = getActivity().getSharedPreferences(getString(R.string.sharedlogin), Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Both ids default to an empty string when they are not stored, and every request sends
        // them as mcode and memberid.
        mcode = sharedPreferences.getString("MyCode", "").toString();
        memberid = sharedPreferences.getString("Memberid", "");
        progressDialog = new GoogleProgressDialog(mContext);

        ListMode = getResources().getStringArray(R.array.mode_list);
        ArrayAdapter arrayAdapterMode = new ArrayAdapter(mContext, R.layout.spinner_textview, ListMode);
        arrayAdapterMode.setDropDownViewResource(R.layout.spinner_textview);
        spinner_mode.setAdapter(arrayAdapterMode);

        // This shows the cached figure at once, under "usebal" as aepsData saves it.
        total_transactionAmount.setText(sharedPreferences.getString("usebal", ""));
        // Starts the balance fetch, which on success goes on to getBankDetail.
        aepsData();
    }

    private void transferFromWallet() {
        progressDialog.show();
        // key and data are parallel lists: entry i of key names entry i of data, so both must gain
        // their items in the same order.
        final ArrayList<String> key = new ArrayList<>();
        final ArrayList<String> data = new ArrayList<>();
        data.add(ApiConstants.BaseUrl);
        data.add("tramwallet");
        data.add(mcode);
        data.add(ApiConstants.deviceid);
        data.add(devip);
        data.add(memberid);
        // The raw text that validationCheck read from the input field, sent unchanged.
        data.add(amount);
        key.add("url");
        key.add("OperationName");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        key.add("memberid");
        key.add("amount");
        Log.d("params transfer amount from wallet",ApiConstants.BaseUrl + "..." + "aepsbal" + "..." + mcode + "..." + ApiConstants.deviceid + "..." + devip + "..." + memberid);
        // The request blocks until the reply arrives, so it runs on a separate thread, and the
        // views are touched only through runOnUiThread.
        new Thread() {
            public void run() {
                GetResponce getResponce = new GetResponce(mContext, key, data);
                try {
                    // get() waits for GetResponce to finish and yields its result. An interruption
                    // or a failed task ends in the matching catch with no message to the user.
                    String response = getResponce.execute().get().toString();
                    progressDialog.dismiss();
                    Log.d("response", response);
                    // Reads the first object of the "tramwallet" array. A missing array or field
                    // throws JSONException, which the user sees as "Request Failed".
                    JSONObject jsonObject = new JSONObject(response).getJSONArray("tramwallet").getJSONObject(0);
                    final String RESPONSE = jsonObject.getString("RESPONSE");
                    final String RESP_MSG = jsonObject.getString("RESP_MSG");
                    // Any RESPONSE other than SUCCESS (case ignored) shows RESP_MSG and leaves the
                    // form as entered.
                    if (RESPONSE.equalsIgnoreCase("SUCCESS")) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getActivity(), RESP_MSG, Toast.LENGTH_SHORT).show();
                                transactionAmount.setText("");
                                spinner_mode.setSelection(0);
                                // Refetches the balance, so the shown figure, which is also the
                                // limit for the next validation, reflects the transfer.
                                aepsData();
                            }
                        });
                    } else {
                        showToast(RESP_MSG);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("Request Failed");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path, including the exceptions that skip the earlier dismiss.
                    progressDialog.dismiss();
                }
            }
        }.start();
    }

    private void transferFromBank() {
        progressDialog.show();
        final ArrayList<String> key = new ArrayList<>();
        final ArrayList<String> data = new ArrayList<>();
        data.add(ApiConstants.BaseUrl);
        data.add("trabank");
        data.add(mcode);
        data.add(ApiConstants.deviceid);
        data.add(devip);
        data.add(memberid);
        // The five bank fields come from the last getBankDetail reply, and validationCheck lets
        // this method run only once selected_bankName is set.
        data.add(amount);
        data.add(selected_bankName);
        data.add(selected_bankIfsc);
        data.add(selected_bankAccount);
        data.add(selected_branchName);
        data.add(selected_custmorname);
        key.add("url");
        key.add("OperationName");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        key.add("memberid");
        key.add("amount");
        key.add("bankname");
        key.add("bankifsc");
        key.add("bankac");
        key.add("branchname");
        key.add("custmername");
        Log.d("params transfer amount from bank",ApiConstants.BaseUrl + "..." + "trabank" + "..." + mcode + "..." + ApiConstants.deviceid + "..." + devip + "..." + memberid + "..." + amount + "..." + selected_bankName + "..." + selected_bankIfsc + "..." + selected_bankAccount);
        new Thread() {
            public void run() {
                GetResponce getResponce = new GetResponce(mContext, key, data);
                try {
                    String response = getResponce.execute().get().toString();
                    progressDialog.dismiss();
                    Log.d("response", response);
                    // Failures are reported under an "Unknown" array instead of "trabank"
                    if (response.contains("Unknown")) {
                        // The branch is chosen by a substring test on the raw reply before any
                        // parsing. Here ResponseStatus is shown and the form is cleared, but the
                        // balance is not fetched again.
                        JSONObject jsonObject1 = new JSONObject(response).getJSONArray("Unknown").getJSONObject(0);
                        String ResponseCode = jsonObject1.getString("ResponseCode");
                        final String ResponseStatus = jsonObject1.getString("ResponseStatus");
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getActivity(), ResponseStatus, Toast.LENGTH_SHORT).show();
                                transactionAmount.setText("");
                                spinner_mode.setSelection(0);
                            }
                        });
                    } else {
                        // Handled the same way as the wallet reply: SUCCESS clears the form and
                        // reloads the balance, and anything else shows RESP_MSG.
                        JSONObject jsonObject = new JSONObject(response).getJSONArray("trabank").getJSONObject(0);
                        final String RESPONSE = jsonObject.getString("RESPONSE");
                        final String RESP_MSG = jsonObject.getString("RESP_MSG");
                        if (RESPONSE.equalsIgnoreCase("SUCCESS")) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(getActivity(), RESP_MSG, Toast.LENGTH_SHORT).show();
                                    transactionAmount.setText("");
                                    spinner_mode.setSelection(0);
                                    aepsData();
                                }
                            });
                        } else {
                            showToast(RESP_MSG);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("Request Failed");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path, including the exceptions that skip the earlier dismiss.
                    progressDialog.dismiss();
                }
            }
        }.start();
    }

    /** Shows the message from a worker thread; mContext is the activity, kept also once the user has left. */
    private void showToast(final String message) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the fixed five pairs with operation "aepsbal" and no amount. On a good reply it shows
     * usebal, stores walletbal, usebal and fzbal under those same names, and then calls
     * getBankDetail. On any failure the chain stops there, so the bank fields keep their earlier
     * values, which are null on a first load.
     */
    private void aepsData() {
        progressDialog.show();
        final ArrayList<String> key = new ArrayList<>();
        final ArrayList<String> data = new ArrayList<>();
        data.add(ApiConstants.BaseUrl);
        data.add("aepsbal");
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
        Log.d("params aeps balance",ApiConstants.BaseUrl + "..." + "aepsbal" + "..." + mcode + "..." + ApiConstants.deviceid + "..." + devip + "..." + memberid);
        new Thread() {
            public void run() {
                GetResponce getResponce = new GetResponce(mContext, key, data);
                try {
                    String response = getResponce.execute().get().toString();
                    // Dismissed as soon as the reply arrives, before it is parsed.
                    progressDialog.dismiss();
                    Log.d("response", response);
                    JSONObject jsonObject = new JSONObject(response).getJSONArray("aepsbal").getJSONObject(0);
                    final String usebal = jsonObject.getString("usebal");
                    final String walletbal = jsonObject.getString("walletbal");
                    final String fzbal = jsonObject.getString("fzbal");
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            total_transactionAmount.setText(usebal);
                            editor.putString("walletbal", walletbal);
                            editor.putString("usebal", usebal);
                            editor.putString("fzbal", fzbal);
                            // commit writes synchronously, so the new figures are stored before
                            // getBankDetail starts.
                            editor.commit();
                            // Called only after a balance reply has parsed, so bank details are
                            // always requested after the balance.
                            getBankDetail();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Reads the five fields of the first "getbankdtl" object and stores them in the selected_*
     * fields. A failed request or parse leaves those fields as they were.
     */
    private void getBankDetail() {
        final ArrayList<String> key = new ArrayList<>();
        final ArrayList<String> data = new ArrayList<>();
        data.add(ApiConstants.BaseUrl);
        data.add("getbankdtl");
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
        Log.d("params get bank detail",ApiConstants.BaseUrl + "...." + "getbankdtl" + "..." + mcode + "..." + ApiConstants.deviceid + "..." + devip + "..." + memberid);
        new Thread() {
            public void run() {
                GetResponce getResponce = new GetResponce(mContext, key, data);
                try {
                    String response = getResponce.execute().get().toString();
                    progressDialog.dismiss();
                    Log.d("response", response);
                    JSONObject jsonObject = new JSONObject(response).getJSONArray("getbankdtl").getJSONObject(0);
                    final String bankname = jsonObject.getString("bankname");
                    final String bankifsc = jsonObject.getString("bankifsc");
                    final String bankac = jsonObject.getString("bankac");
                    final String branchname = jsonObject.getString("branchname");
                    final String custmername = jsonObject.getString("custmername");
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // Assigned on the UI thread, where validationCheck also runs, so a
                            // check never sees the five values half set.
                            selected_bankName = bankname;
                            selected_bankIfsc = bankifsc;
                            selected_bankAccount = bankac;
                            selected_branchName = branchname;
                            selected_custmorname = custmername;
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * The checks run in order, and the empty checks come first so parseDouble never sees "". The
     * amount may equal but not exceed the shown balance: with "500", input "500" passes and "600"
     * is rejected; with no balance shown every amount is rejected.
     */
    private void validationCheck() {
        // Kept in the field because the transfer methods send it later from their own threads.
        amount = transactionAmount.getText().toString();
        if (TextUtils.isEmpty(amount)) {
            Toast.makeText(getActivity(), "please enter amount", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(total_transactionAmount.getText()) || Double.parseDouble(transactionAmount.getText().toString()) > Double.parseDouble(total_transactionAmount.getText().toString())) {
            Toast.makeText(getActivity(), "please fill correct amount", Toast.LENGTH_SHORT).show();
        } else if (spinner_mode.getSelectedItemPosition() == 0) {
            Toast.makeText(getActivity(), "please select transaction mode", Toast.LENGTH_SHORT).show();
        } else if (spinner_mode.getSelectedItemPosition() == 2 && selected_bankName == null) {
            // The bank mode needs getBankDetail to have delivered, since selected_bankName is null
            // until then.
            Toast.makeText(getActivity(), "bank details not loaded", Toast.LENGTH_SHORT).show();
        } else if (spinner_mode.getSelectedItemPosition() == 1) {
            // Only positions 1 and 2 start a request, and any other position does nothing.
            transferFromWallet();
        } else if (spinner_mode.getSelectedItemPosition() == 2) {
            transferFromBank();
        }
    }
}
