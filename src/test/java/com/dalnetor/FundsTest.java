/*
 * Drives the money screens reached from HomePage against the local server: the company bank list,
 * the UPI payment list and send screen, the add-money fund request form, and the AEPS transfer,
 * wallet and withdraw-request pages. Most tests log in the seed member, wait for HomePage to cache
 * operators, click a button that puts a page into fragment_container, then wait for the list,
 * toast or text that the server's answer produces. Several tests also point BaseUrl at a dead port
 * or hold a connection open to see how a page reports a failure or a late answer.
 */
package com.dalnetor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnetor.Activities.BankDetails;
import com.dalnetor.Activities.HomePage;
import com.dalnetor.Activities.PaymentSendActivity;
import com.dalnetor.Adapters.PaymentListAdapter;
import com.dalnetor.Beans.Payment;
import com.dalnetor.Fragments.AepsTransferAmountFrg;
import com.dalnetor.Utills.ApiConstants;
import com.dalnetor.Utills.VolleySingleton;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Company banks, UPI payments, add money and the AEPS pages, all opened from HomePage. */
public class FundsTest extends AppTestBase {

    /** VolleySingleton keeps the queue of an earlier test's application: start each test afresh. */
    @Before
    public void freshVolleyQueue() throws Exception {
        // Nulls the private static field so the next getInstance call builds a new queue; this
        // must happen before any page sends a request.
        Field instance = VolleySingleton.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static HomePage home() {
        // Preferences are written before start so the activity sees them from its first lifecycle
        // step.
        loggedIn();
        HomePage home = start(HomePage.class);
        // Waiting for the cached operators lets HomePage's own startup call finish before the test
        // starts clicking.
        await("operators cached", () -> prefs().contains("resOperators"));
        return home;
    }

    private static int count(Activity a, int listId) {
        ListView list = a.findViewById(listId);
        // -1 marks "no adapter yet" apart from an empty list, so a wait on a row count cannot pass
        // before the list is filled.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** Binds row `position` of a ListView and returns the text of `id` in it. */
    private static String row(Activity a, int listId, int position, int id) {
        ListView list = a.findViewById(listId);
        // A null convertView makes the adapter inflate a fresh row, so rows that are off screen
        // can be read too.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void select(Activity a, int spinnerId, int position) {
        ((Spinner) a.findViewById(spinnerId)).setSelection(position);
        // Idling lets the selection listener, and anything it posts, run before the next step.
        shadowOf(getMainLooper()).idle();
    }

    /** The bank that getbankdtl gives is kept by the transfer page only, so wait for that field. */
    private static void awaitBank(HomePage home) {
        await("bank details", () -> {
            try {
                // The field is looked up on every poll, so the check follows whichever fragment is
                // in the container at that moment.
                Field bank = AepsTransferAmountFrg.class.getDeclaredField("selected_bankName");
                bank.setAccessible(true);
                return bank.get(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container)) != null;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    private static void back(HomePage home) {
        // Pops the current page, and the idle completes the fragment transaction.
        home.onBackPressed();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void bankDetailsListsCompanyBanks() {
        HomePage home = home();
        click(home, R.id.btn_bank_details);
        // The seed holds two company banks.
        await("company banks", () -> count(home, R.id.lv) == 2);
        assertEquals("Dalnetor Recharge Services", row(home, R.id.lv, 0, R.id.tv_name));
        assertEquals("HDFC Bank, Connaught Place", row(home, R.id.lv, 0, R.id.tv_branch));
        assertEquals("50200012345678", row(home, R.id.lv, 0, R.id.tv_acno));
        assertEquals("ICIC0000123", row(home, R.id.lv, 1, R.id.tv_ifsc));

        // shown again, as a pager shows a page: the rows are replaced, not added twice
        ListAdapter first = ((ListView) home.findViewById(R.id.lv)).getAdapter();
        // Calls setUserVisibleHint on the page now in the container; the wait checks adapter
        // identity because the row count stays at 2.
        home.getSupportFragmentManager().findFragmentById(R.id.fragment_container).setUserVisibleHint(true);
        await("banks reloaded", () -> ((ListView) home.findViewById(R.id.lv)).getAdapter() != first);
        assertEquals(2, count(home, R.id.lv));
        // a pager marks its first page visible before the page's view exists
        new BankDetails().setUserVisibleHint(true);
    }

    @Test
    public void upiPaymentIsSentAndTheListReloads() throws Exception {
        HomePage home = home();
        // Written before the click so the UPI page reads DN1000.
        prefs().edit().putString("Memberid", "DN1000").commit(); // the seed's master has no payments yet
        // a load that fails after the page is left still shows its toast
        String proxyPort = System.getProperty("https.proxyPort");
        // This loopback socket accepts the app's connection but never answers, so the UPI page's
        // request stays in flight until the socket is closed.
        try (ServerSocket host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("https.proxyPort", String.valueOf(host.getLocalPort()));
            click(home, R.id.btn_upi);
            // Blocks until the app has connected, so the request is surely in flight before the
            // page is left.
            Socket held = host.accept();
            back(home);
            // Closing the socket makes the request fail after the page is gone.
            held.close();
            await("failure toast", () -> toast() != null);
        }
        // Not reached if an assertion above fails, but the next test's startServer sets the
        // property again.
        System.setProperty("https.proxyPort", proxyPort);
        click(home, R.id.btn_upi);
        RecyclerView payments = home.findViewById(R.id.recyclerView);
        // DN1000 has no payments, so the empty view is what shows.
        await("no payments", () -> home.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);

        click(home, R.id.btnsendMoney);
        // Robolectric records the start without launching the screen, so the test starts
        // PaymentSendActivity itself with the same intent.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(PaymentSendActivity.class.getName(), request.intent.getComponent().getClassName());
        PaymentSendActivity send = start(PaymentSendActivity.class, request.intent);
        type(send, R.id.payee_name, "Gupta Tea Stall");
        type(send, R.id.note, "Tea");
        type(send, R.id.amount, "75");
        click(send, R.id.btn_send);
        // The send screen finishes itself once the payment is accepted.
        await("payment sent", send::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());

        // Hands RESULT_OK back to HomePage as if the send screen had returned, which causes the
        // reload.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);
        await("list reloaded", () -> payments.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, home.findViewById(R.id.empty_view).getVisibility());
        // Creating and binding a holder by hand reads row 0 without laying out the RecyclerView.
        RecyclerView.ViewHolder first = payments.getAdapter().createViewHolder(payments, 0);
        payments.getAdapter().bindViewHolder(first, 0);
        assertEquals("Tea", ((TextView) first.itemView.findViewById(R.id.description)).getText().toString());
        // The typed 75 is shown with two decimals after "Rs.".
        assertEquals("Rs.75.00", ((TextView) first.itemView.findViewById(R.id.amount)).getText().toString());
        assertEquals("SUCCESS", ((TextView) first.itemView.findViewById(R.id.status)).getText().toString());

        // a payment at half past noon, and one whose time is in another form
        PaymentListAdapter rows = new PaymentListAdapter(home, List.of(
                new Payment("OTX1", "SUCCESS", "Tea", "Tea", "10.00", "2026-12-17 12:30:05", "+"),
                new Payment("OTX2", "SUCCESS", "Tea", "Tea", "10.00", "17 Dec 2026", "+")));
        // "2026-12-17 12:30:05" is shown as day/month/year on a 12-hour clock; a time in another
        // form is shown unchanged.
        String[] shown = {"17/12/2026 12:30 PM", "17 Dec 2026"};
        for (int i = 0; i < shown.length; i++) {
            // payments is only the parent used to inflate rows; the adapter being checked is rows.
            PaymentListAdapter.MyViewHolder row = rows.createViewHolder(payments, 0);
            rows.bindViewHolder(row, i);
            assertEquals(shown[i], ((TextView) row.itemView.findViewById(R.id.time)).getText().toString());
        }
    }

    @Test
    public void paymentSendRefusesEmptyOrZeroAmountAndShowsAServiceRefusal() {
        loggedIn();
        // Started directly, without HomePage; loggedIn supplies the preferences it reads.
        PaymentSendActivity send = start(PaymentSendActivity.class);
        click(send, R.id.btn_send);
        // An empty amount and "0" are both refused on the device, before any request is sent.
        assertEquals("Enter a valid amount", toast());
        type(send, R.id.amount, "0");
        click(send, R.id.btn_send);
        assertEquals("Enter a valid amount", toast());
        assertFalse(send.isFinishing());

        // With no member id saved the service answers HTTP 400; the screen says so and stays.
        prefs().edit().remove("Memberid").commit();
        // A new screen is started so that it reads the preferences without Memberid.
        PaymentSendActivity noMember = start(PaymentSendActivity.class);
        type(noMember, R.id.amount, "10");
        click(noMember, R.id.btn_send);
        // Awaited rather than read at once because the refusal arrives from the server
        // asynchronously.
        awaitToast("Payment failed");
        assertFalse(noMember.isFinishing());
    }

    @Test
    public void addMoneyRaisesAFundRequestWithCashProof() {
        HomePage home = home();
        // Picks payment mode 1, which hides the DD number row and shows the proof picker.
        fillCashRequest(home);
        click(home, R.id.upload);
        // The upload click shows a chooser dialog, and its gallery item starts the system picker
        // for a result.
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.findViewById(R.id.galleryTextViewId).performClick());
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.intent.getData());
        // a picked picture that no provider can find leaves the proof as it was
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/404")));

        // The proof is still unset, and the first request gets FundRequestID 5001.
        click(home, R.id.submit);
        awaitToast("Fund Request raised successfully. FundRequestID = 5001");
        // The latest dialog is the progress dialog shown while the request ran.
        assertFalse("the progress dialog is dismissed", ShadowDialog.getLatestDialog().isShowing());
        // After success the form page is popped, leaving no back stack entries.
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());

        // left before the answer comes: the answer is still told, and nothing more is left
        fillCashRequest(home);
        // The lock on server is held across both the submit click and back, so the page is gone
        // before the test starts waiting for the answer.
        synchronized (server) {
            click(home, R.id.submit);
            back(home);
        }
        // The second request on this server gets the next id, 5002.
        awaitToast("Fund Request raised successfully. FundRequestID = 5002");
        // The late answer does not close HomePage.
        assertFalse(home.isFinishing());
    }

    private static void fillCashRequest(HomePage home) {
        click(home, R.id.btn_add_money);
        Spinner from = home.findViewById(R.id.frombank);
        // The from-bank spinner holds five entries from the server, with "HDFC Bank" at index 2.
        assertEquals(5, from.getAdapter().getCount());
        assertEquals("HDFC Bank", from.getAdapter().getItem(2));
        select(home, R.id.frombank, 1);
        select(home, R.id.tobank, 1);
        select(home, R.id.paymode, 1);
        // Cash mode (1) hides the DD number row and shows the proof row; mode 2 in the next test
        // shows the DD row.
        assertEquals(View.GONE, home.findViewById(R.id.ll_ddnumber).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_imageProof).getVisibility());
        type(home, R.id.amount, "1500");
        type(home, R.id.remark, "Cash deposit");
    }

    @Test
    public void addMoneyRefusesEachMissingOrWrongField() {
        HomePage home = home();
        click(home, R.id.btn_add_money);
        // Submit is clicked after each field is set, so each toast names the next check in order:
        // from bank, to bank, payment mode, DD number, amount above zero, minimum amount, remark.
        click(home, R.id.submit);
        assertEquals("Please Select Bank", toast());
        select(home, R.id.frombank, 1);
        click(home, R.id.submit);
        assertEquals("Please Select To Bank", toast());
        select(home, R.id.tobank, 1);
        click(home, R.id.submit);
        assertEquals("Please Select Payment Mode", toast());
        select(home, R.id.paymode, 2);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_ddnumber).getVisibility());
        click(home, R.id.submit);
        assertEquals("Enter Valid DD or Cheque Number", toast());
        type(home, R.id.ddnumber, "123456");
        // "0" fails as invalid before the minimum check; 99 then fails the minimum, and 500 passes
        // it.
        type(home, R.id.amount, "0");
        click(home, R.id.submit);
        assertEquals("Enter Valid Amount", toast());
        type(home, R.id.amount, "99");
        click(home, R.id.submit);
        assertEquals("Enter Amount More Then Rs-100", toast());
        type(home, R.id.amount, "500");
        click(home, R.id.submit);
        assertEquals("Fill Remark", toast());
    }

