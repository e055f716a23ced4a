/*
 * Checks the checkout's payment methods other than a newly typed card, under Robolectric against a
 * test backend, with the test user signed in before each test. For net banking, EMI and saved
 * cards a test first calls Payu.setTestResponse with the banks, plans or stored cards the user's
 * options should hold, and the @After method resets it to null. Each test opens the checkout of an
 * instalment, picks a method, ticks its terms box and pays. payuFails then runs the PayU browser
 * activity the checkout started for result, feeds that result back, checks the failed screen and
 * returns the form posted to PayU for the test's field checks. NEFT, Paytm and EBS are checked on
 * screen instead.
 */
package com.dallezo.traveller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.dallezo.traveller.ui.EBSPaymentFragment;
import com.payu.india.Model.Emi;
import com.payu.india.Model.PaymentDetails;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuEmiAmountAccordingToInterest;
import com.payu.india.Model.PayuResponse;
import com.payu.india.Model.PostData;
import com.payu.india.Model.StoredCard;
import com.payu.india.Payu.Payu;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import unnamed.ApiConfig;

/** The payment methods other than cards: each is picked from the list and ends unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PaymentMethodsTest {

    /**
     * One backend serves the whole class, started before the first test and stopped after the
     * last.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        AppStart.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppStart.stopBackend();
    }

    /**
     * Signs the test user in before each test.
     */
    @Before
    public void signIn() {
        TestUser.signIn();
    }

    /**
     * Clears the PayU response a test set, so the next test starts without it.
     */
    @After
    public void payuAnswersFailedAgain() {
        Payu.setTestResponse(null);
    }

    /**
     * PayU's merchant web service answers the user's payment options: two banks for net banking,
     * and ICICI's EMI plans (under PayU's bank code 21) with the debit-card plans the app leaves out.
     */
    private static void payuOffersBanksAndPlans() {
        // The response carries a status with code 0 next to the banks and plans.
        PayuResponse response = new PayuResponse();
        PostData status = new PostData();
        status.setCode(0);
        response.setResponseStatus(status);
        ArrayList<PaymentDetails> banks = new ArrayList<>();
        // Each pair is a bank code and a display name; the two banks are added in this order.
        for (String[] bank : new String[][]{{"ICIB", "ICICI Netbanking"}, {"KRKB", "Kotak Bank"}}) {
            PaymentDetails details = new PaymentDetails();
            details.setBankCode(bank[0]);
            details.setBankName(bank[1]);
            banks.add(details);
        }
        response.setNetBanks(banks);
        ArrayList<Emi> emis = new ArrayList<>();
        // The EMI list holds one default Emi; the plans come from the map below.
        emis.add(new Emi());
        response.setEmi(emis);
        // Plans are keyed first by PayU bank code, then by plan code; LinkedHashMap keeps EMI3
        // ahead of EMI6, the order the EMI test reads them in.
        HashMap<String, HashMap<String, PayuEmiAmountAccordingToInterest>> plans = new HashMap<>();
        LinkedHashMap<String, PayuEmiAmountAccordingToInterest> icici = new LinkedHashMap<>();
        icici.put("EMI3", plan("13", "508.11", "7919.37"));
        icici.put("EMI6", plan("13", "886.05", "3022.68"));
        plans.put("21", icici);
        // The debit-card key gets its own copy of the same two plans.
        plans.put("ICICID", new LinkedHashMap<>(icici));
        response.setPayuEmiAmountAccordingToInterest(plans);
        Payu.setTestResponse(response);
    }

    /**
     * Builds one plan from its rate, interest paid and monthly amount, each given as a string.
     */
    private static PayuEmiAmountAccordingToInterest plan(String rate, String interest, String monthly) {
        PayuEmiAmountAccordingToInterest plan = new PayuEmiAmountAccordingToInterest();
        plan.setBankRate(rate);
        plan.setEmiInterestPaid(interest);
        plan.setEmiValue(monthly);
        return plan;
    }

    /** The checkout of the invoice's second instalment (₹23250), opened as the invoice opens it. */
    private static PaymentActivity openCheckout() throws Exception {
        return PaymentTest.openCheckout(102, "501", 1);
    }

    /**
     * Runs the PayU page the checkout opened; PayU answers failed, and the checkout shows the
     * failed screen. Returns the form that was posted to PayU.
     */
    private static String payuFails(PaymentActivity checkout) throws Exception {
        // Takes the intent the checkout started for result; null means no gateway was called.
        ShadowActivity.IntentForResult gateway = shadowOf(checkout).getNextStartedActivityForResult();
        assertNotNull("no gateway call", gateway);
        // The form posted to PayU is the data of the payuConfig extra.
        String form = ((PayuConfig) gateway.intent.getParcelableExtra("payuConfig")).getData();
        // Starts the PayU browser with the gateway intent; the browser's result is then read from
        // its shadow.
        PaymentNewBrowserActivity browser = AppStart.start(PaymentNewBrowserActivity.class, gateway.intent);
        // The result goes back under the gateway intent so the checkout matches it to its own
        // request.
        shadowOf(checkout).receiveResult(gateway.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        AppStart.settle();
        // The checkout shows the failed fragment, and its text is passed as the assertion message
        // so a failure prints what was shown.
        assertNotNull(checkout.getSupportFragmentManager().findFragmentByTag("PaymentFailedFragment"));
        assertTrue(InvoiceTest.text(checkout), InvoiceTest.text(checkout).contains("PayU is not available"));
        return form;
    }

    /**
     * Ticks the terms box directly; each method's pay action is pressed only after its box is
     * ticked.
     */
    private static void accept(PaymentActivity checkout, int checkBox) {
        ((CheckBox) checkout.findViewById(checkBox)).setChecked(true);
    }

    /** NEFT shows where and under which reference to transfer, and records nothing as paid. */
    @Test
    public void neftShowsTheTransferDetailsAndRecordsNothingPaid() throws Exception {
        PaymentActivity checkout = openCheckout();
        // Picks NEFT and settles so its screen is drawn before the texts are read.
        checkout.findViewById(R.id.NEFT).performClick();
        AppStart.settle();

        String shown = InvoiceTest.text(checkout);
        assertTrue(shown, shown.contains("NEFT INFORMATION"));
        assertTrue(shown, shown.contains("₹ 23250.00"));
        assertTrue(shown, shown.contains("Payment ID|HTPL102"));
        assertTrue(shown, shown.contains("Quote trip ID 102 as the reference of your transfer."));
        // NEFT starts no gateway activity.
        assertNull(shadowOf(checkout).getNextStartedActivityForResult());
        // Reopening the invoice shows the instalment with its Pay Now button, so nothing was
        // recorded as paid.
        String invoice = InvoiceTest.text(InvoiceTest.openInvoice(102, "501"));
        assertTrue(invoice, invoice.contains("Due Date : 28 Apr 2031|Pay Now"));
    }

    /** Net banking needs a bank; the chosen one goes to PayU, which answers failed. */
    @Test
    public void netBankingSendsTheChosenBankToPayu() throws Exception {
        payuOffersBanksAndPlans();
        PaymentActivity checkout = openCheckout();
        checkout.findViewById(R.id.netbanking).performClick();
        AppStart.settle();
        accept(checkout, R.id.tt_payment_tnc);
        // With the terms accepted but no bank chosen, the pay button starts nothing.
        checkout.findViewById(R.id.tt_payment_netb_pay_btn).performClick();
        assertNull(shadowOf(checkout).getNextStartedActivityForResult());

        // ICICI has a shortcut; Kotak is only in the full list.
        RadioGroup shortcuts = (RadioGroup) checkout.findViewById(R.id.tt_payment_netb_bank_radiogroup);
        // Only one of the two banks gets a shortcut button.
        assertEquals(1, shortcuts.getChildCount());
        ((Spinner) checkout.findViewById(R.id.tt_payment_netb_bank_spinner)).setSelection(2);
        // Spinner position 2 is the entry the form then sends as bankcode KRKB.
        AppStart.settle();
        checkout.findViewById(R.id.tt_payment_netb_pay_btn).performClick();
        String form = payuFails(checkout);
        // The form carries net banking as pg, the chosen bank's code and the instalment's amount.
        assertTrue(form, form.contains("pg=NB") && form.contains("bankcode=KRKB") && form.contains("amount=23250"));
    }

    /** EMI lists the bank's plans; the plan picked and the card go to PayU, which answers failed. */
    @Test
    public void emiSendsThePickedPlanToPayu() throws Exception {
        payuOffersBanksAndPlans();
        PaymentActivity checkout = openCheckout();
        // The EMI method shows since PayU offered plans.
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.emi).getVisibility());
        checkout.findViewById(R.id.emi).performClick();
        AppStart.settle();

        Spinner banks = (Spinner) checkout.findViewById(R.id.spinner_banks);
        // The bank spinner holds two entries; position 1 lists the plans put in the map.
        assertEquals(2, banks.getCount());
        banks.setSelection(1);
        AppStart.settle();
        ViewGroup plans = (ViewGroup) checkout.findViewById(R.id.bank_options_list);
        String shown = String.join("|", AppStart.texts(plans));
        // Each plan shows its months, its rate with two decimals (13 becomes 13.00 %), its
        // interest paid and its monthly amount, three months before six.
        assertTrue(shown, shown.contains("3 Months|13.00 %|₹ 508.11|₹ 7919.37|6 Months|13.00 %|₹ 886.05|₹ 3022.68"));
        // Child 2 of the plan list is the row the form then sends as EMI6, the six-month plan.
        plans.getChildAt(2).performClick();
        AppStart.settle();

        ((EditText) checkout.findViewById(R.id.edittext_cardnumber)).setText("5123456789012346");
        AppStart.settle();
        ((EditText) checkout.findViewById(R.id.edittext_name)).setText("Asha Rao");
        ((EditText) checkout.findViewById(R.id.edittext_expiry_month)).setText("12");
        ((EditText) checkout.findViewById(R.id.edittext_expiry_year)).setText("35");
        ((EditText) checkout.findViewById(R.id.edittext_cvv)).setText("123");
        accept(checkout, R.id.checkBox_tnc);
        checkout.findViewById(R.id.button_pay_now).performClick();
        AppStart.settle();
        String form = payuFails(checkout);
        // The form carries EMI as pg, the six-month plan as bankcode and the typed card number.
        assertTrue(form, form.contains("pg=EMI") && form.contains("bankcode=EMI6") && form.contains("ccnum=5123456789012346"));
    }

    /** The PayU Money wallet and a cash card hand the payment to PayU's wallet, which answers failed. */
    @Test
    public void walletsHandThePaymentToPayu() throws Exception {
        PaymentActivity checkout = openCheckout();
        // Picks the PayU Money wallet; paying with it needs only its terms box.
        checkout.findViewById(R.id.wallet).performClick();
        AppStart.settle();
        accept(checkout, R.id.tnc_check);
        checkout.findViewById(R.id.pay_button).performClick();
        String form = payuFails(checkout);
        // The wallet payment goes out with pg=wallet and bankcode=payuw.
        assertTrue(form, form.contains("pg=wallet") && form.contains("bankcode=payuw"));

        // A fresh checkout is opened because the first one now shows the failed screen.
        checkout = openCheckout();
        checkout.findViewById(R.id.secondwallet).performClick();
        AppStart.settle();
        accept(checkout, R.id.tnc);
        ListView cards = (ListView) checkout.findViewById(R.id.listview);
        // Clicking a cash card in the list pays with it directly, with no separate pay button.
        cards.performItemClick(cards.getChildAt(0), 0, 0);
        form = payuFails(checkout);
        // The first cash card goes out with pg=CASH and bankcode=AMON.
        assertTrue(form, form.contains("pg=CASH") && form.contains("bankcode=AMON"));
    }

    /**
     * PayU lists the user's two stored cards; deleting the second (PayU confirms, as the test
     * set it to answer) leaves one, and paying with it and its CVV goes to PayU by its token,
     * where the payment fails.
     */
    @Test
    public void savedCardPaysByItsTokenAndEndsOnTheFailedScreen() throws Exception {
        PayuResponse response = new PayuResponse();
        PostData status = new PostData();
        status.setCode(0);
        response.setResponseStatus(status);
        ArrayList<StoredCard> cards = new ArrayList<>();
        cards.add(storedCard("512345XXXXXX2346", "HDFC", "CC", "tok-hdfc"));
        cards.add(storedCard("401200XXXXXX7895", "SBI", "DC", "tok-sbi"));
        // PayU's answer lists two stored cards, one with mode CC and one with DC.
        response.setStoredCards(cards);
        Payu.setTestResponse(response);
        PaymentActivity checkout = openCheckout();
        checkout.findViewById(R.id.savedcard).performClick();
        AppStart.settle();

        ViewGroup shown = (ViewGroup) checkout.findViewById(R.id.card_container);
        assertEquals(2, shown.getChildCount());
        // Deleting the second row asks for confirmation in a dialog three fragment levels deep.
        shown.getChildAt(1).findViewById(R.id.delete).performClick();
        AppStart.settle();
        DialogFragment dialog = (DialogFragment) checkout.getSupportFragmentManager()
                .findFragmentByTag("SavedCardsFragment").getChildFragmentManager()
                .findFragmentByTag("CardListFragment").getChildFragmentManager()
                .findFragmentByTag("AlertDialogFragment");
        // button1 is the dialog's positive button, which confirms the delete.
        dialog.getDialog().findViewById(android.R.id.button1).performClick();
        AppStart.settle();
        // The deleted card's row is gone, leaving only the first card.
        assertEquals(1, shown.getChildCount());
        String card = String.join("|", AppStart.texts(shown));
        // The masked number shows in groups of four and mode CC shows as Credit Card after the
        // bank name.
        assertTrue(card, card.contains("5123 45XX XXXX 2346") && card.contains("HDFC Credit Card"));

        ((EditText) shown.findViewById(R.id.cvv)).setText("123");
        accept(checkout, R.id.checkbox);
        // Paying with the stored card sends its token and the typed CVV, not a card number.
        shown.findViewById(R.id.action_continue).performClick();
        String form = payuFails(checkout);
        assertTrue(form, form.contains("pg=CC") && form.contains("store_card_token=tok-hdfc") && form.contains("ccvv=123"));
    }

    /**
     * Builds a stored card whose bin is the first six characters of its masked number, so
     * "512345XXXXXX2346" gives "512345".
     */
    private static StoredCard storedCard(String masked, String bank, String mode, String token) {
        StoredCard card = new StoredCard();
        card.setMaskedCardNumber(masked);
        card.setCardBin(masked.substring(0, 6));
        card.setIssuingBank(bank);
        card.setCardMode(mode);
        card.setCardToken(token);
        return card;
    }

    /** Paytm hands the order to the Paytm wallet, which answers failed; back on the checkout, the failed screen shows. */
    @Test
    public void paytmEndsOnTheFailedScreen() throws Exception {
        // Paytm is reached from the invoice: the pay button of its second payment row starts the
        // checkout for result.
        InvoiceActivity invoice = InvoiceTest.openInvoice(102, "501");
        ((ViewGroup) invoice.findViewById(R.id.payments_container)).getChildAt(1).findViewById(R.id.pay_now_btn).performClick();
        Intent intent = shadowOf(invoice).getNextStartedActivityForResult().intent;
        // The checkout is built through a controller so the test can pause and resume it as the
        // wallet's screen would.
        ActivityController<PaymentActivity> controller = Robolectric.buildActivity(PaymentActivity.class, intent).setup();
        AppStart.settle();
        PaymentActivity checkout = controller.get();
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.paytm).getVisibility());
        checkout.findViewById(R.id.paytm).performClick();
        AppStart.settle();
        accept(checkout, R.id.tnc_check);
        checkout.findViewById(R.id.pay_button).performClick();
        // The wallet's own screen covers the checkout until it answers.
        controller.pause().resume();
        // After resuming, the checkout shows the failed fragment with the Paytm message.
        AppStart.settle();

        assertNotNull(checkout.getSupportFragmentManager().findFragmentByTag("PaymentFailedFragment"));
        assertTrue(InvoiceTest.text(checkout), InvoiceTest.text(checkout).contains("Paytm is not available"));
    }

    /** An instalment paid through EBS offers net banking, which opens EBS's page for that payment. */
    @Test
    public void ebsOpensItsPageForThePayment() throws Exception {
        // Trip 101's invoice "502" opens a checkout whose net banking goes through EBS.
        PaymentActivity checkout = PaymentTest.openCheckout(101, "502", 1);
        checkout.findViewById(R.id.netbanking).performClick();
        AppStart.settle();

        // The fragment tagged ViewFragment holds the EBS page.
        Fragment page = checkout.getSupportFragmentManager().findFragmentByTag("ViewFragment");
        assertTrue(page instanceof EBSPaymentFragment);
        WebView web = findWebView(page.getView());
        // The page loads the API base URL's /ebs path with the payment id the backend gave, 804.
        assertEquals(ApiConfig.BASE_URL + "/ebs?payment_id=804", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Depth-first search that returns the first WebView under view, or null when none is found.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
