/*
 * Lists company bank accounts fetched with the companybank operation. onCreateView builds the
 * view. setData runs when the fragment is created while visible, or when it later becomes visible
 * with its view in place. setData waits on GetResponce in a worker thread and turns each array
 * element into a map of six display fields. It passes the rows to setList, which swaps them into
 * contents on the UI thread and sets a fresh BankAdapter. Messages go through showToast, which
 * shows only text marked with "Toast" and logs the rest.
 */
package com.dalnetor.Activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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

public class BankDetails extends Fragment {
    ListView lv
            ;
    /**
     * Stays null until onCreateView runs; setUserVisibleHint relies on that to tell whether the
     * view exists yet.
     */
    View mView;
    Context mContext;

    private GoogleProgressDialog progressDialog;

    /**
     * Read by BankAdapter; setList replaces it whole on the UI thread rather than changing it in
     * place.
     */
    ArrayList<HashMap<String, String>>
            contents = new ArrayList<HashMap<String, String>>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.activity_bank_details, container, false);
        mContext = getActivity();
        lv = mView.findViewById(R.id.lv);
        progressDialog = new GoogleProgressDialog(mContext);
        if (getUserVisibleHint()) {
            setData();
        }
        return mView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Loads the list each time the fragment becomes visible. A page marked visible before its
        // view exists, as a pager marks its first page, loads once the view is created.
        if (isVisibleToUser && mView != null) {
            setData();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Sends only url and OPERATIONNAME, with no user fields; the two lists pair by position, so
     * their order must match.
     */
    private void setData() {
        progressDialog.show();
        ArrayList<String> key = new ArrayList<String>();
        final ArrayList<String> data = new ArrayList<String>();

        data.add(ApiConstants.BaseUrl);
        data.add("companybank");
        key.add("url");
        key.add("OPERATIONNAME");

        Thread t = new Thread() {
            public void run() {
                GetResponce obj = new GetResponce(mContext, key, data);
                try {
                    String response = obj.execute().get().toString();
                    // Dismissed once the reply arrives, before parsing; the dismiss calls in each
                    // branch below repeat it.
                    progressDialog.dismiss();
                    Log.d("response", response);
                    JSONObject jobj = new JSONObject(response);
                    final JSONArray jsonArray = jobj.getJSONArray("companybank");
                    // An empty array is reported with its own message instead of failing on
                    // element 0.
                    if (jsonArray.length() != 0) {
                        JSONObject jobj2 = jsonArray.getJSONObject(0);

                        // Success needs exactly "1", case-sensitive; any other code toasts
                        // ResponseStatus.
                        if (jobj2.getString("ResponseCode").equals("1")) {
                            final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
                            // Index 0 holds the status fields and is also turned into a row.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jobj1 = jsonArray.getJSONObject(i);
                                HashMap<String, String>
                                        map = new HashMap<String, String>();
                                // A missing field throws out of the whole loop to the
                                // JSONException catch, and setList is not called.
                                map.put("name", jobj1.getString("MemberName"));
                                map.put("actype", jobj1.getString("AccountType"));
                                map.put("branch", jobj1.getString("BankBranch"));
                                map.put("acno", jobj1.getString("AccountNumber"));
                                map.put("mail", jobj1.getString("Email"));
                                map.put("ifsc", jobj1.getString("IFSCCode"));
                                rows.add(map);
                            }
                            progressDialog.dismiss();
                            // The "List-" text carries no "Toast" marker unless a row's text
                            // contains one, so showToast normally only logs it.
                            showToast("List-"+rows.toString());
                            setList(rows);
                        } else {
                            progressDialog.dismiss();
                            showToast("Toast "+jobj2.getString("ResponseStatus"));
                        }
                    } else {
                        progressDialog.dismiss();
                        Log.d("toast","last");
                        showToast("Toast Bank Details Not Updated. Please contact to your Admin.");
                    }
                } catch (InterruptedException e) {
                    progressDialog.dismiss();
                    showToast("Toast InterruptedException");
                } catch (ExecutionException e) {
                    progressDialog.dismiss();
                    showToast("Toast ExecutionException");
                } catch (JSONException e) {
                    // Parse failures are only printed: the dialog is already closed, and neither a
                    // toast nor a list appears.
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }

    /**
     * Posts to the UI thread through getActivity(), so the fragment must still be attached when a
     * worker calls it. A message containing "Toast" is shown from its first space on, so "Toast
     * InterruptedException" shows " InterruptedException" with the leading space kept; anything
     * else only goes to the log.
     */
    public void showToast(final String toast)
    {
        getActivity().runOnUiThread(new Runnable() {
            public void run()
            {
                if(toast.contains("Toast")) {
                    String result=toast
                            .substring(toast
                                    .indexOf(' '));
                    Toast.makeText(mContext, result, Toast.LENGTH_SHORT)
                            .show();
                }else {
                    Log.d("result", toast);
                }
            }
        });
    }


    /**
     * Safe to call from the worker thread in the sense that both the swap of contents and the
     * adapter update are posted to the UI thread.
     */
    public void setList(final ArrayList<HashMap<String, String>> rows) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The rows of this load replace the earlier ones here, on the thread that reads them.
                contents = rows;
                lv.setAdapter(new BankAdapter());
            }
        });
    }

    /**
     * Serves rows straight from contents, as setList last set them.
     */
    private class BankAdapter extends BaseAdapter {

        /**
         * Row being bound, reassigned on every getView call.
         */
        HashMap<String, String> map;

        public int getCount() {
            return contents.size();
        }

        public Object getItem(int position) {
            return contents.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new row on every call instead of reusing convertView; the map keys read here
         * must match the ones setData writes.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater mInflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.companybanklist,
                    null);
            TextView name = convertView.findViewById(R.id.tv_name);
            TextView branch = convertView.findViewById(R.id.tv_branch);
            TextView actype = convertView.findViewById(R.id.tv_actype);
            TextView acno = convertView.findViewById(R.id.tv_acno);
            TextView mail = convertView.findViewById(R.id.tv_mail);
            TextView ifsc = convertView.findViewById(R.id.tv_ifsc);

            map = contents.get(position);
            name.setText(map.get("name"));
            branch.setText(map.get("branch"));
            actype.setText(map.get("actype"));
            acno.setText(map.get("acno"));
            mail.setText(map.get("mail"));
            ifsc.setText(map.get("ifsc"));

            return convertView;
        }
    }
}
