/*
 * Acts as a temporary view placed in a layout to turn a special content URI into an in-app link
 * and then remove itself. create tags the view with the URI, and onAttachedToWindow reads it back.
 * For an authentication link it starts a login request whose callback logs the user in or switches
 * users before building the target link; for a local link it hands over the link parameter
 * directly. The hosting context must be both the listener and a BaseActivity, onLinkResolved
 * reaches the listener at most once, and the request subscription is dropped on detach.
 */
package com.dallezo.traveller.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.LoginBaseActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.LoginAPIResponse;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.utils.Analytics;
import com.dallezo.traveller.utils.LogUtils;
import com.dallezo.traveller.utils.UtilFunctions;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import unnamed.ApiCallback;
import unnamed.ApiError;
import unnamed.SessionStore;
import unnamed.LinkAuthRequest;
import rx.Subscription;

public class ContentResolverView extends FrameLayout implements Analytics {
    private LinkAuthRequest authRequest;
    private Subscription subscription;
    private View placeholderView;

    public interface OnContentResolvedListener {
        void onLinkResolved(Uri uri);
        void onResolutionFailed(ApiError error);
    }

    private Uri contentUri;
    private OnContentResolvedListener resolveListener;

    /**
     * Both outcomes end in removeSelf, so the view leaves its parent once the request settles.
     */
    private ApiCallback responseCallback = new ApiCallback() {
        @Override
        protected void onSuccess(Object response) {
            handleLoginResponse((LoginAPIResponse) response);
        }

        @Override
        protected void onFailure(ApiError error) {
            super.onFailure(error);
            if (resolveListener != null) {
                resolveListener.onResolutionFailed(error);
            }
            removeSelf();
        }

        protected void handleLoginResponse(LoginAPIResponse response) {
            super.onSuccess(response);
            // Login state changes only for a successful response with a user while an auth token
            // is stored: with nobody logged in the user is logged in, a different id signs out
            // first and then logs in, and the same id only logs.
            if (response != null && response.success && (response.user != null)) {
                if (SessionStore.getInstance().getAuthToken() != null) {
                    User existingUser = ((BaseActivity) getContext()).getLoggedInUser();
                    response.user.loginSource = "AutoLogin";
                    if (existingUser == null) {
                        ((BaseActivity) getContext()).onUserLoggedIn(response.user);
                    } else {
                        if (existingUser.id != response.user.id) {
                            ((LoginBaseActivity) getContext()).signOut(false, null);
                            ((BaseActivity) getContext()).onUserLoggedIn(response.user);
                        } else {
                            LogUtils.debug("ContentResolverFragment", "Already logged in");
                        }
                    }
                }
            }

            // The link is built whatever the login outcome, so a failed auto-login still opens the
            // target page; errors while building it are only printed.
            try {
                resolveNewPageLink();
            } catch (Exception e) {
                e.printStackTrace();
            }
            removeSelf();
        }
    };

    /**
     * The URI is kept as a view tag because it is read only once the view is attached, in
     * onAttachedToWindow.
     */
    public static ContentResolverView create(Context context, Uri contentUri) {
        ContentResolverView resolverView = new ContentResolverView(context);
        resolverView.setTag(R.id.tag_content_uri, contentUri);
        return resolverView;
    }

