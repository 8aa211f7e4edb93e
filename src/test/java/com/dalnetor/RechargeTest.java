/*
 * Robolectric tests for the recharge screens: mobile prepaid and postpaid with operator lookup,
 * operator and circle picking, contact picking and plan browsing, then DTH, data card and
 * landline, and finally paying on OrderPage. Each entry screen validates its input, may ask the
 * server for the operator, and hands the order to OrderPage as string extras, which `extras`
 * checks pair by pair. Operator pick screens return their choice either by starting the entry
 * screen again or through static fields that the entry screen reads when it resumes. Those
 * statics, plus the plan list in TabPagerActivity, live across tests, so @Before clears them after
 * logging in. ContactsStub serves a contact whose number comes from a static field.
 */
package com.dalnetor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnetor.Activities.*;
import com.dalnetor.Fragments.*;
import com.dalnetor.Utills.ApiConstants;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Mobile (with plans), DTH, data card and landline recharges, and paying them. */
public class RechargeTest extends AppTestBase {

    @Before
    public void resetStatics() {
        loggedIn();
        Mobile.operatorcode = Mobile.circlecode = Mobile.operatorname = Mobile.circlename = null;
        Mobile.mobile = Mobile.amt = null;
        DTH.operatorCode = DataCard.operatorCode = LandLine.operatorCode = null;
        TabPagerActivity.show_list.clear();
    }

    @Test
    public void typedNumberLooksUpOperatorAndOpensOrderPage() {
        // Taps home's prepaid button and opens Mobile with the very intent that tap started, so
        // its extras match a real launch.
        Mobile m = start(Mobile.class, started(home(), Mobile.class, R.id.btn_prepaid));
        type(m, R.id.mobileNumber, "981001234");
        // Nine digits are refused before any lookup, and no order page opens.
        refused(m, R.id.btn_recharge, "Enter valid Mobile Number");
        type(m, R.id.mobileNumber, "9123456789");
        awaitToast("Operator not found"); // no series, no earlier operator code
        // A known series fills the operator text as operator-circle and, for prepaid, shows the
        // browse button.
        type(m, R.id.mobileNumber, "9810012345");
        await("lookup", () -> text(m, R.id.operator_text).equals("Airtel-Delhi"));
        assertEquals(View.VISIBLE, m.findViewById(R.id.browse).getVisibility());
        refused(m, R.id.btn_recharge, "Please Enter Amount");
        type(m, R.id.amount, "100");
        click(m, R.id.btn_recharge);
        // The order carries the operator and circle codes from the lookup, service type 1 for
        // prepaid, and payamt equal to the amount.
        extras(started(m, OrderPage.class), "number", "9810012345", "op_name", "Airtel", "op_code", "AT",
                "cir_code", "DL", "servicetype", "1", "service_name", "Prepaid-Mobile", "amount", "100", "payamt", "100");
    }

    @Test
    public void postpaidLookupNamesPostpaidOperatorWithoutBrowse() {
        Mobile m = start(Mobile.class, started(home(), Mobile.class, R.id.btn_postpaid));
        // The postpaid button changes the title, the lookup names the postpaid operator, and
        // browse stays hidden because plans are only offered for prepaid.
        assertEquals("Postpaid", m.getSupportActionBar().getTitle());
        type(m, R.id.mobileNumber, "9820098765");
        await("lookup", () -> text(m, R.id.operator_text).equals("Vodafone Postpaid-Mumbai"));
        assertEquals(View.GONE, m.findViewById(R.id.browse).getVisibility());
    }

    @Test
    public void selectOperatorPicksOperatorThenCircle() {
        Mobile m = mobile(new Intent().putExtra("mobile", "9810012345"));
        // No amount was typed, yet the refusal names operator and circle, so the operator check
        // comes before the amount check.
        refused(m, R.id.btn_recharge, "Please Select Operator and Circle");
        type(m, R.id.amount, "50");
        click(m, R.id.ll_operator);
        // Tapping the operator row closes Mobile and opens the operator picker; a new Mobile is
        // started once operator and circle are chosen.
        assertTrue(m.isFinishing());
        SelectOperatorActivity pick = start(SelectOperatorActivity.class, started(m, SelectOperatorActivity.class));
        tapRow(pick, 4); // JIO
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // Mumbai
        Mobile back = start(Mobile.class, started(pick, Mobile.class));
        assertEquals("JIO-Mumbai", text(back, R.id.operator_text));
        assertEquals("9810012345", text(back, R.id.mobileNumber));
        click(back, R.id.btn_recharge);
        // The order carries the codes for the chosen operator and circle, and the amount of 50
        // typed before leaving survives the round trip.
        extras(started(back, OrderPage.class), "op_code", "RJ", "cir_code", "MU", "amount", "50");
    }

