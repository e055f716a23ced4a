/*
 * Hosts a WebView that loads a given page with the app's default headers, user agent and stored
 * session cookie, and exposes a bridge named nativeAppObject through which page JavaScript sends
 * exit messages. onCreateView clears all cookies, reads the arguments, configures the WebView,
 * registers the bridge and then loads the page. Each exit message is handled on the UI thread: a
 * payment result opens ViewActivity, while chatbot messages open home, open login, or log the user
 * in from data in the message; the hosting activity is then finished. Back presses either ask for
 * confirmation on the secure payment page or step back in the WebView history. Login opening goes
 * through AnalyticsDispatcher using a join point whose static part is built in the static
 * initializer.
 */
package com.dallezo.traveller.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.HomeActivity;
import com.dallezo.traveller.InAppBrowserActivity;
import com.dallezo.traveller.LoginActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.ViewActivity;
import com.dallezo.traveller.api.retrofit2.NetworkService;
import com.dallezo.traveller.model.PaymentSuccess;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.LogUtils;
import com.dallezo.traveller.utils.PrefUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import unnamed.EventParam;
import unnamed.TrackEvent;
import unnamed.AnalyticsDispatcher;
import unnamed.SessionStore;
import unnamed.OpenLoginScreenClosure;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.parceler.Parcels;

public class InAppBrowserFragment extends BaseFragment implements AlertDialogFragment.ButtonClickListener{


    private String webViewUrl;
    private String eventScreenName;
    private static Context appContext;
    private ProgressBar progressBar;
    protected WebView webView;
    private int paymentId;
    /**
     * Static part describing openLoginScreen, assigned once by the static initializer before any
     * instance can call that method.
     */
    private static JoinPoint.StaticPart openLoginScreenJoinPoint = null;

