/*
 * Runs the checkout screen for one trip payment. When started, it asks the backend for payment
 * details through a pending PaymentInfoRequest, then asks the PayU SDK for stored cards, EMI plans
 * and net banks, and passes both to the payment-methods fragment. Each payment fragment calls back
 * here; the activity fills one shared PaymentParams object with the amount, hash and success URL
 * (using checkout-charge values when they apply) and opens a browser activity. The exception is
 * Paytm, whose outcome is held in a static callback and read in onResume. Results pop the back
 * stack and show a success or failure fragment, and key state is saved and restored across
 * recreation.
 */
package com.dallezo.traveller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Toast;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.payu.india.Model.MerchantWebService;
import com.payu.india.Model.PaymentDetails;
import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuResponse;
import com.payu.india.Model.PostData;
import com.payu.india.Model.StoredCard;
import com.dallezo.traveller.model.PaymentAnalyticsInfo;
import com.dallezo.traveller.model.PaymentInfo;
import com.dallezo.traveller.model.PayuResponseData;
import com.dallezo.traveller.ui.CardPaymentFragment;
import com.dallezo.traveller.ui.CashCardPaymentFragment;
import com.dallezo.traveller.ui.EBSPaymentFragment;
import com.dallezo.traveller.ui.EBSPaymentOptionsFragment;
import com.dallezo.traveller.ui.EmiPaymentFragment;
import com.dallezo.traveller.ui.InAppBrowserFragment;
import com.dallezo.traveller.ui.NEFTPaymentFragment;
import com.dallezo.traveller.ui.NetBankingPaymentFragment;
import com.dallezo.traveller.ui.PaymentFailedFragment;
import com.dallezo.traveller.ui.PaymentMethodsFragment;
import com.dallezo.traveller.ui.PaymentSuccessFragment;
import com.dallezo.traveller.ui.PaytmPaymentFragment;
import com.dallezo.traveller.ui.PayuMoneyPaymentFragment;
import com.dallezo.traveller.ui.SavedCardsFragment;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.Convert;
import com.dallezo.traveller.utils.LogUtils;
import com.dallezo.traveller.utils.MAnalytics;
import com.dallezo.traveller.utils.PrefUtils;
import com.dallezo.traveller.utils.TrackableHashMap;
import com.dallezo.traveller.utils.UtilFunctions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.ApiCallback;
import unnamed.ApiError;
import unnamed.BuildFlags;
import unnamed.EventObject;
import com.payu.india.PostParams.MerchantWebServicePostParams;
import org.parceler.Parcels;
import com.payu.india.Tasks.GetPaymentRelatedDetailsTask;
import unnamed.PaymentInfoRequest;
import com.payu.india.PostParams.PaymentPostParams;
import com.paytm.pgsdk.PaytmMerchant;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.payu.india.Payu.Payu;
import com.payu.india.Interfaces.PaymentRelatedDetailsListener;
import rx.Subscription;
import unnamed.TrackEvent;

/**
 * Registers these URIs with the deep-link dispatcher; handleIntent treats launches that carry the
 * boolean extra "is_deep_link_flag" as deep links and reads payment_id as a string from their
 * extras.
 */
