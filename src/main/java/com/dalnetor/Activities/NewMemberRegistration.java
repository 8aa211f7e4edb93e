/*
 * Collects the details of a new member on one form and registers them through a server call. The
 * member-type list loads when the screen opens. Choosing a type fetches its remaining retailer
 * count and its packages, while states and cities come from bundled string arrays. Every request
 * builds two parallel lists of parameter names and values, hands them to GetResponce, and waits
 * for the reply on a new thread. It then returns to the UI thread through runOnUiThread to change
 * the views and the shared selection fields. Submit validates the fields in a fixed order before
 * sending the registration; for member type id "5" a successful registration is followed by a
 * retailer-count update, and the screen finishes after the last call in that chain reports
 * success.
 */
package com.dalnetor.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dalnetor.Adapters.SpinnerAdeptr;
import com.dalnetor.R;
import com.dalnetor.Utills.ApiConstants;
import com.dalnetor.Utills.CommonUtils;
import com.dalnetor.Utills.GetResponce;
import com.dalnetor.Utills.GoogleProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each spinner holds a placeholder at position 0. Every listener treats that position as "nothing
 * chosen" by setting the matching selected id to null, which validationCheck then rejects.
 */
public class NewMemberRegistration extends AppCompatActivity implements View.OnClickListener{
    private Spinner member_type,package_type,state,city;
    private EditText firstName,lastName,mobile,email,address;
    private Button submit,reset;
    private String emailPattern;
    private GoogleProgressDialog progressDialog;
    private SharedPreferences sharedPreferences;
    private WifiManager wm;
    /**
     * mcode and memberid come from the login preferences. The selected* fields hold the current
     * spinner choices and are read by submitApi, RemainingRetailer holds the last count text from
     * the server, and Response holds the last update status.
     */
    private String mcode,devip,selectedMemberId,selectedMemberName,selectedPackageId,selectedStateId,selectedCityId,selectedStateName,selectedCityName,RemainingRetailer,Response;
    /**
     * Each name list is paired by index with an id list (memberType with memberId, cityName with
     * cityId, packageType with packageId), so one spinner position picks both. stateName is a
     * fixed-size list from Arrays.asList, and its ids are read from the state_id array instead.
     */
    List<String> memberType,memberId,stateName,cityName,cityId,packageType,packageId;
    private TextView remaining_retailer;
    SharedPreferences.Editor editor;
    /**
     * The logged-in member's own id from preferences, sent with every request; it is separate from
     * the memberId list, which holds member type ids.
     */
    private String memberid;