    /**
     * Progress above 97 counts as finished. For example, 98 sets the bar to 100 and hides it,
     * while 50 shows the bar at 50.
     */
    private WebChromeClient chromeClient = new WebChromeClient(){
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if(newProgress > 97){
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
            }else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }
    };

    private WebViewClient viewClient = new WebViewClient(){

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        // tel, mailto, sms, smsto and file links are handed to another app through ACTION_VIEW. If
        // starting that activity throws, a toast is shown and the URL falls through to be loaded
        // here. Every other URL is reloaded in this WebView with the default headers so each
        // navigation carries them, and true is returned because loadUrl has already been issued.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                LogUtils.debug("ViewFragment", url);
                if (url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("sms:") ||
                        url.startsWith("smsto:") || url.startsWith("file:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
            } catch (Exception ex) {
                Toast.makeText(getActivity(), "Uri not supported", Toast.LENGTH_SHORT).show();
                ex.printStackTrace();
            }
            view.loadUrl(url, NetworkService.getDefaultHeaders());
            return true;
        }


    };

    /**
     * The argument keys must match those read in onCreateView.
     */
    public static InAppBrowserFragment newInstance(String webViewUrl, int paymentId,
                                                   String eventScreenName) {
        InAppBrowserFragment fragment = new InAppBrowserFragment();
        Bundle args = new Bundle();
        args.putString("tag_webview_url", webViewUrl);
        args.putInt("payment_id", paymentId);
        args.putString("e_screen_name", eventScreenName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_do_payment, container, false);
        progressBar = (ProgressBar) root.findViewById(R.id.progress_load_web_view);
        webView = (WebView) root.findViewById(R.id.web_view_detail);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(viewClient);
        appContext = getContext().getApplicationContext();
        // All existing cookies are cleared first, so the only cookie meant to be set is the
        // session cookie added below. Lollipop and later use the asynchronous call and log its
        // result; older versions use the synchronous call.
        CookieManager cookieManager = CookieManager.getInstance();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    Log.d("ViewFragment", "Cookie removed: " + value);
                }
            });
        } else {
            cookieManager.removeAllCookie();
        }

        // Defaults: with no URL nothing is loaded and the bridge gets a null URL; paymentId
        // becomes -1.
        if (getArguments() !=null) {
            webViewUrl = getArguments().getString("tag_webview_url", null);
            eventScreenName = getArguments().getString("e_screen_name", null);
            paymentId = getArguments().getInt("payment_id", -1);
        }
        // Mixed content mode is only set where that API exists, Lollipop and later. Hardware
        // layers are used from KitKat on and software layers below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setClickable(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);
        // Registered after the arguments are read because the bridge copies webViewUrl and
        // paymentId at construction. Page JavaScript reaches it under the name nativeAppObject.
        webView.addJavascriptInterface(new ExitMessageObject(getActivity(),
                webViewUrl, paymentId), "nativeAppObject");
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUserAgentString(NetworkService.getUserAgent());
        // The stored session cookie is set for both the http and https origins of the site, and
        // only when it is non-empty.
        String cookie = PrefUtils.getSessionCookie(getContext());
        if(!TextUtils.isEmpty(cookie)) {
            CookieManager.getInstance().setCookie("http://travelsite.example", cookie);
            CookieManager.getInstance().setCookie("https://travelsite.example", cookie);
        }
        if(webViewUrl !=null){
            webView.loadUrl(webViewUrl,  NetworkService.getDefaultHeaders());
        }
        return root;
    }



    /**
     * Returns true when the back press was consumed. On the secure payment URL a yes/no dialog is
     * shown, and its id must match the check in onButtonClicked. Otherwise goBack is posted to the
     * WebView's queue when there is history. False lets the caller handle back.
     */
    public boolean handleBack() {
        boolean isMoved = false;
        if(webViewUrl != null && webViewUrl.contains(InAppBrowserActivity.SECURE_PAY_URL)){
            Bundle args = new Bundle();
            args.putString("arg_id", "payment_web_view_id");
            args.putString("arg_message", getString(R.string
                    .msg_secure_payment));
            args.putString("arg_positive_button", getString(R.string.yes));
            args.putString("arg_negative_button", getString(R.string.no));
            AlertDialogFragment dialog = AlertDialogFragment.newInstance(args);
            showDialog(dialog, "payment_web_view_id");
            isMoved = true;
        }else if (webView.canGoBack()) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.goBack();
                }
            });
            isMoved = true;
        }
        return isMoved;
    }

    private boolean isOnOriginalHost() {
        String current = webView.getUrl();
        if (current == null || webViewUrl == null) {
            return false;
        }
        String host = Uri.parse(current).getHost();
        return host != null && host.equals(Uri.parse(webViewUrl).getHost());
    }

    /**
     * 222 is the request code used by launchLoginActivity; a RESULT_OK login opens home with trip
     * id 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 222) {
            if (resultCode == Activity.RESULT_OK) {
                openHomeScreen(0, null);
            }
        }
    }

    /**
     * The WebView is destroyed before super.onDestroy runs.
     */
    @Override
    public void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    /**
     * Its fields are overwritten by each message, so they hold only the state of the latest call.
     */
    @Keep
    public class ExitMessageObject {
        private User res;
        private String tripscookie;
        private String response;
        private String url;
        private int id, rTripId, paymentId;
        private Context context;
        private String cookieFromCookieManager;

        /**
         * context is the hosting activity; it is later cast to AppCompatActivity and BaseActivity,
         * so it must be both.
         */
        public ExitMessageObject(Context context, String url, int paymentId) {
            this.context = context;
            this.url = url;
            this.paymentId = paymentId;
        }

        /**
         * JavascriptInterface methods run on a WebView background thread, so all view and activity
         * work is posted to the UI thread. Whatever branch is taken, the activity is finished at
         * the end.
         */
        @JavascriptInterface
        public void exitIntent(final String message){
            Log.d("Exit Intent", message);
            CookieManager manager = CookieManager.getInstance();
            // The cookie is read for the initial URL and ends with ";". If no cookie is found, the
            // value becomes "null;", the session lookup below then fails, and auto-login is
            // skipped.
            cookieFromCookieManager = manager.getCookie(webViewUrl);
            cookieFromCookieManager += ";";
            ((AppCompatActivity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A message that Gson cannot parse leaves data null, so it falls through to
                    // the chatbot string checks.
                    PaymentSuccess data = null;
                    try {
                        data = new Gson().fromJson(message, PaymentSuccess.class);
                    } catch (Exception ex){
                    }

                    if(data != null){
                        Intent intent = new Intent(context, ViewActivity.class);
                        // The fragment_type passed depends on data.success; the payment data is
                        // wrapped with Parceler.
                        intent.putExtra("fragment_type", (data.success ? 16 : 17));
                        intent.putExtra("ARG_PAYMENT_DATA", Parcels.wrap(data));
                        intent.putExtra("payment_id", paymentId);
                        intent.putExtra("tag_webview_url", url);
                        // FLAG_ACTIVITY_FORWARD_RESULT hands this activity's result target on to
                        // ViewActivity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        ((AppCompatActivity) context).startActivity(intent);
                    } else if(message.contains("exitintent:wvchatbot:cross")){
                        // Closed by the user: only the activity is finished below
                    }else if(message.contains("exitintent:wvchatbot:")){
                        // An exact "exitingchatapp" message opens home for a logged-in user with a
                        // positive id, and login otherwise.
                        if("exitintent:wvchatbot:exitingchatapp".equals(message)){
                            if(((BaseActivity) context).getLoggedInUser() != null &&
                                    ((BaseActivity) context).getLoggedInUser().id > 0){
                                openHomeScreen(0, null);
                            }else {
                                openLoginScreen(Autils.buildEventOriginUri(eventScreenName,
                                        "", "", ""), eventScreenName);
                            }
                        } else if(!TextUtils.isEmpty(message) && isOnOriginalHost()) {
                            try {
                                // The cookie text from the "_trips3m_session" entry to the end is
                                // kept as the session cookie. If that entry is missing, indexOf
                                // gives -1, substring throws and the catch clears res.
                                tripscookie = cookieFromCookieManager.substring(cookieFromCookieManager
                                        .indexOf("_trips3m_session"));
                                // After the prefix is stripped, the rest must be JSON with
                                // response.data.new_user_info, read as a string and parsed by Gson
                                // into a User, and response.data.requested_trip.id, a string
                                // parsed as an int.
                                response = message.substring("exitintent:wvchatbot:".length(),
                                        message.length());
                                JSONObject jsonObject;
                                jsonObject = JSONObjectInstrumentation.init(response);
                                res = new Gson().fromJson(jsonObject.getJSONObject("response")
                                        .getJSONObject("data").getString("new_user_info"),
                                        User.class);
                                rTripId = Integer.parseInt(jsonObject.getJSONObject("response")
                                        .getJSONObject("data").getJSONObject
                                        ("requested_trip").getString("id"));
                                // The trip id is used only when a user was parsed; otherwise it is
                                // 0.
                                id = res != null ? rTripId : 0;
                                SessionStore.getInstance().setSessionCookie(tripscookie);
                            } catch (Exception e) {
                                // Any failure in the chain (bad JSON, missing key, bad number,
                                // missing cookie) leaves res null, so auto-login does not happen.
                                // The session cookie is stored only after every step succeeds.
                                res = null;
                            }
                            LogUtils.debug("ViewFragment", String.valueOf(res));
                            // Auto-login needs both a parsed user and a stored session cookie. The
                            // user is tagged "AutoLogin", saved, and home opens on the requested
                            // trip.
                            if(res != null && SessionStore.getInstance().getSessionCookie() != null) {
                                res.loginSource = "AutoLogin";
                                ((BaseActivity) context).saveUser(res);
                                openHomeScreen(id, null);
                            }
                        }
                    }
                    ((AppCompatActivity) context).finish();
                }
            });
        }

    }

    /**
     * A positive answer on the payment confirmation finishes the activity; false is returned in
     * every case.
     */
    @Override
    public boolean onButtonClicked(String alertId, Bundle dialogArgs, int which) {
        if("payment_web_view_id".equals(alertId)){
            if(AlertDialog.BUTTON_POSITIVE == which){
                getActivity().finish();
            }
        }
        return false;
    }

    /**
     * CLEAR_TOP brings an existing HomeActivity forward instead of stacking a new one. The segment
     * map is optional and is wrapped with Parceler only when given. The origin URI is built from
     * eventScreenName with its other parts empty.
     */
    protected void openHomeScreen(int tripId, Map<String, Object> segmentMap) {
        Intent intentOpenDetail = new Intent(getActivity(), HomeActivity.class);
        intentOpenDetail.putExtra("show_splash", false);
        intentOpenDetail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentOpenDetail.putExtra("selected_index", 2);
        intentOpenDetail.putExtra("sub_index", 0);
        intentOpenDetail.putExtra("trip_id", tripId);
        if(segmentMap!=null) {
            intentOpenDetail.putExtra("ARG_SEGMENT_PROP", Parcels.wrap(segmentMap));
        }
        launchActivity(intentOpenDetail,
                Autils.buildEventOriginUri(eventScreenName, "", "", ""));
    }

    // Passes the call through the analytics dispatcher, which then runs launchLoginActivity
    @TrackEvent(name = "Login Form Clicked")
    private void openLoginScreen(@EventParam(name = "event_origin_uri") String eventOrigin,
                                @EventParam(name = "page_fullname") String pageName) {
        // The join point carries this fragment as both this and target, plus the two arguments.
        // The closure receives the fragment, the arguments and the join point in that order.
        JoinPoint mJoinPoint = Factory.makeJP(
                openLoginScreenJoinPoint, this, this, eventOrigin, pageName
        );
        AnalyticsDispatcher.getInstance().dispatch(
                new OpenLoginScreenClosure(
                new Object[]{this, eventOrigin, pageName,
                        mJoinPoint}
        ).linkClosureAndJoinPoint(69648));
    }

    /**
     * Static, so the fragment is passed in explicitly. The request code 222 must match
     * onActivityResult, which opens home on success.
     */
    public static final void launchLoginActivity(InAppBrowserFragment fragment,
                                          String eventOrigin, String pageName,
                                          JoinPoint joinPoint) {
        Intent intent = new Intent(fragment.getActivity(), LoginActivity.class);
        intent.putExtra("launch_home", true);
        intent.putExtra("ARG_INAPPBROWSER_FRAG", true);
        fragment.launchActivityForResult(intent, 222, eventOrigin);
    }

    /**
     * Builds the static part describing openLoginScreen's signature. It runs from the static block
     * so that the part exists before any call to openLoginScreen.
     */
    private static void initJoinPoints() {
        Factory mJoinPointFactory = new Factory("InAppBrowserFragment.java",
                InAppBrowserFragment.class);
        openLoginScreenJoinPoint = mJoinPointFactory.makeSJP("method-execution",
        mJoinPointFactory.makeMethodSig("2", "openLoginScreen",
                "com.dallezo.traveller.ui.InAppBrowserFragment", "java.lang.String:java.la" +
                        "ng.String", "eventOrigin:pageName", "", "void"), 270);
    }

    static {
        initJoinPoints();
    }

}
