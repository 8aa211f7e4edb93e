/*
 * Lists the member's payments from a REST endpoint and refreshes them after money is sent.
 * onCreateView reads the member id, sets up the RecyclerView with an adapter over paymentList and
 * calls loadPaymentList. loadPaymentList issues a Volley GET and, on a reply, refills paymentList
 * and sets a new adapter. The send button starts PaymentSendActivity for a result, and
 * onActivityResult reloads the list only when that activity returns RESULT_OK.
 */
package com.dalnetor.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalnetor.Adapters.PaymentListAdapter;
import com.dalnetor.Beans.Payment;
import com.dalnetor.R;
import com.dalnetor.Utills.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpiPayment  extends Fragment {

    /**
     * Request code that ties the send activity's result back to onActivityResult.
     */
    private static final int OXYPAY_REQUEST_CODE = 8888;
    Context mContext;
    /**
     * Shared by every adapter this fragment creates; cleared and refilled on each successful load.
     */
    private List<Payment> paymentList = new ArrayList<>();
    RecyclerView recyclerView;
    View mView;

    // Member ID
    private String member_id;
    private SharedPreferences sharedPreferences;
    /**
     * Joined as BASE_URL + URL_PAYMENTS + member_id, so the member id becomes the user_id query
     * value; an empty id leaves that value blank.
     */
    static final String URL_PAYMENTS = "/api/v1/payments?user_id=";
    static final String BASE_URL = "https://api.payments.example/public";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mView = inflater.inflate(R.layout.upi_payment, container, false);

        Button sendMoney = mView.findViewById(R.id.btnsendMoney);
        sendMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // intent to payment send
                Intent intent = new Intent(getActivity(), PaymentSendActivity.class);
                startActivityForResult(intent, OXYPAY_REQUEST_CODE);

            }
        });

        sharedPreferences = getActivity().getSharedPreferences(getString(R.string.sharedlogin), Context.MODE_PRIVATE);
        // Falls back to an empty string when no member id was stored.
        member_id = sharedPreferences.getString("Memberid","").toString();

        recyclerView = mView.findViewById(R.id.recyclerView) ;
        //Create a layout manager and set it up to recycler view
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);

        //Create an adapter for recycler view
        PaymentListAdapter adapter = new PaymentListAdapter(mContext, paymentList);
        // An adapter is attached before the request starts, so the list has one while the load is
        // in flight.
        recyclerView.setAdapter(adapter);

        loadPaymentList();
        return mView;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Other request codes and non-OK results leave the list unchanged.
        if (requestCode == OXYPAY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                loadPaymentList();
            }
        }
    }

    /**
     * This method get the payment list
     */
    private void loadPaymentList()
    {
        // The progress bar and empty view are looked up from the fragment's root view on each
        // call.
        final ProgressBar progressBar = mView.findViewById(R.id.progressBar);
        final TextView empty_view = mView.findViewById(R.id.empty_view);
        progressBar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, BASE_URL + URL_PAYMENTS+member_id,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Volley delivers this listener on the main thread, so views are changed
                        // directly; the bar is hidden before parsing, so it also disappears when
                        // parsing fails.
                        progressBar.setVisibility(View.INVISIBLE);
                        try {

                            JSONObject json_data = new JSONObject(response);
                            JSONObject jobj       = json_data.getJSONObject("data");
                            // The reply is read as data.count and data.payments; the count, not
                            // the array length, decides the empty view.
                            Integer count    =      jobj.getInt("count");
                            JSONArray json_array  =      jobj.getJSONArray("payments");

                            //adding the payments to payment list
                            paymentList.clear();
                            for (int i = 0; i < json_array.length(); i++) {

                                JSONObject json_objects= json_array.getJSONObject(i);

                                // The last argument is the constant "+" for every payment.
                                Payment payment = new Payment(
                                        json_objects.getString("otxn_id"),
                                        json_objects.getString("upi_txnStatus"),
                                        json_objects.getString("rupi_name"),
                                        json_objects.getString("otxn_note"),
                                        json_objects.getString("otxn_amount"),
                                        json_objects.getString("upi_txnDate"),
                                        "+"
                                );

                                paymentList.add(payment);
                            }

                            // A count of 0 shows the empty view even if payments had entries; any
                            // other count hides it.
                            empty_view.setVisibility(count == 0 ? View.VISIBLE : View.GONE);


                            //creating adapter object and setting it to recyclerview
                            PaymentListAdapter adapter = new PaymentListAdapter(mContext, paymentList);
                            recyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();


                        } catch (JSONException e) {

                            e.printStackTrace();
                            Toast.makeText(mContext, "Request Failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Shows Volley's error message and hides the bar; paymentList keeps its
                        // previous contents.
                        Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
        // Queued on the request queue obtained from VolleySingleton for this context.
        VolleySingleton.getInstance(mContext).addToRequestQueue(stringRequest);
    }
}
