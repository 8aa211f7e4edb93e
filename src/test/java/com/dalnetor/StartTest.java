/*
 * Robolectric tests of the start-up flow: splash timing and the store version check, welcome and
 * login, the MPIN keypad, the home page's buttons and fragments, logout, and the authenticate
 * service called on its own. Time is driven through the main looper's shadow, where idleFor moves
 * the clock so the splash's two-second wait can be checked to the millisecond. Saved preferences
 * are the state the tests share: login writes them, MPIN and home read them, and logout empties
 * them. tap clicks keypad cells bound from the grid's own adapter, assertDots compares dot
 * drawables by constant state, and sha256 builds the hex checksum the authenticate request is sent
 * with.
 */
package com.dalnetor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.dalnetor.Activities.*;
import com.dalnetor.ApiServices.AuthenticateApiService;
import com.dalnetor.Beans.AuthenticateBean;
import com.dalnetor.Fragments.*;
import com.dalnetor.Interface.ApiResponseListner;
import com.dalnetor.Utills.ApiConstants;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTestBase {

    @Test
    public void splashOpensWelcomeAfterTwoSecondsWithoutSavedCode() {
        SplashActivity splash = start(SplashActivity.class);
        // Moving the clock two seconds fires the splash's delayed step, which starts the store
        // version check.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The next screen only opens after the version check answers, so it is polled.
        awaitNextScreen(splash);
        started(splash, WelcomeActivity.class);
    }

    /** The next screen opens once the store page has answered the version check. */
    private static void awaitNextScreen(Activity splash) {
        await("next screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
    }

    @Test
    public void splashWithSavedCodeOpensMpinAfterTwoSecondsAndNoUpdateWhenStoreVersionEqual() {
        loggedIn();
        // The wait starts in onResume; making the window visible moves the clock on by itself.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class)
                .create().start().resume();
        // The clock is read right after resume because that is when the two-second wait begins.
        long resumed = SystemClock.uptimeMillis();
        SplashActivity splash = controller.visible().get();
        // This idles up to 10 ms before the two-second mark. For example, with resumed = 1000 and
        // visible() moving the clock to 1050, it idles 1000 + 1990 − 1050 = 1940 ms, which ends at
        // 2990.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(resumed + 1990 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // The last 10 ms reaches resumed + 2000, which here is 3000, so the wait ends and the
        // version check starts.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        awaitNextScreen(splash);
        started(splash, MpinActivity.class);
        // When the store version equals the app's, no update dialog is shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void splashShowsUpdateDialogWhenStoreVersionIsNewer() {
        // The server is set to report a store version newer than the app's.
        server.setStoreVersion("2.0");
        SplashActivity splash = start(SplashActivity.class);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        await("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // the update is asked for on the splash screen itself, before any other screen opens
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertEquals(splash.getString(R.string.update_message),
                shadowOf(dialog).getMessage().toString());
        // Confirming the update opens the store page for the package through an ACTION_VIEW
        // intent.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dalnetor", store.getDataString());
    }

    @Test
    public void welcomeLoginThenCredentialsSaveMemberAndOpenHome() {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        click(welcome, R.id.btn_login);
        started(welcome, LoginActivity.class);

        // started() only checks the intent the welcome screen fired, so the login screen is
        // started separately to drive it.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.username, "demo");
        type(login, R.id.password, "demo123");
        click(login, R.id.btn_login);
        // Login answers over the network, so the test waits until a screen has been started.
        await("home opened", () -> shadowOf(login).peekNextStartedActivity() != null);
        started(login, HomePage.class);
        // The code, MPIN, member id, name and image URL come from the login answer and are saved
        // to preferences.
        assertEquals("7f3c9a2e51d4", prefs().getString("MyCode", null));
        assertEquals("1234", prefs().getString("Mpin", null));
        assertEquals("DN1001", prefs().getString("Memberid", null));
        assertEquals("Ravi Kumar", prefs().getString("MemberName", null));
        assertEquals("https://app.example/images/profile/actual/DN1001.jpg", prefs().getString("MemberImage", null));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loginWithWrongPasswordShowsServerMessageAndSavesNothing() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.username, "demo");
        type(login, R.id.password, "wrong");
        click(login, R.id.btn_login);
        awaitToast("Invalid username or password");
        // getNextStartedActivity consumes the queue. Null means login started no screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(prefs().contains("MyCode"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loginRefusesEmptyFieldsWithoutCallingServer() {
        LoginActivity login = start(LoginActivity.class);
        // The username is checked before the password, so a filled password with an empty username
        // gets the username message.
        type(login, R.id.password, "demo123");
        click(login, R.id.btn_login);
        assertEquals("Please enter username", toast());
        type(login, R.id.username, "demo");
        // A password of only spaces counts as empty.
        type(login, R.id.password, "   ");
        click(login, R.id.btn_login);
        assertEquals("Please enter password", toast());
        // No dialog was ever shown, so neither refusal started a request.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rightMpinOpensHomeAlsoAfterTheScreenIsRebuilt() {
        loggedIn();
        // Two digits are typed on one instance that is then dropped.
        tap(start(MpinActivity.class), "1", "2");
        MpinActivity mpin = start(MpinActivity.class); // rebuilt: the digits typed before are gone
        tap(mpin, "1", "2", "3");
        // Three digits do nothing; the fourth triggers the check.
        assertNull(shadowOf(mpin).peekNextStartedActivity());
        tap(mpin, "4");
        started(mpin, HomePage.class);
        assertTrue(mpin.isFinishing());
    }

    @Test
    public void wrongMpinToastsAndClearsDotsAndXDeletesLastDigit() {
        loggedIn();
        MpinActivity mpin = start(MpinActivity.class);
        // Tapping "X" on no digits, and the blank "" cell, both leave Counter at 0. Counter is a
        // static field, so it is read from the class.
        tap(mpin, "X", "");
        assertEquals(0, MpinActivity.Counter);
        tap(mpin, "1", "2", "3");
        assertDots(mpin, true, true, true, false);
        // A wrong fourth digit gives a toast and clears all four dots.
        tap(mpin, "5");
        assertEquals("mPin is wrong", toast());
        assertDots(mpin, false, false, false, false);
        assertNull(shadowOf(mpin).peekNextStartedActivity());

        // After "1", "9", the "X" removes the 9, leaving one filled dot. Then "2", "3", "4"
        // complete 1234, which opens home.
        tap(mpin, "1", "9");
        tap(mpin, "X");
        assertDots(mpin, true, false, false, false);
        tap(mpin, "2", "3", "4");
        started(mpin, HomePage.class);
    }

    @Test
    public void logoutFromMpinClearsSavedDataAndOpensLogin() {
        loggedIn();
        MpinActivity mpin = start(MpinActivity.class);
        click(mpin, R.id.Logout);
        Intent intent = started(mpin, LoginActivity.class);
        assertTrue(prefs().getAll().isEmpty());
        // The flags are masked so that NEW_TASK and CLEAR_TASK must both be set, whatever other
        // flags are present.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                intent.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(mpin.isFinishing());
    }

    @Test
    public void homeCachesOperatorsAndOpensEveryScreenAndFragment() throws Exception {
        loggedIn();
        HomePage home = start(HomePage.class);
        // The operators answer is cached as JSON text holding non-empty "optrs" and "circle"
        // arrays.
        await("operators cached", () -> prefs().contains("resOperators"));
        JSONObject cached = new JSONObject(prefs().getString("resOperators", ""));
        assertTrue(cached.getJSONArray("optrs").length() > 0);
        assertTrue(cached.getJSONArray("circle").length() > 0);

        // Prepaid and postpaid both open Mobile, and only the saved "prepost" value tells them
        // apart.
        click(home, R.id.btn_prepaid);
        started(home, Mobile.class);
        assertEquals("prepaid", prefs().getString("prepost", null));
        click(home, R.id.btn_postpaid);
        started(home, Mobile.class);
        assertEquals("postpaid", prefs().getString("prepost", null));
        // screens and opened are parallel, with 13 entries each. Button i must start screen i.
        int[] screens = {R.id.btn_dth, R.id.btn_datacard, R.id.btn_landline, R.id.btn_recharge_history,
                R.id.btn_bbps_history, R.id.btn_dmr_report, R.id.btn_commission, R.id.btn_member_list,
                R.id.btn_new_member, R.id.btn_profile, R.id.btn_change_mpin, R.id.btn_change_password,
                R.id.btn_contact_us};
        List<Class<? extends Activity>> opened = Arrays.asList(DTH.class, DataCard.class, LandLine.class,
                Transaction.class, BBPSTransactionHistory.class, DmrReport.class, MyCommission.class,
                MemberList.class, NewMemberRegistration.class, Profile.class, ChangeMpin.class,
                ChangePassword.class, ContactUs.class);
        for (int i = 0; i < screens.length; i++) {
            click(home, screens[i]);
            started(home, opened.get(i));
        }

        int[] pages = {R.id.btn_add_money, R.id.btn_bank_details, R.id.btn_upi, R.id.btn_aeps_transfer,
                R.id.btn_aeps_wallet, R.id.btn_aeps_withdraw};
        Class<?>[] shown = {AddMoneyFrg.class, BankDetails.class, UpiPayment.class, AepsTransferAmountFrg.class,
                AepsWalletTransaction.class, AepsWithdrawRequestFrg.class};
        // Each page button shows its fragment in fragment_container and hides home_scroll. Back
        // reverses both.
        for (int i = 0; i < pages.length; i++) {
            click(home, pages[i]);
            assertEquals(shown[i], home.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass());
            assertEquals(View.VISIBLE, home.findViewById(R.id.fragment_container).getVisibility());
            assertEquals(View.GONE, home.findViewById(R.id.home_scroll).getVisibility());
            home.onBackPressed();
            // The idle lets the back press take effect before the visibility checks.
            shadowOf(getMainLooper()).idle();
            assertEquals(View.GONE, home.findViewById(R.id.fragment_container).getVisibility());
            assertEquals(View.VISIBLE, home.findViewById(R.id.home_scroll).getVisibility());
        }

        click(home, R.id.btn_logout);
        started(home, LoginActivity.class);
        assertTrue(prefs().getAll().isEmpty());
    }

    @Test
    public void homeKeepsOldOperatorsWhenServerUnreachable() {
        loggedIn();
        // An old cached value is saved first so that the test can show the failed request leaves
        // it unchanged.
        prefs().edit().putString("resOperators", "{\"optrs\":[]}").commit();
        ApiConstants.BaseUrl = "http://127.0.0.1:1/api/";
        start(HomePage.class);
        // The progress dialog closing marks the end of the failed request.
        await("operators request done", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("{\"optrs\":[]}", prefs().getString("resOperators", null));
    }

    @Test
    public void authenticateReportsServerAnswerForRightAndWrongChecksumAndErrorWhenUnreachable() {
        WelcomeActivity activity = start(WelcomeActivity.class);
        Answer right = new Answer();
        // The checksum is the SHA-256 of the two arguments joined by '|'.
        new AuthenticateApiService(activity, right).Connect("RU42", "7f3c9a2e51d4", sha256("RU42|7f3c9a2e51d4"));
        await("auth answer", () -> right.tag != null);
        assertEquals("auth", right.tag);
        assertEquals("1", right.bean.getStatus());
        assertEquals("Authenticated", right.bean.getMessage());

        Answer wrong = new Answer();
        // The checksum is built from a different first part. The server still answers through
        // onSuccess, but with status "0".
        new AuthenticateApiService(activity, wrong).Connect("RU42", "7f3c9a2e51d4", sha256("RU43|7f3c9a2e51d4"));
        await("auth answer", () -> wrong.tag != null);
        assertEquals("0", wrong.bean.getStatus());
        assertEquals("Checksum mismatch", wrong.bean.getMessage());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // An unreachable server ends in onException, and tag stays null.
        ApiConstants.BaseUrl = "http://127.0.0.1:1/api/";
        Answer lost = new Answer();
        new AuthenticateApiService(activity, lost).Connect("RU42", "7f3c9a2e51d4", sha256("RU42|7f3c9a2e51d4"));
        await("auth exception", () -> lost.exception != null);
        assertNull(lost.tag);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Records what the service reports. */
    private static class Answer implements ApiResponseListner {
        /**
         * These fields stay null until a callback sets them, and the tests poll them with await.
         */
        String tag, exception;
        AuthenticateBean bean;

        @Override
        public void onSuccess(String tag, Object response) {
            this.tag = tag;
            // A response of another type would throw ClassCastException here.
            this.bean = (AuthenticateBean) response;
        }

        @Override
        public void onFailure(String message) {
            // Throwing here means both the right and the wrong checksum must come back through
            // onSuccess.
            throw new AssertionError("onFailure " + message);
        }

        @Override
        public void onException(String message) {
            // String.valueOf turns a null message into "null", so exception is non-null after any
            // call and the await ends.
            exception = String.valueOf(message);
        }
    }

    /**
     * Returns 64 lowercase hex digits, two per digest byte. Checked exceptions from the digest are
     * rethrown as AssertionError.
     */
    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // With %02x a negative byte prints as its unsigned value, so -1 becomes "ff", and
                // 10 becomes "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the keypad cells with these labels, bound from the grid's own adapter. */
    private static void tap(MpinActivity mpin, String... labels) {
        GridView grid = mpin.findViewById(R.id.gridNumbers);
        ListAdapter adapter = grid.getAdapter();
        for (String label : labels) {
            int position = 0;
            // Finds the first position whose item equals the label.
            while (!label.equals(adapter.getItem(position))) {
                position++;
            }
            // A fresh cell view is bound and its numbertext is clicked, so the listener that
            // getView attaches is the one that fires.
            adapter.getView(position, null, grid).findViewById(R.id.numbertext).performClick();
            // The looper is drained after every tap, so each digit is handled before the next one.
            shadowOf(getMainLooper()).idle();
        }
    }

    private static void assertDots(MpinActivity mpin, boolean... filled) {
        int[] dots = {R.id.dot_1, R.id.dot_2, R.id.dot_3, R.id.dot_4};
        // Drawables loaded from the same resource share a ConstantState, so comparing by identity
        // tells a filled dot from an empty one.
        Object fill = mpin.getResources().getDrawable(R.drawable.fill_dot).getConstantState();
        for (int i = 0; i < dots.length; i++) {
            ImageView dot = mpin.findViewById(dots[i]);
            // filled needs four entries. Fewer throws ArrayIndexOutOfBoundsException.
            assertEquals("dot " + (i + 1), filled[i], dot.getDrawable().getConstantState() == fill);
        }
    }
}
