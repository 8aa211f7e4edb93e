/*
 * Gives each Robolectric test a fresh local server and routes the app to it: the ApiConstants URLs
 * are replaced, HTTPS connections go through the server's proxy port, and its SSL factory becomes
 * the default. The helpers save a logged-in member, start activities, drive views and idle the
 * main looper until asynchronous work lands. BaseUrl, PlayStoreUrl, the proxy properties and the
 * default SSL factory are process-wide, so startServer resets them before every test even when a
 * test changed them.
 */
package com.dalnetor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.dalnetor.Utills.ApiConstants;
import com.dalnetor.stubs.StubServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the stand-in server for each test, points the app at it, and gives small waits. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets its own server, stopped in stopServer, so data written by one test is not
        // seen by the next.
        server = StubServer.start();
        // Static fields: a test may overwrite them later, and the next test's startServer sets
        // them again.
        ApiConstants.BaseUrl = server.baseUrl();
        ApiConstants.PlayStoreUrl = server.storeUrl();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.proxyPort()));
        // Applies to every HttpsURLConnection created after this point.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.sslSocketFactory());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The preferences file that loggedIn fills and that the tests read back, for example
     * resOperators.
     */
    protected static SharedPreferences prefs() {
        return app().getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
    }

    /** Saves the seed's member "demo" as a login would (mcode, mPin, ids and contact). */
    protected static void loggedIn() {
        // commit writes synchronously, so an activity started right afterwards already sees the
        // values.
        prefs().edit().putString("MyCode", "7f3c9a2e51d4").putString("Mpin", "1234")
                .putString("Memberid", "DN1001").putString("Msrno", "1001")
                .putString("MemberName", "Ravi Kumar").putString("Email", "ravi.kumar@example.com")
                .putString("Mobile", "9810012345").putString("membertype", "4")
                .putString("MemberImage", "https://app.example/images/profile/actual/DN1001.jpg").commit();
    }

    /** Idles the main looper until the condition holds (worker threads answer meanwhile). */
    protected static void await(String what, BooleanSupplier condition) {
        // Gives up after 15 seconds, naming what was awaited in the failure message.
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            // idleFor advances the looper clock by 50 ms and runs due tasks, while the sleep gives
            // worker threads real time to finish.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs anything posted in the same pass that made the condition true.
        shadowOf(getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        // setup() takes the activity through create, start, resume and visible before returning
        // it.
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity that from started last, checked to be of the given type. */
    protected static Intent started(Activity from, Class<? extends Activity> type) {
        // The intent is consumed, so the next call sees a different one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        // Compares exact class names, so a subclass of type does not match.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static String toast() {
        // null until some toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void awaitToast(String text) {
        // equals is called on the expected text, so a null toast just keeps the wait going.
        await("toast " + text, () -> text.equals(toast()));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick returns false when the view has no click listener, which fails the test.
        assertTrue(view.performClick());
        // Runs the work the click posted to the main looper.
        shadowOf(getMainLooper()).idle();
    }
}
