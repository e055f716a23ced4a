package com.dallezo.traveller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dallezo.traveller.ui.AgentReviewFragment;
import com.dallezo.traveller.ui.CouponsFragment;
import com.dallezo.traveller.ui.PaymentFailedFragment;
import com.dallezo.traveller.ui.PaymentSuccessFragment;
import com.dallezo.traveller.ui.QuoteHotelDetailFragment;
import com.dallezo.traveller.ui.RequestSummaryFragment;
import com.dallezo.traveller.utils.UtilFunctions;

/**
 * Shows one screen chosen by the extra fragment_type, under the title heading_view:
 * 3 the request summary (requested_trip_obj), 4 the trip review form (TRIP_ID), 11 a quote's hotel
 * (hotel, a QuoteHotelList.QuoteHotel), 12 the coupons of a trip (TRIP_ID, arg_from), 15 FAQs
 * (ARG_PKG_FAQ), 16 and 17 the web payment's success and failure (ARG_PAYMENT_DATA, payment_id,
 * tag_webview_url). Any other type has no screen and closes.
 */
public class ViewActivity extends BaseActivity implements PaymentSuccessFragment.OnPaymentSuccessClickListener,
        PaymentFailedFragment.OnPaymentFailedClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        String heading = getIntent().getStringExtra("heading_view");
        setTitle(TextUtils.isEmpty(heading) ? "" : heading);

        // The fragment manager restores the fragment after recreation.
        if (savedInstanceState == null) {
            Fragment fragment = createFragment(getIntent().getIntExtra("fragment_type", -1));
            if (fragment == null) {
                finish();
                return;
            }
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_content, fragment, "ViewFragment")
                    .commit();
        }
    }

    private Fragment createFragment(int fragmentType) {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        switch (fragmentType) {
            case 3:
                return RequestSummaryFragment.newInstance();
            case 4:
                return AgentReviewFragment.newInstance(intent.getIntExtra("TRIP_ID", -1));
            case 11:
                return QuoteHotelDetailFragment.newInstance(extras);
            case 12:
                return CouponsFragment.newInstance(intent.getIntExtra("TRIP_ID", -1), intent.getStringExtra("arg_from"));
            case 15:
                return FAQFragment.newInstance(extras);
            case 16:
                return WebViewPaymentSuccessFragment.newInstance2(extras);
            case 17:
                return WebViewPaymentFailureFragment.newInstance(extras);
            default:
                return null;
        }
    }

    /**
     * After a web payment the trip's screens are out of date, so the user goes back home. The
     * success fragment has already set RESULT_OK for the screen that started the payment.
     */
    @Override
    public void onContinueClicked() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the same web payment page again; its result still reaches the screen that started the
     * payment.
     */
    @Override
    public void restartPayment() {
        Intent intent = new Intent(this, InAppBrowserActivity.class);
        intent.putExtra("payment_id", getIntent().getIntExtra("payment_id", -1));
        intent.putExtra("heading_view", "PAYMENT");
        intent.putExtra("tag_webview_url", getIntent().getStringExtra("tag_webview_url"));
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    @Override
    public void sendEmail(String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{message});
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.payment_email_message, UtilFunctions.getUserDetails(getCurrentUser())));
        intent.setType("message/rfc822");
        if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            startActivity(Intent.createChooser(intent, "Choose an Email client :"));
        } else {
            Toast.makeText(this, getString(R.string.payment_email_not_present), Toast.LENGTH_SHORT).show();
        }
    }
}
