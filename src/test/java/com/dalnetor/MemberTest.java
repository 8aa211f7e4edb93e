/*
 * Robolectric tests that drive the member screens through their widgets against a local `server`:
 * new member registration, profile editing with picture upload, mPin and password change, and the
 * contact page. Each test logs in first, then opens a screen with start(). Helpers type text, pick
 * spinner rows and tap views, and `await` polls until an asynchronous reply has landed. Assertions
 * then read the latest toast, shared preferences, the latest dialog or the next started intent.
 * Some tests point ApiConstants.BaseUrl at a closed local port to force request failures. Others
 * hold the `server` monitor so a reply cannot arrive before a check has run.
 */
package com.dalnetor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.dalnetor.Activities.ChangeMpin;
import com.dalnetor.Activities.ChangePassword;
import com.dalnetor.Activities.ContactUs;
import com.dalnetor.Activities.HomePage;
import com.dalnetor.Activities.LoginActivity;
import com.dalnetor.Activities.NewMemberRegistration;
import com.dalnetor.Activities.Profile;
import com.dalnetor.Utills.ApiConstants;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** New member registration, profile, change mPin, change password, contact us. */
public class MemberTest extends AppTestBase {

    // ---- 18 New member registration ----

    @Test
    public void registersRetailerAndLowersTheRemainingCount() {
        loggedIn();
        NewMemberRegistration reg = chooseRetailer();
        // Ten is the starting count for Retailer; registering one member must lower the count a
        // freshly opened screen reads to 9.
        assertEquals("Remaining Retailer Count : 10", text(reg, R.id.remaining_retailer));
        // Once Retailer is chosen the package spinner holds three entries, so position 2 is the
        // last of them.
        assertEquals("Retailer Gold", ((Spinner) reg.findViewById(R.id.package_type)).getAdapter().getItem(2));
        select(reg, R.id.package_type, 2);
        type(reg, R.id.firstName, "Neha");
        type(reg, R.id.lastName, "Gupta");
        select(reg, R.id.state, 3);
        select(reg, R.id.city, 1);
        type(reg, R.id.mobile, "9123456789");
        type(reg, R.id.email, "neha@example.com");
        type(reg, R.id.address, "3 Ring Road");
        click(reg, R.id.submit);
        // A successful submit finishes the activity, so polling isFinishing is how the test knows
        // the server accepted the member.
        await("registration", reg::isFinishing);
        // The toast must carry a DN-prefixed numeric member id and use the mobile number as the
        // username; the text after that is not checked.
        assertTrue(toast(), toast().matches("Member DN\\d+ registered\\. Username 9123456789, .*"));

        // A new screen asks the server for the count again, so seeing 9 proves the registration
        // was stored and not just shown.
        NewMemberRegistration again = chooseRetailer();
        assertEquals("Remaining Retailer Count : 9", text(again, R.id.remaining_retailer));
    }

