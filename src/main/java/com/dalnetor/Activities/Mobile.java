/*
 * Collects a mobile number, operator, circle and amount for a prepaid or postpaid recharge and
 * passes them to OrderPage. The "prepost" preference picks the service type, and getOperators
 * fills the operator and circle lists from JSON cached in the same preferences. When the number
 * reaches 10 characters, getOPC sends an "opcdata" request on a worker thread and matches the
 * returned codes against those lists to fill the operator label. A number can also be taken from a
 * picked contact. The chosen values live in public static fields, so they outlive trips to the
 * operator picker and browse screens, which finish this activity.
 */
package com.dalnetor.Activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.dalnetor.Beans.BrowsePrice;
import com.dalnetor.Beans.CircleBean;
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

public class Mobile extends AppCompatActivity implements View.OnClickListener {
    private AppCompatButton btn_recharge;
    private EditText mobileNumber;
    private RadioButton radioPre, radioPost;
    private ImageView Img_contact;
    /**
     * Request code for the contact picker; onActivityResult reads only the result code, not this
     * value.
     */
    static final int PICK_CONTACT = 1;

    private String prepost;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private String resOperators;
    private RelativeLayout layRecent;
    private JSONObject jObj;
    /**
     * Operator lists split by ServiceTypeID, plus the circle list. getOperators fills them and
     * getOPC searches them. initView replaces them with new empty lists each time the activity is
     * created, so a second visit does not double the entries.
     */
    public static List<OperatorBean> Prepaid;
    public static List<OperatorBean> Postpaid;
    public static List<CircleBean> Circle;
    /**
     * Static so the values outlive this activity: the operator and browse paths store the number
     * and amount here before finishing, and onCreate refills them from the intent extras when
     * present. servicetype is "1" for prepaid and "2" for postpaid.
     */
    public static String operatorcode, circlecode, servicetype, mobile, operatorname;
    public static String amt, circlename;
    private ListView recentrecharge;
    private LinearLayout ll_main, ll_operator, browse;
    private TextView operator_text;
    private ImageView img_operator, imv;
    private EditText amount;
    private WifiManager wm;
    private String devip, mcode, deviceid, service_name;
    private GoogleProgressDialog progressDialog;
    private Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile);
        // initView must run first: it finds the views that the extras below fill, and it sets
        // servicetype, which the operator check below reads.
        initView();
        sharedPreferences = getSharedPreferences(getString(R.string.sharedlogin), MODE_PRIVATE);
        prepost = sharedPreferences.getString("prepost", null);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (prepost.equalsIgnoreCase("prepaid")) {
            getSupportActionBar().setTitle("Prepaid");
        } else {

            getSupportActionBar().setTitle("Postpaid");
        }

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle data = getIntent().getExtras();
        if (data != null) {
            mobile = data.getString("mobile");
            circlename = data.getString("circlename");
            circlecode = data.getString("circlecode");
            operatorname = data.getString("operatorname");
            operatorcode = data.getString("operatorcode");
            amt = data.getString("amt");

            if (amt != null) {
                amount.setText(amt);
            }
            // This text is set before the watcher below is added, so a restored 10-digit number
            // does not start a new operator lookup.
            if (mobile != null) {
                mobileNumber.setText(mobile);
            }
            // With an operator name, the label reads "name-circle", for example "A-B" for operator
            // "A" and circle "B". The browse link is shown only for prepaid.
            if (operatorname != null) {


                operator_text.setText(operatorname + "-" + circlename);
                if (servicetype.equalsIgnoreCase("1")) {
                    browse.setVisibility(View.VISIBLE);
                }


            }

        }


        mobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A full 10-digit number looks up its operator and circle.
                if (editable.length() == 10) {
                    getOPC();
                }
            }
        });
        // Called on the UI thread, so the runOnUiThread inside runs at once and the lists are
        // filled before onCreate returns.
        getOperators();
    }

    @Override
    public void onClick(View view) {

        // The checks run in order and stop at the first failure. The number needs at least 10
        // characters, then the operator label must be non-empty, then the amount must be
        // non-empty.
        if (view == btn_recharge) {

            if (TextUtils.isEmpty(mobileNumber.getText().toString()) || mobileNumber.getText().toString().length() < 10) {
                Toast.makeText(this, "Enter valid Mobile Number", Toast.LENGTH_SHORT).show();
            } else {
                if (TextUtils.isEmpty(operator_text.getText().toString())) {
                    Toast.makeText(this, "Please Select Operator and Circle", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(amount.getText().toString())) {
                    Toast.makeText(this, "Please Enter Amount", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // The promo extras carry fixed values ("N", "0" and an empty message), and
                        // payamt repeats the typed amount.
                        Intent intent = new Intent(Mobile.this, OrderPage.class);
                        intent.putExtra("cat", "mob");
                        intent.putExtra("number", mobileNumber.getText().toString());
                        intent.putExtra("papply", "N");
                        intent.putExtra("op_name", operatorname);
                        intent.putExtra("op_code", operatorcode);
                        intent.putExtra("cir_code", circlecode);
                        intent.putExtra("promoCode", "0");
                        intent.putExtra("promoamt", "0");
                        intent.putExtra("servicetype", servicetype);
                        intent.putExtra("promotype", "0");
                        intent.putExtra("service_name", service_name);
                        intent.putExtra("amount", amount.getText().toString());
                        intent.putExtra("promomessage", "");
                        intent.putExtra("payamt", amount.getText().toString());
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(this, "request Failed", Toast.LENGTH_SHORT).show();
                    }
                }

            }

        }
        // Opening the operator picker needs a valid number. The number and amount are saved in the
        // static fields before this activity finishes, so they can be restored when the user
        // returns.
        if (view == ll_operator || view == operator_text || view == img_operator) {
            if (TextUtils.isEmpty(mobileNumber.getText().toString()) || mobileNumber.getText().toString().length() < 10) {
                Toast.makeText(this, "Enter valid Mobile Number", Toast.LENGTH_SHORT).show();
            } else {
                mobile = mobileNumber.getText().toString();
                amt = amount.getText().toString();
                Intent intent = new Intent(this, SelectOperatorActivity.class);
                startActivity(intent);
                finish();
            }

        }
        if (view == Img_contact) {
            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(contactPickerIntent, PICK_CONTACT);
            System.out.println("click");
        }

        // Passes the current operator and circle codes and names to the browse screen. As with the
        // operator path, the number and amount are kept in the static fields before finishing.
        if (view == browse) {
            mobile = mobileNumber.getText().toString();
            amt = amount.getText().toString();

            BrowsePrice.setId(mobileNumber);
            Intent intent = new Intent(this, TabPagerActivity.class);
            intent.putExtra("operator", operatorcode);
            intent.putExtra("circlepic", circlecode);
            intent.putExtra("op_name", operatorname);
            intent.putExtra("circle_name", circlename);

            System.out.println("codes " + operatorcode + ",cf" + circlecode);
            startActivity(intent);
            finish();
        }
    }

    private void initView() {
        wm = (WifiManager) getSystemService(WIFI_SERVICE);
        devip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        sharedPreferences = getSharedPreferences(getString(R.string.sharedlogin), MODE_PRIVATE);
        editor = sharedPreferences.edit();
        mcode = sharedPreferences.getString("MyCode", "").toString();
        progressDialog = new GoogleProgressDialog(this);
        toolbar = findViewById(R.id.toolbar);
        radioPre = findViewById(R.id.radioPre);
        radioPost = findViewById(R.id.radioPost);
        mobileNumber = findViewById(R.id.mobileNumber);
        Img_contact = findViewById(R.id.Img_contact);
        operator_text = findViewById(R.id.operator_text);
        ll_operator = findViewById(R.id.ll_operator);
        img_operator = findViewById(R.id.img_operator);
        amount = findViewById(R.id.amount);
        browse = findViewById(R.id.browse);
        btn_recharge = findViewById(R.id.btn_recharge);
        ll_main = findViewById(R.id.ll_main);

        recentrecharge = findViewById(R.id.recentrecharge);
        layRecent = findViewById(R.id.layRecent);
        Img_contact.setOnClickListener(this);
        btn_recharge.setOnClickListener(this);
        ll_operator.setOnClickListener(this);
        operator_text.setOnClickListener(this);
        img_operator.setOnClickListener(this);
        Img_contact.setOnClickListener(this);
        browse.setOnClickListener(this);
        Prepaid = new ArrayList<OperatorBean>();
        Postpaid = new ArrayList<OperatorBean>();
        Circle = new ArrayList<CircleBean>();

        // Both checks use contains, not equals. Because "postpaid" does not contain "prepaid", at
        // most one branch runs. If neither matches, servicetype keeps the value it held before.
        prepost = sharedPreferences.getString("prepost", null);
        if (prepost.contains("prepaid")) {
            servicetype = "1";
            service_name = "Prepaid-Mobile";
            radioPre.setChecked(true);
            radioPost.setChecked(false);
        }
        if (prepost.contains("postpaid")) {
            servicetype = "2";
            service_name = "Postpaid-Mobile";
            radioPre.setChecked(false);
            radioPost.setChecked(true);
        }


    }


    /**
     * Reads the operator JSON saved in preferences. With nothing saved, the empty default fails to
     * parse and the exception is caught. The lists then stay empty, so getOPC finds no operator or
     * circle.
     */
    private void getOperators() {
        resOperators = sharedPreferences.getString("resOperators", "");
        try {
            jObj = new JSONObject(resOperators);
            final JSONArray optrs = jObj.getJSONArray("optrs");
            final JSONArray circle = jObj.getJSONArray("circle");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // One try wraps the whole operator loop, so a row missing a field stops
                        // the loop and drops every later operator. Rows whose ServiceTypeID is
                        // neither "1" nor "2" are skipped.
                        for (int i = 0; i < optrs.length(); i++) {
                            JSONObject object = optrs.getJSONObject(i);
                            if (object.getString("ServiceTypeID").equalsIgnoreCase("1")) {
                                OperatorBean bean = new OperatorBean(object.getString("OperatorCode"), object.getString("OperatorName"), object.getString("ServiceTypeID"), object.getString("opcname"));
                                Prepaid.add(bean);

                            } else if (object.getString("ServiceTypeID").equalsIgnoreCase("2")) {
                                OperatorBean bean = new OperatorBean(object.getString("OperatorCode"), object.getString("OperatorName"), object.getString("ServiceTypeID"), object.getString("opcname"));
                                Postpaid.add(bean);
                            }


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Here the try sits inside the loop, so a bad circle row is skipped and the
                    // rows after it are still added.
                    for (int j = 0; j < circle.length(); j++) {
                        try {
                            JSONObject object1 = circle.getJSONObject(j);
                            CircleBean bean = new CircleBean(object1.getString("CircleID"), object1.getString("Circlecode"), object1.getString("CircleName"));
                            Circle.add(bean);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the operator and circle for the number in the field. Keys and values are added at
     * matching positions, ending with the mobile number.
     */
    private void getOPC() {

        final ArrayList<String> key = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        data.add(ApiConstants.BaseUrl);
        data.add("opcdata");
        data.add(mcode);
        data.add(ApiConstants.deviceid);
        data.add(devip);
        data.add(mobileNumber.getText().toString());

        key.add("url");
        key.add("OperationName");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        key.add("mobile");
        Log.d("params get op n cr", ApiConstants.BaseUrl + "....opcdata..." + mcode + "..." + ApiConstants.deviceid + "..." + devip + "..." + mobileNumber.getText().toString());
        Thread thread = new Thread() {
            @Override
            public void run() {
                GetResponce getResponce = new GetResponce(Mobile.this, key, data);
                try {
                    // Waits on this worker thread for the reply. A reply without the text
                    // "ResponseCode" is treated as no operator found.
                    String response = getResponce.execute().get().toString();
                    Log.d("response opcdata", response);
                    if (response.contains("ResponseCode")) {
                        JSONObject object = new JSONObject(response);
                        JSONArray array = object.getJSONArray("opcdata");
                        // Only the first row of "opcdata" is read. When its ResponseCode is not
                        // "1", the codes from an earlier lookup or from the extras are kept and
                        // matched again below.
                        JSONObject object1 = array.getJSONObject(0);
                        if (object1.getString("ResponseCode").equalsIgnoreCase("1")) {

                            operatorcode = object1.getString("operatorcode");
                            circlecode = object1.getString("circlecode");

                        }
                        // Copied into finals for the UI-thread runnable, so later writes to the
                        // static fields do not change this match.
                        final String finalOperatorcode = operatorcode;
                        final String finalCirclecode = circlecode;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Operator codes are compared ignoring case, only within the list
                                // for the current service type. The last match sets both the label
                                // and operatorname. If nothing matches, the label keeps its
                                // previous text.
                                if (servicetype.equalsIgnoreCase("1")) {
                                    for (int i = 0; i < Prepaid.size(); i++) {
                                        if (finalOperatorcode.equalsIgnoreCase(Prepaid.get(i).getOperatorCode())) {
                                            operator_text.setText(Prepaid.get(i).getOpcname());
                                            Log.d("prepaidlistInner", finalOperatorcode + "..." + Prepaid.get(i).getOpcname() + "..." + Prepaid.get(i).getOperatorCode());
                                            operatorname = Prepaid.get(i).getOpcname();
                                        }
                                        Log.d("prepaidlist", finalOperatorcode + "..." + Prepaid.get(i).getOpcname() + "..." + Prepaid.get(i).getOperatorCode());
                                    }
                                } else if (servicetype.equalsIgnoreCase("2")) {
                                    for (int i = 0; i < Postpaid.size(); i++) {
                                        if (finalOperatorcode.equalsIgnoreCase(Postpaid.get(i).getOperatorCode())) {
                                            operator_text.setText(Postpaid.get(i).getOpcname());
                                            operatorname = Postpaid.get(i).getOpcname();
                                        }
                                    }
                                }
                                // Each circle whose code matches appends "-" and its name to
                                // whatever the label holds. Operator "A" with circle "B" reads
                                // "A-B"; with no operator match, the circle is added to the old
                                // label. Browse is shown only for prepaid.
                                for (int m = 0; m < Circle.size(); m++) {
                                    if (Circle.get(m).getCirclecode().equalsIgnoreCase(finalCirclecode)) {
                                        operator_text.setText(operator_text.getText().toString() + "-" + Circle.get(m).CircleName);
                                        circlename = Circle.get(m).CircleName;
                                        if (servicetype.equalsIgnoreCase("1")) {
                                            browse.setVisibility(View.VISIBLE);
                                        }

                                    }
                                }

                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Mobile.this, "Operator not found", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }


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
        };
        thread.start();
    }

    /*
        Método encargado de buscar el contacto
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Only the result code is checked, so any OK result is read as a picked contact.
        if (resultCode == RESULT_OK) {
            Uri contactData = data.getData();
            ContentResolver contentResolver = getContentResolver();
            Cursor c = managedQuery(contactData, null, null, null, null);
            // For each returned contact with a phone number, every one of its numbers is tried in
            // turn. A valid number fills the field and a later invalid one clears it, so the last
            // number decides the result.
            while (c.moveToNext()) {

                // DATA : Get contact id
                String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));

                // DATA : Get contact name
                String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                // DATA : Get phone number
                if (Integer.parseInt(c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {


                    // Phone numbers are kept in a separate table, so they are queried by the
                    // contact's id.
                    Cursor phoneCur = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                    while (phoneCur.moveToNext()) {

                        String pNumber = phoneCur.getString(phoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // Prefix trimming only shortens the start of the string; deleteAllNonDigit
                        // keeps the last 10 digits anyway. For example, "+91 99999 00000" becomes
                        // "1 99999 00000", then "19999900000", then "9999900000". A leading "91" is
                        // trimmed only from more than 10 digits, so "9123456789" stays whole.
                        if (pNumber.startsWith("+91")) {
                            pNumber = pNumber.substring(2);
                        }
                        if (pNumber.startsWith("91") && pNumber.replaceAll("\\D", "").length() > 10) {
                            pNumber = pNumber.substring(1);
                        }
                        // The two bounds together require exactly 10 digits after cleanup. Setting
                        // a 10-digit number fires the text watcher, which starts the operator
                        // lookup.
                        if (deleteAllNonDigit(pNumber).length() >= 10 && deleteAllNonDigit(pNumber).length() <= 10) {


                            mobileNumber.setText(deleteAllNonDigit(pNumber));
                            mobileNumber.requestFocus();
                            progressDialog.show();
                            progressDialog.dismiss();
                        } else {
                            Toast.makeText(getApplicationContext(), "This is not a valid number select Another !!!!", Toast.LENGTH_SHORT).show();
                            mobileNumber.setText("");
                        }
                    }
                    phoneCur.close();
                }
            }
        }
    }

    /**
     * Metodo encargado de eliminar los caracteres extra del numero de telefono seleccionado
     */
    private static String deleteAllNonDigit(String theString) {

        // Removes every non-digit, so "(999) 990-0000" becomes "9999900000".
        theString = theString.replaceAll("\\D", "");

        // numbers shorter than 10 digits are returned as they are and rejected by the caller
        if (theString.length() < 10) {
            return theString;
        }

        // get the last 10 digits
        return theString.substring(theString.length() - 10, theString.length());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like the back key; true is returned for every item, so each menu click
        // counts as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            finish();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The activity is finished after the default back handling.
        super.onBackPressed();
        Mobile.this.finish();
    }
}
