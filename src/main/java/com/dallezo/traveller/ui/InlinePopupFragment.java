/*
 * Shows a full-screen, transparent dialog whose WebView loads the popup URL with the app's default
 * network headers and the stored auth cookie, then waits for the page to report back through a
 * JavaScript bridge. Page scripts call exitIntent on the bridge object. After checking that the
 * WebView still shows the popup's host, it either just closes the popup, or auto-logs in a user
 * parsed from the message and opens the home screen, or routes to home or login, and then finishes
 * the host activity. The URL and screen name must come from newInstance's arguments, because
 * onViewCreated reads them before building the bridge and loading the page. The two client fields
 * hide the page while it loads and drive the progress bar.
 */
package com.dallezo.traveller.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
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

import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.HomeActivity;
import com.dallezo.traveller.LoginActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.api.retrofit2.NetworkService;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.LogUtils;
import com.dallezo.traveller.utils.PrefUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnalyticsDispatcher;
import unnamed.EventParam;
import org.aspectj.runtime.reflect.Factory;
import com.google.gson.Gson;
import org.aspectj.lang.JoinPoint;
import unnamed.OpenLoginScreenClosure;
import org.parceler.Parcels;
import unnamed.SessionStore;
import unnamed.TrackEvent;

public class InlinePopupFragment extends BaseDialogFragment {

    private ProgressBar progressBar;
    private WebView webView;
    private String webViewUrl;
    private String screenName;

    /**
     * Stores the URL and screen name under the keys onViewCreated reads back; a fragment built any
     * other way leaves both fields null.
     */
    public static InlinePopupFragment newInstance(String screenName, String url) {
        InlinePopupFragment inlinePopupFragment = new InlinePopupFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tag_webview_url", url);
        bundle.putString("e_screen_name", screenName);
        inlinePopupFragment.setArguments(bundle);
        return inlinePopupFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is used as an embedded fragment rather than shown
        // as a dialog, so the full-screen resize is skipped then.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The transparent window background, together with the transparent WebView background set
        // later, leaves only the page's own content visible over the activity.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.layout_inline_popup, container);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            webViewUrl = bundle.getString("tag_webview_url", null);
            screenName = bundle.getString("e_screen_name", null);
        }

        progressBar = (ProgressBar) view.findViewById(R.id.progress_pack);
        CookieManager cookieManager = CookieManager.getInstance();

        // removeAllCookies with a callback exists from Lollipop (API 21) on; older devices use the
        // synchronous removeAllCookie. The callback's value is a Boolean, which is cast and
        // logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(new ValueCallback() {
                @Override
                public void onReceiveValue(Object o) {
                    logCookieRemoved((Boolean) o);
                }

