/*
 * Shows the signed-in member's profile from the login preferences and lets the user edit the name,
 * email and picture, then send them to the server. initView fills the fields and both image views
 * from SharedPreferences. onClick switches flagEditable between view and edit mode. In edit mode a
 * picture tap opens a chooser whose camera, gallery or default-picture result becomes finalImg, a
 * Base64 JPEG string. The save tap runs validationCheck and then saveData. saveData waits for the
 * server on a worker thread, then on the UI thread writes the returned values to the views and the
 * preferences and goes back to view mode.
 */
package com.dalnetor.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dalnetor.R;
import com.dalnetor.Utills.ApiConstants;
import com.dalnetor.Utills.BlurTransformation;
import com.dalnetor.Utills.CustomEditView;
import com.dalnetor.Utills.GetResponce;
import com.dalnetor.Utills.GoogleProgressDialog;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick method serves both the edit icon and the round picture, telling them apart by
 * comparing the clicked view.
 */
public class Profile extends AppCompatActivity implements View.OnClickListener {

    private ImageView profile_bg_image, edit_Profile;
    private CircleImageView circleImageProfile;
    private CustomEditView nameProfile;
    private CustomEditView emailProfile;
    private CustomEditView phoneProfile;
    private WifiManager wm;
    /**
     * devip is the Wi-Fi address in dotted form and is sent as loginip. mcode is the member code
     * read from the login preferences and identifies the member to the server.
     */
    private String devip, mcode, loginip;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private GoogleProgressDialog progressDialog;
    // "1" = viewing the profile, "2" = editing it
    private String flagEditable = "1";
    /**
     * Holds a MediaStore entry created before the camera starts. The camera writes the full photo
     * there, and onCaptureImageResult reads it back when the returned intent has no thumbnail.
     */
    private Uri cameraImagePath;
    /**
     * Request code for the gallery pick. It differs from CAMERA_REQUEST (2), so onActivityResult
     * can route each result to its own handler.
     */
    private static int RESULT_LOAD_IMAGE = 3;
    /**
     * Base64 JPEG of the picture to upload. It stays null until a picture is chosen, and
     * validationCheck replaces null with "" before saving.
     */
    private String finalImg;
    private Uri imageFilePathUri;
    /**
     * Last decoded picture, shared by the camera and gallery handlers. Each handler overwrites it
     * before use.
     */
    private Bitmap bitmap;


    private int CAMERA_REQUEST = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        initView();
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Profile");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        profile_bg_image = findViewById(R.id.profile_bg_image);
        edit_Profile = findViewById(R.id.edit_Profile);
        circleImageProfile = findViewById(R.id.circleImageProfile);
        nameProfile = findViewById(R.id.nameProfile);
        emailProfile = findViewById(R.id.emailProfile);
        phoneProfile = findViewById(R.id.phoneProfile);


        edit_Profile.setOnClickListener(this);
        circleImageProfile.setOnClickListener(this);

        wm = (WifiManager) getSystemService(WIFI_SERVICE);
        devip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        sharedPreferences = getSharedPreferences(getString(R.string.sharedlogin), Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Every missing preference key falls back to "", so the fields show empty text rather than
        // failing on null.
        mcode = sharedPreferences.getString("MyCode", "").toString();
        progressDialog = new GoogleProgressDialog(this);
        nameProfile.setText(sharedPreferences.getString("MemberName", "").toString());
        emailProfile.setText(sharedPreferences.getString("Email", "").toString());
        phoneProfile.setText(sharedPreferences.getString("Mobile", "").toString());
        Log.d("img", sharedPreferences.getString("MemberImage", ""));
        // The same stored image address is loaded twice: a blurred copy fills the background, and
        // a plain copy goes into the round picture.
        Picasso.with(Profile.this)
                .load(sharedPreferences.getString("MemberImage", ""))
                .transform(new BlurTransformation(this))
                .into(profile_bg_image);
        Picasso.with(Profile.this)
                .load(sharedPreferences.getString("MemberImage", ""))
                .into(circleImageProfile);


    }