    @Test
    public void registrationRefusesEachMissingOrWrongField() {
        loggedIn();
        NewMemberRegistration reg = start(NewMemberRegistration.class);
        // Member types load asynchronously; two entries are expected, with Retailer at index 1 as
        // chooseRetailer checks.
        await("member types", () -> adapterCount(reg, R.id.member_type) == 2);
        // Each refused() call submits with one more field filled than before, so the toast always
        // names the first field still missing; this sequence fixes the order in which the screen
        // validates its fields.
        refused(reg, "Please select Member Type");
        select(reg, R.id.member_type, 1);
        await("packages", () -> adapterCount(reg, R.id.package_type) == 3);
        refused(reg, "Please select Package");
        select(reg, R.id.package_type, 1);
        refused(reg, "Please Enter First Name");
        type(reg, R.id.firstName, "Neha");
        refused(reg, "Please Enter Last Name");
        type(reg, R.id.lastName, "Gupta");
        refused(reg, "Please Select State");
        select(reg, R.id.state, 3);
        assertEquals(4, adapterCount(reg, R.id.city)); // placeholder + the three Delhi cities
        refused(reg, "Please Select City");
        select(reg, R.id.city, 1);
        refused(reg, "Please Enter Mobile number");
        type(reg, R.id.mobile, "9876543210");
        refused(reg, "Please Enter Email Address");
        // An address without an @ is refused as invalid, while the mixed-case address with a
        // hyphenated, multi-level domain typed next passes the email check.
        type(reg, R.id.email, "neha.example.com");
        refused(reg, "Please Enter Valid Email Address");
        type(reg, R.id.email, "Neha.Gupta@mail-1.Example.co.in");
        refused(reg, "Please Enter Address");
        type(reg, R.id.address, "3 Ring Road");
        click(reg, R.id.submit); // the server refuses a mobile already registered
        // The form is complete, but the server already knows 9876543210, so its refusal is shown
        // as a toast and the screen stays open.
        awaitToast("Mobile number already registered");
        assertFalse(reg.isFinishing());
        select(reg, R.id.package_type, 2); // the packages can still be chosen

        ApiConstants.BaseUrl = "http://127.0.0.1:1/api/"; // no server: the failure is told and the spinner closes
        click(reg, R.id.submit);
        awaitToast("something went wrong");
        // With the port closed, the request fails, the failure is shown as a toast and the loading
        // dialog is dismissed instead of staying up.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Clearing the toasts means the assertion below can only see a toast raised by the new
        // screen.
        ShadowToast.reset();
        NewMemberRegistration offline = start(NewMemberRegistration.class);
        await("member types failed", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("something went wrong", toast());
        // The failed member-type request leaves the spinner without an adapter, which adapterCount
        // reports as 0.
        assertEquals(0, adapterCount(offline, R.id.member_type));
    }

    @Test
    public void noRemainingCountShowsTheDialogAndHidesSubmit() throws Exception {
        loggedIn();
        // The count is used up on the server before the screen opens, so the screen reads 0 when
        // Retailer is chosen.
        useUpRetailerCount();
        NewMemberRegistration reg = chooseRetailer();
        assertEquals("Remaining Retailer Count : 0", text(reg, R.id.remaining_retailer));
        // With nothing remaining, submit is hidden and a dialog explains why; its OK button must
        // close it and lead to HomePage.
        assertEquals(View.GONE, reg.findViewById(R.id.submit).getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.btn_ok).performClick());
        assertFalse(dialog.isShowing());
        started(reg, HomePage.class);
    }

