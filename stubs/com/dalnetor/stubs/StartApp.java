/*
 * Starts a local server, points the app's base URL, store URL, HTTPS proxy and default HTTPS
 * socket factory at it, then builds SplashActivity under Robolectric and idles the main looper (up
 * to 200 rounds) until another activity is started. It builds that activity, prints its title and
 * every shown TextView, and always stops the server.
 */
package com.dalnetor.stubs;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalnetor.Activities.SplashActivity;
import com.dalnetor.Utills.ApiConstants;

import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Stand-in for starting the app on a device: the app's start command as it runs here, in
 * Robolectric against the stand-in server (StubServer). Prints the screen SplashActivity opens.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        try {
            ApiConstants.BaseUrl = server.baseUrl();
            ApiConstants.PlayStoreUrl = server.storeUrl();
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(server.proxyPort()));
            HttpsURLConnection.setDefaultSSLSocketFactory(server.sslSocketFactory());
            System.out.println("Stand-in server on " + server.baseUrl());

            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            // the next screen opens once the store page has answered the version check
            for (int wait = 0; wait < 200 && shadowOf(splash).peekNextStartedActivity() == null; wait++) {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next == null) {
                System.out.println("SplashActivity started no screen");
                return;
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(type, next).setup().get();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));

            CharSequence title = screen.getTitle();
            if (screen instanceof AppCompatActivity && ((AppCompatActivity) screen).getSupportActionBar() != null) {
                title = ((AppCompatActivity) screen).getSupportActionBar().getTitle();
            }
            System.out.println("Screen: " + type.getSimpleName() + " - " + title);
            print(screen.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    /** Prints the text (or, when empty, the hint) of every shown TextView under view. */
    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            CharSequence text = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (text != null && text.length() > 0) System.out.println("  " + view.getClass().getSimpleName() + ": " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