                public void logCookieRemoved(Boolean result) {
                    Log.d("InlinePopupFragment", "Cookie removed: " + result);
                }
            });
        } else {
            cookieManager.removeAllCookie();
        }

        webView = (WebView) view.findViewById(R.id.webView_pack);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setUserAgentString("Mozilla");

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setClickable(true);

        // LOAD_NO_CACHE plus clearCache(true) means each opening fetches the page from the network
        // instead of reusing stored copies.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);

        // The bridge is registered before loadUrl, so the page's scripts can call
        // nativeAppObject.exitIntent(message). It captures webViewUrl, so the arguments must be
        // read above first.
        webView.addJavascriptInterface(new ExitMessageObject(getActivity(), webViewUrl), "nativeAppObject");

        webView.getSettings().setDomStorageEnabled(true); //For Local Storage
        // After the wipe above, the stored auth cookie is set for both the http and the https
        // origin so either scheme sends it; with no stored cookie none is set.
        String cookie = PrefUtils.getAuthCookie(getContext());
        if (!TextUtils.isEmpty(cookie)) {
            CookieManager.getInstance().setCookie("http://tripsite.example", cookie);
            CookieManager.getInstance().setCookie("https://tripsite.example", cookie);
        }
        // Extra headers passed to loadUrl apply only to that request, so shouldOverrideUrlLoading
        // passes them again on every in-page navigation.
        webView.loadUrl(webViewUrl, NetworkService.getDefaultHeaders());
        Log.d("InlineHeaders", NetworkService.getDefaultHeaders().toString());
    }

    /**
     * Built once in the static initializer; openLoginScreen combines it with each call's arguments
     * through Factory.makeJP.
     */
    private static JoinPoint.StaticPart openLoginJoinPoint;

    static {
        openLoginJoinPoint = null;
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory joinPointFactory = new Factory("InlinePopupFragment.java", InlinePopupFragment.class);
        // Describes openLoginScreen as a void method execution taking two Strings, eventOrigin and
        // pageName.
        openLoginJoinPoint = joinPointFactory.makeSJP("method-execution", joinPointFactory.makeMethodSig("2", "openLoginScreen", "com.dallezo.traveller.ui.InlinePopupFragment", "java.lang.String:java.lang.String", "eventOrigin:pageName", "", "void"), 216);
    }

    /**
     * The WebView is hidden from each page start until that page finishes, so while it loads only
     * the progress bar driven by webChromeClient shows.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            webView.setVisibility(View.GONE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            webView.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            try {
                LogUtils.debug("InlinePopup", url);
                // These schemes go to an external app through ACTION_VIEW, and returning true
                // stops the WebView loading them. If no app can take the intent, startActivity
                // throws; the toast is shown and control falls through to load the same URL below.
                if (url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("sms:") || url.startsWith("smsto:") || url.startsWith("file:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Uri not supported", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            // Every other URL is reloaded here with the default headers; returning true keeps the
            // WebView from starting a second, header-less load.
            view.loadUrl(url, NetworkService.getDefaultHeaders());
            return true;
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Anything above 97 counts as done. For example, 98 fills the bar and hides it, while
            // 97 shows 97. A lower value on a later page load shows the bar again.
            if (newProgress > 97) {
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }

    };


    @Keep
    public class ExitMessageObject {

        private Context context;
        private String url;
        private int rTripId;
        private User res;
        private int id;
        private String tripscookie;
        private String cookieFromCookieManager;
        private String response;

        public ExitMessageObject(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        /**
         * JavaScript bridge methods run off the main thread, so the cookie is read here and the
         * rest is posted to the UI thread; context must be an AppCompatActivity for that cast. If
         * getCookie returns null, the string becomes "null;", which holds no session name, so
         * tripscookie ends up null.
         */
        @JavascriptInterface
        public void exitIntent(final String message) {
            Log.d("Exit Intent", message);
            cookieFromCookieManager = CookieManager.getInstance().getCookie(webViewUrl);
            cookieFromCookieManager = cookieFromCookieManager + ";";

            ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Messages are ignored unless the page now shown is on the popup URL's host.
                    if (!isShowingPopupHost()) {
                        return;
                    }
                    // The ":cross" message also starts with the general prefix, so it must be
                    // tested first; it only closes the popup and leaves the activity running.
                    if (message.contains("exitintent:inlineExitIntent:cross")) {
                        PackageListFragment.inlinePopupEnabled = true;
                        dismiss();
                    } else if (message.contains("exitintent:inlineExitIntent:")) {


                        try {
                            // Keeps everything from the session cookie name onward, including any
                            // later cookies and the appended ";". For example, "a=1;
                            // _trips3m_session=xyz;" gives "_trips3m_session=xyz;".
                            int sessionIndex = cookieFromCookieManager.indexOf("_trips3m_session");
                            tripscookie = sessionIndex >= 0 ? cookieFromCookieManager.substring(sessionIndex) : null;
                            // The payload after the prefix is JSON. "new_user_info" is a JSON
                            // string that Gson turns into a User, and "requested_trip"."id" is a
                            // numeric string. If parsing fails, the fields keep whatever values
                            // they held before this call.
                            response = message.substring("exitintent:inlineExitIntent:".length(), message.length());
                            JSONObject jsonObject = new JSONObject(response);
                            res = new Gson().fromJson(jsonObject.getString("new_user_info"), User.class);
                            rTripId = Integer.parseInt(jsonObject.getJSONObject("requested_trip").getString("id"));
                            // The trip id is kept only when a user was parsed; otherwise home
                            // opens at trip 0.
                            id = res != null ? rTripId : 0;
                        } catch (JSONException | NumberFormatException e) {
                        }
                        // A parsed user without a session cookie is discarded, so auto-login needs
                        // both.
                        if (tripscookie == null) {
                            res = null;
                        }

                        // With no user, someone already logged in with a positive id goes home at
                        // trip 0; anyone else is sent to login, tagged with an event origin built
                        // from the screen name.
                        if (res == null) {
                            if ((((BaseActivity) context).getLoggedInUser() != null) && (((BaseActivity) context).getLoggedInUser().id > 0)) {
                                openHomeActivity(0, null);
                            } else {
                                openLoginScreen(Autils.buildEventOriginUri(screenName, "", "", ""), screenName);

                            }
                        } else {
                            // The session cookie is stored first, and the user is saved as an
                            // "AutoLogin" only if SessionStore then reports a session; only then
                            // does home open at the parsed trip.
                            SessionStore.getInstance().setSessionCookie(tripscookie);
                            if ((res != null) && (SessionStore.getInstance().getSession() != null)) {
                                res.loginSource = "AutoLogin";
                                ((BaseActivity) context).saveUser(res);
                                openHomeActivity(id, null);
                            }
                        }
                        // Every inline exit intent, whatever its outcome, re-enables the popup
                        // flag, closes the popup and finishes the host activity.
                        PackageListFragment.inlinePopupEnabled = true;
                        dismiss();
                        ((AppCompatActivity) context).finish();

                    } else if (!TextUtils.isEmpty(message)) {
                        // Any other non-empty message closes the popup and activity the same way;
                        // an empty message does nothing.
                        PackageListFragment.inlinePopupEnabled = true;
                        dismiss();
                        ((AppCompatActivity) context).finish();
                    }
                }
            });
        }
    }

    // Whether the page currently shown comes from the same host as the popup url
    private boolean isShowingPopupHost() {
        // Returns false when there is no WebView, no popup URL or no current page. If either host
        // is null, the result is true only when both are null. Hosts are compared ignoring case,
        // so "Site.example" matches "site.example".
        if (webView == null || webViewUrl == null) {
            return false;
        }
        String currentUrl = webView.getUrl();
        if (currentUrl == null) {
            return false;
        }
        String expectedHost = Uri.parse(webViewUrl).getHost();
        String currentHost = Uri.parse(currentUrl).getHost();
        if (expectedHost == null || currentHost == null) {
            return expectedHost == null && currentHost == null;
        }
        return expectedHost.equalsIgnoreCase(currentHost);
    }

    /**
     * CLEAR_TOP closes any activities above an existing HomeActivity in the task. The extras
     * choose the tab indices and the trip, and the map, when given, is wrapped with Parceler. This
     * file always passes null.
     */
    protected void openHomeActivity(int tripIdToBeShown, Map<String, Object> objectMap) {

        Intent intent = new Intent(getActivity(), HomeActivity.class);
        intent.putExtra("show_splash", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("selected_index", 2);
        intent.putExtra("sub_index", 0);
        intent.putExtra("trip_id", tripIdToBeShown);
        if (objectMap != null) {
            intent.putExtra("ARG_SEGMENT_PROP", Parcels.wrap(objectMap));
        }
        startActivity(intent);
    }

    // Runs the login screen through the analytics aspect, which then calls openLoginActivity
    @TrackEvent(name = "Login Form Clicked")
    private void openLoginScreen(@EventParam(key = "event_origin_uri") String eventOrigin,
                                 @EventParam(key = "page_fullname") String pageName) {

        // The join point is rebuilt on every call from the static part. Any Throwable from the
        // dispatcher leaves unchanged through rethrow, including checked ones.
        JoinPoint joinPoint = null;
        try {
            joinPoint = Factory.makeJP(openLoginJoinPoint, this, this, eventOrigin, pageName);
            AnalyticsDispatcher.aspectOf().trackEvent(new OpenLoginScreenClosure(new Object[]{this, eventOrigin, pageName, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public static final void openLoginActivity(InlinePopupFragment inlinePopupFragment, String eventOrigin,
                                               String pageName, JoinPoint joinPoint) {

        // The result comes back to this fragment's onActivityResult under request code 222.
        Intent intent = new Intent(inlinePopupFragment.getActivity(), LoginActivity.class);
        intent.putExtra("launch_home", true);
        intent.putExtra("ARG_INAPPBROWSER_FRAG", true);
        inlinePopupFragment.startActivityForResult(intent, 222);
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so "throw rethrow(t)" compiles
        // without a throws clause; the method never actually returns.
        throw (T) thrown;
    }

}
