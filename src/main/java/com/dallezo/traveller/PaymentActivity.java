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
import unnamed.DebugFlags;
import unnamed.EventObject;
import unnamed.MerchantPostParamsBuilder;
import unnamed.ParcelWrapper;
import unnamed.PaymentDetailsTask;
import unnamed.PaymentInfoRequest;
import unnamed.PaymentPostParamsBuilder;
import unnamed.PaytmMerchantConfig;
import unnamed.PaytmOrderParams;
import unnamed.PaytmService;
import unnamed.PaytmTransactionCallback;
import unnamed.PayuInitializer;
import unnamed.PayuResponseListener;
import unnamed.RequestSubscription;
import unnamed.TrackEvent;

@DeepLink({
        "https://tripbooker.example/ebs",
        "http://tripbooker.example/ebs",
        "tt://tripbooker.example/ebs"
})
public class PaymentActivity extends BaseActivity implements PayuResponseListener
        , CardPaymentFragment.DebitCardListener
        , CardPaymentFragment.CreditCardListener
        , CardPaymentFragment.CardNumberListener
        , CashCardPaymentFragment.CashCardPayListener
        , EBSPaymentOptionsFragment.OptionSelectListener
        , EmiPaymentFragment.EmiPayListener
        , NetBankingPaymentFragment.BankPayListener
        , PaymentFailedFragment.PaymentFailedListener
        , PaymentMethodsFragment.PaymentMethodListener
        , PaymentSuccessFragment.PaymentSuccessListener
        , PaytmPaymentFragment.PaytmPayListener
        , PayuMoneyPaymentFragment.PayuMoneyPayListener
        , SavedCardsFragment.SavedCardPayListener {

    public static final int payuEnvironment;

    private PaymentInfo paymentInfo;
    private PayuResponseData payuResponse;
    private PaymentParams payuParams;
    private RequestSubscription subscription;

    private String paymentGateway;          // Payment Gateway eg. Paytm
    private String paymentOption;           // Payment Option eg. Net Banking
    private String paymentId;

    private String quoteId;

    private PaymentInfoRequest paymentRequest;
    private View errorView;
    private int tripId;

    private String destination;   //captured to send email

    private PaymentInfo.CardDiscountInfo cardDiscountInfo;
    private TrackableHashMap payClickEventProps;

    static {
        payuEnvironment = DebugFlags.PAYU_ENVIRONMENT;

    }

    private ApiCallback<PaymentInfo> paymentCallback = new ApiCallback<PaymentInfo>() {

        @Override
        public void onResponse(PaymentInfo paymentInfo) {
            handlePaymentInfo(paymentInfo);
        }

        @Override
        public void onError(ApiError error) {
            paymentRequest = null;
            showProgress(false, null, findViewById(R.id.loader));
            showErrorView();
        }

        public void handlePaymentInfo(PaymentInfo paymentInfo) {
            paymentRequest = null;

            LogUtils.info("PaymentActivity", paymentInfo == null ? "null" : paymentInfo.toString());
            if ("EBS".equalsIgnoreCase(paymentInfo.method)) {
                showEbsOptions();
                showProgress(false, null, findViewById(R.id.loader));
            } else {
                PaymentActivity.this.paymentInfo = paymentInfo;
                PaymentActivity.this.paymentInfo.tripId = paymentInfo.tripId;
                tripId = paymentInfo.tripId;
                LogUtils.debug("PaymentActivity", "payuResponse " + tripId);
                if (PaymentActivity.this.paymentInfo.status != null && PaymentActivity.this.paymentInfo.status.equalsIgnoreCase("failure")) {
                    Toast.makeText(PaymentActivity.this, TextUtils.isEmpty(PaymentActivity.this.paymentInfo.errorReason) ? "Already Paid!" : PaymentActivity.this.paymentInfo.errorReason, Toast.LENGTH_SHORT).show();
                    onContinueClicked();
                    showProgress(false, null, findViewById(R.id.loader));
                    return;
                }

                populatePayuParams(paymentInfo);

                paymentInfo.userCredential = String.format("%s:%s", paymentInfo.payukey, PrefUtils.getUser(PaymentActivity.this).id);
                MerchantWebService merchantWebService = new MerchantWebService();
                //Set the payment key to merchant webservice
                merchantWebService.b(paymentInfo.payukey);
                merchantWebService.a("payment_related_details_for_mobile_sdk");
                merchantWebService.d(paymentInfo.userCredential);
                merchantWebService.c(paymentInfo.paymentHash);
                MerchantPostParamsBuilder postParamsBuilder = new MerchantPostParamsBuilder(merchantWebService);
                PostData postData = postParamsBuilder.getPostData();
                if (postData.b() == 0) {
                    PayuConfig payuConfig = new PayuConfig();
                    payuConfig.a(payuEnvironment);
                    payuConfig.a(postData.a());
                    PaymentDetailsTask task = new PaymentDetailsTask(PaymentActivity.this);
                    PayuConfig[] params = {payuConfig};
                    if (!(task instanceof AsyncTask)) {
                        task.execute(params);
                    } else {
                        AsyncTaskInstrumentation.execute((AsyncTask) task, params);
                    }
                }
            }
            PaymentAnalyticsInfo paymentAnalyticsInfo = new PaymentAnalyticsInfo();
            paymentAnalyticsInfo.paymentInfo = PaymentActivity.this.paymentInfo;
            paymentAnalyticsInfo.gaValue = Autils.addEpsilon(paymentInfo.amount);
            paymentAnalyticsInfo.funnelStep = 2;
            paymentAnalyticsInfo.gaLabel = "Payment Options Viewed";
            paymentAnalyticsInfo.eventOrigin = PaymentActivity.super.referrer;
            paymentAnalyticsInfo.referrerUri = referrer;
            paymentAnalyticsInfo.screenName = getScreenName();
            onPaymentResponse(paymentAnalyticsInfo);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageFullName(Autils.pageFullName("Payment Page"));

        if (savedInstanceState != null) {
            paymentInfo = ParcelWrapper.unwrap(savedInstanceState.getParcelable("ARG_INFO"));
            payuResponse = savedInstanceState.getParcelable("ARG_PAYU_RESPONSE");
            payuParams = savedInstanceState.getParcelable("ARG_PAYU_PARAMS");
            paymentOption = savedInstanceState.getString("ARG_PAYMENT_OPTION");
            tripId = savedInstanceState.getInt("trip_id");
            payClickEventProps = ParcelWrapper.unwrap(savedInstanceState.getParcelable("ARG_PAY_CLICK_EVENT_PROPS"));
        }

        setContentView(R.layout.activity_payment);
        PayuInitializer.init(this);

        if (savedInstanceState == null) {
            showPaymentMethods();
        }
        handleIntent(getIntent());
    }

    private void showPaymentMethods() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, PaymentMethodsFragment.newInstance(getIntent().getExtras()), "PaymentMethodsFragment")
                .commitAllowingStateLoss();
    }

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
    public void onPayuResponse(PayuResponse response) {
        payuResponse = new PayuResponseData(response.a(), response.b(), response.c());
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

    public void handleIntent(Intent intent) {
        String amount = null;
        String currency = null;
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                if (extras.getString("payment_id") != null)
                    paymentId = (String) extras.getString("payment_id");
            }
        } else {
            Bundle extras = intent.getExtras();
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
        if (paymentInfo == null) {
            paymentRequest = new PaymentInfoRequest(paymentId, "" + tripId, quoteId, amount, currency);
        } else {
            showProgress(false, null, findViewById(R.id.loader));
            if (payuParams == null) {
                populatePayuParams(paymentInfo);
            }
        }
        if (paymentId == null) {
            trackScreen("Payment", new String[]{String.valueOf(tripId), String.valueOf(quoteId)}, "Payment?tripid=" + tripId);
        } else {
            trackScreen("Payment_With_Id", new String[]{String.valueOf(paymentId), String.valueOf(tripId), String.valueOf(quoteId)}, "Payment?payment_id=" + paymentId);
        }
    }

    private void populatePayuParams(PaymentInfo paymentInfo) {
        payuParams = new PaymentParams();
        payuParams.a(paymentInfo.payukey);
        payuParams.d(paymentInfo.productInfo);
        payuParams.e(paymentInfo.name);
        payuParams.f(paymentInfo.email);
        payuParams.b(paymentInfo.txnid);
        payuParams.g(paymentInfo.surl);
        payuParams.h(paymentInfo.furl);
        payuParams.j("");
        payuParams.k("");
        payuParams.l("");
        payuParams.m("");
        payuParams.n("");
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

        payuParams.c(String.valueOf(showCheckoutCharges ? paymentInfo.checkoutCharges.newAmount : paymentInfo.amount));
        payuParams.i(showCheckoutCharges ? paymentInfo.checkoutCharges.checkoutChargeHash : paymentInfo.secureHashPg);
        payuParams.g(showCheckoutCharges ? paymentInfo.checkoutCharges.checkoutChargeUrl : paymentInfo.surl);
        payuParams.v(card.f());
        payuParams.q(cvv);
        payuParams.t(card.a());
        payuParams.u(card.b());
        payuParams.r(card.d());
        payuParams.s(card.c());
        payuParams.o(paymentInfo.userCredential);
        openPaymentBrowser("Credit/Debit", "CC");
        paymentOption = "Debit/Credit Card";
    }


    private void openPaymentBrowser(String title, String medium) {
        try {
            PaymentPostParamsBuilder brc = new PaymentPostParamsBuilder(payuParams, medium);
            PostData postData = brc.getPostData();

            if (postData.b() == 0) {
                PayuConfig payuConfig = new PayuConfig();
                payuConfig.a(payuEnvironment);
                payuConfig.a(postData.a());

                Intent intent = new Intent(this, PaymentNewBrowserActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("payuConfig", payuConfig);
                startActivityForResult(intent, 100);
            } else {
                Toast.makeText(this, postData.a(), Toast.LENGTH_SHORT).show();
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
        payuParams.g(showCheckoutCharges ? paymentInfo.checkoutCharges.checkoutChargeUrl : paymentInfo.surl);
        payuParams.h(paymentInfo.furl);

        payuParams.c(String.valueOf(showCheckoutCharges ? paymentInfo.checkoutCharges.newAmount : paymentInfo.amount));
        payuParams.i(showCheckoutCharges ? paymentInfo.checkoutCharges.checkoutChargeHash : paymentInfo.secureHashPg);

        payuParams.p(cardNumber);
        payuParams.u(cardHolder);
        payuParams.t(cardHolder);
        payuParams.r(expMonth);
        payuParams.s(expYear);
        payuParams.q(cvv);
        if (saveCard) {
            payuParams.o(paymentInfo.userCredential);
            payuParams.a(1);
        }

        openPaymentBrowser("Credit/Debit", "CC");
        paymentGateway = "CC_DC";
        paymentOption = "Debit/Credit Card";
        onCcDcPayClick(eventProps);
    }

    @Override
    public void payWithCreditCard(String cardNumber, String cardHolder, String expMonth, String expYear, String cvv, boolean saveCard, TrackableHashMap eventProps) {
        boolean showCheckoutCharges = isPaymentMethodAvailable(paymentInfo, "Credit Card");
        payuParams.g(showCheckoutCharges ? paymentInfo.checkoutCharges.checkoutChargeUrl : paymentInfo.surl);
        payuParams.h(paymentInfo.furl);

        payuParams.c(String.valueOf(showCheckoutCharges ? paymentInfo.checkoutCharges.newAmount : paymentInfo.amount));
        payuParams.i(showCheckoutCharges ? paymentInfo.checkoutCharges.checkoutChargeHash : paymentInfo.secureHashPg);

        payuParams.p(cardNumber);
        payuParams.u(cardHolder);
        payuParams.t(cardHolder);
        payuParams.r(expMonth);
        payuParams.s(expYear);
        payuParams.q(cvv);
        if (saveCard) {
            payuParams.o(paymentInfo.userCredential);
            payuParams.a(1);
        }

        openPaymentBrowser("Credit/Debit", "CC");
        paymentGateway = "CC_DC";
        paymentOption = "Debit/Credit Card";
        onCcDcPayClick(eventProps);
    }

    @Override
    public void onCardNumberChanged(String cardNumber) {

    }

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

        payuParams.c(String.valueOf(showCheckoutCharges ? paymentInfo.checkoutCharges.newAmount : paymentInfo.amount));
        payuParams.i(showCheckoutCharges ? paymentInfo.checkoutCharges.checkoutChargeHash : paymentInfo.secureHashPg);
        payuParams.g(showCheckoutCharges ? paymentInfo.checkoutCharges.checkoutChargeUrl : paymentInfo.surl);
        payuParams.v(card.f());
        payuParams.q(cvv);
        payuParams.t(card.a());
        payuParams.u(card.b());
        payuParams.r(card.d());
        payuParams.s(card.c());
        payuParams.o(paymentInfo.userCredential);
        payuParams.w(emiCode);

        openPaymentBrowser("Emi", "EMI");
        paymentOption = "Emi";
    }

    @Override
    @TrackEvent(eventName = "Pay Funnel", eventBatchSize = 100)
    public void onCreditCardEmiPayClick(String emiCode, String cardNumber, String name, String month, String year, String cvv, boolean saveCard, @EventObject TrackableHashMap eventProps) {
        payClickEventProps = eventProps;
        boolean showCheckoutCharges = isPaymentMethodAvailable(paymentInfo, "EMI Credit Card");

        payuParams.c(String.valueOf(showCheckoutCharges ? paymentInfo.checkoutCharges.newAmount : paymentInfo.amount));
        payuParams.i(showCheckoutCharges ? paymentInfo.checkoutCharges.checkoutChargeHash : paymentInfo.secureHashPg);
        payuParams.g(showCheckoutCharges ? paymentInfo.checkoutCharges.checkoutChargeUrl : paymentInfo.surl);

        payuParams.p(cardNumber);
        payuParams.u(name);
        payuParams.t(name);
        payuParams.r(month);
        payuParams.s(year);
        payuParams.q(cvv);
        if (saveCard) {
            payuParams.o(paymentInfo.userCredential);
            payuParams.a(1);
        }
        payuParams.w(emiCode);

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

        payuParams.c(String.valueOf(showCheckoutCharges ? paymentInfo.checkoutCharges.newAmount : paymentInfo.amount));
        payuParams.i(showCheckoutCharges ? paymentInfo.checkoutCharges.checkoutChargeHash : paymentInfo.secureHashPg);
        payuParams.g(showCheckoutCharges ? paymentInfo.checkoutCharges.checkoutChargeUrl : paymentInfo.surl);

        payuParams.w(paymentDetails.b());
        openPaymentBrowser("Net Banking", "NB");

        paymentGateway = paymentDetails.a();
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
    public void onCashCardPayClick(CashCardPaymentFragment.CashCardList banksList, @EventObject TrackableHashMap eventProps) {

        boolean showCheckoutCharges = isPaymentMethodAvailable(paymentInfo, "Wallets");

        payuParams.c(String.valueOf(showCheckoutCharges ? paymentInfo.checkoutCharges.newAmount : paymentInfo.amount));
        payuParams.i(showCheckoutCharges ? paymentInfo.checkoutCharges.checkoutChargeHash : paymentInfo.secureHashPg);
        payuParams.g(showCheckoutCharges ? paymentInfo.checkoutCharges.checkoutChargeUrl : paymentInfo.surl);

        payClickEventProps = eventProps;

        payuParams.w(banksList.getIbiboCode());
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

        payuParams.c(String.valueOf(showCheckoutCharges ? paymentInfo.checkoutCharges.newAmount : paymentInfo.amount));
        payuParams.i(showCheckoutCharges ? paymentInfo.checkoutCharges.checkoutChargeHash : paymentInfo.secureHashPg);
        payuParams.g(showCheckoutCharges ? paymentInfo.checkoutCharges.checkoutChargeUrl : paymentInfo.surl);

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
        PaytmService service;

        if (BuildFlags.isStaging) {
            service = PaytmService.stagingService();
        } else {
            service = PaytmService.productionService();
        }

        Map<String, String> paramMap2 = new HashMap<>();

        boolean showCheckoutCharges = isPaymentMethodAvailable(paymentInfo, "PayTM");
        PaymentInfo.PaytmInfo paytmInfo = paymentInfo.paytmInfo;

        paytmInfo.amount = showCheckoutCharges ? paymentInfo.checkoutCharges.newAmount : paytmInfo.amount;

        paramMap2.put("ORDER_ID", paytmInfo.orderId);
        paramMap2.put("MID", paytmInfo.mid);
        paramMap2.put("CUST_ID", paytmInfo.custId);
        paramMap2.put("CHANNEL_ID", paytmInfo.channelId);
        paramMap2.put("INDUSTRY_TYPE_ID", paytmInfo.industryTypeId);
        paramMap2.put("WEBSITE", paytmInfo.website);
        paramMap2.put("TXN_AMOUNT", String.valueOf(paytmInfo.amount));
        paramMap2.put("EMAIL", paytmInfo.email);
        paramMap2.put("MOBILE_NO", paytmInfo.phone);
        paramMap2.put("CALLBACK_URL", paytmInfo.paytmCallbackUrl);

        // initialize the service
        service.initialize(new PaytmOrderParams(paramMap2), new PaytmMerchantConfig(paytmInfo.paytmChecksumGenUrl, paytmInfo.paytmCallbackUrl), null);

        paytmCallback = new PaytmCallback(paymentInfo.paytmInfo.orderId);
        service.startPaymentTransaction(this, true, true, paytmCallback);

        paymentGateway = "Paytm";
        paymentOption = "Paytm";
    }

    private static PaytmCallback paytmCallback;

    public static class PaytmCallback implements PaytmTransactionCallback {

        private final String orderId;
        private boolean succeeded;
        private boolean finished;
        private String errorMessage;
        private Bundle responseBundle;

        @Override
        public void onSuccess(Bundle responseBundle) {
            this.responseBundle = responseBundle;
            succeeded = true;
            finished = true;
        }

        private void setFailure(String errorMessage) {
            this.errorMessage = errorMessage;
            succeeded = false;
            finished = true;
        }

        @Override
        public void onFailure(String errorMessage, Bundle responseBundle) {
            setFailure(errorMessage);
        }

        @Override
        public void onNetworkUnavailable() {
            setFailure("Network not available.");
        }

        @Override
        public void onTransactionError(String errorMessage) {
            setFailure(errorMessage);
        }

        @Override
        public void onServerError(String errorMessage) {
            setFailure(errorMessage);
        }

        @Override
        public void onErrorCode(int errorCode, String errorMessage, String reconnectUrl) {
            setFailure(errorMessage);
        }

        @Override
        public void onCancelled() {
            setFailure("Transaction cancelled due to back pressed.");
        }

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
                    jsonObject = new JSONObject(str);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (jsonObject != null && jsonObject.has("status")) {
                    String status = jsonObject.optString("status");
                    long responsePrice = (long) Convert.parseDouble(jsonObject.optString("amount"));
                    if (status.equalsIgnoreCase("success") && responsePrice == Convert.parseLong(payuParams.d())) {
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("arg_txnid", paymentInfo.txnid);
                        bundle1.putLong("arg_amount_value", responsePrice);
                        bundle1.putString("arg_currency", paymentInfo.currency);
                        bundle1.putString("arg_pay_method", paymentOption);
                        bundle1.putParcelable("arg_card_discount_info", ParcelWrapper.wrap(cardDiscountInfo));
                        bundle1.putInt("arg_trip_id", tripId);
                        getFragmentHelper().with(this)
                                .replace(R.id.fragment_container, PaymentSuccessFragment.newInstance(bundle1), payClickEventProps, "PayuMoney")
                                .commitAllowingStateLoss();
                        return;
                    }
                    errorMessage = jsonObject.optString("Error_Message");
                    errorCode = jsonObject.optString("error_code");
                } else {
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
        outState.putParcelable("ARG_INFO", ParcelWrapper.wrap(paymentInfo));
        outState.putParcelable("ARG_PAYU_RESPONSE", payuResponse);
        outState.putParcelable("ARG_PAYU_PARAMS", payuParams);
        outState.putString("ARG_PAYMENT_OPTION", paymentOption);
        outState.putInt("trip_id", tripId);
        outState.putParcelable("ARG_PAY_CLICK_EVENT_PROPS", ParcelWrapper.wrap(payClickEventProps));
    }

    public static boolean isPaymentMethodAvailable(PaymentInfo paymentInfo, String orderId) {
        return paymentInfo != null && paymentInfo.checkoutCharges != null && !paymentInfo.checkoutCharges.isCheckoutFeePaid && paymentInfo.checkoutCharges.paymentMethods.contains(orderId);
    }

    public static void trackPaymentError(String eventOriginUri, String pageFullName, String what, String errorCategory) {
        sendErrorAnalytics(eventOriginUri, pageFullName, what, (String) null, errorCategory);
    }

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