    @Test
    public void aepsTransferToWalletLowersBalanceAndAddsADebitRow() {
        HomePage home = home();
        click(home, R.id.btn_aeps_transfer);
        // The seed member's AEPS balance is 2500.00.
        await("balance", () -> "2500.00".equals(text(home, R.id.total_transactionAmount)));
        type(home, R.id.transactionAmount, "500");
        // Mode 1 moves money to the wallet, so taking 500 leaves 2500.00 - 500 = 2000.00.
        select(home, R.id.spinner_mode, 1);
        click(home, R.id.transferAmount);
        awaitToast("Rs 500.00 moved to your wallet");
        await("new balance", () -> "2000.00".equals(text(home, R.id.total_transactionAmount)));
        // After a transfer succeeds, the amount is cleared and the mode goes back to 0.
        assertEquals("", text(home, R.id.transactionAmount));
        assertEquals(0, ((Spinner) home.findViewById(R.id.spinner_mode)).getSelectedItemPosition());

        back(home);
        click(home, R.id.btn_aeps_wallet);
        int list = R.id.walletTransaction_List;
        // The seed's two wallet rows plus the new debit, which comes first; amounts show as
        // doubles such as "500.0".
        await("wallet rows", () -> count(home, list) == 3);
        assertEquals("Debited", row(home, list, 0, R.id.factor_walletTransaction));
        assertEquals("500.0", row(home, list, 0, R.id.amount_walletTransaction));
        assertEquals("2000.0", row(home, list, 0, R.id.balance_walletTransaction));
    }