    @Override
    public void onClick(View view) {


        if (view == edit_Profile) {


            // The first tap enables the name and email fields and swaps the icon to save. The
            // phone field is never enabled here and is not sent on save.
            if (flagEditable.equalsIgnoreCase("1")) {
                edit_Profile.setImageDrawable(getResources().getDrawable(R.drawable.save));
                nameProfile.setEnabled(true);
                emailProfile.setEnabled(true);
                // The flag returns to "1" only inside saveData after the server reply parses. A
                // failed save therefore leaves the screen in edit mode.
                flagEditable = "2";
            } else if (flagEditable.equalsIgnoreCase("2")) {
                validationCheck();


            }


        }

        if (view == circleImageProfile) {

            // In view mode a picture tap does nothing; only edit mode opens the chooser.
            if (flagEditable.equalsIgnoreCase("1")) {

            } else if (flagEditable.equalsIgnoreCase("2")) {
                GetImage();
            }

        }


    }

    /**
     * Checks run in order and stop at the first failure: an empty name shows its toast, then an
     * empty email. The email format is not checked. A save with no new picture sends "" as
     * memberimage.
     */
    private void validationCheck() {

        if (TextUtils.isEmpty(nameProfile.getText().toString())) {

            Toast.makeText(Profile.this, getResources().getString(R.string.please_enter_name), Toast.LENGTH_LONG).show();

        } else if (TextUtils.isEmpty(emailProfile.getText().toString())) {

            Toast.makeText(Profile.this, getResources().getString(R.string.please_enter_email), Toast.LENGTH_LONG).show();

        } else if (TextUtils.isEmpty(finalImg)) {
            finalImg = "";
            saveData();
        } else {
            saveData();
        }
    }


