/*
 * Sends a UPI payment for the logged-in member. The member id comes from the login preferences.
 * Send parses the amount and refuses a value that is not positive; otherwise sendPayment posts the
 * form fields with Volley to UpiPayment.BASE_URL plus URL_SEND. A success reply sets RESULT_OK and
 * closes the screen; an error shows a toast and keeps the form.
 */
package com.dalnetor.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalnetor.R;
import com.dalnetor.Utills.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends one UPI payment (payee name, note, amount) for the saved member and returns RESULT_OK to
 * UpiPayment, which then reloads its list.
 */
public class PaymentSendActivity extends AppCompatActivity {

    /**
     * This path is appended to UpiPayment.BASE_URL to form the request address.
     */
    static final String URL_SEND = "/api/v1/payments";
    Context mContext = this;
    private EditText payee_name, note, amount;
    private Button btn_send;
    private String member_id;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_send);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Send Payment");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sharedPreferences = getSharedPreferences(getString(R.string.sharedlogin), Context.MODE_PRIVATE);
        // The value is "" when no "Memberid" has been saved, and it is then sent as user_id.
        member_id = sharedPreferences.getString("Memberid", "").toString();

        payee_name = findViewById(R.id.payee_name);
        note = findViewById(R.id.note);
        amount = findViewById(R.id.amount);
        btn_send = findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                double value;
                try {
                    // For example, "12.50" gives 12.5 and passes, while "" or "abc" throws,
                    // becomes 0 and is refused.
                    value = Double.parseDouble(amount.getText().toString());
                } catch (NumberFormatException e) {
                    value = 0;
                }
                // An empty, unreadable or zero amount is refused before anything is sent.
                if (value <= 0) {
                    Toast.makeText(mContext, "Enter a valid amount", Toast.LENGTH_SHORT).show();
                } else {
                    sendPayment();
                }
            }
        });
    }

    private void sendPayment() {
        final String name = payee_name.getText().toString();
        final String otxn_note = note.getText().toString();
        // The raw text is sent rather than the parsed value, so "12.50" goes out exactly as typed.
        final String otxn_amount = amount.getText().toString();
        // With POST, Volley sends the map from getParams as a form-encoded body.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UpiPayment.BASE_URL + URL_SEND,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any success reply closes the screen, whatever its body says.
                        setResult(RESULT_OK);
                        finish();
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A server error (such as HTTP 400) carries no message of its own.
                        String message = error.getMessage() != null ? error.getMessage() : "Payment failed";
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // The values were read into final locals when Send was pressed, so later edits to
                // the fields do not change this request.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", member_id);
                params.put("rupi_name", name);
                params.put("otxn_note", otxn_note);
                params.put("otxn_amount", otxn_amount);
                return params;
            }
        };
        // The shared queue sends the request asynchronously, and both listeners run on the UI
        // thread.
        VolleySingleton.getInstance(mContext).addToRequestQueue(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow acts like back. True is returned for every item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returning true marks every item as handled, so none reach the superclass.
        return true;
    }
}
