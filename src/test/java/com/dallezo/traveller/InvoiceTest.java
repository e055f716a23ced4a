/*
 * Robolectric tests that drive the invoice screen and its coupon screen against a local backend,
 * which AppStart starts once for the class, with the test user signed in before each test. Each
 * test opens InvoiceActivity through openInvoice, or opens ViewActivity directly, and then clicks
 * views. It calls AppStart.settle after each action so the screens finish their work, and then
 * reads the joined on-screen texts or a dialog fragment. In the coupon test the invoice starts the
 * coupon screen for a result. The test starts that screen itself from the captured intent and
 * passes its RESULT_OK back to the invoice.
 */
package com.dallezo.traveller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dallezo.traveller.ui.InvoiceFragment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {

    /**
     * The backend runs for the whole class, from before its first test until after its last,
     * rather than being restarted around each test.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        AppStart.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppStart.stopBackend();
    }

    @Before
    public void signIn() {
        // Every test starts from a signed-in session, because each one opens a screen that is
        // reached only after signing in.
        TestUser.signIn();
    }

    /** Opens an invoice as the trip screens do. */
    static InvoiceActivity openInvoice(int tripId, String invoiceId) throws Exception {
        // Builds the intent the way the trip screens do: "trip_id" is an int extra, but
        // "invoice_id" is a String such as "501".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvoiceActivity.class);
        intent.putExtra("trip_id", tripId);
        intent.putExtra("invoice_id", invoiceId);
        // AppStart.start returns the running activity, so callers can find views on it and read
        // its shadow.
        return AppStart.start(InvoiceActivity.class, intent);
    }

    static String text(Activity activity) {
        // Joins the collected texts with "|". The assertions can then match neighbouring texts as
        // one substring, in the order AppStart.texts yields them, e.g. "Manali|6 Days & 5
        // Nights|12 May - 17 May".
        return String.join("|", AppStart.texts(activity.getWindow().getDecorView()));
    }

    /** The invoice opens with its trip, its instalments (one paid, one to pay) and the total. */
    @Test
    public void invoiceOpensWithItsAmounts() throws Exception {
        InvoiceActivity invoice = openInvoice(102, "501");

        String shown = text(invoice);
        assertTrue(shown, shown.contains("Manali|6 Days & 5 Nights|12 May - 17 May"));
        assertTrue(shown, shown.contains("2 Adults, 0 Children"));
        // Each instalment row puts its amount and its due date in one text, split by a newline,
        // and its status follows. The first is "Paid" and the second shows "Pay Now". Two
        // instalments of 23250.0 make up the 46500.00 total checked next.
        assertTrue(shown, shown.contains("₹23250.0\nDue Date : 21 Mar 2031|Paid|₹23250.0\nDue Date : 28 Apr 2031|Pay Now"));
        assertTrue(shown, shown.contains("₹46500.00"));
    }

    /** A coupon chosen from the invoice lowers the amount due; removing it restores the amount. */
    @Test
    public void couponLowersTheAmountDueUntilRemoved() throws Exception {
        InvoiceActivity invoice = openInvoice(101, "502");
        invoice.findViewById(R.id.offer_link).performClick();
        // Robolectric records activities started for a result instead of running them, so the
        // captured intent is kept for starting the coupon screen by hand and for returning its
        // result later.
        ShadowActivity.IntentForResult offers = shadowOf(invoice).getNextStartedActivityForResult();

        ViewActivity coupons = AppStart.start(ViewActivity.class, offers.intent);
        // The coupon screen lists two coupons; coupon_lsit is the list's id as the layout declares
        // it.
        assertEquals(2, ((ListView) coupons.findViewById(R.id.coupon_lsit)).getAdapter().getCount());
        ((EditText) coupons.findViewById(R.id.coupon_edit_text)).setText("FIRSTTRIP");
        coupons.findViewById(R.id.apply_btn).performClick();
        // Lets the apply request complete before the test checks that a valid code finishes the
        // screen with RESULT_OK.
        AppStart.settle();
        assertTrue(coupons.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(coupons).getResultCode());

        // Delivers the coupon screen's RESULT_OK to the invoice with no data intent, as the system
        // would after that screen finishes. The invoice must then show the new amount.
        shadowOf(invoice).receiveResult(offers.intent, Activity.RESULT_OK, null);
        AppStart.settle();
        String shown = text(invoice);
        // Worked numbers: the instalment due 10 Nov 2031 is 24600.0 without a coupon, and 23600.0
        // with FIRSTTRIP, a drop of 1000 that matches the "-₹1000" line.
        assertTrue(shown, shown.contains("₹23600.0\nDue Date : 10 Nov 2031"));
        assertTrue(shown, shown.contains("-₹1000"));

        invoice.findViewById(R.id.start_over_actionButton).performClick();
        AppStart.settle();
        InvoiceFragment fragment = (InvoiceFragment) invoice.getSupportFragmentManager().findFragmentById(R.id.invoice_fragment);
        // The start-over confirmation is held by InvoiceFragment's child fragment manager under
        // the tag "offer_dialog_id", and button1 is the dialog's positive button.
        DialogFragment confirm = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("offer_dialog_id");
        confirm.getDialog().findViewById(android.R.id.button1).performClick();
        AppStart.settle();
        shown = text(invoice);
        assertTrue(shown, shown.contains("₹24600.0\nDue Date : 10 Nov 2031"));
        assertFalse(shown, shown.contains("-₹1000"));
    }

    /** The convenience fee under an instalment opens its breakup with the amounts. */
    @Test
    public void feeLinkOpensTheFeeBreakup() throws Exception {
        InvoiceActivity invoice = openInvoice(101, "502");
        // Child 1 of payments_container is the second instalment row, the one that carries a
        // convenience fee.
        TextView row = (TextView) ((ViewGroup) invoice.findViewById(R.id.payments_container)).getChildAt(1)
                .findViewById(R.id.payment_amt_tv);
        assertTrue(row.getText().toString(), row.getText().toString().contains("+ ₹590 convenience fee\nMore Info"));
        ((Spanned) row.getText()).getSpans(0, row.getText().length(), ClickableSpan.class)[0].onClick(row);
        AppStart.settle();

        InvoiceFragment fragment = (InvoiceFragment) invoice.getSupportFragmentManager().findFragmentById(R.id.invoice_fragment);
        DialogFragment breakup = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("CfeeFeeBreakupDialog");
        String shown = String.join("|", AppStart.texts(breakup.getView()));
        // The breakup adds up: a fee of 500.0 plus GST of 90.0 gives the 590.0 shown under the
        // instalment.
        assertEquals("Convenience fee|₹500.0|GST|₹90.0|Total|₹590.0|A convenience fee is charged on online payments.|Close", shown);
    }

    /** An unknown code is refused on the coupon field, and the screen stays open. */
    @Test
    public void unknownCouponShowsItsError() throws Exception {
        // Opens the coupon screen on its own, without an invoice, for trip 101 and with "Invoice"
        // as the origin.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewActivity.class);
        intent.putExtra("TRIP_ID", 101);
        intent.putExtra("fragment_type", 12);
        intent.putExtra("arg_from", "Invoice");
        ViewActivity coupons = AppStart.start(ViewActivity.class, intent);

        ((EditText) coupons.findViewById(R.id.coupon_edit_text)).setText("NOSUCHCODE");
        coupons.findViewById(R.id.apply_btn).performClick();
        AppStart.settle();

        assertEquals("This code is not valid.", String.valueOf(((TextInputLayout) coupons.findViewById(R.id.code_input_layout)).getError()));
        // A refused code leaves the error on the input layout and keeps the screen open, whereas a
        // valid code finishes the screen.
        assertFalse(coupons.isFinishing());
    }
}
