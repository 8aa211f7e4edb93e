/*
 * Landline recharge entry screen. On creation it starts a background request for the operator list
 * and keeps only operators whose ServiceTypeID is 6, appending them to the static operatorlist on
 * the UI thread. Tapping the operator row or text opens SelectOperatorLandLineActivity. On resume,
 * the public static operatorName is shown whenever operatorCode is set. The submit button checks
 * the STD code, number, operator and amount in that order, then opens OrderPage with the joined
 * number and fixed no-promo extras. Going back clears operatorCode.
 */
package com.dalnetor.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dalnetor.Beans.OperatorBean;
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

public class LandLine extends AppCompatActivity implements View.OnClickListener {
    String data = "";
    EditText acno , enteredlandlinenumber,enteredAmount;
    LinearLayout promo_layout, browseplan,ll_operator;
    ImageView contct;
    Button promocode_btn;
    Context ctx = this;
    /**
     * Recreated empty in every onCreate and filled only from the UI-thread loop in getOperators,
     * so it can be read before loading finishes and still be empty.
     */
    public static List<OperatorBean> operatorlist;
    ArrayList<String> opcCode = new ArrayList<>();
    ArrayList<String> imagelist;
    ArrayList<String> worldlist;
    String mobilenumber,   amount, balan,std_code,servicetype;
    private String mcode,deviceid,devip;
    private WifiManager wm;
    /**
     * Shared statically across the app. onResume and the submit check read operatorCode, and
     * onBackPressed resets only operatorCode, leaving operatorName as it was.
     */
    public static String operatorName, operatorCode;
    EditText stdcode;
    SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;
    private GoogleProgressDialog progressDialog;
    TextView operator_text;



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow goes through onBackPressed, so operatorCode is cleared here too. Every item
        // returns true, so all menu items count as handled.
        if(item.getItemId()==android.R.id.home)
        {
            {
                onBackPressed();
                finish();

            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_land_line);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("LandLine");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        enteredlandlinenumber = findViewById(R.id.landlinenumber);
        acno = findViewById(R.id.acnumber);
        enteredAmount = findViewById(R.id.amount);
        promo_layout = findViewById(R.id.promo_layout);
        browseplan = findViewById(R.id.browse);
        operator_text =  findViewById(R.id.operator_text);
        ll_operator = findViewById(R.id.ll_operator);
        ll_operator.setOnClickListener(this);
        operator_text.setOnClickListener(this);

        stdcode = findViewById(R.id.std_code);
        promocode_btn = findViewById(R.id.promo_submit);
        Button dataplan = findViewById(R.id.datarecharge);
        operatorlist = new ArrayList<OperatorBean>();
        wm =  (WifiManager)getSystemService(Context.WIFI_SERVICE) ;
        // getIpAddress yields an int IPv4 address that formatIpAddress turns into dotted text; it
        // is sent as loginip in getOperators.
        devip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        sharedPreferences = getSharedPreferences(getString(R.string.sharedlogin), Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Falls back to an empty merchant code when nothing was stored under MyCode; it is sent as
        // mcode.
        mcode = sharedPreferences.getString("MyCode", "").toString();
        progressDialog = new GoogleProgressDialog(LandLine.this);

        // The same "6" is the ServiceTypeID filter in getOperators and is forwarded to OrderPage
        // as servicetype.
        servicetype = "6";

        getOperators();

        dataplan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order and only the first failure is reported. For example,
                // STD "011" with number "123456" (six characters) shows "Enter LandLine Number"
                // before the operator or amount are checked.
                if (enteredlandlinenumber.getText().length() >= 7 && stdcode.getText().toString().compareTo("")!=0) {
                    // A null code means no operator was picked yet; an empty code also counts as
                    // not picked, and both cases give the same message.
                    if (operatorCode != null) {
                        if (operatorCode.compareTo("")!=0) {
                            if (enteredAmount.getText().length()!=0 && enteredAmount.getText().toString()!="")
                            {
                                try {

                                    std_code = stdcode.getText().toString();
                                    // Builds the number as STD code, hyphen, then local number,
                                    // e.g. "011" and "1234567" become "011-1234567".
                                    mobilenumber = std_code.concat("-" + enteredlandlinenumber.getText().toString());
                                    amount = enteredAmount.getText().toString();
                                    Intent intent = new Intent(ctx, OrderPage.class);
                                    intent.putExtra("cat", "landline");
                                    intent.putExtra("number", mobilenumber);
                                    // Promo extras are fixed to their no-promo values ("N", "0",
                                    // ""), and payamt equals amount because no discount applies.
                                    intent.putExtra("papply", "N");
                                    intent.putExtra("op_name", operatorName);
                                    intent.putExtra("op_code", operatorCode);
                                    intent.putExtra("promoCode", "0");
                                    intent.putExtra("acno", acno.getText().toString());
                                    intent.putExtra("promoamt", "0");
                                    intent.putExtra("servicetype", servicetype);
                                    intent.putExtra("promotype", "0");
                                    intent.putExtra("service_name", "Landline");
                                    intent.putExtra("amount", amount);
                                    intent.putExtra("promomessage", "");
                                    intent.putExtra("payamt", amount);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    Toast.makeText(ctx, "request Failed", Toast.LENGTH_SHORT).show();
                                }
                            }
                            else {
                                Toast.makeText(ctx,"Enter Amount",Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ctx, "Select Operator", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ctx, "Select Operator", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ctx, "Enter LandLine Number", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Index i of key names the value at index i of data, so both lists must be added to in the
     * same order. For example, index 1 pairs OperationName with "optrs".
     */
    private void getOperators() {

        progressDialog.show();
        final ArrayList key = new ArrayList<>();
        final ArrayList data = new ArrayList<>();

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

        Log.d("params get operators and circle",ApiConstants.BaseUrl+"....optrs..."+mcode+"..."+ApiConstants.deviceid+"..."+devip);

        // The request runs on a worker thread because execute().get() blocks until GetResponce
        // finishes.
        Thread thread = new Thread() {
            @Override
            public void run() {
                GetResponce responce = new GetResponce(LandLine.this, key, data);
                try {
                    String response = responce.execute().get().toString();
                    progressDialog.dismiss();
                    Log.d("response", response);
                    // A response without an "optrs" array throws JSONException, which is caught
                    // below, so operatorlist stays empty.
                    JSONObject jsonObject = new JSONObject(response);
                    final JSONArray optrs = jsonObject.getJSONArray("optrs");
                    // The list is appended on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < optrs.length(); i++) {
                                try {
                                    JSONObject jsonObject1 = optrs.getJSONObject(i);
                                    // only landline operators (service type 6)
                                    if (jsonObject1.getString("ServiceTypeID").equalsIgnoreCase("6")){


                                        // Argument order is operator code, operator name, service
                                        // type id, then opcname.
                                        OperatorBean beans = new OperatorBean(jsonObject1.getString("OperatorCode"), jsonObject1.getString("OperatorName"),
                                                jsonObject1.getString("ServiceTypeID"), jsonObject1.getString("opcname"));
                                        operatorlist.add(beans);

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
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
                // Reached on both success and failure, so the dialog is closed even when an
                // exception skipped the earlier dismiss.
                progressDialog.dismiss();
            }
        };
        thread.start();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }



    @Override
    public void onClick(View v) {
        // The operator row and its text both open the same selection screen.
        switch (v.getId()) {


            case R.id.ll_operator:
                startActivity(new Intent(LandLine.this, SelectOperatorLandLineActivity.class));
                break;
            case R.id.operator_text:
                startActivity(new Intent(LandLine.this, SelectOperatorLandLineActivity.class));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on every return to this screen, so the label reflects the latest
        // static selection.
        if (operatorCode != null) {
            operator_text.setText(operatorName);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Cleared after finishing, so the next time this screen opens it asks for an operator
        // again.
        operatorCode = null;
    }
}
