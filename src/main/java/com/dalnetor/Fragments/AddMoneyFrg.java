/*
 * Shows a fund request form and sends it to the server. When the view is built, it reads a JSON
 * string of bank lists and the member code from the "LoginPrefs" preferences and fills three
 * spinners, each with a placeholder at index 0. Choosing Cash hides the cheque or DD number field
 * (setting it to "0") and shows an image proof picker, which uses the camera or gallery and keeps
 * the photo as a Base64 JPEG in encodedImage. On submit the fields are checked in order, then an
 * "addfund" request is sent on a worker thread through GetResponce; a reply holding "addfund"
 * shows the returned FundRequestID and leaves the form.
 */
package com.dalnetor.Fragments;

import static android.app.Activity.RESULT_OK;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalnetor.Adapters.SpinnerAdeptr;
import com.dalnetor.R;
import com.dalnetor.Utills.ApiConstants;
import com.dalnetor.Utills.GetResponce;
import com.dalnetor.Utills.GoogleProgressDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMoneyFrg extends Fragment implements View.OnClickListener {

    View mView;
    private Spinner  frombank, tobank, paymode;
    private LinearLayout midl,ll_imageProof,ll_ddnumber;
    private EditText amount, ddnumber, remark;
    private Button submit;
    private String LoginIp, mCode, resOperators;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    JSONObject jObj;
    Context mContext;
    /**
     * Each name list and its code list are parallel: both start with the same placeholder, so a
     * spinner position indexes the code list directly.
     */
    private ArrayList<String> fbanklist, fbankCode, tbanklist, tbankCode, paymodelist;
    /**
     * These stay null until a non-placeholder item is picked; setSubmit sends the selected spinner
     * text, not these values.
     */
    private String fbankcode, tbankcode, pmode;
    GoogleProgressDialog progressDialog;
    private WifiManager wm;
    private ImageView imgUpload;
    /**
     * Starts empty and is always sent as paymentproof, so a request without a chosen image carries
     * an empty proof.
     */
    String encodedImage = "";
    /**
     * Request codes 2 and 3 tell camera results from gallery results in onActivityResult.
     */
    private int CAMERA_REQUEST = 2;
    /**
     * The MediaStore row made before the camera starts; onActivityResult queries its file path
     * from here.
     */
    private Uri cameraImagePath = null;
    private static int RESULT_LOAD_IMAGE = 3;
    private Uri imageFilePathUri = null;

    private TextView upload;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.add_money_frg, container, false);
        // mContext must be set before initView, because the progress dialog and setSubmit use it.
        mContext = getActivity();
        initView(mView);
        return mView;
    }

    private void initView(View mView) {
        frombank = mView.findViewById(R.id.frombank);
        tobank = mView.findViewById(R.id.tobank);
        paymode = mView.findViewById(R.id.paymode);
        ddnumber = mView.findViewById(R.id.ddnumber);
        ll_ddnumber = mView.findViewById(R.id.ll_ddnumber);
        amount = mView.findViewById(R.id.amount);
        remark = mView.findViewById(R.id.remark);
        submit = mView.findViewById(R.id.submit);
        midl = mView.findViewById(R.id.midl);
        ll_imageProof = mView.findViewById(R.id.ll_imageProof);
        imgUpload = mView.findViewById(R.id.imageUpload);
        upload = mView.findViewById(R.id.upload);

        progressDialog = new GoogleProgressDialog(mContext);


        sharedPreferences = getActivity().getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // If this string cannot be parsed, setAdapters catches the JSONException and the spinners
        // are left without items.
        resOperators = sharedPreferences.getString("resOperators", "");
        mCode = sharedPreferences.getString("MyCode", "").toString();

        // Adapters are set before the listeners are attached below.
        setAdapters();

        submit.setOnClickListener(this);
        upload.setOnClickListener(this);

        frombank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking the placeholder leaves the previous code as it was; picking index 2
                // stores fbankCode.get(2), the BankerMasterID of the second "fbank" entry.
                if (position != 0) {
                    fbankcode = fbankCode.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        paymode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    pmode = paymodelist.get(position);
                    // Each real choice first shows and clears the number field, so going from Cash
                    // back to Cheque drops the forced "0".
                    ll_ddnumber.setVisibility(View.VISIBLE);
                    ddnumber.setText("");
                    // Cash needs no cheque/DD number but asks for an image proof
                    if (pmode.compareTo("Cash") == 0) {
                        // The "0" passes the non-empty number check in setSubmit, so Cash needs no
                        // typed number.
                        ddnumber.setText("0");
                        ll_ddnumber.setVisibility(View.GONE);
                        ll_imageProof.setVisibility(View.VISIBLE);
                    } else {
                        ll_imageProof.setVisibility(View.GONE);
                    }
                    // Whitespace is removed only after the Cash test, so "Demand Draft" is stored
                    // as "DemandDraft".
                    pmode = pmode.replaceAll("\\s","");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        tobank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    // Same rule as the from-bank spinner: index 0 changes nothing.
                    tbankcode = tbankCode.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                setSubmit();
                break;
            case R.id.upload:
                GetImage();
                break;

        }
    }

    private void setAdapters() {
        try {
            // Expects "fbank" and "tbank" arrays of objects with BankerMasterName and
            // BankerMasterID; a missing key throws and skips everything after it.
            jObj = new JSONObject(resOperators);
            JSONArray arrayFbank = jObj.getJSONArray("fbank");
            fbanklist = new ArrayList<>();
            fbankCode = new ArrayList<>();
            // The placeholder goes into both lists to keep names and codes at the same indexes.
            fbanklist.add("Select Bank Name");
            fbankCode.add("Select Bank Name");
            for (int i = 0; i < arrayFbank.length(); i++) {
                JSONObject op = arrayFbank.getJSONObject(i);
                String bankName = op.getString("BankerMasterName");
                String bankMasterCode = op.getString("BankerMasterID");
                fbanklist.add(bankName);
                fbankCode.add(bankMasterCode);
            }


            JSONArray arrayTbank = jObj.getJSONArray("tbank");
            tbanklist = new ArrayList<>();
            tbankCode = new ArrayList<>();
            tbanklist.add("Select To Bank Name");
            tbankCode.add("Select To Bank Name");
            for (int i = 0; i < arrayTbank.length(); i++) {
                JSONObject op = arrayTbank.getJSONObject(i);
                String bankTName = op.getString("BankerMasterName");
                String bankTMasterCode = op.getString("BankerMasterID");
                tbanklist.add(bankTName);
                tbankCode.add(bankTMasterCode);
            }

            // Payment modes are fixed here, but because they come after the JSON reads, a parse
            // failure leaves this spinner empty too.
            paymodelist = new ArrayList<>();
            paymodelist.add("Select Payment Mode");
            paymodelist.add("Cash");
            paymodelist.add("Cheque");
            paymodelist.add("Demand Draft");
            paymodelist.add("Online");


            SpinnerAdeptr adapter = new SpinnerAdeptr(getActivity(), fbanklist);
            frombank.setAdapter(adapter);
            SpinnerAdeptr adapterTo = new SpinnerAdeptr(getActivity(), tbanklist);
            tobank.setAdapter(adapterTo);
            SpinnerAdeptr adapterpaymode = new SpinnerAdeptr(getActivity(), paymodelist);
            paymode.setAdapter(adapterpaymode);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void GetImage() {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_image_select);

        TextView cameraTextView = dialog.findViewById(R.id.camraTextViewId);
        TextView galleryTextView = dialog.findViewById(R.id.galleryTextViewId);
        ImageView closeImageView = dialog.findViewById(R.id.closeImageViewId);

        cameraTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Camera capture starts before the dialog closes; its result arrives with code 2.
                takeNewPicture();
                dialog.dismiss();
            }
        });

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        galleryTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Lets the user pick from external images; the result returns to onActivityResult
                // with code 3.
                Intent i = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                startActivityForResult(i, RESULT_LOAD_IMAGE);

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void takeNewPicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ContentValues values = new ContentValues(3);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        // An empty image row is inserted first so the camera writes its photo into it via
        // EXTRA_OUTPUT; the Uri is kept in a field for onActivityResult.
        cameraImagePath = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImagePath);
        startActivityForResult(intent, CAMERA_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches run only on RESULT_OK, so a cancelled camera or pick changes nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA_REQUEST) {

                // The DATA column gives the image's file path, which decodeFile reads.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                if (cameraImagePath != null) {
                    Cursor cursor = getActivity().getContentResolver().query(cameraImagePath,
                            filePathColumn, null, null, null);

                    if (cursor != null && cursor.moveToFirst()) {

                        int column_index = cursor.getColumnIndex(filePathColumn[0]);
                        String imagePath = cursor.getString(column_index);
                        cursor.close();

                        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                        // A row without a readable file leaves the earlier proof as it was.
                        if (bitmap == null) {
                            return;
                        }

                        // Replaces any earlier proof with the new photo as Base64 JPEG text.
                        encodedImage = encodeImage(bitmap);

                        Log.d("encodedImage Camera",encodedImage);

                        if (imagePath != null) {
                            imageFilePathUri = Uri.parse(imagePath);
                        } else {
                            imageFilePathUri = null;
                        }

                        Log.d("INFO", "onActivityResult: " + imageFilePathUri);

                        // The preview is loaded from the file path parsed as a Uri.
                        imgUpload.setImageURI(imageFilePathUri);
                    }
                }
            }
            // A separate if rather than else, checking the gallery code and a non-null result
            // intent.
            if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
                    && null != data) {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                // A pick without a readable file leaves the earlier proof as it was.
                if (cursor == null || !cursor.moveToFirst()) {
                    return;
                }

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String imagePath = cursor.getString(columnIndex);
                cursor.close();

                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                if (bitmap == null) {
                    return;
                }
                encodedImage = encodeImage(bitmap);
                System.out.print("encodedImage Gallery" +encodedImage);
                // The file is decoded a second time to set the preview.
                imgUpload.setImageBitmap(BitmapFactory.decodeFile(imagePath));

            }
        }
    }

    /**
     * Compresses at JPEG quality 100 and Base64-encodes with DEFAULT flags, which put line breaks
     * into the output.
     */
    private String encodeImage(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();

        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    private void setSubmit() {
        // All field values are read first, then checked in order; the first failing check shows a
        // toast and nothing is sent.
        String amountsubmit = amount.getText().toString();
        String remarksubmit = remark.getText().toString();
        String ddnum = ddnumber.getText().toString();
        String frombanks = frombank.getSelectedItem().toString();
        String tobanks = tobank.getSelectedItem().toString();
        String paymodes = paymode.getSelectedItem().toString();
        if (frombank.getSelectedItemPosition() == 0) {
            Toast.makeText(getActivity(), "Please Select Bank", Toast.LENGTH_SHORT).show();
        } else if (tobank.getSelectedItemPosition() == 0) {
            Toast.makeText(getActivity(), "Please Select To Bank", Toast.LENGTH_SHORT).show();
        } else if (paymode.getSelectedItemPosition() == 0) {
            Toast.makeText(getActivity(), "Please Select Payment Mode", Toast.LENGTH_SHORT).show();
        } else if (ddnum.length() == 0 || ddnum.equals("")) {
            Toast.makeText(getActivity(), "Enter Valid DD or Cheque Number", Toast.LENGTH_SHORT).show();
        } else if (amountsubmit.length() == 0 || amountsubmit.equals("") || amountsubmit.equals("0")) {
            Toast.makeText(getActivity(), "Enter Valid Amount", Toast.LENGTH_SHORT).show();
        } else if (Double.parseDouble(amountsubmit) < 100) {
            Toast.makeText(getActivity(), "Enter Amount More Then Rs-100", Toast.LENGTH_SHORT).show();
        } else if (remarksubmit.length() == 0 || remarksubmit.equals("")) {
            Toast.makeText(getActivity(), "Fill Remark", Toast.LENGTH_SHORT).show();
        } else {

            progressDialog.show();
            // key and data are parallel: entry i of key names entry i of data, with the URL and
            // operation name first and thirteen entries in each.
            final ArrayList key = new ArrayList();
            final ArrayList data = new ArrayList();
            wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            LoginIp = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
            data.add(ApiConstants.BaseUrl);
            data.add("addfund");
            data.add(mCode);
            data.add(ApiConstants.deviceid);
            data.add(LoginIp);
            data.add(amountsubmit);
            data.add(remarksubmit);
            // The bank and payment mode values sent are the spinner display texts; the from bank
            // is sent twice, as bankname and frombank.
            data.add(frombanks);
            data.add(paymodes);
            data.add(encodedImage);
            data.add(ddnum);
            data.add(frombanks);
            data.add(tobanks);

            key.add("url");
            key.add("OPERATIONNAME");
            key.add("mcode");
            key.add("deviceid");
            key.add("loginip");
            key.add("amount");
            key.add("remark");
            key.add("bankname");
            key.add("paymentmode");
            key.add("paymentproof");
            key.add("chequenumber");
            key.add("frombank");
            key.add("tobank");

            Log.d("params add fund", " OPERATIONNAME : addfund " + "mcode : " + mCode + " deviceid : " + ApiConstants.deviceid + " loginip : " + LoginIp + " amount : " + amountsubmit + " remark : " + remarksubmit + " bankname : " + frombanks + " paymentmode : " + paymodes + " chequenumber : " + ddnum + " frombank : " + frombanks + " tobank : " + tobanks + " LongCode :  DG");
            Log.d("params add fund image", " paymentproof : " + encodedImage);

            // Runs on its own thread because get() blocks until the request finishes, which
            // would freeze the UI thread.
            Thread addMoneyThread = new Thread() {
                public void run() {

                    GetResponce obj = new GetResponce(mContext, key, data);
                    try {
                        // get() blocks this worker until GetResponce returns its result.
                        final String responseTransfer = obj.execute().get().toString();
                        progressDialog.dismiss();
                        Log.d("responseTransfer", responseTransfer);

                        JSONObject jObj = new JSONObject(responseTransfer);
                        // The raw text is checked for "addfund" before the array is read; any
                        // other reply dismisses the dialog with no message.
                        if (responseTransfer.contains("addfund")) {
                            JSONArray arrayTransfer = jObj.getJSONArray("addfund");

                            // Only the first element of the "addfund" array is read.
                            final JSONObject objectTrans = arrayTransfer.getJSONObject(0);

                            // Toasts and navigation must run on the UI thread, not this worker
                            // thread. mContext is the activity, kept also once the user has left
                            // the form.
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {


                                        Toast.makeText(mContext, "Fund Request raised successfully. FundRequestID = " + objectTrans.getString("FundRequestID"), Toast.LENGTH_SHORT).show();
                                        // Leaves the form once the request ID has been shown,
                                        // unless the user has left it already.
                                        if (isAdded()) {
                                            // Going back closes the form after the toast.
                                            getActivity().onBackPressed();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (InterruptedException | ExecutionException e) {
                        // On interruption or request failure the dialog is dismissed and the user
                        // sees no message.
                        progressDialog.dismiss();
                    } catch (JSONException e) {
                        // The dialog was already dismissed above, so a malformed reply only prints
                        // a stack trace.
                        e.printStackTrace();
                    }
                }
            };
            // The worker starts only after every check passed and the dialog is showing.
            addMoneyThread.start();
        }
    }
}