    @Test
    public void aepsTransferRefusesMissingAmountTooMuchAndNoMode() {
        HomePage home = home();
        click(home, R.id.btn_aeps_transfer);
        await("balance", () -> "2500.00".equals(text(home, R.id.total_transactionAmount)));
        // An empty amount is checked first, before the mode.
        click(home, R.id.transferAmount);
        assertEquals("please enter amount", toast());
        // 2500.01 is one paisa more than the 2500.00 balance, so it is refused even with a mode
        // chosen.
        type(home, R.id.transactionAmount, "2500.01");
        select(home, R.id.spinner_mode, 1);
        click(home, R.id.transferAmount);
        assertEquals("please fill correct amount", toast());
        type(home, R.id.transactionAmount, "100");
        // Position 0 means no mode is selected.
        select(home, R.id.spinner_mode, 0);
        click(home, R.id.transferAmount);
        assertEquals("please select transaction mode", toast());

        // no balance known: no server, and none saved from before
        back(home);
        // With usebal removed and BaseUrl on port 1 of loopback, where nothing listens, no balance
        // can be known.
        prefs().edit().remove("usebal").commit();
        ApiConstants.BaseUrl = "http://127.0.0.1:1/api/";
        click(home, R.id.btn_aeps_transfer);
        // The call's end is seen as the progress dialog closing, since no balance text arrives.
        await("balance call ends", () -> !ShadowDialog.getLatestDialog().isShowing());
        type(home, R.id.transactionAmount, "100");
        select(home, R.id.spinner_mode, 1);
        click(home, R.id.transferAmount);
        // With no balance known, even 100 is refused as an incorrect amount.
        assertEquals("please fill correct amount", toast());
    }

