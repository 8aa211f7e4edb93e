/*
 * Shows a full-screen animated splash and, two seconds after each resume, starts
 * GooglePlayStoreAppVersionNameLoader, which reports back through onGetResponse. A true result
 * opens the update dialog. A false result opens MpinActivity when "MyCode" is saved in
 * "LoginPrefs", and WelcomeActivity otherwise. The delayed check is posted in onResume and removed
 * in onPause, so leaving before the delay ends cancels it, and coming back starts the full wait
 * again. init also stores the device's ANDROID_ID in ApiConstants.deviceid for later requests.
 */
package com.dalnetor.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.dalnetor.Beans.LoginBeanClass;
import com.dalnetor.Interfaces.WSCallerVersionListener;
import com.dalnetor.R;
import com.dalnetor.Utills.ApiConstants;
import com.dalnetor.Utills.CommonSharedPreference;
import com.dalnetor.Utills.CustomTextViewSemiBold;
import com.dalnetor.Utills.GooglePlayStoreAppVersionNameLoader;

public class SplashActivity extends AppCompatActivity implements WSCallerVersionListener {

    /**
     * Delay in milliseconds before the version check, counted from each onResume.
     */
    private static int SPLASH_TIME_OUT = 2000;

    Handler handler;
    Runnable runnable;
    /**
     * While true, pressing Cancel in the update dialog closes this screen instead of leaving it
     * open.
     */
    boolean isForceUpdate = true;
    private LoginBeanClass loginBeanClass;
    private String mCode;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    static {
        // Runs once when the class loads and enables vector drawables from resources for the whole
        // process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        init();
    }

    private void init() {
        handler = new Handler();
        loginBeanClass = new CommonSharedPreference().getLoginSharedPref(this);
        sharedPreferences = getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // A missing key gives the empty default, which onGetResponse treats as "no saved code" and
        // routes to WelcomeActivity.
        mCode = sharedPreferences.getString("MyCode", "").toString();
        // Stored globally; TabPagerActivity sends this value as "deviceid" with its request.
        ApiConstants.deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.d("mcode", mCode);
        ImageView imageView = findViewById(R.id.splash_imageView);
        TextView textView = findViewById(R.id.splash_app);

        final Animation animZoomIn = AnimationUtils.loadAnimation(this, R.anim.zoom_in);

        final Animation animZoomOut = AnimationUtils.loadAnimation(this, R.anim.zoom_out);

        final Animation splashScreenAnimation = AnimationUtils.loadAnimation(this, R.anim.splash_screen_animation);

        imageView.setAnimation(animZoomOut);
        imageView.setAnimation(animZoomIn);

        textView.setAnimation(splashScreenAnimation);

        splashScreenAnimation.start();

        runnable = new Runnable() {
            @Override
            public void run() {
                // The next screen opens once the store has answered (onGetResponse), so an
                // update can be asked for while this screen is still up.
                GooglePlayStoreAppVersionNameLoader versionNameLoader = new GooglePlayStoreAppVersionNameLoader(SplashActivity.this, SplashActivity.this);
                versionNameLoader.execute();
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted again on each resume; it pairs with the removal in onPause, so at most one check
        // is pending.
        handler.postDelayed(runnable, SPLASH_TIME_OUT);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            // Removes a pending check, so no version request or screen change starts after the
            // user has left. The handler is set in init, which runs from onCreate before any
            // pause.
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    public void onGetResponse(boolean result) {
        Log.e("ResultAPPMAIN", String.valueOf(result));
        if (result) {
            showUpdateDialog();
        } else if (!(TextUtils.isEmpty(mCode))) {
            // A saved code means the user has logged in before
            Intent intent = new Intent(SplashActivity.this, MpinActivity.class);
            startActivity(intent);
            // Finishing the splash means Back from the next screen does not return here.
            finish();
        }else {
             Intent intent = new Intent(SplashActivity.this, WelcomeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must press a button. Update opens this package's
     * store page. Cancel either closes the splash (isForceUpdate) or only dismisses the dialog,
     * which leaves the splash showing with no further routing.
     */
    public void showUpdateDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.app_name));
        alertDialogBuilder
                .setMessage(getString(R.string.update_message))
                .setCancelable(false)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The market: scheme needs an app that handles it; if none does,
                        // startActivity throws ActivityNotFoundException.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                        dialog.cancel();
                    }
                });
        alertDialogBuilder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (isForceUpdate)
                            SplashActivity.this.finish();
                        dialog.dismiss();
                    }
                });


        alertDialogBuilder.show();
    }

}
