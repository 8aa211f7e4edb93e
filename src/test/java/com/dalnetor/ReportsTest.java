/*
 * Robolectric tests of the report screens and the rows they render. Most tests log in, start a
 * screen and wait in awaitList until the list has an adapter, because the rows only arrive once
 * the network answer is back. They then bind single rows through row() and read their text with
 * t(). The date filters are driven through pickDate, which works the screen's picker dialog and
 * drains the main looper so the filtered list is in place before the next assertion. Failure paths
 * come from setting ApiConstants.BaseUrl to a loopback port, or from saving member data that has
 * no records or is not accepted.
 */
package com.dalnetor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.dalnetor.Activities.BBPSTransactionHistory;
import com.dalnetor.Activities.BbpsTransactionSuccess;
import com.dalnetor.Activities.DmrReport;
import com.dalnetor.Activities.LoginActivity;
import com.dalnetor.Activities.MemberList;
import com.dalnetor.Activities.MyCommission;
import com.dalnetor.Activities.Transaction;
import com.dalnetor.Adapters.ExpressDmrReportAdapter;
import com.dalnetor.Adapters.PlanListAdapter;
import com.dalnetor.Beans.ExpressDmrReportBean;
import com.dalnetor.Beans.PlanBean;
import com.dalnetor.Utills.ApiConstants;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The report screens and report rows, on the stand-in server's seed. */
public class ReportsTest extends AppTestBase {