    /**
     * Sets up the toolbar with an up arrow, which onOptionsItemSelected handles, then wires the
     * form in init.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_member_registration);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("New Member Registration");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        init();
    }
    /**
     * Binds the views, loads the stored login values, starts the member-type request and attaches
     * the four spinner listeners. Because init runs on the UI thread, the member-type adapter
     * posted back by the request cannot be set before the listener below is attached.
     */
    private void init(){
        member_type=findViewById(R.id.member_type);
        package_type=findViewById(R.id.package_type);
        state=findViewById(R.id.state);
        city=findViewById(R.id.city);
        firstName=findViewById(R.id.firstName);
        lastName=findViewById(R.id.lastName);
        mobile=findViewById(R.id.mobile);
        email=findViewById(R.id.email);
        address=findViewById(R.id.address);

        submit=findViewById(R.id.submit);
        reset=findViewById(R.id.reset);
        remaining_retailer=findViewById(R.id.remaining_retailer);
        emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
        submit.setOnClickListener(this);
        stateName=new ArrayList<>();
        // The state names come straight from the statename array; the state listener treats
        // position 0 of that array as the placeholder.
        stateName= Arrays.asList(getResources().getStringArray(R.array.statename));
        SpinnerAdeptr adeptr=new SpinnerAdeptr(this, stateName);
        state.setAdapter(adeptr);
        wm = (WifiManager) getSystemService(WIFI_SERVICE);
        devip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        sharedPreferences = getSharedPreferences(getString(R.string.sharedlogin), MODE_PRIVATE);
        editor = sharedPreferences.edit();
        progressDialog=new GoogleProgressDialog(NewMemberRegistration.this);
        // A missing preference yields an empty string, which is then sent as mcode.
        mcode=sharedPreferences.getString("MyCode", "").toString();
        memberid=sharedPreferences.getString("Memberid", "");
        Log.d("memberId",memberid);
        getMemberType();
                member_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // A real type starts two independent requests, so the retailer count and
                        // the package list may arrive in either order.
                        if (position!=0){
                            selectedMemberId=memberId.get(position);
                            selectedMemberName=memberType.get(position);
                            getRemainingRetailer();
                            getPackage();
                        }else {
                            selectedMemberId=null;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position!=0){
                    // state_id, statename, city_state_id, cityname and cityid are parallel
                    // resource arrays. The chosen position indexes the two state arrays, while the
                    // three city arrays are matched by state id.
                    selectedStateId=getResources().getStringArray(R.array.state_id)[position];
                    selectedStateName=getResources().getStringArray(R.array.statename)[position];
                    cityName=new ArrayList<>();
                    cityId=new ArrayList<>();
                    cityName.add("select City");
                    cityId.add("0");
                    Log.d("selectedStateId",selectedStateId);
                    // Each city whose city_state_id equals the chosen state id, ignoring case, is
                    // appended after the placeholder. For example, if entries 4 and 9 match, the
                    // city spinner shows the placeholder, cityname[4] and cityname[9] at positions
                    // 0 to 2, and cityId holds "0", cityid[4] and cityid[9] at the same positions.
                    for (int i=0;i<getResources().getStringArray(R.array.city_state_id).length;i++){
                        if (getResources().getStringArray(R.array.city_state_id)[i].equalsIgnoreCase(selectedStateId)){
                            Log.d("cityId",getResources().getStringArray(R.array.city_state_id)[i]+"..."+getResources().getStringArray(R.array.cityname)[i]);
                            cityName.add(getResources().getStringArray(R.array.cityname)[i]);
                            cityId.add(getResources().getStringArray(R.array.cityid)[i]);
                        }
                    }
                    // A new adapter replaces the city list each time a state is chosen, so
                    // cityName and cityId describe the spinner currently shown.
                    SpinnerAdeptr adeptr=new SpinnerAdeptr(NewMemberRegistration.this, cityName);
                    city.setAdapter(adeptr);
                }else {
                    selectedStateId=null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the lists built by the latest state choice, which are the
                // ones behind the city adapter.
                if (position!=0){
                    selectedCityId=cityId.get(position);
                    selectedCityName=cityName.get(position);
                    Log.d("city",selectedCityId+"..."+selectedCityName);
                }else {
                    selectedCityId=null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        package_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes packageId in step with packageType. getPackage only
                // attaches an adapter built from the current lists.
                if (position!=0){
                    selectedPackageId=packageId.get(position);
                }else {
                    selectedPackageId=null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    /**
     * Loads member types with operation "mmtype", identifying the caller by mcode, device id, IP
     * and memberid. The lists are recreated with their placeholder before the thread starts, so
     * the worker only appends to them.
     */
    private void getMemberType(){
        progressDialog.show();
        // key and data are parallel: the name at each index in key labels the value at the same
        // index in data, so both must be added in the same order.
        ArrayList<String> key = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        data.add(ApiConstants.BaseUrl);
        data.add("mmtype");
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

        Log.d("params get Membertype",ApiConstants.BaseUrl+"....mmtype..."+mcode+"..."+ApiConstants.deviceid+"..."+devip+"..."+memberid);
        memberType=new ArrayList<>();
        memberId=new ArrayList<>();
        memberType.add("Member Type");
        memberId.add("none");
        // The wait for the reply happens on this plain thread. All changes to the lists and the
        // spinner are posted back with runOnUiThread.
        Thread thread = new Thread() {
            public void run() {
                GetResponce getResponce = new GetResponce(NewMemberRegistration.this, key, data);

                try {
                    // get() waits until GetResponce finishes, which is why the call sits on a
                    // worker thread. An interrupt or a failed execution lands in the first two
                    // catch blocks and only prints a trace.
                    String response = getResponce.execute().get().toString();
                    Log.d("response", response);
                    JSONObject json_response = new JSONObject(response);
                    progressDialog.dismiss();
                    // A reply without an "mmtype" array throws JSONException, so the user sees the
                    // toast below. An empty array sets no adapter at all.
                    JSONArray json_MemberTypes = json_response.getJSONArray("mmtype");
                    for (int j = 0; j < json_MemberTypes.length(); j++) {
                        final JSONObject data = json_MemberTypes.getJSONObject(j);
                        // Posted runnables run in order, so each add is followed by an adapter
                        // rebuilt from the lists so far. With three types the adapter is set three
                        // times, and the last one holds all three after the placeholder.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    memberType.add(data.getString("membertype"));
                                    memberId.add(data.getString("membertypeid"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SpinnerAdeptr adeptr=new SpinnerAdeptr(NewMemberRegistration.this, memberType);
                                member_type.setAdapter(adeptr);

                            }
                        });
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    // A failed request or unparsable text is told to the user.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(NewMemberRegistration.this,"something went wrong",Toast.LENGTH_SHORT).show();
                        }
                    });
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after a reply and after each caught exception.
                progressDialog.dismiss();
            }
        };
        thread.start();
    }
    /**
     * Waits for the request on a worker thread and shows the result on the UI thread. Only the
     * first element of "checkrtid" is used.
     */
    private void getRemainingRetailer(){
        progressDialog.show();
        ArrayList<String> key = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        data.add(ApiConstants.BaseUrl);
        // Asks, with operation "checkrtid", how many retailers remain for the chosen member type
        // under this member.
        data.add("checkrtid");
        data.add(memberid);
        data.add(selectedMemberId);
        key.add("url");
        key.add("OperationName");
        key.add("memberid");
        key.add("membertypeid");

        Log.d("params Remaining Retailer",ApiConstants.BaseUrl+"....checkrtid..."+memberid+"..."+selectedMemberId);

        // Unlike the other requests, this GetResponce object is built on the calling thread and
        // only executed on the worker.
        final GetResponce getResponce = new GetResponce(NewMemberRegistration.this, key, data);
        Thread thread = new Thread() {
            public void run() {
                try {
                    String response = getResponce.execute().get().toString();
                    Log.d("response", response);
                    JSONObject json_response = new JSONObject(response);
                    progressDialog.dismiss();
                    JSONArray json_RetailerCount = json_response.getJSONArray("checkrtid");
                    // An empty array throws JSONException here, which is only printed, so the
                    // count label and the submit button stay as they were.
                    JSONObject retailerData = json_RetailerCount.getJSONObject(0);
                    final String count = retailerData.getString("Remaningcount").toString();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RemainingRetailer = count;
                            // RemainingRetailer keeps whatever text arrived, even "null", and
                            // later goes out as totalcount. A JSON null comes back from getString
                            // as the text "null". A count of "3" shows "Remaining Retailer Count :
                            // 3" and the submit button, while "0" or a negative number hides
                            // submit and opens dialogPP. The text "null" opens the dialog without
                            // changing the label or the button.
                            if (!RemainingRetailer.equalsIgnoreCase("null")) {
                                remaining_retailer.setText("Remaining Retailer Count : " + RemainingRetailer);
                                remaining_retailer.setVisibility(View.VISIBLE);
                                // A count that is not an integer throws NumberFormatException,
                                // caught here. The submit visibility then stays as it was.
                                try {
                                    if (Integer.parseInt(RemainingRetailer)>0){
                                        submit.setVisibility(View.VISIBLE);
                                    }else {
                                        submit.setVisibility(View.GONE);
                                        dialogPP();
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }else{
                                dialogPP();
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
                // Runs after a reply or any caught exception, so the dialog shown at the start is
                // dismissed in every case that reaches here.
                progressDialog.dismiss();
            }
        };
        thread.start();
    }
    /**
     * Reports the retailer count back with operation "updatertcount". It sends RemainingRetailer
     * as last read by getRemainingRetailer, together with memberid and the chosen type. msg is the
     * registration message, shown once the server answers "SUCCESS". submitApi calls this method
     * only for member type id "5".
     */
    private void updateRemainingRetailer(final String msg){
        progressDialog.show();
        ArrayList<String> key = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        data.add(ApiConstants.BaseUrl);
        data.add("updatertcount");
        data.add(RemainingRetailer);
        data.add(memberid);
        data.add(selectedMemberId);
        key.add("url");
        key.add("OperationName");
        key.add("totalcount");
        key.add("memberid");
        key.add("membertypeid");

        Log.d("params update RetailerCount",ApiConstants.BaseUrl+"....updatertcount..."+memberid);
        Thread thread=new Thread(){
            public void run(){
                GetResponce getResponce = new GetResponce(NewMemberRegistration.this, key, data);

                try {
                    String response = getResponce.execute().get().toString();
                    Log.d("response", response);
                    JSONObject json_response = new JSONObject(response);
                    JSONArray json_UpdateCount = json_response.getJSONArray("updatertcount");
                    progressDialog.dismiss();
                    final JSONObject data = json_UpdateCount.getJSONObject(0);
                    // Response is written here on the worker and read in the runnable posted next,
                    // which runs after this assignment.
                    Response=data.getString("RESPONSE");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only "SUCCESS", in any letter case, shows the message and closes the
                            // screen. Any other status leaves the form open with no message.
                            if (Response.equalsIgnoreCase("SUCCESS")) {
                                Toast.makeText(NewMemberRegistration.this, msg, Toast.LENGTH_SHORT).show();
                                onBackPressed();
                                finish();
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
                progressDialog.dismiss();
            }
        };
        thread.start();
    }
    /**
     * Fetches the packages for the chosen member type with operation "package". It never shows the
     * progress dialog, though it dismisses the shared one once the reply parses.
     */
    private void getPackage(){
        ArrayList<String> key=new ArrayList<>();
        ArrayList<String> data=new ArrayList<>();
        data.add(ApiConstants.BaseUrl);
        data.add("package");
        data.add(mcode);
        data.add(ApiConstants.deviceid);
        data.add(devip);
        data.add(memberid);
        data.add(selectedMemberId);
        key.add("url");
        key.add("OperationName");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        key.add("memberid") ;
        key.add("newmmid");

        Log.d("params get package",ApiConstants.BaseUrl+"....package..."+mcode+"..."+ApiConstants.deviceid+"..."+devip+"..."+memberid+"..."+selectedMemberId);
        packageType=new ArrayList<>();
        packageId=new ArrayList<>();
        packageType.add("Package Type");
        // The placeholders at index 0 keep names and ids aligned with spinner positions. The id
        // "0" is never read, because position 0 clears selectedPackageId.
        packageId.add("0");
        // This request's own lists: an earlier request still answering fills its own, and only
        // the latest one is shown.
        final List<String> types = packageType, ids = packageId;
        Thread thread = new Thread() {
            public void run() {
                GetResponce getResponce = new GetResponce(NewMemberRegistration.this, key, data);

                try {
                    String response = getResponce.execute().get().toString();
                    Log.d("response", response);
                    JSONObject json_response = new JSONObject(response);
                    progressDialog.dismiss();
                    JSONArray json_PackageDetails = json_response.getJSONArray("package");
                    for (int j = 0; j < json_PackageDetails.length(); j++) {
                        final JSONObject data = json_PackageDetails.getJSONObject(j);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    types.add(data.getString("PackageName"));
                                    ids.add(data.getString("PackageID"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // This is an identity check against the field. If a newer
                                // getPackage call or a successful registration has replaced
                                // packageType, this older reply still fills its own lists but
                                // leaves the spinner alone.
                                if (types == packageType) {
                                    SpinnerAdeptr adeptr=new SpinnerAdeptr(NewMemberRegistration.this, types);
                                    package_type.setAdapter(adeptr);
                                }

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
    //new Member Registration
    private void submitApi(){
        // Sends the registration with operation "newreg". It carries the login identity, the
        // chosen type, package, state and city ids and names, and the raw text of the five input
        // fields. validationCheck runs first, so none of the selected ids is empty here.
        progressDialog.show();
        ArrayList<String> key=new ArrayList<>();
        ArrayList<String> data=new ArrayList<>();
        data.add(ApiConstants.BaseUrl);
        data.add("newreg");
        data.add(mcode);
        data.add(ApiConstants.deviceid);
        data.add(devip);
        data.add(memberid);
        data.add(selectedMemberId);
        data.add(selectedMemberName);
        data.add(selectedPackageId);
        data.add(firstName.getText().toString());
        data.add(lastName.getText().toString());
        data.add(selectedStateId);
        data.add(selectedStateName);
        data.add(selectedCityId);
        data.add(selectedCityName);
        data.add(mobile.getText().toString());
        data.add(email.getText().toString());
        data.add(address.getText().toString());
        // There are eighteen names here, in the same order as the eighteen values above. Inserting
        // a field in one list without the other shifts every later pair.
        key.add("url");
        key.add("OperationName");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        key.add("memberid") ;
        key.add("newmmid");
        key.add("newmmname");
        key.add("packageid");
        key.add("fname");
        key.add("lastname");
        key.add("sid");
        key.add("sname");
        key.add("cid");
        key.add("cname");
        key.add("mobile");
        key.add("email");
        key.add("address");

        Log.d("params submit",ApiConstants.BaseUrl+"....newreg..."+mcode+"..."+ApiConstants.deviceid+"..."+devip+"..."+memberid+"..."+selectedMemberId+"..."+selectedMemberName+"..."+selectedPackageId+"..."+firstName.getText().toString()+"..."+lastName.getText().toString()+"..."+selectedStateId+"..."+selectedStateName+"..."+selectedCityId+"..."+selectedCityName+"..."+mobile.getText().toString());
        Thread thread=new Thread(){
            public void run(){
                GetResponce getResponce = new GetResponce(NewMemberRegistration.this, key, data);

                try {
                    String response = getResponce.execute().get().toString();
                    Log.d("response", response);
                    JSONObject json_response = new JSONObject(response);
                    progressDialog.dismiss();
                    // The outcome is read from the first object of the "newreg" array.
                    JSONArray json_Registration = json_response.getJSONArray("newreg");
                    final JSONObject data = json_Registration.getJSONObject(0);
                    // A missing "RESPONSE" or "RESP_MSG" key throws JSONException. That is caught
                    // below and shows "something went wrong".
                    if (data.getString("RESPONSE").equalsIgnoreCase("SUCCESS")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Resets the package lists to just the placeholder once the member is
                                // registered; a refused registration keeps them, and the package
                                // spinner that indexes them.
                                packageType=new ArrayList<>();
                                packageId=new ArrayList<>();
                                packageType.add("Package Type");
                                packageId.add("0");
                                try {
                                    // Member type id "5" hands the closing of the screen to
                                    // updateRemainingRetailer, which shows RESP_MSG after the
                                    // count update succeeds. Every other type shows the message
                                    // and closes at once.
                                    if (selectedMemberId.equalsIgnoreCase("5")) {
                                        updateRemainingRetailer(data.getString("RESP_MSG"));
                                    } else {
                                        Toast.makeText(NewMemberRegistration.this, data.getString("RESP_MSG"), Toast.LENGTH_SHORT).show();
                                        onBackPressed();
                                        finish();
                                    }
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }else {
                        // A refusal shows the server's RESP_MSG and leaves the form as it is.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(NewMemberRegistration.this, data.getString("RESP_MSG"), Toast.LENGTH_SHORT).show();
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    // Interrupts and failed executions only print a trace, so the user sees no
                    // message in these two cases. The dialog is still dismissed after the catch
                    // blocks.
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(NewMemberRegistration.this,"something went wrong",Toast.LENGTH_SHORT).show();
                        }
                    });
                    e.printStackTrace();
                } catch (Exception e) {
                    // Toasts must be shown from the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(NewMemberRegistration.this,"something went wrong",Toast.LENGTH_SHORT).show();
                        }
                    });
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }
        };
        thread.start();
    }

    /**
     * Only the submit button is registered with this listener, so a click on it is the one that
     * starts validation.
     */
    @Override
     public void onClick(View view) {
        if (view==submit){
            validationCheck();
        }

    }
    private void validationCheck(){
        if (TextUtils.isEmpty(selectedMemberId)){
            Toast.makeText(this, "Please select Member Type", Toast.LENGTH_SHORT).show();
        }else if (TextUtils.isEmpty(selectedPackageId)){
            Toast.makeText(this, "Please select Package", Toast.LENGTH_SHORT).show();
        }else if (TextUtils.isEmpty(firstName.getText().toString())){
            Toast.makeText(this, "Please Enter First Name", Toast.LENGTH_SHORT).show();
        }else if (TextUtils.isEmpty(lastName.getText().toString())){
            Toast.makeText(this, "Please Enter Last Name", Toast.LENGTH_SHORT).show();
        }else if (TextUtils.isEmpty(selectedStateId)){
            Toast.makeText(this, "Please Select State", Toast.LENGTH_SHORT).show();
        }else if (TextUtils.isEmpty(selectedCityId)){
            Toast.makeText(this, "Please Select City", Toast.LENGTH_SHORT).show();
        }else if (TextUtils.isEmpty(mobile.getText().toString())){
            Toast.makeText(this, "Please Enter Mobile number", Toast.LENGTH_SHORT).show();
        }else if (TextUtils.isEmpty(email.getText().toString())){
            Toast.makeText(this, "Please Enter Email Address", Toast.LENGTH_SHORT).show();
        }else if (!email.getText().toString().matches(emailPattern)){
            Toast.makeText(this, "Please Enter Valid Email Address", Toast.LENGTH_SHORT).show();
        }else if (TextUtils.isEmpty(address.getText().toString())){
            Toast.makeText(this, "Please Enter Address", Toast.LENGTH_SHORT).show();
        }else {
            submitApi();
        }
    }
    /**
     * Modal notice shown when the retailer count is zero or less, or is "null".
     * setCancelable(false) stops the back key and outside taps from closing it, so only its OK
     * button dismisses it, and that button also opens HomePage.
     */
    public void dialogPP(){
        CommonUtils.hideSoftKeyboard(this);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_pp, null);
        alertDialogBuilder.setView(view);
        final AlertDialog dialog = alertDialogBuilder.create();
        Button btn_ok = view.findViewById(R.id.btn_ok);
        dialog.setCancelable(false);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                startActivity(new Intent(NewMemberRegistration.this,HomePage.class));
            }
        });
        dialog.show();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, which already finishes the activity. Returning
        // true for every item marks all menu selections as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            finish();
        }
        return true;
    }

    /**
     * Finishes the activity after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
