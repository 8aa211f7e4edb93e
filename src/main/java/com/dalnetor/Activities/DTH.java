/*
 * Collects a DTH number, an operator and an amount, checks them, and opens OrderPage with those
 * values as extras. initView wires the views and reads stored login values. It also fills the
 * static operatorlist from an operator JSON cached in shared preferences, keeping only entries
 * whose ServiceTypeID is 5. The operator row opens SelectOperatorDTHActivity, and this screen only
 * reads the static operatorCode and operatorName. It shows the name in onResume, clears the code
 * on back press, and refuses the recharge until operatorCode holds a non-empty value.
 */
package com.dalnetor.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.dalnetor.Beans.OperatorBean;
import com.dalnetor.R;
import com.dalnetor.Utills.GoogleProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DTH extends AppCompatActivity implements View.OnClickListener {

    private EditText DTHNumber;
    private ImageView Img_contact;
    private TextView operator_text;
    private LinearLayout ll_operator;
    private AppCompatButton btn_recharge;
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    private String mcode, resOperators, devip;
    private EditText amount;
    /**
     * Static, so the list outlives this instance; each initView replaces it with a new empty list
     * before getOperators adds to it.
     */
    public static List<OperatorBean> operatorlist;
    private JSONObject jObj;
    private WifiManager wm;
    private GoogleProgressDialog progressDialog;
    /**
     * Static selection state that onResume and the recharge check read and onBackPressed clears;
     * this class never assigns a non-null value to it, so it must be set from outside.
     */
    public static String operatorCode, operatorName;
    /**
     * Set to 5 in initView, the same ServiceTypeID that getOperators filters on, and passed to
     * OrderPage as servicetype.
     */
    private String servicetype;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dth);
        // initView runs before the toolbar setup and already loads the operators, so operatorlist
        // is filled during onCreate.
        initView();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("DTH");
        getSupportActionBar().setTitle("DTH");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initView() {
        DTHNumber = findViewById(R.id.DTHNumber);
        Img_contact = findViewById(R.id.Img_contact);
        operator_text = findViewById(R.id.operator_text);
        ll_operator = findViewById(R.id.ll_operator);
        btn_recharge = findViewById(R.id.btn_recharge);
        amount = findViewById(R.id.amount);

        Img_contact.setOnClickListener(this);
        btn_recharge.setOnClickListener(this);
        ll_operator.setOnClickListener(this);
        operator_text.setOnClickListener(this);
        operatorlist = new ArrayList<>();


        // The Wi-Fi connection reports its IP as an int, which is formatted as dotted text below;
        // with no Wi-Fi connection it is 0 and formats as 0.0.0.0.
        wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        devip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        sharedPreferences = getSharedPreferences(getString(R.string.sharedlogin), Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        progressDialog = new GoogleProgressDialog(this);
        // Empty string when no MyCode has been stored.
        mcode = sharedPreferences.getString("MyCode", "").toString();
        servicetype="5";

        getOperators();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.operator_text:
            case R.id.ll_operator:
                Intent intent = new Intent(DTH.this, SelectOperatorDTHActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_recharge:

                // The number must be 7 to 12 characters inclusive: 6 or 13 characters stop here,
                // while 7 and 12 pass on to the next check.
                if (DTHNumber.getText().length() < 7||DTHNumber.getText().length() > 12 ) {
                    Toast.makeText(DTH.this, "Enter DTH Number", Toast.LENGTH_SHORT).show();
                } else if (operatorCode == null) {
                    // Null and empty codes both end on this message; the null test comes first
                    // because compareTo on a null code would throw.
                    Toast.makeText(DTH.this, "Select Operator", Toast.LENGTH_SHORT).show();
                } else if (operatorCode.compareTo("")==0) {
                    Toast.makeText(DTH.this, "Select Operator", Toast.LENGTH_SHORT).show();
                } else if (amount.getText().length() == 0 || amount.getText().toString().equals("")) {
                    Toast.makeText(DTH.this, "Enter Amount", Toast.LENGTH_SHORT).show();
                } else {
                    try {

                        // The entered amount is sent twice, as amount and payamt, while papply is
                        // N and every promo value is fixed at zero or empty.
                        Intent ii = new Intent(DTH.this, OrderPage.class);
                        ii.putExtra("cat", "dth");
                        ii.putExtra("number", DTHNumber.getText().toString());
                        ii.putExtra("papply", "N");
                        ii.putExtra("op_name", operatorName);
                        ii.putExtra("op_code", operatorCode);
                        ii.putExtra("promoCode", "0");
                        ii.putExtra("promoamt", "0");
                        ii.putExtra("servicetype", servicetype);
                        ii.putExtra("promotype", "0");
                        ii.putExtra("service_name", "DTH");
                        ii.putExtra("amount", amount.getText().toString());
                        ii.putExtra("promomessage", "");
                        ii.putExtra("payamt", amount.getText().toString());

                        startActivity(ii);

                    } catch (Exception e) {

                        Toast.makeText(DTH.this, "request Failed", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

        }

    }


    private void getOperators() {

        // A missing cache gives an empty string, which JSONObject rejects with a JSONException;
        // the outer catch then leaves operatorlist empty.
        resOperators = sharedPreferences.getString("resOperators", "");
        try {
            jObj = new JSONObject(resOperators);

            final JSONArray optrs = jObj.getJSONArray("optrs");

            // getOperators is called from onCreate on the main thread, so runOnUiThread runs the
            // loop at once, before initView returns.
            DTH.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < optrs.length(); i++) {
                        // A malformed entry only skips itself, and the loop goes on with the next
                        // index.
                        try {
                            JSONObject o = optrs.getJSONObject(i);
                            // Entries are kept only when ServiceTypeID is the text 5, compared
                            // ignoring case.
                            if (o.getString("ServiceTypeID").equalsIgnoreCase("5")) {

                                OperatorBean operatorBean = new OperatorBean(o.getString("OperatorCode"), o.getString("OperatorName"), o.getString("ServiceTypeID"), o.getString("opcname"));

                                operatorlist.add(operatorBean);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }      //end for

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns to the foreground, such as after the operator picker
        // closes; a null code leaves the label as it was.
        if (operatorCode != null) {
            operator_text.setText(operatorName);

        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        finish();
        // Clearing the static code means the next DTH screen starts with no operator selected.
        operatorCode = null;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like back, so it also clears operatorCode; the method returns true
        // for any item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            finish();
        }
        return true;
    }


}
