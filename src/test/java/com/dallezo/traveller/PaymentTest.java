/*
 * Drives the invoice-to-checkout card payment flow through real activities in Robolectric, against
 * the backend that AppStart starts once for the class. openCheckout taps an instalment's Pay Now
 * on the invoice and starts PaymentActivity from the intent the invoice fired. payByCard fills the
 * card form and submits it. Robolectric only records activities started for a result, so each test
 * starts the gateway browser from the recorded intent and feeds its result back to the checkout by
 * hand. CustomBrowser's test response decides what the gateway answers, and the @After hook resets
 * it to null so one test's success cannot carry into the next.
 */
package com.dallezo.traveller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.support.design.widget.TextInputLayout;

import com.dallezo.traveller.model.PaymentInfo;
import com.payu.custombrowser.CustomBrowser;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // Runs once for the class, so every test in it shares the same backend and its stored
        // data.
        AppStart.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppStart.stopBackend();
    }

    @Before
    public void signIn() {
        // Runs before each test, so every checkout and invoice request is made as the signed-in
        // test user.
        TestUser.signIn();
    }

    /** Pay Now on an instalment of the invoice opens the checkout for that payment. */
    static PaymentActivity openCheckout(int tripId, String invoiceId, int instalment) throws Exception {
        InvoiceActivity invoice = InvoiceTest.openInvoice(tripId, invoiceId);
        // The instalment is a zero-based child index among the payment rows: 0 is the first row
        // and 1 the second.
        ViewGroup payments = (ViewGroup) invoice.findViewById(R.id.payments_container);
        payments.getChildAt(instalment).findViewById(R.id.pay_now_btn).performClick();
        // The invoice starts checkout for a result; the shadow records that intent rather than
        // launching it, so it is taken here and started explicitly.
        Intent checkout = shadowOf(invoice).getNextStartedActivityForResult().intent;
        return AppStart.start(PaymentActivity.class, checkout);
    }

    /** Fills in the credit card form and presses Pay Now. */
    static void payByCard(PaymentActivity checkout, String number) throws Exception {
        // Choosing credit card brings up the card fields; settling lets that finish before the
        // fields are looked up.
        checkout.findViewById(R.id.creditcard).performClick();
        AppStart.settle();
        ((EditText) checkout.findViewById(R.id.edittext_cardnumber)).setText(number);
        // Settles after the number so whatever the form does on a number change has run before the
        // other fields are typed and Pay Now is pressed.
        AppStart.settle();
        ((EditText) checkout.findViewById(R.id.edittext_name)).setText("Asha Rao");
        ((EditText) checkout.findViewById(R.id.edittext_expiry_month)).setText("12");
        ((EditText) checkout.findViewById(R.id.edittext_expiry_year)).setText("35");
        ((EditText) checkout.findViewById(R.id.edittext_cvv)).setText("123");
        ((CheckBox) checkout.findViewById(R.id.checkBox_tnc)).setChecked(true);
        // Pay Now runs the card checks first; a failure shows as a field error or a toast and
        // starts no gateway activity, as the last test shows.
        checkout.findViewById(R.id.button_pay_now).performClick();
        AppStart.settle();
    }

    /**
     * A card payment goes to the gateway, which answers failed here, and the failure screen shows;
     * its customer care address opens a mail to that address.
     */
    @Test
    public void cardPaymentEndsOnTheFailedScreen() throws Exception {
        // Trip 102, invoice 501, second instalment, which the checkout shows as 23250.00.
        PaymentActivity checkout = openCheckout(102, "501", 1);
        assertTrue(InvoiceTest.text(checkout).contains("₹ 23250.00"));
        // This number passes the card checks; the number that fails in the last test differs from
        // it only in its last digit.
        payByCard(checkout, "5123456789012346");
        // A non-null intent here shows the checks passed and the checkout asked for the gateway.
        ShadowActivity.IntentForResult gateway = shadowOf(checkout).getNextStartedActivityForResult();
        assertNotNull(gateway);
        PaymentNewBrowserActivity browser = AppStart.start(PaymentNewBrowserActivity.class, gateway.intent);
        // Hands the browser's result code and intent back to the checkout, as the system would on
        // return; the request intent is passed back so it matches the recorded request.
        shadowOf(checkout).receiveResult(gateway.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        AppStart.settle();
        // No test response is set here, because @After cleared it, so the gateway answers failure
        // and the failure screen gives this text.
        assertTrue(InvoiceTest.text(checkout).contains("PayU is not available"));
        assertNotNull(checkout.getSupportFragmentManager().findFragmentByTag("PaymentFailedFragment"));
        // Registers one mail app for message/rfc822 sends so the mail intent resolves to a target.
        shadowOf(checkout.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("message/rfc822"), ProfileSettingsTest.shareTarget("com.mail", "Mail"));
        PackageDetailTest.touch(checkout, PackageScreens.find(checkout.getWindow().getDecorView(), "customercare@company.example"));
        Intent chooser = shadowOf(checkout).getNextStartedActivity();
        // The address opens a chooser; the wrapped mail intent carries the address as a
        // one-element EXTRA_EMAIL array.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertArrayEquals(new String[] {"customercare@company.example"},
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    /**
     * When the test makes the gateway succeed (it posts the outcome to the success URL and answers
     * success), the success screen shows and the invoice shows the instalment paid.
     */
    @Test
    public void paymentTheGatewayConfirmsEndsOnTheSuccessScreen() throws Exception {
        // Trip 101, invoice 502, first instalment (index 0).
        PaymentActivity checkout = openCheckout(101, "502", 0);
        payByCard(checkout, "5123456789012346");
        // Taken before the browser runs so the same request intent can be handed back with its
        // result.
        ShadowActivity.IntentForResult gateway = shadowOf(checkout).getNextStartedActivityForResult();
        PaymentInfo info = checkout.getPaymentInfo();
        // Posts the outcome straight to the checkout's success URL, as the gateway would, so the
        // backend records the payment that the reopened invoice later shows as Paid.
        Response posted = new OkHttpClient().newCall(new Request.Builder().url(info.surl)
                .post(RequestBody.create(null, "status=success")).build()).execute();
        // Closes the response so its connection is released; its body is not read.
        posted.close();
        // The gateway's answer carries the txnid from the same PaymentInfo, so the success
        // screen's transaction matches this checkout.
        CustomBrowser.setTestResponse("{\"status\": \"success\", \"txnid\": \"" + info.txnid + "\", \"amount\": \"24600.00\"}");

        PaymentNewBrowserActivity browser = AppStart.start(PaymentNewBrowserActivity.class, gateway.intent);
        shadowOf(checkout).receiveResult(gateway.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        AppStart.settle();

        String shown = InvoiceTest.text(checkout);
        // Passing the whole screen text as the message prints it if the check fails.
        assertTrue(shown, shown.contains("Payment Successful") && shown.contains(info.txnid));
        // The checkout reports RESULT_OK to the invoice screen that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());
        // The feedback card's seventh score opens the trip's feedback form with that score.
        ((RadioButton) ((ViewGroup) checkout.findViewById(R.id.feedbackRG)).getChildAt(6)).setChecked(true);
        // Checking the score can start other activities first, so started intents are skipped
        // until one for InAppBrowserActivity appears.
        Intent form = shadowOf(checkout).getNextStartedActivity();
        while (form != null && !InAppBrowserActivity.class.getName().equals(form.getComponent().getClassName())) {
            form = shadowOf(checkout).getNextStartedActivity();
        }
        // Child 6 is zero-based, so the seventh score sends promoter_score=7 in the form's URL.
        assertTrue(form.getStringExtra("tag_webview_url").endsWith("/requested_trips/101/postbooking_trip_feedbacks/new?promoter_score=7"));
        // Reopening the invoice loads it again from the backend, so it reflects the payment posted
        // above.
        String invoice = InvoiceTest.text(InvoiceTest.openInvoice(101, "502"));
        assertTrue(invoice, invoice.contains("Due Date : 10 Nov 2031|Paid"));
    }

    @After
    public void gatewayFailsAgain() {
        // Clears the test response so later tests get the default failing gateway answer, which
        // the failure test depends on.
        CustomBrowser.setTestResponse(null);
    }

    /** The card form refuses a bad number, a past expiry, a short CVV and a card of the other kind before any gateway call. */
    @Test
    public void cardChecksStopThePaymentBeforeTheGateway() throws Exception {
        PaymentActivity checkout = openCheckout(102, "501", 1);
        payByCard(checkout, "5123456789012345");
        // A bad number shows as an error on the number's TextInputLayout, not as a toast.
        assertEquals("Card Number seems invalid.", String.valueOf(((TextInputLayout) checkout.findViewById(R.id.layout_cardnumber)).getError()));

        ((EditText) checkout.findViewById(R.id.edittext_cardnumber)).setText("5123456789012346");
        AppStart.settle();
        ((EditText) checkout.findViewById(R.id.edittext_expiry_year)).setText("20");
        checkout.findViewById(R.id.button_pay_now).performClick();
        // Year 20 counts as a past expiry; this error comes as a toast.
        assertEquals("Expiry Date seems invalid.", ShadowToast.getTextOfLatestToast());

        ((EditText) checkout.findViewById(R.id.edittext_expiry_year)).setText("35");
        ((EditText) checkout.findViewById(R.id.edittext_cvv)).setText("12");
        checkout.findViewById(R.id.button_pay_now).performClick();
        // A two-digit CVV is refused, also by toast.
        assertEquals("CVV seems invalid", ShadowToast.getTextOfLatestToast());

        ((EditText) checkout.findViewById(R.id.edittext_cvv)).setText("123");
        ((EditText) checkout.findViewById(R.id.edittext_cardnumber)).setText("4012001234567895");
        // A number the form treats as the other kind of card; settling lets the form react to it
        // before Pay Now is pressed.
        AppStart.settle();
        checkout.findViewById(R.id.button_pay_now).performClick();
        // The same number field now carries a different message, asking for credit card details.
        assertEquals("Enter Credit Card Details.", String.valueOf(((TextInputLayout) checkout.findViewById(R.id.layout_cardnumber)).getError()));

        // None of the four refused attempts got as far as starting the gateway for a result.
        assertNull(shadowOf(checkout).getNextStartedActivityForResult());
    }
}