    @Test
    public void contactPickerFillsTheContactsNumber() {
        // Registers ContactsStub under the contacts authority, so the screen's query on the picked
        // contact URI reaches it.
        Robolectric.buildContentProvider(ContactsStub.class).create(Contacts.CONTENT_URI.getAuthority());
        Mobile m = mobile(null);
        click(m, R.id.Img_contact);
        ShadowActivity.IntentForResult pick = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(Contacts.CONTENT_URI, pick.intent.getData());
        Intent picked = new Intent().setData(Uri.withAppendedPath(Contacts.CONTENT_URI, "7"));
        // The screen turns "+91 98100 12345" into 9810012345 by dropping the spaces and the +91
        // prefix, then runs the operator lookup.
        ContactsStub.number = "+91 98100 12345";
        shadowOf(m).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        assertEquals("9810012345", text(m, R.id.mobileNumber));
        await("lookup", () -> text(m, R.id.operator_text).equals("Airtel-Delhi"));
        ContactsStub.number = "9123456789"; // ten digits that start with 91
        shadowOf(m).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        assertEquals("9123456789", text(m, R.id.mobileNumber));
        awaitToast("Operator not found");
        // Five digits are refused with a toast and the number field is cleared.
        ContactsStub.number = "12345";
        shadowOf(m).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        assertEquals("This is not a valid number select Another !!!!", toast());
        assertEquals("", text(m, R.id.mobileNumber));
    }

    @Test
    public void planTabsKeepTheirCategoryAndATappedPriceGoesToMobile() {
        // Operator and circle come in as extras, so browse works without a lookup.
        Mobile m = mobile(new Intent().putExtra("mobile", "9810012345").putExtra("operatorname", "Airtel")
                .putExtra("operatorcode", "AT").putExtra("circlename", "Delhi").putExtra("circlecode", "DL"));
        click(m, R.id.browse);
        // Browse passes the operator and circle under different keys: operator, circlepic, op_name
        // and circle_name.
        TabPagerActivity tabs = start(TabPagerActivity.class, extras(started(m, TabPagerActivity.class),
                "operator", "AT", "circlepic", "DL", "op_name", "Airtel", "circle_name", "Delhi"));
        TabLayout tabLayout = tabs.findViewById(R.id.tab_layout);
        // Five tabs: the first, BrowsePlan, lists all five plans, and tabs 1 to 4 each list only
        // their own category's prices.
        assertEquals(5, tabLayout.getTabCount());
        await("plans", () -> prices(tabs, BrowsePlan.class).size() == 5);
        Class<?>[] pages = {Topup_plan.class, Net2G_Plan.class, Net3G_Plan.class, SMSPlan.class};
        String[] expected = {"[10, 100]", "[98]", "[199]", "[26]"};
        for (int i = 0; i < pages.length; i++) {
            tabLayout.getTabAt(i + 1).select();
            // Idling lets the selected tab's fragment be created and filled before its list is
            // read.
            shadowOf(getMainLooper()).idle();
            assertEquals(expected[i], prices(tabs, pages[i]).toString());
        }
        ListView list = plans(tabs, Net3G_Plan.class);
        // Tapping the first 3G plan at 199 returns to Mobile with that amount, while the number
        // and operator are kept.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Mobile back = start(Mobile.class, started(tabs, Mobile.class));
        assertEquals("199", text(back, R.id.amount));
        assertEquals("9810012345", text(back, R.id.mobileNumber));
        assertEquals("Airtel-Delhi", text(back, R.id.operator_text));
    }

    @Test
    public void browsePlansShowsTheServersRefusal() {
        start(TabPagerActivity.class, new Intent().putExtra("operator", "BS").putExtra("circlepic", "KA")
                .putExtra("op_name", "BSNL").putExtra("circle_name", "Karnataka"));
        // The refusal text is trimmed before comparing, so surrounding whitespace in the server's
        // message does not matter.
        await("refusal", () -> toast() != null && toast().trim().equals("No plans found for this operator and circle"));
    }