    public ContentResolverView(Context context) {
        super(context);
        // getParent() is still null inside the constructor, so the placeholder is inflated with no
        // parent, and it stays invisible until a request is pending.
        View placeholderView = LayoutInflater.from(context).inflate(R.layout.view_placeholder_progress, (ViewGroup) getParent(), false);
        addView(placeholderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.placeholderView = placeholderView;
        this.placeholderView.setVisibility(INVISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        contentUri = (Uri) getTag(R.id.tag_content_uri);

        try {
            // A context that is not a listener fails here at attach time with a descriptive
            // message.
            resolveListener = (OnContentResolvedListener) getContext();
        } catch (ClassCastException e) {
            throw new ClassCastException(getContext().getClass().getName() + " must implement OnContentResolvedListener");
        }

        // Dispatches on the last path segment; any other segment leaves the view in place and does
        // nothing.
        if ("handle_link_authentication".equals(contentUri.getLastPathSegment())) {
            ApiError requestError = null;
            try {
                authRequest = new LinkAuthRequest(UtilFunctions.parseQueryParams(contentUri));
                subscription = ((BaseActivity) getContext()).getApiManager().execute(authRequest, responseCallback);
            } catch (Exception e) {
                e.printStackTrace();
                requestError = ApiError.from(e);
            }

            // An already logged-in user gets the link at once without waiting; the later callback
            // still runs, but by then no listener is left to notify.
            if (((BaseActivity) getContext()).getLoggedInUser() != null) {
                try {
                    resolveNewPageLink();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestError != null) {
                // No callback will come, so the failure is reported as responseCallback does.
                if (resolveListener != null) {
                    resolveListener.onResolutionFailed(requestError);
                }
                removeSelf();
            } else {
                // The progress placeholder shows only while a request is pending for a logged-out
                // user.
                placeholderView.setVisibility(VISIBLE);
            }
        } else if ("local_content_uri".equals(contentUri.getLastPathSegment())) {
            // The link parameter is the finished target; if it is absent nothing is delivered, but
            // the view still removes itself.
            String resolvedUri = contentUri.getQueryParameter("link");
            if (resolvedUri != null) {
                deliverResolvedLink(Uri.parse(resolvedUri));
            }
            removeSelf();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unsubscribing keeps a pending request from calling back into a detached view.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        resolveListener = null;
    }

    private void removeSelf() {
        ((ViewGroup) getParent()).removeView(this);
    }

    /**
     * Builds the target from the new_page parameter, copies every other query parameter and the
     * fragment across, adds a source when none was given, then remaps the path with guessLinkPath.
     * With no source, a tt_mailer parameter gives source=email, from_tt_mailer=sms gives
     * source=sms, and neither gives source=unknown.
     */
    private void resolveNewPageLink() throws UnsupportedEncodingException {
        String link = contentUri.getQueryParameter("new_page");

        String eAttr = "unknown";

        if (TextUtils.isEmpty(contentUri.getQueryParameter("source"))) {
            if (contentUri.getQueryParameter("tt_mailer") != null)
                eAttr = "email";
            else if (contentUri.getQueryParameter("from_tt_mailer") != null)
                eAttr = contentUri.getQueryParameter("from_tt_mailer");
        }

        Uri.Builder builder = Uri.parse(link).buildUpon();
        copyQueryParameters(builder, contentUri);

        if (!TextUtils.isEmpty(eAttr) && TextUtils.isEmpty(contentUri.getQueryParameter("source"))) {
            builder.appendQueryParameter("source", eAttr);
        }

        Uri newUri = builder.build();
        LogUtils.debug("ContentResolverFragment", "Link build " + newUri);

        newUri = guessLinkPath(newUri);
        LogUtils.debug("ContentResolverFragment", "Link guess " + newUri);

        deliverResolvedLink(newUri);
    }

    private void deliverResolvedLink(Uri uri) {
        if (resolveListener != null) {
            LogUtils.debug("ContentResolverFragment", "Link resolved " + uri);
            resolveListener.onLinkResolved(uri);
            // Clearing the listener makes delivery one-shot, so later calls reach no one.
            resolveListener = null;
        }
    }

    private void copyQueryParameters(Uri.Builder builder, Uri sourceUri) {
        for (String paramName : sourceUri.getQueryParameterNames()) {
            // new_page is the base URI itself, so it is not copied back as a parameter.
            if ("new_page".equals(paramName)) continue;
            builder.appendQueryParameter(paramName, sourceUri.getQueryParameter(paramName));
        }
        builder.fragment(sourceUri.getFragment());
    }

    // Picks an app path from the query parameters the link carries.
    private Uri guessLinkPath(Uri uri) {
        // Checks run in this order and only the first match applies: payment_id, then invoice_id,
        // then quote_id together with trip_id; for example invoice_id=42 gives the path
        // /invoice/download/42 and keeps the query.
        if (uri.getQueryParameter("payment_id") != null) {
            uri = uri.buildUpon().path("/secure/pay").build();
        } else if (uri.getQueryParameter("invoice_id") != null) {
            uri = uri.buildUpon().path("/invoice/download/" + uri.getQueryParameter("invoice_id")).build();
        } else if (uri.getQueryParameter("quote_id") != null && uri.getQueryParameter("trip_id") != null) {
            String comment = uri.getQueryParameter("comment");
            // The template fills to destination/package/<quote_id>, so quote_id=7 gives the path
            // destination/package/7.
            uri = uri.buildUpon().path("{destination}/package/{quote_detail}"
                    .replace("{destination}", "destination")
                    .replace("{quote_detail}", uri.getQueryParameter("quote_id"))).build();
            if (!TextUtils.isEmpty(comment) && uri.getQueryParameter("comment") == null) {
                uri = uri.buildUpon().appendQueryParameter("comment", comment).build();
            }
        }
        return uri;
    }

    /**
     * True only for a URI on the fixed links host whose last segment is one of the two that
     * onAttachedToWindow handles.
     */
    public static boolean isContentUri(Uri uri) {
        return uri != null
                && "links.example".equals(uri.getHost())
                && ("handle_link_authentication".equals(uri.getLastPathSegment())
                || "local_content_uri".equals(uri.getLastPathSegment()));
    }
}
