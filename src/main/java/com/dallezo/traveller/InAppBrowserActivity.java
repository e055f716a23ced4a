/*
 * Shows a web page inside the app through a web-view fragment, opened either from a deep link or
 * from an intent that names the page directly. onCreate reads the heading, payment id and
 * screen-name extras, works out the page address and adds the fragment once. For deep links,
 * decodeUrl and isSameWebHost pick and normalise that address. The activity passes back presses
 * and activity results to the fragment it added, and reports screen open and close to analytics in
 * onStart and onPause.
 */
package com.dallezo.traveller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.dallezo.traveller.api.retrofit2.NetworkService;
import com.dallezo.traveller.app.TravellerApplication;
import com.dallezo.traveller.ui.InAppBrowserFragment;
import com.dallezo.traveller.utils.AnalyticsManager;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.Convert;
import com.dallezo.traveller.utils.PrefUtils;
import com.dallezo.traveller.utils.UtilFunctions;

import java.net.URLDecoder;

import unnamed.BuildFlags;
import unnamed.RemoteConfig;

@DeepLink({
    "http://tripsite.example/blog",
    "https://tripsite.example/blog",
    "http://tripsite.example/blog/{p1}",
    "https://tripsite.example/blog/{p1}",
    "http://tripsite.example/blog/{p1}/",
    "https://tripsite.example/blog/{p1}/",
    "http://tripsite.example/mktc/{p1}",
    "https://tripsite.example/mktc/{p1}",
    "http://tripsite.example/mktc/{p1}/",
    "https://tripsite.example/mktc/{p1}/",
    "http://tripsite.example/weekend-campaigns/{p1}",
    "https://tripsite.example/weekend-campaigns/{p1}",
    "http://tripsite.example/requested_trips/{p1}/postbooking_trip_feedbacks/new",
    "https://tripsite.example/requested_trips/{p1}/postbooking_trip_feedbacks/new",
    "http://tripsite.example/agents/{p1}",
    "https://tripsite.example/agents/{p1}",
    "http://tripsite.example/agents/{p1}/{p2}",
    "https://tripsite.example/agents/{p1}/{p2}",
    "http://tripsite.example/places-near/{p1}",
    "https://tripsite.example/places-near/{p1}",
    "http://tripsite.example/requested_trips/{p1}/trip_feedbacks/new",
    "https://tripsite.example/requested_trips/{p1}/trip_feedbacks/new",

    "tt://tripsite.example/blog",
    "tt://tripsite.example/blog/{p1}",
    "tt://tripsite.example/blog/{p1}/",
    "tt://tripsite.example/mktc/{p1}",
    "tt://tripsite.example/mktc/{p1}/",
    "tt://tripsite.example/weekend-campaigns/{p1}",
    "tt://tripsite.example/requested_trips/{p1}/postbooking_trip_feedbacks/new",
    "tt://tripsite.example/agents/{p1}",
    "tt://tripsite.example/agents/{p1}/{p2}",
    "tt://tripsite.example/places-near/{p1}",
    "tt://tripsite.example/requested_trips/{p1}/trip_feedbacks/new"

})
public class InAppBrowserActivity extends BaseActivity {
    // Set only when onCreate runs without saved state; it is then handed to the fragment as the
    // page to load.
    private String webViewUrl;
    public static final String SECURE_PAY_URL = NetworkService.BASE_URL + "/secure/pay";
    // Stays -1 when the intent carries no "payment_id" extra; passed on to the fragment as is.
    private int paymentId;
    private String eventScreenName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_browser);
        
        // WebView content debugging exists from KitKat (API 19) on, so both the version check and
        // the debug build flag must hold.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && BuildFlags.DEBUG) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        String viewTagHeading = getIntent().getStringExtra("heading_view");
        paymentId = getIntent().getIntExtra("payment_id",-1);
        eventScreenName = getIntent().getStringExtra("e_screen_name");
        if (!TextUtils.isEmpty(viewTagHeading)) {
            toolbar.setTitle(viewTagHeading);
            getSupportActionBar().setTitle(viewTagHeading);
            String eventName = Autils.pageFullName(viewTagHeading);
            setPageName(eventName);
            setPageTitle(viewTagHeading);
        } else {
            toolbar.setTitle("");
            getSupportActionBar().setTitle("");
        }
        // Any non-empty screen name hides the action bar entirely, even when a heading was set
        // just above.
        if (!TextUtils.isEmpty(eventScreenName)) {
            getSupportActionBar().hide();
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            InAppBrowserFragment fragment;
            // Only the presence of this key selects the deep-link path, whatever its value.
            if (extras.containsKey("is_deep_link_flag")){
                String deepLinkUri = extras.getString("deep_link_uri");
                Uri parsedUri = Uri.parse(deepLinkUri);
                String targetUrl = parsedUri.getQueryParameter("target_url");
                // The target_url query parameter wins only for an http(s) address on the same host
                // as the link; otherwise the link itself is shown.
                webViewUrl = decodeUrl(deepLinkUri, targetUrl);
                String tagHeading = UtilFunctions.getPageTitleFromUrl(webViewUrl);
                getSupportActionBar().setTitle(tagHeading);
                String eventName = Autils.pageFullName(tagHeading);
                setPageName(eventName);
            }else{
                webViewUrl = extras.getString("tag_webview_url");
            }
            // The "ViewFragment" tag must match the lookups in onBackPressed and onActivityResult.
            fragment = InAppBrowserFragment.newInstance(webViewUrl, paymentId, eventScreenName);
            getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragment, "ViewFragment")
                .commit();

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        String eventName = "Application Opened";
        // The stored name of the previous screen becomes this screen's origin, then this page's
        // name is saved for the next screen; without an application instance the origin stays
        // "Application Opened".
        if (TravellerApplication.getInstance() != null) {
            eventName = TravellerApplication.getInstance().openedEventName;
            TravellerApplication.getInstance().openedEventName = formatScreenName(getPageName());
        }
        String eventURI = Autils.buildEventOriginUri(getPageName(),"","","");
        sendScreenCall(getPageName(), formatScreenName(eventName), formatScreenName(getPageName()), eventURI, AnalyticsManager.getSessionId());
        // The same timestamp is written again in onPause.
        PrefUtils.saveSavedSession(TravellerApplication.getInstance(), System.currentTimeMillis());
    }

    public static String decodeUrl(String eventName, String targetUrl) {
        String decodedUrl = eventName;
        // Prefer the target URL when one is given for the same host
        if (!TextUtils.isEmpty(targetUrl) && isSameWebHost(eventName, targetUrl)) {
            decodedUrl = targetUrl;
        }
        try {
            decodedUrl = URLDecoder.decode(decodedUrl,"UTF-8");
            // The app's own scheme is opened as a regular web address
            decodedUrl = decodedUrl.replace("tt://", "http://");

        } catch (Exception e) {
            // If decoding fails, the undecoded address is kept but the scheme is still rewritten,
            // so the caller always gets a usable string.
            e.printStackTrace();
            decodedUrl = decodedUrl.replace("tt://", "http://");
        }
        return decodedUrl;
    }

    // The target is decoded and rewritten the same way decodeUrl does before its host is compared,
    // so the check applies to the address that will actually be loaded.
    private static boolean isSameWebHost(String baseUrl, String targetUrl) {
        try {
            String decodedTarget = URLDecoder.decode(targetUrl, "UTF-8").replace("tt://", "http://");
            // A backslash in the decoded target rejects it outright, so the base address is used
            // instead.
            if (decodedTarget.indexOf('\\') >= 0) {
                return false;
            }
            Uri target = Uri.parse(decodedTarget);
            String scheme = target.getScheme();
            String host = baseUrl == null ? null : Uri.parse(baseUrl).getHost();
            // Hosts are compared ignoring case; a null base address, a missing host or any scheme
            // other than http or https returns false.
            return host != null && host.equalsIgnoreCase(target.getHost())
                    && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
        } catch (Exception e) {
            // Malformed percent escapes make the decoder throw; that is treated as a mismatch.
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        InAppBrowserFragment fragment = (InAppBrowserFragment) getSupportFragmentManager()
                .findFragmentByTag("ViewFragment");
        // When the fragment reports that it dealt with the press, the activity stays open.
        if (fragment != null && fragment.handleBack()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        InAppBrowserFragment inAppBrowserFragment = (InAppBrowserFragment)getSupportFragmentManager().findFragmentByTag("ViewFragment");
        inAppBrowserFragment.onActivityResult(requestCode, resultCode, data);
    }

    @DeepLink({
            "https://tripsite.example/secure/pay",
            "http://tripsite.example/secure/pay",
            "tt://tripsite.example/secure/pay"
    })
    public static Intent paymentRequestCreation(Context mContext, Bundle bundle) {
        // The id arrives as a string from the link path; -1 is the fallback, the same value
        // onCreate uses when the extra is missing.
        String paymentIdString = bundle.getString("payment_id");
        int paymentId = Convert.parseIntOr(paymentIdString, -1);
        Intent intent;
        // The remote setting must equal "web_view" exactly; any other value, or none, opens the
        // native PaymentActivity.
        if ("web_view".equals(RemoteConfig.getInstance().getString("payment_web_view"))) {
            String target_url = UtilFunctions.buildPaymentUrl(-1, -1, paymentId);
            intent = new Intent(mContext, InAppBrowserActivity.class);
            intent.putExtra("payment_id", paymentId);
            // The heading extra gives this screen the title "PAYMENT" and sets its page name in
            // onCreate.
            intent.putExtra("heading_view", "PAYMENT");
            intent.putExtra("tag_webview_url", target_url);
        } else {
            intent = new Intent(mContext, PaymentActivity.class);
            intent.putExtra("payment_id", paymentId);
        }
        return intent;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the screen view opened in onStart, using the same page name and session id.
        sendScreenClose(getPageName(),
                formatScreenName(getPageName()),
                Autils.buildEventOriginUri(getPageName(),"","",""),
                AnalyticsManager.getSessionId());
        PrefUtils.saveSavedSession(TravellerApplication.getInstance(), System.currentTimeMillis());

    }
}