    @Test
    public void rechargeHistoryListsTheMembersRecharges() {
        loggedIn();
        // The adapter is null until the answer lands, so reading the count before awaitList
        // returns would throw a NullPointerException.
        ListView list = awaitList(start(Transaction.class), R.id.list_search);
        assertEquals(3, list.getAdapter().getCount());
        // Row 0 holds RC4003, so the first row bound is not RC4001 even though that id is the
        // lowest.
        View first = row(list, 0);
        assertEquals("9810012345", t(first, R.id.mob));
        assertEquals("RC4003", t(first, R.id.transaction));
        assertEquals("Dec 16 2026 06:40PM", t(first, R.id.date));
        assertEquals("199.00", t(first, R.id.amt));
        assertEquals("Airtel", t(first, R.id.opName));
        assertEquals("Prepaid", t(first, R.id.serviceType));
        assertEquals("Success", t(first, R.id.status));
        // The dispute button is shown on the successful row 0.
        assertEquals(View.VISIBLE, first.findViewById(R.id.add_bt).getVisibility());
        // a failed recharge offers no dispute
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.add_bt).getVisibility());
    }

    @Test
    public void rechargeHistorySearchesByTheStartOfTheNumber() {
        loggedIn();
        Transaction a = start(Transaction.class);
        ListView list = awaitList(a, R.id.list_search);
        // type replaces the whole field text each time, so every call is a fresh prefix: "98"
        // keeps two of the three numbers and "9820" keeps only RC4001.
        type(a, R.id.serch_et, "98");
        assertEquals(2, list.getAdapter().getCount());
        type(a, R.id.serch_et, "9820");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("RC4001", t(row(list, 0), R.id.transaction));
        type(a, R.id.serch_et, "12345"); // inside 9810012345, not its start
        assertEquals(0, list.getAdapter().getCount());
        // Once the filter leaves no rows, the norecord view replaces the empty list.
        assertEquals(View.VISIBLE, a.findViewById(R.id.norecord).getVisibility());
        type(a, R.id.serch_et, "");
        // Clearing the search brings back all three rows and hides norecord again.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.GONE, a.findViewById(R.id.norecord).getVisibility());
    }

    @Test
    public void rechargeHistoryFiltersByThePickedDate() {
        loggedIn();
        Transaction a = start(Transaction.class);
        ListView list = awaitList(a, R.id.list_search);
        // Only RC4002 falls on 15 December, and the label switches from "Date" to the "MMM dd
        // yyyy" form of the chosen day.
        pickDate(a, 2026, Calendar.DECEMBER, 15);
        assertEquals("Dec 15 2026", text(a, R.id.txt_filter));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("RC4002", t(row(list, 0), R.id.transaction));
        // A day with no recharges gives an empty list and shows norecord, just as an empty search
        // does.
        pickDate(a, 2026, Calendar.DECEMBER, 1);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.norecord).getVisibility());
        // imv_cancel drops the date filter. It puts back the "Date" label and all three rows.
        click(a, R.id.imv_cancel);
        assertEquals("Date", text(a, R.id.txt_filter));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.GONE, a.findViewById(R.id.norecord).getVisibility());
    }

    @Test
    public void disputeIsRaisedForAListedRecharge() {
        loggedIn();
        ListView list = awaitList(start(Transaction.class), R.id.list_search);
        // performClick returns true only when a click listener is attached, so this also proves
        // the button on a bound row is wired.
        assertTrue(row(list, 0).findViewById(R.id.add_bt).performClick());
        // getLatestDialog returns the last dialog shown, which here is the dispute form opened by
        // the click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("transaction id : RC4003", t(dialog.findViewById(R.id.transaction)));
        assertEquals("mobile : 9810012345", t(dialog.findViewById(R.id.mob)));
        // toast() is read straight after the click with no wait, so an empty query is refused on
        // the main thread before any request is sent.
        dialog.findViewById(R.id.bt_ok).performClick();
        assertEquals("Please Enter Your Query", toast());
        ((TextView) dialog.findViewById(R.id.query)).setText("Balance debited, recharge not received");
        dialog.findViewById(R.id.bt_ok).performClick();
        // The success toast only follows the server's answer, so it is polled. The leading space
        // is part of the exact text the screen shows.
        awaitToast(" Dispute registered for TransId RC4003");
        // The form closes only after the dispute is registered, so this is also polled.
        await("dispute dialog closed", () -> !dialog.isShowing());
    }

    @Test
    public void bbpsHistoryListsTheMembersPayments() {
        loggedIn();
        ListView list = awaitList(start(BBPSTransactionHistory.class), R.id.listTransaction);
        assertEquals(2, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("Electricity - BSES Rajdhani", t(first, R.id.servicename_bbps));
        assertEquals("Dec 12 2026 04:30PM", t(first, R.id.paydate_bbps));
        assertEquals("100234567890", t(first, R.id.account_no_bbps));
        assertEquals("AG1001", t(first, R.id.agent_id_bbps));
        assertEquals("BSES1234567", t(first, R.id.opr_id_bbps));
        // BBPS amounts show as plain Java double text ("1250.0", "2.5"), unlike the recharge
        // amount's fixed "199.00".
        assertEquals("1250.0", t(first, R.id.trans_amt_bbps));
        assertEquals("2.5", t(first, R.id.commission_bbps));
        assertEquals("Success", t(first, R.id.status_bbps));
        assertEquals("Pending", t(row(list, 1), R.id.status_bbps));
    }

    @Test
    public void bbpsReceiptShowsTheValuesItIsStartedWith() {
        // keys, values and ids are parallel arrays of ten entries each. Index i in all three
        // describes one field, so the three must be edited together.
        String[] keys = {"ipay_id", "agent_id", "opr_id", "account_no", "sp_key", "trans_amt",
                "charged_amt", "opening_bal", "datetime", "status"};
        String[] values = {"IP7788990011", "AG1001", "BSES1234567", "100234567890", "BRE",
                "1250.00", "1251.50", "5000.00", "2026-12-12 16:30:05", "SUCCESS"};
        int[] ids = {R.id.ipay_id, R.id.agent_id, R.id.opr_id, R.id.account_no, R.id.sp_key,
                R.id.trans_amt, R.id.charged_amt, R.id.opening_bal, R.id.dateTime, R.id.status};
        Intent intent = new Intent(app(), BbpsTransactionSuccess.class);
        // Every extra is put as a String, including the amounts and the date.
        for (int i = 0; i < keys.length; i++) intent.putExtra(keys[i], values[i]);
        BbpsTransactionSuccess a = start(BbpsTransactionSuccess.class, intent);
        // The key is passed as the assertion message, so a failure names the field whose text
        // differs.
        for (int i = 0; i < keys.length; i++) assertEquals(keys[i], values[i], text(a, ids[i]));
    }

    @Test
    public void dmrReportListsTransfersAndFiltersThemByDate() {
        loggedIn();
        DmrReport a = start(DmrReport.class);
        ListView list = awaitList(a, R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("DMR3001", t(first, R.id.txnid_dmr));
        assertEquals("Sunita Devi", t(first, R.id.receiver_name_dmr));
        assertEquals("30098765432", t(first, R.id.accntno_dmr));
        assertEquals("5000.00", t(first, R.id.amount_dmr));
        assertEquals("Dec 13 2026 02:20PM", t(first, R.id.date_dmr));
        // Of the two transfers, only DMR3002 is on 16 December.
        pickDate(a, 2026, Calendar.DECEMBER, 16);
        assertEquals("Dec 16 2026", text(a, R.id.txt_filter));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("DMR3002", t(row(list, 0), R.id.txnid_dmr));
        pickDate(a, 2026, Calendar.DECEMBER, 17);
        assertEquals(0, list.getAdapter().getCount());
        // norecord is read as a field of DmrReport rather than through findViewById.
        assertEquals(View.VISIBLE, a.norecord.getVisibility());
        // Cancelling the date restores both transfers and hides norecord.
        click(a, R.id.imv_cancel);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, a.norecord.getVisibility());
    }

    @Test
    public void memberListListsTheMembersRegisteredUnderMe() {
        loggedIn();
        ListView list = awaitList(start(MemberList.class), R.id.memberList);
        assertEquals(1, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("Anil Verma", t(first, R.id.memberName));
        assertEquals("DN1002", t(first, R.id.memberId));
        assertEquals("Retailer", t(first, R.id.memberType));
        assertEquals("9876543210", t(first, R.id.mobile));
        assertEquals("anil.verma@example.com", t(first, R.id.email));
        assertEquals("Active", t(first, R.id.status));

        // Port 1 on loopback refuses the connection. BaseUrl is a static field, so only screens
        // started after this line use it.
        ApiConstants.BaseUrl = "http://127.0.0.1:1/api/"; // no server: the failure is told and the spinner closes
        start(MemberList.class);
        awaitToast("Request Failed");
        // The progress dialog shown for the request is dismissed on the failure path as well.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void myCommissionListsTheRateOfEveryOperator() {
        loggedIn();
        MyCommission a = start(MyCommission.class);
        ListView list = awaitList(a, R.id.listfund);
        // All 22 operator rates arrive in one list. The rate is shown with two decimals and a
        // trailing " %".
        assertEquals(22, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("Airtel", t(first, R.id.opname));
        assertEquals("2.50 %", t(first, R.id.mycomm));
        assertEquals("Prepaid", t(first, R.id.sertyp));
        assertEquals(View.GONE, a.findViewById(R.id.norecord).getVisibility());
    }

    @Test
    public void reportRowsShowTheBeansTheyAreHanded() {
        // The adapters are built directly with their beans, so no screen or network is involved.
        // The bare ListView only serves as getView's parent.
        ListView parent = new ListView(app());
        ExpressDmrReportBean dmr = new ExpressDmrReportBean();
        // The long order id is shown as plain digits, and the double 2500.0 as "2500.0".
        dmr.setAgentOrderId(700123L);
        dmr.setMemberID("DN1001");
        dmr.setBeneAC("30098765432");
        dmr.setIfsc("SBIN0001234");
        dmr.setAmount(2500.0);
        dmr.setStatus("Success");
        dmr.setCreatedate("Dec 13 2026 02:20PM");
        View row = new ExpressDmrReportAdapter(app(), List.of(dmr)).getView(0, null, parent);
        assertEquals("700123", t(row, R.id.txn_id));
        assertEquals("DN1001", t(row, R.id.agent_id));
        assertEquals("30098765432", t(row, R.id.acc_no));
        assertEquals("SBIN0001234", t(row, R.id.ifsc));
        assertEquals("2500.0", t(row, R.id.amount));
        assertEquals("Success", t(row, R.id.status));
        assertEquals("Dec 13 2026 02:20PM", t(row, R.id.create_date));

        PlanBean plan = new PlanBean();
        plan.setMemberId("DN1002");
        plan.setMemberName("Anil Verma");
        plan.setMembertype("Retailer");
        plan.setIdpurchase(5);
        plan.setAmount(null); // a missing value and the text "null" both show blank
        plan.setTranId("PL9001");
        plan.setActiveStatus("Active");
        // The upper-case "NULL" is also shown blank, so the check on this field does not depend on
        // case.
        plan.setRequestDate("NULL");
        plan.setActiveDate("Dec 14 2026");
        row = new PlanListAdapter(app(), List.of(plan)).getView(0, null, parent);
        assertEquals("DN1002", t(row, R.id.member_id));
        assertEquals("Anil Verma", t(row, R.id.member_name));
        assertEquals("Retailer", t(row, R.id.for_member));
        // The int 5 is shown as "5".
        assertEquals("5", t(row, R.id.number_of_id));
        assertEquals("", t(row, R.id.price));
        assertEquals("PL9001", t(row, R.id.transaction_id));
        assertEquals("Active", t(row, R.id.status));
        assertEquals("", t(row, R.id.request_date));
        assertEquals("Dec 14 2026", t(row, R.id.active_date));
    }

    @Test
    public void reportsOfAMemberWithoutRecordsSayNothingWasFound() {
        // the seed's master DN1000 has no recharges, BBPS payments or transfers
        prefs().edit().putString("MyCode", "c41b8e09a7f2").putString("Memberid", "DN1000").commit();
        Transaction history = start(Transaction.class);
        awaitToast(" No recharge found");
        // With no records the adapter is never set, which is why awaitList cannot be used here and
        // the toast is awaited instead.
        assertNull(((ListView) history.findViewById(R.id.list_search)).getAdapter());
        start(BBPSTransactionHistory.class);
        awaitToast("No record found");
        DmrReport dmr = start(DmrReport.class);
        // The DMR screen reports an empty result through its norecord view and hides the list,
        // rather than with a toast.
        await("DMR no-record view", () -> dmr.norecord.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, dmr.findViewById(R.id.list_view).getVisibility());
    }

    @Test
    public void anUnknownMemberCodeEndsTheSession() {
        loggedIn();
        // The valid code saved by loggedIn is overwritten with one the server does not accept.
        prefs().edit().putString("MyCode", "000000000000").commit();
        MyCommission a = start(MyCommission.class);
        await("screen closed", a::isFinishing); // logout finishes it after opening the login
        started(a, LoginActivity.class);
        awaitToast(" Other Device Is Logged Please Login Again !!");
        // Logging out removes every saved preference.
        assertTrue(prefs().getAll().isEmpty());
    }

    /** Opens the screen's date picker (it starts on today) and confirms the given day. */
    private static void pickDate(AppCompatActivity a, int year, int month, int day) {
        // Clicking the label opens the picker as a DialogFragment tagged "Date Picker", which is
        // looked up by that tag.
        click(a, R.id.txt_filter);
        DialogFragment picker = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Date Picker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        Calendar today = Calendar.getInstance();
        // The picker must open on today's year and day of month. The month is not checked.
        assertEquals(today.get(Calendar.YEAR), dialog.getDatePicker().getYear());
        assertEquals(today.get(Calendar.DAY_OF_MONTH), dialog.getDatePicker().getDayOfMonth());
        // month is a zero-based Calendar constant, such as Calendar.DECEMBER, which is 11.
        dialog.updateDate(year, month, day);
        // The positive button fires the screen's date-set callback, which applies the filter.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        // Draining the main looper runs any posted work, so the filter is applied before pickDate
        // returns.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Polls until the list's adapter is set, which marks the network answer as handled, then
     * returns the list.
     */
    private static ListView awaitList(Activity a, int id) {
        ListView list = a.findViewById(id);
        await("rows of " + a.getClass().getSimpleName(), () -> list.getAdapter() != null);
        return list;
    }

    private static View row(ListView list, int position) {
        // Passing null as convertView asks the adapter to bind a fresh view rather than reuse a
        // recycled one.
        return list.getAdapter().getView(position, null, list);
    }

    private static String t(View row, int id) {
        return t(row.findViewById(id));
    }

    private static String t(View view) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) view).getText().toString();
    }
}