    /**
     * Opens registration, picks Retailer and returns only after packages and the remaining count
     * have arrived, so callers can fill the form at once.
     */
    private NewMemberRegistration chooseRetailer() {
        NewMemberRegistration reg = start(NewMemberRegistration.class);
        await("member types", () -> adapterCount(reg, R.id.member_type) == 2);
        assertEquals("Retailer", ((Spinner) reg.findViewById(R.id.member_type)).getAdapter().getItem(1));
        synchronized (server) { // the server answers only once the choice has returned
            select(reg, R.id.member_type, 1);
            // This check runs while the lock still holds back the reply, so it sees the loading
            // dialog before a reply could dismiss it.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
        await("packages", () -> adapterCount(reg, R.id.package_type) == 3);
        await("remaining count", () -> reg.findViewById(R.id.remaining_retailer).getVisibility() == View.VISIBLE);
        return reg;
    }

    /**
     * Taps submit and expects exactly this toast text; the toast must be raised synchronously by
     * the tap.
     */
    private static void refused(Activity a, String message) {
        click(a, R.id.submit);
        assertEquals(message, toast());
    }

    /**
     * A spinner whose data has not arrived, or failed to arrive, has no adapter; returning 0 then
     * lets await keep polling and lets the offline case assert 0.
     */
    private static int adapterCount(Activity a, int id) {
        Spinner s = a.findViewById(id);
        return s.getAdapter() == null ? 0 : s.getAdapter().getCount();
    }

    /** Selects a row as a tap does (Robolectric's setSelection(int) would notify twice). */
    private static void select(Activity a, int id, int position) {
        ((Spinner) a.findViewById(id)).setSelection(position, false);
        // Idling the main looper for 100 ms lets the selection listener, and any request it
        // starts, run before the caller goes on.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Uses up demo's retailer count on the stand-in (updatertcount stores totalcount - 1). */
    private void useUpRetailerCount() throws Exception {
        // Posts a form-encoded updatertcount operation straight to the server, bypassing the app's
        // screens.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl()).openConnection();
        c.setDoOutput(true);
        // With totalcount=1 the stored count becomes 1 − 1 = 0, which the screen then shows as
        // "Remaining Retailer Count : 0".
        c.getOutputStream().write("OperationName=updatertcount&totalcount=1&memberid=DN1001&membertypeid=5".getBytes());
        // Fails the test here if the server did not report SUCCESS, instead of later on a puzzling
        // count.
        assertTrue(new String(c.getInputStream().readAllBytes()).contains("SUCCESS"));
    }

    // ---- 19 Profile ----

    @Test
    public void profileShowsSavedDataAndSavesTheEdit() {
        loggedIn();
        Profile profile = start(Profile.class);
        // The fields show the logged-in member's data and stay disabled until edit_Profile
        // switches to edit mode.
        assertEquals("Ravi Kumar", text(profile, R.id.nameProfile));
        assertEquals("ravi.kumar@example.com", text(profile, R.id.emailProfile));
        assertEquals("9810012345", text(profile, R.id.phoneProfile));
        assertFalse(profile.findViewById(R.id.nameProfile).isEnabled());
        // edit_Profile toggles: the first tap enables the fields, the next tap saves them and
        // returns to view mode.
        click(profile, R.id.edit_Profile);
        assertTrue(profile.findViewById(R.id.nameProfile).isEnabled());
        type(profile, R.id.nameProfile, "Ravi K Kumar");
        type(profile, R.id.emailProfile, "ravi.k@example.com");
        synchronized (server) { // the server answers only once the tap has returned
            click(profile, R.id.edit_Profile);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
        // The save is complete once the new name is stored in preferences; the email must be saved
        // alongside it, and the fields are disabled again.
        await("profile saved", () -> "Ravi K Kumar".equals(prefs().getString("MemberName", "")));
        assertEquals("ravi.k@example.com", prefs().getString("Email", ""));
        assertEquals("Ravi K Kumar", text(profile, R.id.nameProfile));
        assertFalse(profile.findViewById(R.id.nameProfile).isEnabled());
        click(profile, R.id.edit_Profile); // editable again after a save
        assertTrue(profile.findViewById(R.id.emailProfile).isEnabled());
    }

    @Test
    public void profileRefusesEmptyFieldsAndUploadsTakenOrRemovedPicture() {
        loggedIn();
        Profile profile = start(Profile.class);
        click(profile, R.id.circleImageProfile); // view mode: no picker
        assertNull(ShadowDialog.getLatestDialog());
        click(profile, R.id.edit_Profile);
        // A refused save keeps edit mode, which is why the next tap on edit_Profile is again a
        // save attempt rather than an edit.
        type(profile, R.id.nameProfile, "");
        click(profile, R.id.edit_Profile);
        assertEquals("Please enter name", toast());
        type(profile, R.id.nameProfile, "Ravi Kumar");
        type(profile, R.id.emailProfile, "");
        click(profile, R.id.edit_Profile);
        assertEquals("Please enter e-mail", toast());
        type(profile, R.id.emailProfile, "ravi.kumar@example.com");

        // The camera choice must start an image capture with an EXTRA_OUTPUT URI for the full
        // photo; the gallery choice picks from external images.
        Intent camera = pick(profile, R.id.camraTextViewId);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertTrue(camera.hasExtra(MediaStore.EXTRA_OUTPUT));
        Intent gallery = pick(profile, R.id.galleryTextViewId);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());

        // A camera reply carrying an 8×8 thumbnail in the "data" extra; saving it stores a new
        // MemberImage path named after the member id and a number.
        Intent shot = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, shot);
        String taken = saveNewPicture(profile);
        assertTrue(taken, taken.matches(".*/DN1001_\\d+\\.jpg"));

        // a camera that only writes the photo to the given place, with no intent or an empty one
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // These PNG bytes are served for the camera's EXTRA_OUTPUT URI, so a reply without a
        // bitmap still has a photo to read there.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(profile.getContentResolver()).registerInputStreamSupplier(output, () -> new ByteArrayInputStream(png.toByteArray()));
        // Both a null reply and an empty intent must make the screen fall back to reading the
        // photo from the output URI.
        for (Intent none : new Intent[]{null, new Intent()}) {
            ImageView avatar = profile.findViewById(R.id.circleImageProfile);
            Picasso.with(profile).cancelRequest(avatar); // the saved picture's load must not land later
            Drawable shown = avatar.getDrawable();
            shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, none);
            // A different drawable on the avatar shows the photo was read from the output URI and
            // displayed.
            assertNotSame(shown, avatar.getDrawable());
            // The previous save left view mode, so this tap re-enters edit mode before
            // saveNewPicture taps save.
            click(profile, R.id.edit_Profile);
            taken = saveNewPicture(profile);
        }

        // Edit mode is needed for the avatar tap to open the chooser; removing the picture then
        // saves a new file of the same naming form that differs from the last taken one.
        click(profile, R.id.edit_Profile);
        click(profile, R.id.circleImageProfile);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.removePic).performClick());
        String removed = saveNewPicture(profile);
        assertTrue(removed, removed.matches(".*/DN1001_\\d+\\.jpg") && !removed.equals(taken));

    }

    /** Taps save (edit mode) and waits for the saved picture to change; returns it. */
    private static String saveNewPicture(Profile profile) {
        // Returns only once MemberImage differs from the value read before the tap, so each call
        // proves that a new picture was stored.
        String before = prefs().getString("MemberImage", "");
        click(profile, R.id.edit_Profile);
        await("picture saved", () -> !before.equals(prefs().getString("MemberImage", "")));
        return prefs().getString("MemberImage", "");
    }

    /** Taps the avatar (edit mode), then a choice of layout_image_select; returns the picker intent. */
    private static Intent pick(Profile profile, int choice) {
        // In edit mode the avatar tap opens the chooser dialog; the tapped choice must dismiss it
        // and start its picker for a result.
        click(profile, R.id.circleImageProfile);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(choice).performClick());
        assertFalse(dialog.isShowing());
        return shadowOf(profile).getNextStartedActivityForResult().intent;
    }

    // ---- 20 Change mPin ----

    @Test
    public void changeMpinLogsOut() {
        loggedIn();
        ChangeMpin screen = start(ChangeMpin.class);
        // 1234 is the saved mPin, as the refusal test confirms, so the server accepts the change.
        fill(screen, "1234", "5678", "5678");
        awaitToast("Pin changed successfully");
        started(screen, LoginActivity.class);
        // A successful change clears every preference and opens login, so the member must sign in
        // again.
        assertTrue(prefs().getAll().isEmpty());
    }

    @Test
    public void changeMpinRefusesWrongOldPinAndEmptyOrUnmatchedFields() {
        loggedIn();
        ChangeMpin screen = start(ChangeMpin.class);
        // Checks run old, new, confirm, then match; the expected toasts begin with a space and are
        // compared exactly.
        fill(screen, "", "", "");
        assertEquals(" Enter Old Pin", toast());
        fill(screen, "1234", "", "");
        assertEquals(" Enter New Pin", toast());
        fill(screen, "1234", "5678", "");
        assertEquals(" Please Conform Pin", toast());
        fill(screen, "1234", "5678", "5679");
        assertEquals(" Pin Not Match", toast());
        // A wrong old pin is refused by the server, not locally, so the test waits for that toast;
        // nothing opens and the saved mPin is unchanged.
        fill(screen, "4321", "5678", "5678");
        awaitToast("Old mPin is wrong");
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("1234", prefs().getString("Mpin", ""));
    }

    // ---- 21 Change password ----

    @Test
    public void changePasswordOpensLogin() {
        loggedIn();
        ChangePassword screen = start(ChangePassword.class);
        fill(screen, "demo123", "demo456", "demo456");
        awaitToast(" Password changed successfully");
        started(screen, LoginActivity.class);
        // As with the mPin, a successful password change wipes all preferences before login opens.
        assertTrue(prefs().getAll().isEmpty());
    }

    @Test
    public void changePasswordRefusesWrongOldPasswordAndEmptyOrUnmatchedFields() {
        loggedIn();
        ChangePassword screen = start(ChangePassword.class);
        fill(screen, "", "", "");
        assertEquals(" Enter Old Password", toast());
        fill(screen, "demo123", "", "");
        assertEquals(" Enter New Password", toast());
        fill(screen, "demo123", "demo456", "");
        assertEquals(" Please Conform Password", toast());
        fill(screen, "demo123", "demo456", "demo457");
        assertEquals(" Password Not Match", toast());
        fill(screen, "wrong", "demo456", "demo456");
        // The server refuses the wrong old password; no screen opens and the stored MyCode value
        // is left as it was.
        awaitToast(" Old password is wrong");
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("7f3c9a2e51d4", prefs().getString("MyCode", ""));
    }

    /** Types old, new and repeated value into ChangeMpin's or ChangePassword's fields and taps change. */
    private static void fill(Activity a, String... values) {
        // A ChangeMpin gets the pin field ids; any other activity gets the password field ids.
        // Fewer than three values throws an index error.
        int[] ids = a instanceof ChangeMpin ? new int[] {R.id.old_pin, R.id.new_pin, R.id.confirm_mPin}
                : new int[] {R.id.old_pass, R.id.new_pass, R.id.re_pass};
        for (int i = 0; i < 3; i++) type(a, ids[i], values[i]);
        click(a, R.id.change);
    }

    // ---- 22 Contact us ----

    @Test
    public void contactUsShowsContactsAndStartsTheLinks() {
        loggedIn();
        ContactUs contact = start(ContactUs.class);
        // The distributor's details arrive asynchronously, so the test waits for the name before
        // reading the other fields.
        await("distributor", () -> "Suresh Sharma".equals(text(contact, R.id.dist_name)));
        assertEquals("011-40001234", text(contact, R.id.tv_mob1));
        assertEquals("9810000000", text(contact, R.id.tv_mob2));
        assertEquals("support@dalnetor.example", text(contact, R.id.tv_mail));
        assertEquals("9811198765", text(contact, R.id.tv_mob_dis));
        assertEquals("suresh.sharma@example.com", text(contact, R.id.tv_mail_dist));

        // Each phone row starts ACTION_DIAL with a tel: URI of the number shown, not a direct
        // call.
        assertEquals("tel:011-40001234", link(contact, R.id.ll_tv_mob1, Intent.ACTION_DIAL).getDataString());
        assertEquals("tel:9810000000", link(contact, R.id.ll_tv_mob2, Intent.ACTION_DIAL).getDataString());
        assertEquals("tel:9811198765", link(contact, R.id.ll_tv_mob_dis, Intent.ACTION_DIAL).getDataString());
        // Each mail row opens a chooser around a send intent addressed to that single recipient.
        mail(contact, R.id.ll_tv_mail, "support@dalnetor.example");
        mail(contact, R.id.ll_tv_mail_dist, "suresh.sharma@example.com");
        // With the app not installed, its icon opens the store page for its package.
        assertEquals("https://play.google.com/store/apps/details?id=com.anydesk.anydeskandroid",
                link(contact, R.id.img_anydesk, Intent.ACTION_VIEW).getDataString());
        assertEquals("https://wa.me/910000000000?text=Dalnetor",
                link(contact, R.id.img_whatsapp, Intent.ACTION_VIEW).getDataString());

        ComponentName anydesk = new ComponentName("com.anydesk.anydeskandroid", "com.anydesk.anydeskandroid.MainActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering a launcher activity for that package makes it look installed, after which
        // the same icon launches the app through ACTION_MAIN.
        shadowOf(contact.getPackageManager()).addActivityIfNotPresent(anydesk);
        shadowOf(contact.getPackageManager()).addIntentFilterForActivity(anydesk, launcher);
        assertEquals(anydesk, link(contact, R.id.img_anydesk, Intent.ACTION_MAIN).getComponent());
    }

    /** Taps a view and returns the intent it started, checked to have the action. */
    private static Intent link(Activity a, int id, String action) {
        // getNextStartedActivity takes the intent off the queue, so each call reads only what its
        // own tap started.
        click(a, id);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        return intent;
    }

    private static void mail(Activity a, int id, String to) {
        // The chooser carries the real send intent in EXTRA_INTENT.
        Intent send = link(a, id, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[] {to}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