@DeepLink({
        "https://tripbooker.example/ebs",
        "http://tripbooker.example/ebs",
        "tt://tripbooker.example/ebs"
})
public class PaymentActivity extends BaseActivity implements PaymentRelatedDetailsListener
        , CardPaymentFragment.DebitCardPaymentListener
        , CardPaymentFragment.CreditCardPaymentListener
        , CardPaymentFragment.CardNumberListener
        , CashCardPaymentFragment.OnCashCardClickListener
        , EBSPaymentOptionsFragment.PaymentOptionListener
        , EmiPaymentFragment.OnEmiClickListener
        , NetBankingPaymentFragment.OnNetBankingClickListener
        , PaymentFailedFragment.OnPaymentFailedClickListener
        , PaymentMethodsFragment.PaymentMethodListener
        , PaymentSuccessFragment.OnPaymentSuccessClickListener
        , PaytmPaymentFragment.OnPaytmClickListener
        , PayuMoneyPaymentFragment.OnPayuMoneyClickListener
        , SavedCardsFragment.OnSavedCardClickListener {

    // Set once in the static block from the build flags and passed to every PayuConfig built here,
    // for both the details lookup and the payment post.
    public static final int payuEnvironment;

    // Stays null until the backend responds or state is restored; while it is null, handleIntent
    // builds a new paymentRequest.
    private PaymentInfo paymentInfo;
    // Holds the stored cards, EMI options and net banks from the PayU details call; passed to the
    // saved-card, EMI and net-banking fragments when they are opened.
    private PayuResponseData payuResponse;
    // Created by populatePayuParams and then changed by every pay-click handler; fields set by one
    // method, such as card token, card number or the store-card flag, are not reset by another.
    private PaymentParams payuParams;
    // The running backend call; it is unsubscribed in onStop and before restartPayment starts a
    // new one.
    private Subscription subscription;

    private String paymentGateway;          // Payment Gateway eg. Paytm
    private String paymentOption;           // Payment Option eg. Net Banking
    // Taken as a string from deep-link extras, otherwise built from an int extra, so a missing int
    // value gives "-1".
    private String paymentId;

    // Built from an int extra with default -1, so it is the string "-1" when the caller supplied
    // no quote.
    private String quoteId;

    // A request waiting to run; onStart and restartPayment execute it, and both callback paths set
    // it to null so a later onStart does not fetch again.
    private PaymentInfoRequest paymentRequest;
    // Inflated from the ViewStub the first time it is needed and then only shown or hidden.
    private View errorView;
    private int tripId;

    private String destination;   //captured to send email

    // Wrapped with Parceler into the success bundle when a PayU payment succeeds.
    private PaymentInfo.CardDiscountInfo cardDiscountInfo;
    // Tracking properties of the last pay click; later success and failure transactions reuse
    // them, and they are saved across recreation.
    private TrackableHashMap payClickEventProps;

    static {
        payuEnvironment = BuildFlags.PAYU_ENVIRONMENT;

    }

    // Receives the backend payment-details result; both branches end the pending request, and only
    // the success path can move on to the PayU details call.
    private ApiCallback<PaymentInfo> paymentCallback = new ApiCallback<PaymentInfo>() {

        @Override
        public void onSuccess(PaymentInfo paymentInfo) {
            handlePaymentInfo(paymentInfo);
        }

        @Override
        public void onError(ApiError error) {
            // Clearing the request keeps onStart from retrying on its own; the error view's reload
            // button starts the retry instead.
            paymentRequest = null;
            showProgress(false, null, findViewById(R.id.loader));
            showErrorView();
        }

        // Chooses between the EBS flow and the PayU flow, starts the PayU stored-details task, and
        // sends funnel analytics in every case except the early return.
        public void handlePaymentInfo(PaymentInfo paymentInfo) {
            paymentRequest = null;

            LogUtils.info("PaymentActivity", paymentInfo == null ? "null" : paymentInfo.toString());
            // An EBS response only swaps in the EBS options fragment; the paymentInfo field keeps
            // whatever value it had before.
            if ("EBS".equalsIgnoreCase(paymentInfo.method)) {
                showEbsOptions();
                showProgress(false, null, findViewById(R.id.loader));
            } else {
                PaymentActivity.this.paymentInfo = paymentInfo;
                PaymentActivity.this.paymentInfo.tripId = paymentInfo.tripId;
                tripId = paymentInfo.tripId;
                LogUtils.debug("PaymentActivity", "payuResponse " + tripId);
                // A "failure" status (matched without regard to case) means the trip cannot be
                // paid again here: a toast shows the server reason, or "Already Paid!" when the
                // reason is empty, and the user is sent home. The return skips the analytics
                // event.
                if (PaymentActivity.this.paymentInfo.status != null && PaymentActivity.this.paymentInfo.status.equalsIgnoreCase("failure")) {
                    Toast.makeText(PaymentActivity.this, TextUtils.isEmpty(PaymentActivity.this.paymentInfo.errorReason) ? "Already Paid!" : PaymentActivity.this.paymentInfo.errorReason, Toast.LENGTH_SHORT).show();
                    onContinueClicked();
                    showProgress(false, null, findViewById(R.id.loader));
                    return;
                }

                // The base PayU fields must be in place before any pay click, because the click
                // handlers only add the amount, hash and method-specific values.
                populatePayuParams(paymentInfo);

                // Builds "payukey:userId"; for example, key "k1" and user id 42 give "k1:42". It
                // is sent as var1 for the stored-card lookup and reused as the user credentials
                // when a card is saved or paid from storage.
                paymentInfo.userCredential = String.format("%s:%s", paymentInfo.payukey, PrefUtils.getUser(PaymentActivity.this).id);
                MerchantWebService merchantWebService = new MerchantWebService();
                //Set the payment key to merchant webservice
                merchantWebService.setKey(paymentInfo.payukey);
                merchantWebService.setCommand("payment_related_details_for_mobile_sdk");
                merchantWebService.setVar1(paymentInfo.userCredential);
                merchantWebService.setHash(paymentInfo.paymentHash);
                MerchantWebServicePostParams postParamsBuilder = new MerchantWebServicePostParams(merchantWebService);
                PostData postData = postParamsBuilder.getMerchantWebServicePostParams();
                // A code of 0 means the SDK built the post data; only then is the details task
                // started.
                if (postData.getCode() == 0) {
                    PayuConfig payuConfig = new PayuConfig();
                    payuConfig.setEnvironment(payuEnvironment);
                    payuConfig.setData(postData.getResult());
                    GetPaymentRelatedDetailsTask task = new GetPaymentRelatedDetailsTask(PaymentActivity.this);
                    PayuConfig[] params = {payuConfig};
                    // When the task is an AsyncTask, it runs through the New Relic instrumentation
                    // wrapper so the call is traced; otherwise it is executed directly.
                    if (!(task instanceof AsyncTask)) {
                        task.execute(params);
                    } else {
                        AsyncTaskInstrumentation.execute((AsyncTask) task, params);
                    }
                }
            }
            // Funnel step 2 reports that payment options were viewed, and uses the activity's
            // paymentInfo field, not the callback argument.
            PaymentAnalyticsInfo paymentAnalyticsInfo = new PaymentAnalyticsInfo();
            paymentAnalyticsInfo.paymentInfo = PaymentActivity.this.paymentInfo;
            paymentAnalyticsInfo.gaValue = Autils.addEpsilon(paymentInfo.amount);
            paymentAnalyticsInfo.funnelStep = 2;
            paymentAnalyticsInfo.gaLabel = "Payment Options Viewed";
            paymentAnalyticsInfo.eventOrigin = PaymentActivity.super.eventOriginUri;
            paymentAnalyticsInfo.referrerUri = eventOriginUri;
            paymentAnalyticsInfo.screenName = getScreenName();
            // The call exists for its @TrackEvent annotation, which takes the @EventObject
            // argument; the method body itself is empty.
            onPaymentResponse(paymentAnalyticsInfo);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageFullName(Autils.pageFullName("Payment Page"));

        if (savedInstanceState != null) {
            paymentInfo = Parcels.unwrap(savedInstanceState.getParcelable("ARG_INFO"));
            payuResponse = savedInstanceState.getParcelable("ARG_PAYU_RESPONSE");
            payuParams = savedInstanceState.getParcelable("ARG_PAYU_PARAMS");
            paymentOption = savedInstanceState.getString("ARG_PAYMENT_OPTION");
            tripId = savedInstanceState.getInt("trip_id");
            payClickEventProps = Parcels.unwrap(savedInstanceState.getParcelable("ARG_PAY_CLICK_EVENT_PROPS"));
        }

        setContentView(R.layout.activity_payment);
        // Registers this activity with the PayU SDK before any SDK task is created in
        // handlePaymentInfo.
        Payu.setInstance(this);

        if (savedInstanceState == null) {
            showPaymentMethods();
        }
        handleIntent(getIntent());
    }

    // The tag "PaymentMethodsFragment" is how onPaymentRelatedDetailsResponse finds this fragment
    // later; committing with state loss allowed lets it run from callbacks that arrive after state
    // is saved.
    private void showPaymentMethods() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, PaymentMethodsFragment.newInstance(getIntent().getExtras()), "PaymentMethodsFragment")
                .commitAllowingStateLoss();
    }

    // Used in place of the methods fragment when the backend chooses the EBS method.
    private void showEbsOptions() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, EBSPaymentOptionsFragment.newInstance(getIntent().getExtras()), "EBSOption")
                .commitAllowingStateLoss();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (PrefUtils.getUser(this) == null) {
            launchLoginOnSessionExpire();
        } else if (paymentRequest != null) {
            subscription = getApiClient().execute(paymentRequest, paymentCallback);
            showProgress(true, null, findViewById(R.id.loader));
        }
    }

    @Override
    public void onPaymentRelatedDetailsResponse(PayuResponse response) {
        payuResponse = new PayuResponseData(response.getStoredCards(), response.getEmi(), response.getNetBanks());
        PaymentMethodsFragment methodsFragment = (PaymentMethodsFragment) getSupportFragmentManager().findFragmentByTag("PaymentMethodsFragment");

        if (methodsFragment != null) {
            methodsFragment.updatePaymentInfo(paymentInfo, payuResponse);
        }
        showProgress(false, null, findViewById(R.id.loader));
    }

    @TrackEvent(eventName = "Pay Funnel", eventBatchSize = 100)
    public void onPaymentResponse(@EventObject PaymentAnalyticsInfo paymentAnalyticsInfo) {

    }

    @Override
    protected void onStop() {
        super.onStop();
        clearRequests();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    // Reads the payment source from the intent. It then either queues a backend request (when no
    // paymentInfo exists yet) or reuses the existing info, and records a screen view. For example,
    // extras amount=1500L and no trip_id give amount "1500" and a request trip id of "-1".
    public void handleIntent(Intent intent) {
        String amount = null;
        String currency = null;
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                if (extras.getString("payment_id") != null)
                    paymentId = extras.getString("payment_id");
            }
        } else {
            Bundle extras = intent.getExtras();
            // This non-deep-link path expects extras to be present; a payment_id takes priority
            // over the amount, currency, trip and quote extras.
            if (extras.containsKey("payment_id")) {
                paymentId = "" + extras.getInt("payment_id", -1);
            } else {
                amount = "" + extras.getLong("amount");
                currency = extras.getString("currency");
                tripId = extras.getInt("trip_id", -1);
                quoteId = "" + extras.getInt("quote_id", -1);
                destination = extras.getString("arg_destination", "");
            }
            LogUtils.debug("PaymentActivity", "onNewIntent " + tripId);
        }
        // With restored paymentInfo, no request is made; only the PayU params are rebuilt if they
        // were not restored.
        if (paymentInfo == null) {
            paymentRequest = new PaymentInfoRequest(paymentId, "" + tripId, quoteId, amount, currency);
        } else {
            showProgress(false, null, findViewById(R.id.loader));
            if (payuParams == null) {
                populatePayuParams(paymentInfo);
            }
        }
        // The screen name and arguments depend on whether this payment is addressed by payment id
        // or by trip and quote.
        if (paymentId == null) {
            trackScreen("Payment", new String[]{String.valueOf(tripId), String.valueOf(quoteId)}, "Payment?tripid=" + tripId);
        } else {
            trackScreen("Payment_With_Id", new String[]{String.valueOf(paymentId), String.valueOf(tripId), String.valueOf(quoteId)}, "Payment?payment_id=" + paymentId);
        }
    }

    // Sets only the fields shared by every PayU method. The amount, hash and card or bank fields
    // are added by the pay-click handlers, and the five user-defined fields are sent as empty
    // strings.
    private void populatePayuParams(PaymentInfo paymentInfo) {
        payuParams = new PaymentParams();
        payuParams.setKey(paymentInfo.payukey);
        payuParams.setProductInfo(paymentInfo.productInfo);
        payuParams.setFirstName(paymentInfo.name);
        payuParams.setEmail(paymentInfo.email);
        payuParams.setTxnId(paymentInfo.txnid);
        payuParams.setSurl(paymentInfo.surl);
        payuParams.setFurl(paymentInfo.furl);
        payuParams.setUdf1("");
        payuParams.setUdf2("");
        payuParams.setUdf3("");
        payuParams.setUdf4("");
        payuParams.setUdf5("");
    }

    @Override
    public void trackSavedCardPayment(TrackableHashMap eventProps) {
        getFragmentHelper().with(this)
                .replace(R.id.fragment_container, SavedCardsFragment.newInstance(paymentInfo, payuResponse, (String) eventProps.get("event_origin_uri")), eventProps, "SavedCardsFragment")
                .addToBackStack("SavedCardsFragment")
                .commit();
    }

    @Override
    @TrackEvent(eventName = "Pay Funnel", eventBatchSize = 100)
    public void onSavedCardPayClick(StoredCard card, String cvv, String cardCategory, @EventObject TrackableHashMap eventProps) {
        payClickEventProps = eventProps;
        boolean showCheckoutCharges = isPaymentMethodAvailable(paymentInfo, cardCategory);

        payuParams.setAmount(String.valueOf(showCheckoutCharges ? paymentInfo.checkoutCharges.newAmount : paymentInfo.amount));
        payuParams.setHash(showCheckoutCharges ? paymentInfo.checkoutCharges.checkoutChargeHash : paymentInfo.secureHashPg);
        payuParams.setSurl(showCheckoutCharges ? paymentInfo.checkoutCharges.checkoutChargeUrl : paymentInfo.surl);
        payuParams.setCardToken(card.getCardToken());
        payuParams.setCvv(cvv);
        payuParams.setNameOnCard(card.getNameOnCard());
        payuParams.setCardName(card.getCardName());
        payuParams.setExpiryMonth(card.getExpiryMonth());
        payuParams.setExpiryYear(card.getExpiryYear());
        payuParams.setUserCredentials(paymentInfo.userCredential);
        openPaymentBrowser("Credit/Debit", "CC");
        paymentOption = "Debit/Credit Card";
    }


    // Turns the current payuParams into post data for the given medium. A result code of 0 opens
    // the payment browser for result 100; any other code shows the SDK's result text in a toast.
    // Exceptions are only printed.
    private void openPaymentBrowser(String title, String medium) {
        try {
            PaymentPostParams brc = new PaymentPostParams(payuParams, medium);
            PostData postData = brc.getPaymentPostParams();

            if (postData.getCode() == 0) {
                PayuConfig payuConfig = new PayuConfig();
                payuConfig.setEnvironment(payuEnvironment);
                payuConfig.setData(postData.getResult());

                Intent intent = new Intent(this, PaymentNewBrowserActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("payuConfig", payuConfig);
                // Request code 100 is the value onActivityResult checks to read the PayU response.
                startActivityForResult(intent, 100);
            } else {
                Toast.makeText(this, postData.getResult(), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackCreditCardPayment(TrackableHashMap eventProps) {
        getFragmentHelper().with(this)
                .replace(R.id.fragment_container, CardPaymentFragment.newInstance(paymentInfo, (String) eventProps.get("event_origin_uri"), "Credit Card"), eventProps, "CCDCPayment")
                .addToBackStack("CCDCPayment")
                .commit();
    }

    @Override
    public void trackDebitCardPayment(TrackableHashMap eventProps) {
        getFragmentHelper().with(this)
                .replace(R.id.fragment_container, CardPaymentFragment.newInstance(paymentInfo, (String) eventProps.get("event_origin_uri"), "Debit Card"), eventProps, "CCDCPayment")
                .addToBackStack("CCDCPayment")
                .commit();
    }

    @Override
    public void payWithDebitCard(String cardNumber, String cardHolder, String expMonth, String expYear, String cvv, boolean saveCard, TrackableHashMap eventProps) {
        boolean showCheckoutCharges = isPaymentMethodAvailable(paymentInfo, "Debit Card");
        payuParams.setSurl(showCheckoutCharges ? paymentInfo.checkoutCharges.checkoutChargeUrl : paymentInfo.surl);
        payuParams.setFurl(paymentInfo.furl);

        payuParams.setAmount(String.valueOf(showCheckoutCharges ? paymentInfo.checkoutCharges.newAmount : paymentInfo.amount));
        payuParams.setHash(showCheckoutCharges ? paymentInfo.checkoutCharges.checkoutChargeHash : paymentInfo.secureHashPg);

        payuParams.setCardNumber(cardNumber);
        payuParams.setCardName(cardHolder);
        payuParams.setNameOnCard(cardHolder);
        payuParams.setExpiryMonth(expMonth);
        payuParams.setExpiryYear(expYear);
        payuParams.setCvv(cvv);
        if (saveCard) {
            payuParams.setUserCredentials(paymentInfo.userCredential);
            payuParams.setStoreCard(1);
        }

        openPaymentBrowser("Credit/Debit", "CC");
        paymentGateway = "CC_DC";
        paymentOption = "Debit/Credit Card";
        // Records the click tracking after the browser has been launched.
        onCcDcPayClick(eventProps);
    }

    @Override
    public void payWithCreditCard(String cardNumber, String cardHolder, String expMonth, String expYear, String cvv, boolean saveCard, TrackableHashMap eventProps) {
        boolean showCheckoutCharges = isPaymentMethodAvailable(paymentInfo, "Credit Card");
        payuParams.setSurl(showCheckoutCharges ? paymentInfo.checkoutCharges.checkoutChargeUrl : paymentInfo.surl);
        payuParams.setFurl(paymentInfo.furl);

        payuParams.setAmount(String.valueOf(showCheckoutCharges ? paymentInfo.checkoutCharges.newAmount : paymentInfo.amount));
        payuParams.setHash(showCheckoutCharges ? paymentInfo.checkoutCharges.checkoutChargeHash : paymentInfo.secureHashPg);

        payuParams.setCardNumber(cardNumber);
        payuParams.setCardName(cardHolder);
        payuParams.setNameOnCard(cardHolder);
        payuParams.setExpiryMonth(expMonth);
        payuParams.setExpiryYear(expYear);
        payuParams.setCvv(cvv);
        if (saveCard) {
            payuParams.setUserCredentials(paymentInfo.userCredential);
            payuParams.setStoreCard(1);
        }

        openPaymentBrowser("Credit/Debit", "CC");
        paymentGateway = "CC_DC";
        paymentOption = "Debit/Credit Card";
        onCcDcPayClick(eventProps);
    }

    @Override
    public void onCardNumberChanged(String cardNumber) {

    }

    // Stores the properties for the result fragments; the @TrackEvent annotation records the
    // event.
    @TrackEvent(eventName = "Pay Funnel", eventBatchSize = 100)
    public void onCcDcPayClick(@EventObject TrackableHashMap eventProps) {
        payClickEventProps = eventProps;
    }

    @Override
    public void trackEmiPayment(TrackableHashMap eventProps) {
        getFragmentHelper().with(this)
                .replace(R.id.fragment_container, EmiPaymentFragment.newInstance(paymentInfo, payuResponse, (String) eventProps.get("event_origin_uri")), eventProps, "EmiPaymentFragment")
                .addToBackStack("EmiPaymentFragment")
                .commit();
    }

    @Override
    public void onEmiSavedCardPay(String emiCode, StoredCard card, String cvv, String orderId) {
        boolean showCheckoutCharges = isPaymentMethodAvailable(paymentInfo, orderId);

        payuParams.setAmount(String.valueOf(showCheckoutCharges ? paymentInfo.checkoutCharges.newAmount : paymentInfo.amount));
        payuParams.setHash(showCheckoutCharges ? paymentInfo.checkoutCharges.checkoutChargeHash : paymentInfo.secureHashPg);
        payuParams.setSurl(showCheckoutCharges ? paymentInfo.checkoutCharges.checkoutChargeUrl : paymentInfo.surl);
        payuParams.setCardToken(card.getCardToken());
        payuParams.setCvv(cvv);
        payuParams.setNameOnCard(card.getNameOnCard());
        payuParams.setCardName(card.getCardName());
        payuParams.setExpiryMonth(card.getExpiryMonth());
        payuParams.setExpiryYear(card.getExpiryYear());
        payuParams.setUserCredentials(paymentInfo.userCredential);
        payuParams.setBankCode(emiCode);

        openPaymentBrowser("Emi", "EMI");
        paymentOption = "Emi";
    }

    @Override
    @TrackEvent(eventName = "Pay Funnel", eventBatchSize = 100)
    public void onCreditCardEmiPayClick(String emiCode, String cardNumber, String name, String month, String year, String cvv, boolean saveCard, @EventObject TrackableHashMap eventProps) {
        payClickEventProps = eventProps;
        boolean showCheckoutCharges = isPaymentMethodAvailable(paymentInfo, "EMI Credit Card");

        payuParams.setAmount(String.valueOf(showCheckoutCharges ? paymentInfo.checkoutCharges.newAmount : paymentInfo.amount));
        payuParams.setHash(showCheckoutCharges ? paymentInfo.checkoutCharges.checkoutChargeHash : paymentInfo.secureHashPg);
        payuParams.setSurl(showCheckoutCharges ? paymentInfo.checkoutCharges.checkoutChargeUrl : paymentInfo.surl);

        payuParams.setCardNumber(cardNumber);
        payuParams.setCardName(name);
        payuParams.setNameOnCard(name);
        payuParams.setExpiryMonth(month);
        payuParams.setExpiryYear(year);
        payuParams.setCvv(cvv);
        if (saveCard) {
            payuParams.setUserCredentials(paymentInfo.userCredential);
            payuParams.setStoreCard(1);
        }
        payuParams.setBankCode(emiCode);

        openPaymentBrowser("Emi", "EMI");
        paymentOption = "Emi";

    }

    @Override
    public void trackNetBankingPayment(TrackableHashMap eventProps) {
        getFragmentHelper().with(this)
                .replace(R.id.fragment_container, NetBankingPaymentFragment.newInstance(paymentInfo, payuResponse, (String) eventProps.get("event_origin_uri")), eventProps, "NetBanking")
                .addToBackStack("CCDCPayment")
                .commit();
    }

    @Override
    @TrackEvent(eventName = "Pay Funnel", eventBatchSize = 100)
    public void onBankPayClick(PaymentDetails paymentDetails, @EventObject TrackableHashMap eventProps) {
        payClickEventProps = eventProps;
        boolean showCheckoutCharges = isPaymentMethodAvailable(paymentInfo, "Net Banking");

        payuParams.setAmount(String.valueOf(showCheckoutCharges ? paymentInfo.checkoutCharges.newAmount : paymentInfo.amount));
        payuParams.setHash(showCheckoutCharges ? paymentInfo.checkoutCharges.checkoutChargeHash : paymentInfo.secureHashPg);
        payuParams.setSurl(showCheckoutCharges ? paymentInfo.checkoutCharges.checkoutChargeUrl : paymentInfo.surl);

        payuParams.setBankCode(paymentDetails.getBankCode());
        openPaymentBrowser("Net Banking", "NB");

        paymentGateway = paymentDetails.getBankName();
        paymentOption = "Net Banking";
    }

    @Override
    public void trackNeftPayment(TrackableHashMap eventProps) {
        getFragmentHelper().with(this)
                .replace(R.id.fragment_container, NEFTPaymentFragment.newInstance(paymentInfo, (String) eventProps.get("event_origin_uri")), eventProps, "NEFT")
                .addToBackStack("NEFT")
                .commit();
    }

    @Override
    public void trackSecondWalletPayment(TrackableHashMap eventProps) {
        getFragmentHelper().with(this)
                .replace(R.id.fragment_container, CashCardPaymentFragment.newInstance(paymentInfo, (String) eventProps.get("event_origin_uri")), eventProps, "CashCard")
                .addToBackStack("CashCard")
                .commit();
    }

    @Override
    @TrackEvent(eventName = "Pay Funnel", eventBatchSize = 100)
    public void onCashCardPayClick(CashCardPaymentFragment.CashCardOption banksList, @EventObject TrackableHashMap eventProps) {

        boolean showCheckoutCharges = isPaymentMethodAvailable(paymentInfo, "Wallets");

        payuParams.setAmount(String.valueOf(showCheckoutCharges ? paymentInfo.checkoutCharges.newAmount : paymentInfo.amount));
        payuParams.setHash(showCheckoutCharges ? paymentInfo.checkoutCharges.checkoutChargeHash : paymentInfo.secureHashPg);
        payuParams.setSurl(showCheckoutCharges ? paymentInfo.checkoutCharges.checkoutChargeUrl : paymentInfo.surl);

        payClickEventProps = eventProps;

        payuParams.setBankCode(banksList.getIbiboCode());
        openPaymentBrowser("Mobile Wallet", "CASH");
        paymentGateway = banksList.getTitle();
        paymentOption = "Mobile Wallet";
    }

    @Override
    public void trackWalletPayment(TrackableHashMap eventProps) {
        getFragmentHelper().with(this)
                .replace(R.id.fragment_container, PayuMoneyPaymentFragment.newInstance(paymentInfo, (String) eventProps.get("event_origin_uri")), eventProps, "PayuMoney")
                .addToBackStack("PayuMoney")
                .commit();
    }

    @Override
    @TrackEvent(eventName = "Pay Funnel", eventBatchSize = 100)
    public void onPayuMoneyPayClick(@EventObject TrackableHashMap eventProps) {
        payClickEventProps = eventProps;
        boolean showCheckoutCharges = isPaymentMethodAvailable(paymentInfo, "PayU Money");

        payuParams.setAmount(String.valueOf(showCheckoutCharges ? paymentInfo.checkoutCharges.newAmount : paymentInfo.amount));
        payuParams.setHash(showCheckoutCharges ? paymentInfo.checkoutCharges.checkoutChargeHash : paymentInfo.secureHashPg);
        payuParams.setSurl(showCheckoutCharges ? paymentInfo.checkoutCharges.checkoutChargeUrl : paymentInfo.surl);

        openPaymentBrowser("PayU Money", "PAYU_MONEY");
        paymentGateway = "PayUMoney";
        paymentOption = "PayU Money";
    }

    @Override
    public void trackPaytmPayment(TrackableHashMap eventProps) {
        getFragmentHelper().with(this)
                .replace(R.id.fragment_container, PaytmPaymentFragment.newInstance(paymentInfo, (String) eventProps.get("event_origin_uri")), eventProps, "Paytm")
                .addToBackStack("Paytm")
                .commit();
    }

    @Override
    @TrackEvent(eventName = "Pay Funnel", eventBatchSize = 100)
    public void onPaytmPayClick(@EventObject TrackableHashMap eventProps) {
        payClickEventProps = eventProps;
        PaytmPGService service;

        // The staging build flag selects the Paytm staging service; otherwise production is used.
        if (BuildFlags.isStaging) {
            service = PaytmPGService.getStagingService();
        } else {
            service = PaytmPGService.getProductionService();
        }

        Map<String, String> paramMap = new HashMap<>();

        boolean showCheckoutCharges = isPaymentMethodAvailable(paymentInfo, "PayTM");
        PaymentInfo.PaytmInfo paytmInfo = paymentInfo.paytmInfo;

        // Writes the charged amount back into paytmInfo so TXN_AMOUNT and the stored info agree;
        // when no checkout charge applies, the existing Paytm amount is kept.
        paytmInfo.amount = showCheckoutCharges ? paymentInfo.checkoutCharges.newAmount : paytmInfo.amount;

        paramMap.put("ORDER_ID", paytmInfo.orderId);
        paramMap.put("MID", paytmInfo.mid);
        paramMap.put("CUST_ID", paytmInfo.custId);
        paramMap.put("CHANNEL_ID", paytmInfo.channelId);
        paramMap.put("INDUSTRY_TYPE_ID", paytmInfo.industryTypeId);
        paramMap.put("WEBSITE", paytmInfo.website);
        paramMap.put("TXN_AMOUNT", String.valueOf(paytmInfo.amount));
        paramMap.put("EMAIL", paytmInfo.email);
        paramMap.put("MOBILE_NO", paytmInfo.phone);
        paramMap.put("CALLBACK_URL", paytmInfo.paytmCallbackUrl);

        // initialize the service
        service.initialize(new PaytmOrder(paramMap), new PaytmMerchant(paytmInfo.paytmChecksumGenUrl, paytmInfo.paytmCallbackUrl), null);

        // The callback is static so its outcome can still be read if this activity is recreated
        // while the Paytm UI is in front; the order id ties it to this payment.
        paytmCallback = new PaytmCallback(paymentInfo.paytmInfo.orderId);
        service.startPaymentTransaction(this, true, true, paytmCallback);

        paymentGateway = "Paytm";
        paymentOption = "Paytm";
    }

    // Holds the most recent Paytm outcome; onResume reads it only when the order id matches the
    // current payment.
    private static PaytmCallback paytmCallback;

    // Records a Paytm outcome without touching any UI. Success keeps the response bundle, and
    // every failure path goes through setFailure; finished tells onResume that an outcome exists.
    public static class PaytmCallback implements PaytmPaymentTransactionCallback {

        private final String orderId;
        private boolean succeeded;
        private boolean finished;
        private String errorMessage;
        private Bundle responseBundle;

        @Override
        public void onTransactionSuccess(Bundle responseBundle) {
            this.responseBundle = responseBundle;
            succeeded = true;
            finished = true;
        }

        /**
         * Shared by all failure callbacks so each one marks the transaction finished and
         * unsuccessful in the same way.
         */
        private void setFailure(String errorMessage) {
            this.errorMessage = errorMessage;
            succeeded = false;
            finished = true;
        }

        @Override
        public void onTransactionFailure(String errorMessage, Bundle responseBundle) {
            setFailure(errorMessage);
        }

        @Override
        public void networkNotAvailable() {
            setFailure("Network not available.");
        }

        @Override
        public void clientAuthenticationFailed(String errorMessage) {
            setFailure(errorMessage);
        }

        @Override
        public void someUIErrorOccurred(String errorMessage) {
            setFailure(errorMessage);
        }

        @Override
        public void onErrorLoadingWebPage(int errorCode, String errorMessage, String reconnectUrl) {
            setFailure(errorMessage);
        }

        @Override
        public void onBackPressedCancelTransaction() {
            setFailure("Transaction cancelled due to back pressed.");
        }

        /**
         * The order id is fixed at creation and compared case-insensitively in onResume.
         */
        public PaytmCallback(String orderId) {
            this.orderId = orderId;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (paytmCallback != null && paytmCallback.finished && paytmCallback.orderId != null && paymentInfo != null && paymentInfo.paytmInfo != null && paytmCallback.orderId.equalsIgnoreCase(paymentInfo.paytmInfo.orderId)) {

            if (paytmCallback.succeeded == true) {
                onPaytmSuccess(paytmCallback.responseBundle);
            } else {
                showPaymentFailed(paytmCallback.errorMessage);
            }
        }

    }

    // Pops one entry per back-stack entry to clear the payment screens. Only a STATUS of
    // "TXN_SUCCESS" counts as paid; the amount is parsed as a double and truncated, so "1500.00"
    // becomes 1500.
    private void onPaytmSuccess(Bundle bundle) {
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }

        LogUtils.debug("PaymentActivity", "Payment Transaction is successful " + bundle);
        String paytmStatus = bundle.getString("STATUS");

        // Check if request was actually successful
        if ("TXN_SUCCESS".equalsIgnoreCase(paytmStatus)) {
            String amtPaid = bundle.getString("TXNAMOUNT");
            String txnId = bundle.getString("TXNID");

            Bundle bundle1 = new Bundle();
            bundle1.putString("arg_txnid", txnId);
            bundle1.putLong("arg_amount_value", (long) Convert.parseDouble(amtPaid));
            bundle1.putString("arg_currency", paymentInfo.currency);
            bundle1.putString("arg_pay_method", paymentOption);
            bundle1.putParcelable("arg_card_discount_info", null);
            bundle1.putInt("arg_trip_id", tripId);
            getFragmentHelper().with(this)
                    .replace(R.id.fragment_container, PaymentSuccessFragment.newInstance(bundle1), payClickEventProps, "PaymentFailedFragment")
                    .commitAllowingStateLoss();

        } else {
            showPaymentFailed(bundle.getString("RESPMSG"));
        }
    }


    // Clears the back stack the same way the success path does, then shows the failure fragment
    // with the given reason and the last click's tracking properties.
    private void showPaymentFailed(String reason) {
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }
        getFragmentHelper().with(this)
                .replace(R.id.fragment_container, PaymentFailedFragment.newInstance(paymentInfo, reason, null), payClickEventProps, "PaymentFailedFragment")
                .commitAllowingStateLoss();
    }

    @Override
    public void onOptionSelected(Bundle arguments) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, EBSPaymentFragment.newInstance(arguments), "ViewFragment")
                .commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            FragmentManager fm = getSupportFragmentManager();
            for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                fm.popBackStack();
            }

            JSONObject jsonObject = null;
            String errorMessage = "";
            String errorCode = "";

            if (data != null) {
                String str = data.getStringExtra("payu_response");
                try {
                    // A missing or unparsable response leaves jsonObject null; the exception is
                    // only printed.
                    jsonObject = new JSONObject(str);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (jsonObject != null && jsonObject.has("status")) {
                    String status = jsonObject.optString("status");
                    long responsePrice = (long) Convert.parseDouble(jsonObject.optString("amount"));
                    if (status.equalsIgnoreCase("success") && responsePrice == Convert.parseLong(payuParams.getAmount())) {
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("arg_txnid", paymentInfo.txnid);
                        bundle1.putLong("arg_amount_value", responsePrice);
                        bundle1.putString("arg_currency", paymentInfo.currency);
                        bundle1.putString("arg_pay_method", paymentOption);
                        bundle1.putParcelable("arg_card_discount_info", Parcels.wrap(cardDiscountInfo));
                        bundle1.putInt("arg_trip_id", tripId);
                        getFragmentHelper().with(this)
                                .replace(R.id.fragment_container, PaymentSuccessFragment.newInstance(bundle1), payClickEventProps, "PayuMoney")
                                .commitAllowingStateLoss();
                        return;
                    }
                    errorMessage = jsonObject.optString("Error_Message");
                    errorCode = jsonObject.optString("error_code");
                } else {
                    // With no usable status, a result text containing "back pressed" restarts the
                    // flow instead of showing a failure.
                    if (data.getStringExtra("result") != null && data.getStringExtra("result").contains("back pressed")) {
                        restartPayment();
                        return;
                    }
                    if (jsonObject != null) {
                        errorMessage = jsonObject.optString("Error_Message");
                        errorCode = jsonObject.optString("error_code");
                    }
                }
            }
            // Reached on a missing intent, on a response without status, or on a failed or
            // mismatched payment; the error message and code are empty unless the JSON supplied
            // them.
            getFragmentHelper().with(this)
                    .replace(R.id.fragment_container, PaymentFailedFragment.newInstance(paymentInfo, errorMessage, errorCode), payClickEventProps, "PaymentFailedFragment")
                    .commitAllowingStateLoss();
        } else if (requestCode == 222) {
            if (resultCode != Activity.RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public void onContinueClicked() {
        setResult(Activity.RESULT_OK, getIntent());
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void restartPayment() {
        paymentInfo = null;
        payuResponse = null;
        handleIntent(getIntent());
        showPaymentMethods();
        if (paymentRequest != null) {
            if (subscription != null) {
                subscription.unsubscribe();
            }
            subscription = getApiClient().execute(paymentRequest, paymentCallback);
            showProgress(true, null, findViewById(R.id.loader));
        }
    }

    @Override
    public void sendEmail(String message) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{message});
        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.payment_email_subject, destination + " (Trip ID: " + tripId + ")"));
        i.putExtra(Intent.EXTRA_TEXT, getString(R.string.payment_email_message, UtilFunctions.getUserDetails(getCurrentUser())));
        i.setType("message/rfc822");
        if (getPackageManager().queryIntentActivities(i, 0).size() > 0) {
            startActivity(Intent.createChooser(i, "Choose an Email client :"));
        } else {

            Toast.makeText(this, getString(R.string.payment_email_not_present), Toast.LENGTH_SHORT).show();
        }
    }

    // Inflates the stub the first time and shows the existing view after that; the reload listener
    // is set again each time and hides the view before restarting payment.
    private void showErrorView() {
        if (errorView == null) {
            errorView = ((ViewStub) findViewById(R.id.view_stub_error)).inflate();
            errorView.setBackgroundColor(Color.WHITE);
        } else {
            errorView.setVisibility(View.VISIBLE);
        }
        errorView.findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgress(true, null, findViewById(R.id.loader));
                errorView.setVisibility(View.GONE);
                restartPayment();
            }
        });
    }

    @Override
    public void onBackPressed() {
        InAppBrowserFragment fragment = (InAppBrowserFragment) getSupportFragmentManager().findFragmentByTag("ViewFragment");
        if (fragment == null || !fragment.handleBack()) {
            super.onBackPressed();
        }
    }

    public PaymentInfo getPaymentInfo() {
        return paymentInfo;
    }

    public PayuResponseData getPayuResponse() {
        return payuResponse;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("ARG_INFO", Parcels.wrap(paymentInfo));
        outState.putParcelable("ARG_PAYU_RESPONSE", payuResponse);
        outState.putParcelable("ARG_PAYU_PARAMS", payuParams);
        outState.putString("ARG_PAYMENT_OPTION", paymentOption);
        outState.putInt("trip_id", tripId);
        outState.putParcelable("ARG_PAY_CLICK_EVENT_PROPS", Parcels.wrap(payClickEventProps));
    }

    // True only when checkout charges exist, have not been paid, and list the given method name.
    // For example, with methods ["Credit Card","PayTM"], "PayTM" gives true and "Net Banking"
    // gives false.
    public static boolean isPaymentMethodAvailable(PaymentInfo paymentInfo, String orderId) {
        return paymentInfo != null && paymentInfo.checkoutCharges != null && !paymentInfo.checkoutCharges.isCheckoutFeePaid && paymentInfo.checkoutCharges.paymentMethods.contains(orderId);
    }

    // Reports a payment error that has no error code.
    public static void trackPaymentError(String eventOriginUri, String pageFullName, String what, String errorCategory) {
        sendErrorAnalytics(eventOriginUri, pageFullName, what, (String) null, errorCategory);
    }

    // Builds a "Payment Failed" event. The error_code key is added only when a code is non-empty,
    // and the builder flags choose which analytics destinations receive it.
    public static void sendErrorAnalytics(String referrer, String fullPageName, String errorMessage, String errorCode, String errorCategory) {
        Map<String, Object> map = new HashMap<>(5);
        map.put("label", "Payment Failed");
        map.put("error_msg", errorMessage);
        map.put("event_origin_uri", referrer);
        map.put("page_fullname", fullPageName);
        map.put("error_category", errorCategory);
        if (!TextUtils.isEmpty(errorCode)) map.put("error_code", errorCode);
        MAnalytics.create().setSegment(true).setCleverTap(false).trackEvent("Error", map);
    }
}