    /**
     * Builds the chooser dialog with camera, gallery, remove and close options. Each option
     * dismisses the dialog after starting its action; the camera and gallery results arrive later
     * in onActivityResult.
     */
    public void GetImage() {

        final Dialog dialog = new Dialog(Profile.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_image_select);
        TextView txtCamera = dialog.findViewById(R.id.camraTextViewId);
        TextView txtGallery = dialog.findViewById(R.id.galleryTextViewId);
        TextView txtRemovePic = dialog.findViewById(R.id.removePic);
        final ImageView iv_close = dialog.findViewById(R.id.closeImageViewId);

        txtCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                takeNewPicture();
                dialog.dismiss();
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                dialog.dismiss();

            }
        });

        txtGallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                startActivityForResult(i, RESULT_LOAD_IMAGE);
                dialog.dismiss();

            }
        });

        txtRemovePic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Remove shows the bundled default picture in both views. It also encodes that
                // same drawable into finalImg, so saving uploads the default picture rather than
                // sending an empty value.
                Picasso.with(Profile.this)
                        .load(R.drawable.demo_user)
                        .transform(new BlurTransformation(Profile.this))
                        .into(profile_bg_image);
                Picasso.with(Profile.this)
                        .load(R.drawable.demo_user)
                        .into(circleImageProfile);
                Bitmap bm = BitmapFactory.decodeResource(Profile.this.getResources(), R.drawable.demo_user);
                finalImg = getStringImage(bm);
                dialog.dismiss();

            }
        });


        dialog.show();

    }


    private void takeNewPicture() {

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // An empty JPEG entry is inserted first to obtain a content Uri. Passing it as
        // EXTRA_OUTPUT makes the camera store the full-size photo there instead of returning only
        // a thumbnail.
        ContentValues values = new ContentValues(3);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        cameraImagePath = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImagePath);

        startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The camera writes to cameraImagePath and may return no intent; a gallery result without
        // an intent is ignored.
        if (resultCode == RESULT_OK) {

            // A cancelled camera or gallery result fails the resultCode check, leaving the
            // previous picture and finalImg unchanged.
            if (requestCode == CAMERA_REQUEST) {

                onCaptureImageResult(data);

            }

            if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK && null != data) {

                // data.getData() carries the content Uri of the picked image, which
                // onSelectFromGalleryResult decodes through the content resolver.
                onSelectFromGalleryResult(data);
            }
        }
    }


    private void onCaptureImageResult(Intent data) {
        // The result is read from the "data" extra of the returned intent when the camera gives
        // one, else from the file at cameraImagePath. A photo that can't be read changes nothing.
        bitmap = data == null || data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
        try {
            if (bitmap == null) {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), cameraImagePath);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            return;
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The photo is recompressed as a quality-90 JPEG and written to the external storage root,
        // under a name built from the current time in milliseconds. Any failure while writing is
        // only logged, and display and upload continue.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        File destination = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
        FileOutputStream fo;
        try {
            destination.createNewFile();
            fo = new FileOutputStream(destination);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        circleImageProfile.setImageBitmap(bitmap);
        // finalImg is encoded from the in-memory bitmap again, not read from the file just
        // written.
        finalImg = getStringImage(bitmap);
        Log.v("TAG", "base64 : " + finalImg);
    }


    @SuppressWarnings("deprecation")
    private void onSelectFromGalleryResult(Intent data) {
        if (data != null) {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
            } catch (IOException e) {
                e.printStackTrace();
                bitmap = null;
            }
        }
        // A picture that can't be read changes nothing.
        if (bitmap == null) {
            return;
        }
        circleImageProfile.setImageBitmap(bitmap);
        finalImg = getStringImage(bitmap);
        Log.v("TAG", "base64" + finalImg);
    }


    /**
     * Compresses to a quality-90 JPEG and Base64-encodes it. Base64.DEFAULT wraps lines every 76
     * characters, so a 3,000-byte JPEG becomes 4,000 characters plus line breaks.
     */
    public String getStringImage(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        byte[] imageBytes = baos.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }


    private void saveData() {

        progressDialog.show();

        // The name list and the value list are paired by index, so both must keep the same order
        // and length. Position 6 ("address") carries the email text, and position 7
        // ("memberimage") carries finalImg.
        ArrayList<String> mRet_paramValue = new ArrayList<>();

        ArrayList<String> mRet_paramName = new ArrayList<>();

        mRet_paramName.add("url");
        mRet_paramName.add("OperationName");
        mRet_paramName.add("mcode");
        mRet_paramName.add("name");
        mRet_paramName.add("deviceid");
        mRet_paramName.add("loginip");
        mRet_paramName.add("address");
        mRet_paramName.add("memberimage");


        mRet_paramValue.add(ApiConstants.BaseUrl);
        mRet_paramValue.add("profile");
        mRet_paramValue.add(mcode);
        mRet_paramValue.add(nameProfile.getText().toString().trim());
        mRet_paramValue.add(ApiConstants.deviceid);
        mRet_paramValue.add(devip);
        mRet_paramValue.add(emailProfile.getText().toString().trim());
        mRet_paramValue.add(finalImg);


        // execute() starts the request, and get() on its result blocks until the server answers.
        final GetResponce taskProfile = new GetResponce(Profile.this, mRet_paramName, mRet_paramValue);

        // get() waits for the task's result, so it waits on a worker thread, and the screen
        // changes on the UI thread once the server response has arrived.
        Thread thread = new Thread() {
            public void run() {
                try {
                    final String response_profile = taskProfile.execute().get().toString();
                    Log.d("response profile", response_profile);
                    progressDialog.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The reply must hold a "profile" array whose first object has
                                // firstname, email and memberimage. A missing key throws
                                // JSONException, which shows "Request Failed" and leaves the
                                // fields editable. The memberimage value is a file name appended
                                // to the fixed image path.
                                JSONObject profile = new JSONObject(response_profile);
                                JSONArray jsonArray_profile = profile.getJSONArray("profile");
                                JSONObject profile_object = (JSONObject) jsonArray_profile.get(0);

                                edit_Profile.setImageDrawable(getResources().getDrawable(R.drawable.pencil));
                                nameProfile.setEnabled(false);
                                emailProfile.setEnabled(false);
                                nameProfile.setText(profile_object.getString("firstname"));
                                emailProfile.setText(profile_object.getString("email"));
                                Picasso.with(Profile.this)
                                        .load("https://app.example/images/profile/actual/" + profile_object.getString("memberimage"))
                                        .transform(new BlurTransformation(Profile.this))
                                        .into(profile_bg_image);
                                Picasso.with(Profile.this)
                                        .load("https://app.example/images/profile/actual/" + profile_object.getString("memberimage"))
                                        .into(circleImageProfile);
                                flagEditable = "1";

                                // The preferences get the server's values, so the next initView
                                // shows the saved profile. commit writes synchronously. Mobile is
                                // not updated here.
                                editor.putString("Email", profile_object.getString("email"));
                                editor.putString("MemberName", profile_object.getString("firstname"));
                                editor.putString("MemberImage", "https://app.example/images/profile/actual/" + profile_object.getString("memberimage"));

                                editor.commit();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(Profile.this, "Request Failed", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }
        };
        thread.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow behaves like back. The method returns true for every item, so no
        // other menu handling runs.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                finish();

                break;
        }

        return true;
    }

    /**
     * Leaving the screen drops any unsaved edits and any chosen picture, because finalImg lives
     * only in this activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


}
