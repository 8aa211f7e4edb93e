/*
 * Loads the signed-in user's commission rates from the server and lists them. onCreate reads the
 * Wi-Fi IPv4 address and the stored MyCode, then calls getListData. getListData sends these on a
 * worker thread through GetResponce and parses the "mycomm" JSON array into the shared contents
 * list. setList then attaches the adapter on the UI thread. showToast shows a message as a toast
 * or writes it to the log, depending on its text. A progress dialog is shown before the request
 * and dismissed after every outcome.
 */
package com.dalnetor.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dalnetor.R;
import com.dalnetor.Utills.ApiConstants;
import com.dalnetor.Utills.CommonUtils;
import com.dalnetor.Utills.GetResponce;
import com.dalnetor.Utills.GoogleProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCommission extends AppCompatActivity{
	Context ctx = MyCommission.this;
	ListView lv ;
	/**
	 * The worker thread fills this list and ListViewAdapter reads it. It is never cleared, so each
	 * call to getListData adds rows after any already there; only onCreate calls it.
	 */
	ArrayList<HashMap<String, String>> contents = new ArrayList<HashMap<String, String>>();
	private GoogleProgressDialog progressDialog;
	private WifiManager wm;
	private String devip,mcode;
	private SharedPreferences sharedPreferences;
	RelativeLayout norecordlayout;
	SharedPreferences settings;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_commission);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("My Commission");
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		devip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
		sharedPreferences = getSharedPreferences(getString(R.string.sharedlogin), Context.MODE_PRIVATE);
		// Falls back to an empty string when no MyCode is stored, and that empty value is sent as
		// mcode.
		mcode=sharedPreferences.getString("MyCode", "").toString();
		progressDialog = new GoogleProgressDialog(this);
		norecordlayout = findViewById(R.id.norecord);
		lv = findViewById(R.id.listfund);
		getListData();	
			
			
		}
		private void getListData() {
			progressDialog.show();
			// Mycomm
			final ArrayList<String> key = new ArrayList<String>();
			final ArrayList<String> data = new ArrayList<String>();
			
				data.add(ApiConstants.BaseUrl);
				data.add("mycomm");
				data.add(mcode);
				data.add(ApiConstants.deviceid);
				data.add(devip);

				key.add("url");
				key.add("OPERATIONNAME");
				key.add("mcode");
				key.add("deviceid");
				key.add("loginip");
			// execute().get() waits until the response is ready, so the call runs on its own
			// thread and hands all view work back through runOnUiThread.
			new Thread (){
				public void run() {
					
					GetResponce responce = new GetResponce(ctx, key, data);
					try {
						String answer = responce.execute().get().toString();
						// The raw response only reaches the log, unless its text happens to
						// contain "Toast".
						showToast(answer);
						JSONObject json = new JSONObject(answer);
						JSONArray jr = json.getJSONArray("mycomm");
						// The first element's ResponseCode decides for the whole array. An empty
						// array throws JSONException here, and the list is set empty.
						JSONObject jd = jr.getJSONObject(0);
						if (jd.getString("ResponseCode").equals("1")) {
							
							// Each element must have OperatorName, MyCommission and ServiceType. A
							// missing field throws, which skips the remaining rows; the catch below
							// shows the rows read before it.
							for (int i = 0; i < jr.length(); i++) {
								JSONObject row = jr.getJSONObject(i);
								
								HashMap<String, String> recharge = new HashMap<String, String>();

								recharge.put("opname", row.getString("OperatorName"));
								recharge.put("mycomm", row.getString("MyCommission"));
								recharge.put("sertyp", row.getString("ServiceType"));
								
								
								contents.add(recharge);
							}
							setList();
							
						
						} else {
							
							progressDialog.dismiss();
							// A status containing "Your account not active" is taken as a login on
							// another device and signs the user out; any other status is shown as
							// a toast.
							if(jd.getString("ResponseStatus").contains("Your account not active")){
								showToast("Toast Other Device Is Logged Please Login Again !!");
								CommonUtils.logout(MyCommission.this);
							}else {
								showToast("Toast " + jd.getString("ResponseStatus"));
							}
							
						}

					} catch (InterruptedException e) {
						// These two catches only show a toast and do not call setList, so no
						// adapter is attached and the no-record view is left as it was.
						showToast("Toast InterruptedException");
					} catch (ExecutionException e) {
						showToast("Toast ExecutionException");
					} catch (JSONException e) {
						e.printStackTrace();
						setList();
					}  
					// Runs after every branch and catch, so the dialog is dismissed even when
					// setList was not called.
					progressDialog.dismiss();
				}
			}.start();
		}
		public void showToast(final String toast) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (toast.contains("Toast")) {
						// Keeps the text from the first space onward, space included; for example,
						// "Toast Network error" has its first space at index 5 and shows " Network
						// error".
						String msg = toast.substring(toast.indexOf(' '));
						Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
					} else
						Log.d("result", toast);
				}

			});
		}
		/**
		 * Attaches a new adapter on each call and shows the no-record layout only when contents is
		 * empty.
		 */
		public void setList() {
			runOnUiThread(new Runnable() {
				public void run () {
					lv.setAdapter(new ListViewAdapter());
					if(contents.size()==0){
						norecordlayout.setVisibility(View.VISIBLE);
					}else{
						norecordlayout.setVisibility(View.GONE);
					}
					progressDialog.dismiss();
				}
			});
		}
		/**
		 * Rows are read straight from contents by position; getItem returns null, so the row data
		 * is reached only through getView.
		 */
		class ListViewAdapter extends BaseAdapter {
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			@Override
			public int getCount() {
				return contents.size();
			}
			@Override
			public Object getItem(int position) {
				return null;
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			public class ViewHolder {
				TextView opname, mycomm,surcharge,sertype;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new row is inflated for every position instead of reusing convertView, and the
				// row's view id is set to its position.
				ViewHolder holder=new ViewHolder();
				convertView = inflater.inflate(R.layout.mycommlist, null);
				holder.opname = convertView.findViewById(R.id.opname);
				holder.mycomm= convertView.findViewById(R.id.mycomm);
				holder.sertype= convertView.findViewById(R.id.sertyp);
				convertView.setId(position);
				HashMap<String,String> map = contents.get(position);
				holder.sertype.setText(map.get("sertyp"));
				holder.mycomm.setText(map.get("mycomm"));
				holder.opname.setText(map.get("opname"));
				return convertView;
			}

		}
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// The home arrow goes back and finishes the activity. Every menu item returns true,
			// whatever its id.
			switch (item.getItemId()) {
				case android.R.id.home :
					onBackPressed();
					finish();												
					break;
			} 
			return true;
		}
			
		@Override
		public void onStart() {
			super.onStart();

			
		}

		@Override
		public void onStop() {
			super.onStop();
			
		}

		@Override
		protected void onRestart() {
			super.onRestart();
		}
		@Override
		public void onBackPressed() {
		    super.onBackPressed();
		    finish();
		}

	

}