    @Test
    public void aepsWalletListsItsTransactions() {
        HomePage home = home();
        click(home, R.id.btn_aeps_wallet);
        int list = R.id.walletTransaction_List;
        // Each test's server starts from the seed, so the debit made in the transfer test is not
        // here.
        await("wallet rows", () -> count(home, list) == 2);
        assertEquals("Credited", row(home, list, 0, R.id.factor_walletTransaction));
        assertEquals("AEPS cash withdrawal, Aadhaar XXXX1234", row(home, list, 0, R.id.narration_walletTransaction));
        assertEquals("Debited", row(home, list, 1, R.id.factor_walletTransaction));
        // The date is shown as the server's text.
        assertEquals("Dec 11 2026 03:30PM", row(home, list, 1, R.id.date_walletTransaction));

        back(home);
        ApiConstants.BaseUrl = "http://127.0.0.1:1/api/"; // no server: the failure is told
        click(home, R.id.btn_aeps_wallet);
        // The failure is reported by a toast, and the progress dialog is closed.
        awaitToast("Request Failed");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aepsBankTransferJoinsTheWithdrawRequests() {
        HomePage home = home();
        click(home, R.id.btn_aeps_transfer);
        await("balance", () -> "2500.00".equals(text(home, R.id.total_transactionAmount)));
        // Waiting here keeps the bank-mode transfer from being submitted before getbankdtl has
        // answered.
        awaitBank(home);
        type(home, R.id.transactionAmount, "300");
        // Mode 2 sends the amount to the member's bank as a withdraw request.
        select(home, R.id.spinner_mode, 2);
        click(home, R.id.transferAmount);
        await("bank transfer", () -> toast() != null && toast().startsWith("Withdraw request WR"));
        // The toast reads "Withdraw request <id> raised for Rs 300.00", so word 2 is the id the
        // server made.
        String txnId = toast().split(" ")[2];
        assertEquals("Withdraw request " + txnId + " raised for Rs 300.00", toast());
        // 2500.00 - 300 = 2200.00.
        await("new balance", () -> "2200.00".equals(text(home, R.id.total_transactionAmount)));

        back(home);
        click(home, R.id.btn_aeps_withdraw);
        int list = R.id.withdrawRequest_List;
        // The new request joins the seed's one request and is listed first.
        await("withdraw rows", () -> count(home, list) == 2);
        assertEquals(txnId, row(home, list, 0, R.id.txnId_withdrawRequest));
        assertEquals("300.0", row(home, list, 0, R.id.amount_withdrawRequest));
        assertEquals("State Bank of India", row(home, list, 0, R.id.bankName_withdrawRequest));
        // The bank name and account number come from the member's saved bank details on the
        // server.
        assertEquals("30012345678", row(home, list, 0, R.id.accNum_withdrawRequest));
        assertEquals("Pending", row(home, list, 0, R.id.status_withdrawRequest));
        assertEquals("Approved", row(home, list, 1, R.id.status_withdrawRequest));

        back(home);
        ApiConstants.BaseUrl = "http://127.0.0.1:1/api/"; // no server: the failure is told
        click(home, R.id.btn_aeps_withdraw);
        awaitToast("Request Failed");
        // The progress dialog is closed after the failure as well.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