    @Test
    public void dthRechargeOpensOrderPage() {
        // Built through a controller so the test can pause and resume it, after which the screen
        // shows the operator chosen on the pick screen.
        ActivityController<DTH> c = Robolectric.buildActivity(DTH.class, started(home(), DTH.class, R.id.btn_dth)).setup();
        DTH dth = c.get();
        // Six digits are refused as a DTH number; the eleven-digit number typed next passes.
        type(dth, R.id.DTHNumber, "123456");
        refused(dth, R.id.btn_recharge, "Enter DTH Number");
        type(dth, R.id.DTHNumber, "01123456789");
        refused(dth, R.id.btn_recharge, "Select Operator");
        click(dth, R.id.ll_operator);
        SelectOperatorDTHActivity pick = start(SelectOperatorDTHActivity.class, started(dth, SelectOperatorDTHActivity.class));
        // Six DTH operators are listed; row 1 is the one shown as Dish TV after the resume.
        assertEquals(6, ((RecyclerView) pick.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        tapRow(pick, 1);
        c.pause().resume();
        assertEquals("Dish TV", text(dth, R.id.operator_text));
        refused(dth, R.id.btn_recharge, "Enter Amount");
        type(dth, R.id.amount, "350");
        click(dth, R.id.btn_recharge);
        extras(started(dth, OrderPage.class), "number", "01123456789", "op_name", "Dish TV", "op_code", "DTV",
                "servicetype", "5", "service_name", "DTH", "amount", "350", "payamt", "350");
    }

    @Test
    public void dataCardRechargeOpensOrderPage() {
        home();
        // home() runs first so the operator list is cached; DataCard is then opened directly, and
        // its operator picker is reached by tapping operator_text itself.
        ActivityController<DataCard> c = Robolectric.buildActivity(DataCard.class).setup();
        DataCard card = c.get();
        refused(card, R.id.btn_recharge, "Enter card Number");
        type(card, R.id.dataCardNumber, "123456789012");
        refused(card, R.id.btn_recharge, "Select Operator");
        click(card, R.id.operator_text);
        tapRow(start(SelectOperatorDataCardActivity.class, started(card, SelectOperatorDataCardActivity.class)), 1);
        c.pause().resume();
        assertEquals("Tata Photon", text(card, R.id.operator_text));
        refused(card, R.id.btn_recharge, "Enter Amount");
        type(card, R.id.amount, "299");
        click(card, R.id.btn_recharge);
        extras(started(card, OrderPage.class), "number", "123456789012", "op_code", "TP", "servicetype", "3",
                "service_name", "Datacard", "payamt", "299");
    }

    @Test
    public void landLineRechargeCarriesTheAccountNumberToOrderPage() {
        ActivityController<LandLine> c = Robolectric.buildActivity(LandLine.class).setup();
        LandLine line = c.get();
        // The operator list is held in a static field filled asynchronously, so the test waits for
        // all three entries before picking.
        await("operators", () -> LandLine.operatorlist.size() == 3);
        type(line, R.id.std_code, "011");
        type(line, R.id.landlinenumber, "234567");
        // A six-digit number is refused; with eight digits the check moves on to the operator.
        refused(line, R.id.datarecharge, "Enter LandLine Number");
        type(line, R.id.landlinenumber, "23456789");
        type(line, R.id.acnumber, "AC1001");
        refused(line, R.id.datarecharge, "Select Operator");
        click(line, R.id.ll_operator);
        tapRow(start(SelectOperatorLandLineActivity.class, started(line, SelectOperatorLandLineActivity.class)), 1);
        c.pause().resume();
        assertEquals("mtnl Delhi Landline", text(line, R.id.operator_text));
        refused(line, R.id.datarecharge, "Enter Amount");
        type(line, R.id.amount, "500");
        click(line, R.id.datarecharge);
        // The order's number joins the STD code and the number with a hyphen: "011" and "23456789"
        // give "011-23456789"; the account number travels as acno.
        OrderPage order = start(OrderPage.class, extras(started(line, OrderPage.class), "number", "011-23456789",
                "acno", "AC1001", "op_code", "MTL", "servicetype", "6", "service_name", "Landline", "payamt", "500"));
        assertEquals(View.VISIBLE, order.findViewById(R.id.ll_acno).getVisibility());
        assertEquals("AC1001", text(order, R.id.acno));
        OrderPage noAcno = start(OrderPage.class, new Intent().putExtra("acno", "")); // LandLine always puts acno
        // An empty acno hides the account row on OrderPage.
        assertEquals(View.GONE, noAcno.findViewById(R.id.ll_acno).getVisibility());
    }

    @Test
    public void payingARechargeReturnsHomeAndListsIt() {
        OrderPage order = start(OrderPage.class, mobileOrder("100"));
        // OrderPage shows the service, operator, number and amount it was given.
        assertEquals("Prepaid-Mobile Airtel 9876543210 100", text(order, R.id.service_name) + " "
                + text(order, R.id.op_name) + " " + text(order, R.id.number) + " " + text(order, R.id.payamt));
        click(order, R.id.btn_pay);
        await("reply", () -> toast() != null);
        // The balance of 5000.00 seen in the failure test less this 100 recharge leaves 4900.00.
        assertTrue(toast(), toast().startsWith("Recharge successful") && toast().endsWith("balance Rs 4900.00"));
        // Paying returns to HomePage with CLEAR_TOP, so the order screen and the screens above
        // home are dropped.
        assertTrue((started(order, HomePage.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(order.isFinishing());
        ListView list = start(Transaction.class).findViewById(R.id.list_search);
        await("history", () -> list.getAdapter() != null);
        // The history holds four entries, and row 0 is the recharge just paid.
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("9876543210 100.00 Success", text(row, R.id.mob) + " " + text(row, R.id.amt) + " " + text(row, R.id.status));
    }

    @Test
    public void payingAboveTheBalanceOrWithoutServerShowsFailureAndStays() {
        OrderPage order = start(OrderPage.class, mobileOrder("6000"));
        click(order, R.id.btn_pay);
        // 6000 exceeds the 5000.00 balance, so the server refuses and quotes the balance.
        awaitToast("Recharge failed: insufficient balance (Rs 5000.00)");
        ApiConstants.BaseUrl = "http://127.0.0.1:1/api/";
        click(order, R.id.btn_pay);
        // With the port closed, the request fails; the screen stays open and starts nothing.
        awaitToast("Request Failed");
        assertFalse(order.isFinishing());
        assertNull(shadowOf(order).getNextStartedActivity());
    }

    /** HomePage once it has cached the optrs reply under resOperators. */
    private static HomePage home() {
        // Waits until HomePage has cached the operator reply, which Mobile and DataCard need when
        // they are opened after it.
        HomePage home = start(HomePage.class);
        await("operators cached", () -> prefs().getString("resOperators", null) != null);
        return home;
    }

    private static Intent started(Activity from, Class<? extends Activity> type, int button) {
        // Taps the button, then returns the intent it started, after checking that it targets the
        // given activity.
        click(from, button);
        return started(from, type);
    }

    private static Mobile mobile(Intent extras) {
        home();
        // Stores prepaid as the mode, so a Mobile opened directly behaves like one opened from the
        // prepaid button.
        prefs().edit().putString("prepost", "prepaid").commit();
        return extras == null ? start(Mobile.class) : start(Mobile.class, extras);
    }

    /** The OrderPage intent Mobile gives for 9876543210, Airtel in UP East. */
    private static Intent mobileOrder(String amount) {
        Mobile m = mobile(new Intent().putExtra("mobile", "9876543210").putExtra("operatorname", "Airtel")
                .putExtra("operatorcode", "AT").putExtra("circlecode", "UE").putExtra("amt", amount));
        click(m, R.id.btn_recharge);
        return started(m, OrderPage.class);
    }

    private static Intent extras(Intent intent, String... kv) {
        // Pairs are key then value; the key is also the assertion message, and an odd number of
        // arguments throws an index error.
        for (int i = 0; i < kv.length; i += 2) assertEquals(kv[i], kv[i + 1], intent.getStringExtra(kv[i]));
        return intent;
    }

    /** The button is refused with the toast, and nothing opens. */
    private static void refused(Activity a, int button, String message) {
        // Clearing toasts first means an earlier toast cannot satisfy the check.
        ShadowToast.reset();
        click(a, button);
        assertEquals(message, toast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** Taps a row of the operator grid, as a finger would. */
    private static void tapRow(Activity a, int position) {
        RecyclerView grid = a.findViewById(R.id.recyclerView);
        // Only rows already laid out are found; the touch goes to the middle of the row.
        View row = grid.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A DOWN and, 50 ms later, an UP at the same point make a tap the grid's item listener
        // sees; idling then runs the click handler.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    private static ListView plans(TabPagerActivity tabs, Class<?> page) {
        // Returns the plan list of the first fragment of exactly that class whose view exists, and
        // fails if that page has not been created.
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == page && f.getView() != null) return f.getView().findViewById(R.id.list_plan);
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    private static List<Object> prices(TabPagerActivity tabs, Class<?> page) {
        List<Object> prices = new ArrayList<>();
        Adapter rows = plans(tabs, page).getAdapter();
        // Each adapter item is a map, and only its "Price" entry is collected, in row order.
        for (int i = 0; i < rows.getCount(); i++) prices.add(((Map<?, ?>) rows.getItem(i)).get("Price"));
        return prices;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Contacts: one contact (id 7) with one phone number, {@link #number}. */
    public static class ContactsStub extends ContentProvider {
        /**
         * Read at query time, so changing it between results changes what the next pick returns.
         */
        static String number;

        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Every query returns this one row whatever its URI, columns or selection, with both
            // contact and phone columns, so either kind of query finds the number.
            MatrixCursor c = new MatrixCursor(new String[]{Contacts._ID, Contacts.DISPLAY_NAME,
                    Contacts.HAS_PHONE_NUMBER, Phone.NUMBER});
            c.addRow(new Object[]{"7", "Asha", "1", number});
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
