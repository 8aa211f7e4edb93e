/*
 * Shows the company's support contacts and the user's distributor. onCreate wires the tap handlers
 * and then calls loadContact. That starts a chain: getContact fetches "contact" on a worker thread
 * and fills contents, and showContact sets the phone and mail views on the UI thread. showContact
 * then calls getDistributer, which fetches "getdisti" by MsrNo and passes name, mobile and email
 * to showDistributor. Each request hands GetResponce parallel key and value lists and blocks on
 * its result off the UI thread. Phone rows open the dialer, mail rows open an email chooser, and
 * two image buttons open another app or a web link.
 */
package com.dalnetor.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dalnetor.R;
import com.dalnetor.Utills.ApiConstants;
import com.dalnetor.Utills.GetResponce;
import com.dalnetor.Utills.GoogleProgressDialog;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUs extends AppCompatActivity {
    TextView ph1,ph2,mail,dist_name,tv_mob_dis,tv_mail_dist;
    Context ctx=this;
    /**
     * Filled only by getContact, which appends five values in a fixed order. showContact reads
     * them by index.
     */
    ArrayList<String> contents=new ArrayList<>();
    private WifiManager wm;
    private GoogleProgressDialog progressDialog;
    private SharedPreferences sharedPreferences;
    /**
     * devip is sent as loginip with the contact request. msr is sent as MsrNo with the distributor
     * request.
     */
    private String devip,msr;
    ImageView back,anydesk,whatsapp;
    LinearLayout ll_tv_mob1,ll_tv_mob2,ll_tv_mail,ll_tv_mob_dis,ll_tv_mail_dist;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Contact Us");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        wm = (WifiManager) getSystemService(WIFI_SERVICE);
        devip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        progressDialog = new GoogleProgressDialog(this);
        sharedPreferences = getSharedPreferences(getString(R.string.sharedlogin), MODE_PRIVATE);
        // Msrno is read from the file named by R.string.sharedlogin, so it is expected to have
        // been stored before this screen opens.
        msr = sharedPreferences.getString("Msrno", null).toString();
        ph1=findViewById(R.id.tv_mob1);
        ph2=findViewById(R.id.tv_mob2);
        mail=findViewById(R.id.tv_mail);

        dist_name=findViewById(R.id.dist_name);
        tv_mob_dis=findViewById(R.id.tv_mob_dis);
        tv_mail_dist=findViewById(R.id.tv_mail_dist);

        ll_tv_mob1=findViewById(R.id.ll_tv_mob1);
        ll_tv_mob2=findViewById(R.id.ll_tv_mob2);
        ll_tv_mail=findViewById(R.id.ll_tv_mail);

        ll_tv_mob_dis=findViewById(R.id.ll_tv_mob_dis);
        ll_tv_mail_dist=findViewById(R.id.ll_tv_mail_dist);

        anydesk=findViewById(R.id.img_anydesk);
        whatsapp=findViewById(R.id.img_whatsapp);

        ll_tv_mob1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer with the number prefilled but does not place the
                // call. The number is whatever text the view holds when tapped.
                intent.setData(Uri.parse("tel:" + ph1.getText().toString()));
                startActivity(intent);
            }
        });
        ll_tv_mob2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + ph2.getText().toString()));
                startActivity(intent);
            }
        });

        ll_tv_mob_dis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + tv_mob_dis.getText().toString()));
                startActivity(intent);
            }
        });
        ll_tv_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends to one recipient taken from the view's current text, with fixed subject
                // and body text. createChooser asks the user to pick a mail app on each tap.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("plain/text");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] {mail.getText().toString() });
                intent.putExtra(Intent.EXTRA_SUBJECT, "subject");
                intent.putExtra(Intent.EXTRA_TEXT, "mail body");
                startActivity(Intent.createChooser(intent, "Send Email"));
            }
        });
        ll_tv_mail_dist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("plain/text");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] {tv_mail_dist.getText().toString() });
                intent.putExtra(Intent.EXTRA_SUBJECT, "subject");
                intent.putExtra(Intent.EXTRA_TEXT, "mail body");
                startActivity(Intent.createChooser(intent, "Send Email"));
            }
        });

        anydesk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String Package_name = "com.anydesk.anydeskandroid";
                // If the package is installed, its launch intent is started. Otherwise its store
                // page is opened through ACTION_VIEW.
                if(appInstalledOrNot(Package_name)){
                    Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(Package_name);
                    startActivity(LaunchIntent);
                    Log.i("mm", "Application is already installed.");
                }else{
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.anydesk.anydeskandroid")));
                    Log.i("mm", "Application is not currently installed.");
                }
            }
        });
        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a chat web link to a fixed number, with the app name from resources as
                // the prefilled message text.
                String url = "https://wa.me/910000000000?text="+getResources().getString(R.string.app_name);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        // Runs after all handlers are set. The views keep their layout text until the replies
        // arrive.
        loadContact();
    }
    /**
     * getContact starts its own worker thread, so this thread only hands off the work and ends.
     */
    private void loadContact() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getContact();
            }
        }).start();
    }
    /**
     * Requests the company contact record. On success it appends CompanyName, Phone, Mobile, Email
     * and Website to contents at indexes 0 to 4. showContact reads by those positions, so this order
     * must stay.
     */
    private void getContact() {
        final ArrayList<String> key=new ArrayList<>();
        final ArrayList<String> data=new ArrayList<>();
        data.add(ApiConstants.BaseUrl);
        data.add("contact");
        data.add(ApiConstants.deviceid);
        data.add(devip);
        key.add("url");
        key.add("OPERATIONNAME");
        key.add("deviceid");
        key.add("loginip");
        new Thread(){
            @Override
            public void run() {
                GetResponce resp=new GetResponce(ctx,key,data);
                try {
                    // get() blocks this worker thread until GetResponce's task returns. The raw
                    // reply is then only logged by showToast.
                    String result=resp.execute().get().toString();
                    showToast(result);
                    JSONObject js=new JSONObject(result);
                    JSONArray ja=js.getJSONArray("contact");
                    JSONObject jo=ja.getJSONObject(0);
                    // Only on success does showContact run and start the distributor lookup.
                    if(jo.getString("ResponseCode").equals("1")){
                        contents.add(jo.getString("CompanyName"));
                        contents.add(jo.getString("Phone"));
                        contents.add(jo.getString("Mobile"));
                        contents.add(jo.getString("Email"));
                        contents.add(jo.getString("Website"));
                        // Index 1 (Phone) fills tv_mob1, index 2 (Mobile) fills tv_mob2, and index
                        // 3 (Email) fills tv_mail.
                        showContact(contents);
                    }else{
                        // On a failure code the status is shown and the distributor lookup is
                        // never started.
                        progressDialog.dismiss(); showToast("Toast "+jo.getString("ResponseStatus"));
                    }
                } catch (InterruptedException e)
                {
                    // After any of these exceptions the chain stops here as well, so the
                    // distributor views also stay unchanged.
                    showToast("Toast InterruptedException");
                }
                catch (ExecutionException ex){ showToast("Toast ExecutionException");}
                catch (JSONException e) {
                    // A malformed reply or a missing field leaves the views with their layout
                    // text.
                    e.printStackTrace();
                    showToast("Toast Request Failed");
                }

            }
        }.start();
    }
    // Messages starting with "Toast" are shown without that word; anything else is only logged
    public void showToast(final String toast)
    {
        runOnUiThread(new Runnable() {
            public void run()
            {
                if(toast.contains("Toast")){
                    String stg=toast.substring(toast.indexOf(' '));
                    Toast.makeText(ctx, stg, Toast.LENGTH_SHORT).show();
                }else
                {
                    Log.d("result",toast);
                }
            }
        });
    }
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.equals(1)){
                progressDialog.dismiss();
            }
        }
    };

    public  void  showContact(final ArrayList<String> data){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread. Because getDistributer is called at the end of this
                // block, the distributor request starts only after the company fields are set.
                ph1.setText(data.get(1));
                ph2.setText(data.get(2));
                mail.setText(data.get(3));
                progressDialog.dismiss();
                getDistributer();
            }
        });
    }

    public  void  showDistributor(final String dis_name,final String mob,final String email){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Called from the worker thread in getDistributer, so the view updates are posted
                // to the UI thread.
                dist_name.setText(dis_name);
                tv_mail_dist.setText(email);
                tv_mob_dis.setText(mob);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Looks up the user's distributor by MsrNo. No ResponseCode is checked: the first element of
     * "getdisti" is read directly. Any missing field throws JSONException, which leaves the
     * distributor views unchanged and shows "Request Failed".
     */
    private void getDistributer() {
        final ArrayList<String> key=new ArrayList<>();
        final ArrayList<String> data=new ArrayList<>();
        data.add(ApiConstants.BaseUrl);
        data.add("getdisti");
        // msr is the value loaded from "Msrno" in onCreate and is paired with the "MsrNo" key
        // below.
        data.add(msr);
        key.add("url");
        key.add("OPERATIONNAME");
        key.add("MsrNo");
        new Thread(){
            @Override
            public void run() {
                GetResponce resp=new GetResponce(ctx,key,data);
                try {
                    String result=resp.execute().get().toString();
                    showToast(result);
                    JSONObject js=new JSONObject(result);
                    JSONArray ja=js.getJSONArray("getdisti");
                    JSONObject jo=ja.getJSONObject(0);
                    // First and last names are joined with one space, so FirstName "A" and
                    // LastName "B" give "A B".
                    String dis_name=jo.getString("FirstName")+" "+jo.getString("LastName");
                    String mob=jo.getString("Mobile");
                    String email=jo.getString("Email");
                    showDistributor(dis_name,mob,email);
                } catch (InterruptedException e)
                {
                    showToast("Toast InterruptedException");
                }
                catch (ExecutionException ex){ showToast("Toast ExecutionException");}
                catch (JSONException e) {
                    e.printStackTrace();
                    showToast("Toast Request Failed");
                }
            }
        }.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow acts as back. Returning true consumes every menu selection.
        if (id == android.R.id.home) {
            onBackPressed();
            finish();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    /**
     * Reports whether a package is installed.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        try {
            // For a name that is not installed, getPackageInfo throws NameNotFoundException, which
            // is caught and gives false.
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

}
