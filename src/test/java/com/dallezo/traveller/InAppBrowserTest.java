/*
 * Robolectric tests of the in-app browser screen, checked through ShadowWebView: the URL it loads,
 * the headers it sends, the user agent it sets and what a page's script answer starts. signIn logs
 * in through a LoginRequest so that SessionStore holds a session cookie. The browser must send
 * that cookie as its Cookie header. The second test opens the screen from a deep-link intent and
 * then calls the JavaScript interface object the fragment registered, the way a page script would.
 */
package com.dallezo.traveller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.dallezo.traveller.api.retrofit2.NetworkService;
import com.dallezo.traveller.model.LoginInfo;
import com.dallezo.traveller.ui.InAppBrowserFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

import unnamed.LoginRequest;
import unnamed.SessionStore;

@RunWith(RobolectricTestRunner.class)
public class InAppBrowserTest {

    /**
     * Runs once before any test; sign-in in the first test goes through this backend.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        AppStart.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppStart.stopBackend();
    }

    /** Settings opens the blog in the in-app browser, which asks for it with the app's session and headers. */
    @Test
    public void browserLoadsThePageWithTheAppsSession() throws Exception {
        // Signs in before the browser is created, so a session exists by the time the page is
        // requested.
        signIn();
        Intent blog = new Intent(RuntimeEnvironment.getApplication(), InAppBrowserActivity.class);
        blog.putExtra("heading_view", "Blog");
        blog.putExtra("tag_webview_url", "http://tripsite.example/blog/");
        InAppBrowserActivity browser = AppStart.start(InAppBrowserActivity.class, blog);

        WebView view = (WebView) browser.findViewById(R.id.web_view_detail);
        ShadowWebView web = Shadows.shadowOf(view);
        assertEquals("http://tripsite.example/blog/", web.getLastLoadedUrl());
        Map<String, String> headers = web.getLastAdditionalHttpHeaders();
        // The Cookie header must equal the cookie SessionStore holds after sign-in, and
        // AppIdentifier must carry the app's package name.
        assertEquals(SessionStore.getInstance().getSessionCookie(), headers.get("Cookie"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), headers.get("AppIdentifier"));
        // The WebView's user agent must be the same one NetworkService reports, so page loads and
        // API calls identify the app alike.
        assertEquals(NetworkService.getUserAgent(), view.getSettings().getUserAgentString());
        // The heading extra shows as the screen's title text.
        assertTrue(AppStart.texts(browser.getWindow().getDecorView()).contains("Blog"));
    }

    /** A link into the site opens its page over http with the title taken from the link; a payment page's answer opens its result. */
    @Test
    public void deepLinkedPageAndItsScriptAnswer() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("tt://tripsite.example/blog/monsoon-in-goa"));
        link.setClass(RuntimeEnvironment.getApplication(), InAppBrowserActivity.class);
        link.putExtra("is_deep_link_flag", true);
        link.putExtra("deep_link_uri", "tt://tripsite.example/blog/monsoon-in-goa");
        // With the deep-link flag set and no tag_webview_url extra, the page address can only come
        // from deep_link_uri.
        InAppBrowserActivity browser = AppStart.start(InAppBrowserActivity.class, link);

        ShadowWebView web = Shadows.shadowOf((WebView) browser.findViewById(R.id.web_view_detail));
        assertEquals("http://tripsite.example/blog/monsoon-in-goa", web.getLastLoadedUrl());

        // The interface is looked up by the name it was registered under; calling exitIntent here
        // does what the page's script would.
        InAppBrowserFragment.ExitMessageObject page = (InAppBrowserFragment.ExitMessageObject) web.getJavascriptInterface("nativeAppObject");
        // The answer is a JSON string carrying success, mode and amount; this successful one must
        // lead to the result screen.
        page.exitIntent("{\"success\": true, \"mode\": \"CC\", \"amount\": 12000}");
        AppStart.settle();
        Intent result = Shadows.shadowOf(browser).getNextStartedActivity();
        assertEquals(ViewActivity.class.getName(), result.getComponent().getClassName());
        // The default of 0 passed to getIntExtra differs from 16, so this check fails if the extra
        // is absent.
        assertEquals(16, result.getIntExtra("fragment_type", 0));
        // After starting the result screen the browser finishes itself.
        assertTrue(browser.isFinishing());
    }

    /**
     * Logs in as a fixed email user and blocks until the first response. The response is
     * discarded, since the tests need only the signed-in state.
     */
    private static void signIn() {
        LoginInfo login = new LoginInfo();
        login.loginType = "email";
        login.commit = "Log in";
        login.user = new LoginInfo.User("asha@example.com", "secret123");
        new LoginRequest(login).execute().toBlocking().first();
    }
}
