/*
 * Shows a thank-you screen after a quote is booked, then either closes or sends the user on to
 * payment. onCreate reads the trip, quote, amount, currency, agent name, destination and a flow
 * flag from the launching intent's extras. The flag picks one of two layouts, and clicks on their
 * buttons go through onClick. The back-to-results button builds payment analytics and opens a
 * payment screen; the other button just closes. When that payment screen returns RESULT_OK for
 * this trip, its data is passed back to the caller and this screen finishes.
 */
package com.dallezo.traveller;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dallezo.traveller.model.PaymentAnalyticsInfo;
import com.dallezo.traveller.model.Quote;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.TTButton;
import com.dallezo.traveller.view.TTTextView;

import unnamed.EventAttribute;
import unnamed.EventObject;
import unnamed.EventParam;
import org.parceler.Parcels;
import unnamed.TrackEvent;

public class ThankYouMessageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set once in onCreate from the extras, then read by the click, payment and result handlers.
     */
    private RequestedTrip requestedTrip;
    private Quote quote;
    private long amount;
    private String currency;
    private String destination;
    private String agentName;
    private boolean ctaOldFlow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setPageName(Autils.pageFullName("Thank You Page/Quote Book"));
        // The extras are required: the bundle is dereferenced here without a null check.
        Bundle bundle = this.getIntent().getExtras();
        requestedTrip = Parcels.unwrap(bundle.getParcelable("requested_trip"));
        quote = Parcels.unwrap(bundle.getParcelable("quote"));
        // Falls back to -1 when "amount" is missing, and the old-flow message would then show that
        // -1.
        amount = bundle.getLong("amount", -1);
        currency = bundle.getString("currency");
        agentName = bundle.getString("ARG_AGENT_NAME");
        // Defaults to false when the extra is missing, so the new layout is used.
        ctaOldFlow = bundle.getBoolean("cta_old_flow");
        destination = bundle.getString("arg_destination");

        // Makes the window fill the screen in both directions.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

        // The status bar color and this flag exist only from API 21; the flag lets the window draw
        // the bar's background so the color takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorSemiTransparentBlack));
        }


        if (ctaOldFlow) {
            setContentView(R.layout.activity_thank_you_message);

            // Only the old layout wires this button, so onClick's pay branch can only be reached
            // in the old flow.
            TTButton backToResultsButton = (TTButton) findViewById(R.id.bt_back_to_results);
            backToResultsButton.setOnClickListener(this);

            TTButton waitForInvoiceButton = (TTButton) findViewById(R.id.bt_wait_for_the_invoice);
            waitForInvoiceButton.setOnClickListener(this);

            // With amount 1500 this gives "<currency name> 1500", which becomes the first format
            // argument; the agent name is the second.
            String bookingAmount = UtilFunctions.getCurrencyName(this, currency) + " " + amount;
            String thanksMessage = String.format(getResources().getString(R.string.thanks_message), bookingAmount, agentName);
            TTTextView thankYouMessageContent = (TTTextView) findViewById(R.id.tv_message_content);
            thankYouMessageContent.setText(thanksMessage);
        } else {
            setContentView(R.layout.activity_thank_you_new_message);

            TTButton waitForInvoiceButton = (TTButton) findViewById(R.id.bt_wait_for_the_invoice);
            waitForInvoiceButton.setOnClickListener(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    public void onClick(View view) {
        // The clicked button's label becomes the last part of the event origin URI.
        String clickSource = ((TextView) view).getText().toString();


        // Any other clicked view, which here is the wait-for-invoice button, takes the else
        // branch.
        if(view.getId()==R.id.bt_back_to_results){
            PaymentAnalyticsInfo payAnalyticInfo = new PaymentAnalyticsInfo();


            String eventOriginUri = Autils.buildEventOriginUri(getPageName(), "",
                    Autils.joinWithSlash("Quote", Integer.valueOf(quote.id)), clickSource);

            payAnalyticInfo.quote=quote;
            payAnalyticInfo.requestedTrip=requestedTrip;
            payAnalyticInfo.gaValue= Autils.addEpsilon(amount);
            // Marks this as funnel step 1, "Payment Initiated", in the payment analytics.
            payAnalyticInfo.funnelStep=1;
            payAnalyticInfo.gaLabel="Payment Initiated";
            payAnalyticInfo.eventOrigin=eventOriginUri;
            payAnalyticInfo.referrerUri=eventOriginUri;
            payAnalyticInfo.screenName=getPageName();

            onPayButtonClick(payAnalyticInfo, eventOriginUri);
        }else {
            String waitForInvoiceEventOriginUri = Autils.buildEventOriginUri(getPageName(), "",
                    Autils.joinWithSlash("Quote", Integer.valueOf(quote.id)), clickSource);

            waitForInvoice(requestedTrip, quote, waitForInvoiceEventOriginUri, getPageName());
        }
    }



    @EventAttribute(key="label", value="User Action:WaitforInvoice")
    @TrackEvent(name="Quote Updated", priority=100)
    private void waitForInvoice(@EventObject RequestedTrip requestedTrip, @EventObject Quote quote, @EventParam(key = "event_origin_uri")String eventOriginUri,
                                @EventParam(key = "page_fullname")String pageName) {
        // Closes without calling setResult.
        finish();
    }


    @TrackEvent(name="Pay Funnel", priority=100)
    public void onPayButtonClick(@EventObject PaymentAnalyticsInfo paymentAnalyticsInfo,
                                 String eventOriginUri) {
        // Both payment paths use request code 887, so onActivityResult treats their results the
        // same way.
        if (UtilFunctions.isWebViewPaymentEnabled()) {
            String paymentUrl = UtilFunctions.buildPaymentUrl(quote.id, requestedTrip.id, -1);
            Intent i = new Intent(getContext(), InAppBrowserActivity.class);
            i.putExtra("heading_view", "PAYMENT");
            i.putExtra("tag_webview_url", paymentUrl);

            launchForResult(i, 887,eventOriginUri);
        } else {
            Intent paymentActivityIntent = new Intent(this, PaymentActivity.class);
            paymentActivityIntent.putExtra("trip_id", requestedTrip.id);
            paymentActivityIntent.putExtra("quote_id", quote.id);
            paymentActivityIntent.putExtra("amount", amount);
            paymentActivityIntent.putExtra("currency", currency);
            paymentActivityIntent.putExtra("launch_home", false);
            paymentActivityIntent.putExtra("ARG_AGENT_NAME", agentName);
            paymentActivityIntent.putExtra("arg_destination", destination);
            launchForResult(paymentActivityIntent, 887, eventOriginUri);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the payment launch's result, and only if it is RESULT_OK and its trip_id
        // matches this trip. Otherwise the screen stays open. A RESULT_OK result must carry data,
        // because data is read without a null check.
        if(requestCode==887){
            if(resultCode == Activity.RESULT_OK){
                if(data.getIntExtra("trip_id",-1)==requestedTrip.id){
                    // Hands the payment screen's data back to whoever started this activity.
                    setResult(Activity.RESULT_OK,data);
                    // Closes the activity started with request code 887 if it is still open, then
                    // closes this one.
                    finishActivity(requestCode);
                    finish();
                }
            }
        }
    }
}
