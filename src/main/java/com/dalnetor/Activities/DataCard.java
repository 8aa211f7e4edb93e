/*
 * Collects a data card number, an operator and an amount, validates them, and opens OrderPage
 * under the category datacard. initView wires the views and reads the login values and the device
 * ANDROID_ID. It then fills the static operatorlist from the cached operator JSON, keeping only
 * entries with ServiceTypeID 3. The operator row opens SelectOperatorDataCardActivity, and this
 * screen only reads the static operatorCode and operatorName. It shows the name in onResume,
 * clears the code on back press, and refuses the recharge until operatorCode holds a non-empty
 * value.
 */
package com.dalnetor.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

public class DataCard extends AppCompatActivity implements View.OnClickListener {


    /**
     * Holds this activity as the Context for the toasts and the OrderPage intent built inside the
     * click handler.
     */
    private Context ctx = this;
    private Toolbar toolbar;
    private EditText dataCardNumber;
    private ImageView Img_contact, img_operator;
    private TextView operator_text;
    private LinearLayout ll_operator, ll_main;
    private AppCompatButton btn_recharge;
    private RelativeLayout layRecent;
    private ListView recentrecharge;
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    private JSONObject jObj;
    private GoogleProgressDialog progressDialog;
    private EditText amount;
    private String mcode, resOperators, devip, deviceid;
    private WifiManager wm;
    String membertype;
    /**
     * Static, and replaced by a new empty list in each initView before getOperators adds the
     * matching operators to it.
     */
    public static List<OperatorBean> operatorlist;
    /**
     * Static selection state that the recharge check and onResume read and onBackPressed clears;
     * no code in this class sets a non-null value.
     */
    public static String operatorCode, operatorName;
    String servicetype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data);

        initView();
        // initView has already run and stored the toolbar field, but the view is looked up again
        // here to install it as the action bar.
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("Data Card");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    private void initView() {

        toolbar = findViewById(R.id.toolbar);
        dataCardNumber = findViewById(R.id.dataCardNumber);
        Img_contact = findViewById(R.id.Img_contact);
        operator_text = findViewById(R.id.operator_text);
        img_operator = findViewById(R.id.img_operator);
        ll_operator = findViewById(R.id.ll_operator);
        btn_recharge = findViewById(R.id.btn_recharge);
        ll_main = findViewById(R.id.ll_main);
        recentrecharge = findViewById(R.id.recentrecharge);
        layRecent = findViewById(R.id.layRecent);
        amount = findViewById(R.id.amount);

        ll_operator.setOnClickListener(this);
        operator_text.setOnClickListener(this);
        btn_recharge.setOnClickListener(this);
        operatorlist = new ArrayList<>();

        // The Wi-Fi IP arrives as an int and is formatted as dotted text; without a Wi-Fi
        // connection it is 0, giving 0.0.0.0.
        wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        devip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        // ANDROID_ID read from the secure settings through the content resolver.
        deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        sharedPreferences = getSharedPreferences(getString(R.string.sharedlogin), Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        mcode = sharedPreferences.getString("MyCode", "").toString();
        progressDialog = new GoogleProgressDialog(this);
        // 3 matches the ServiceTypeID that getOperators keeps, and it is sent to OrderPage as
        // servicetype.
        servicetype="3";
        getOperators();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.operator_text:
            case R.id.ll_operator:
                Intent intent = new Intent(DataCard.this, SelectOperatorDataCardActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_recharge:

                // Accepts 7 to 12 characters inclusive: a 6-character number fails here, while a
                // 12-character one goes on to the operator check.
                if (dataCardNumber.getText().length() < 7||dataCardNumber.getText().length() > 12 ) {
                    Toast.makeText(ctx, "Enter card Number", Toast.LENGTH_SHORT).show();
                    // setFocusable(true) only makes the field focusable; it does not move focus or
                    // the cursor to it.
                    dataCardNumber.setFocusable(true);
                } else if (operatorCode == null) {
                    // Null is tested before the empty-string compare, because compareTo on a null
                    // code would throw.
                    Toast.makeText(ctx, "Select Operator", Toast.LENGTH_SHORT).show();
                } else if (operatorCode.compareTo("")==0) {
                    Toast.makeText(ctx, "Select Operator", Toast.LENGTH_SHORT).show();
                } else if (amount.getText().length() == 0 || amount.getText().toString().equals("")) {
                    Toast.makeText(ctx, "Enter Amount", Toast.LENGTH_SHORT).show();
                    amount.setFocusable(true);

                } else {
                    try {

                        // The datacard extra is fixed to mob, the promo values are zero or empty,
                        // and payamt repeats the entered amount unchanged.
                        Intent ii = new Intent(ctx, OrderPage.class);
                        ii.putExtra("cat", "datacard");
                        ii.putExtra("datacard", "mob");
                        ii.putExtra("number", dataCardNumber.getText().toString());
                        ii.putExtra("papply", "N");
                        ii.putExtra("op_name", operatorName);
                        ii.putExtra("op_code", operatorCode);
                        ii.putExtra("promoCode", "0");
                        ii.putExtra("promoamt", "0");
                        ii.putExtra("servicetype", servicetype);
                        ii.putExtra("promotype", "0");
                        ii.putExtra("service_name", "Datacard");
                        ii.putExtra("amount", amount.getText().toString());
                        ii.putExtra("promomessage", "");
                        ii.putExtra("payamt", amount.getText().toString());

                        startActivity(ii);
                    } catch (Exception e) {

                        // Any exception while building or starting the intent becomes this single
                        // message.
                        Toast.makeText(ctx, "request Failed", Toast.LENGTH_SHORT).show();
                    }

                }
                break;

        }

    }


    private void getOperators() {

        // With no cached operators this is an empty string, which JSONObject rejects, so the catch
        // below leaves operatorlist empty.
        resOperators = sharedPreferences.getString("resOperators", "");

        try {
            jObj = new JSONObject(resOperators);

            final JSONArray optrs = jObj.getJSONArray("optrs");

            // Called from onCreate on the main thread, so the loop runs immediately, inside this
            // call.
            DataCard.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < optrs.length(); i++) {
                        try {
                            JSONObject o = optrs.getJSONObject(i);
                            // Only entries whose ServiceTypeID text is 3 are kept; a bad entry is
                            // skipped by the inner catch and the loop continues.
                            if (o.getString("ServiceTypeID").equalsIgnoreCase("3")) {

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
        // Runs on every return to the foreground, for example after the operator picker closes;
        // with no code selected the label is left unchanged.
        if (operatorCode != null) {
            operator_text.setText(operatorName);

        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        finish();
        // Resetting the static code means a new DataCard screen starts with no operator chosen.
        operatorCode = null;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as back and so also clears operatorCode; every item is reported as handled by
        // returning true.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            finish();
        }
        return true;
    }

}
