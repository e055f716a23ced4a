/*
 * Shows the stored notifications for the current user in a list. A CursorLoader reads them from a
 * content provider, and the screen switches between a progress indicator, the list and an
 * empty-state view that is inflated on first need. onCreateView must run first to find the list
 * and progress views; onViewCreated then starts the loader, and each finished cursor flows through
 * bindCursor into the adapter. Tapping a row turns it into an Intent via NativePushDataParser,
 * starts that Intent, marks the row read with an asynchronous update and reports a tracking event
 * through onPushTapped. Logging in restarts the loader so the query picks up the new user id.
 */
package com.dallezo.traveller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dallezo.traveller.model.User;
import com.dallezo.traveller.push.NativePushDataParser;
import com.dallezo.traveller.ui.BaseFragment;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.NotifyingAsyncQueryHandler;
import com.dallezo.traveller.view.TTTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import unnamed.AnalyticsDispatcher;
import unnamed.EventParam;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import unnamed.TrackEvent;
import unnamed.TravellerContract;
import unnamed.PushTappedClosure;
import unnamed.NotificationsAdapter;

public class NotificationsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {

    /**
     * Created on the first bindCursor call and reused afterwards; later cursors reach it through
     * updateCursor.
     */
    private NotificationsAdapter notificationsAdapter;
    private ListView listView;
    private View progressView;
    /**
     * Null until the first empty result inflates the ViewStub; after that the same view is shown
     * or hidden.
     */
    private View emptyView;
    /**
     * Static description of onPushTapped's execution, built once in the static initializer and
     * shared by every join point made in onPushTapped.
     */
    private static JoinPoint.StaticPart pushTappedJoinPoint = null;

    static {
        initJoinPoints();
    }

    // Registers the static join point used by the tracking aspect.
    private static void initJoinPoints() {
        Factory factory = new Factory("NotificationsFragment.java", NotificationsFragment.class);
        // The signature records a method named onPushTapped taking an Object and a String called
        // values and eventOrigin and returning void, matching the method below.
        pushTappedJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "onPushTapped", "com.dallezo.traveller.NotificationsFragment", "java.lang.Object:java.lang.String", "values:eventOrigin", "", "void"), 209);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // LoaderCallbacks is used raw here, so the result arrives as Object and is cast to the
        // Cursor that the CursorLoader from onCreateLoader produces.
        bindCursor(loader, (Cursor) data);
    }

    public static NotificationsFragment newInstance() {
        return new NotificationsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenName(Autils.pageFullName("Notification List Page"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Started here rather than in onCreateView because bindCursor and showEmptyState use the
        // fragment's view, which getView only returns once onCreateView has finished.
        // onUserLoggedIn restarts the loader under the same id 45.
        getLoaderManager().initLoader(45, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        // Row taps are handled by this fragment in onItemClick.
        listView.setOnItemClickListener(this);
        progressView = view.findViewById(R.id.fragment_notifications_loadingIndicator);
        return view;
    }

    @Override
    protected void onUserLoggedOut() {
        super.onUserLoggedOut();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Hides the list and shows the progress indicator until onLoadFinished delivers the
        // cursor.
        setLoading(true);
        User loggedIn = BaseActivity.getLoggedInUser();
        // Two ids are matched, so rows stored with user_id 0 are returned alongside the user's own
        // rows. With nobody logged in, both arguments are "0" and only those rows come back.
        // Example: for user 17 the selection reads user_id=0 OR user_id=17.
        String[] selectionArgs = new String[]{"0", String.valueOf(loggedIn != null ? loggedIn.id : 0)};

        // A null projection selects every column, and rows come newest first by created_at.
        return new CursorLoader(getActivity(),
                TravellerContract.NotificationsContract.CONTENT_URI, null, "user_id=? OR user_id=?", selectionArgs, "created_at DESC");
    }

    @Override
    protected void onUserLoggedIn() {
        super.onUserLoggedIn();
        // getView is checked because a restarted load ends in bindCursor, which needs the views
        // found in onCreateView.
        if (BaseActivity.getLoggedInUser() != null && getView() != null) {
            getLoaderManager().restartLoader(45, null, this);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's reference to the cursor the loader is releasing.
        notificationsAdapter.updateCursor(null);
    }

    public void bindCursor(Loader loader, Cursor data) {
        setLoading(false);
        // Any empty view from an earlier load is hidden first and shown again only if this cursor
        // has no rows.
        if (emptyView != null) {
            emptyView.setVisibility(View.INVISIBLE);
        }
        if (data.getCount() == 0) {
            showEmptyState();
        }

        // The adapter is created here because the first cursor only exists at this point; on later
        // loads, such as a restart after login, the existing adapter takes the new cursor instead.
        if (listView.getAdapter() == null) {
            notificationsAdapter = new NotificationsAdapter(getActivity(), data);
            listView.setAdapter(notificationsAdapter);
        } else {
            notificationsAdapter.updateCursor(data);
        }
    }

    private void showEmptyState() {
        // List and progress view are both hidden, so only the empty-state view stays visible.
        listView.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.INVISIBLE);
        if (emptyView == null) {
            // ViewStub.inflate can run only once and replaces the stub in the hierarchy, so the
            // result is kept in emptyView and the stub is looked up on the first empty result
            // only.
            ViewStub viewStub = (ViewStub) getView().findViewById(R.id.view_stub_empty_notifications);
            emptyView = viewStub.inflate();
        }
        emptyView.setVisibility(View.VISIBLE);
        TTTextView textView = (TTTextView) emptyView.findViewById(R.id.empty_text);
        textView.setText(R.string.no_notifications);

    }


    @TargetApi(13)
    public void setLoading(final boolean loading) {
        // The animated path runs only on API level 13 and up, matching the TargetApi annotation;
        // older devices just toggle visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Each view's visibility is set before its fade and again when the fade ends, so the
            // loading value of the latest call decides the final state.
            listView.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
            listView.animate().setDuration(shortAnimTime).alpha(
                    loading ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    listView.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
                }
            });
            // The hidden progress view is set to GONE and gives up its layout space, while the
            // hidden list is only INVISIBLE.
            progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
            progressView.animate().setDuration(shortAnimTime).alpha(
                    loading ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
            listView.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The adapter item is cast to a Cursor, which NativePushDataParser then reads as the
            // tapped row.
            Cursor data = (Cursor) notificationsAdapter.getItem(position);
            NativePushDataParser parser = new NativePushDataParser(getContext(), data);
            Intent intent = parser.getIntent();
            // Rows that yield no Intent open nothing but are still marked read and tracked below.
            if (intent != null) {
                startActivity(intent);
            }

            NotifyingAsyncQueryHandler notifyingAsyncQueryHandler = new NotifyingAsyncQueryHandler(getActivity().getContentResolver(), null);
            // Only is_unread is written, set to 0, on the URI built from the parser's id;
            // NotifyingAsyncQueryHandler carries out the update off the calling thread.
            ContentValues values = new ContentValues(1);
            values.put("is_unread", 0);
            notifyingAsyncQueryHandler.startUpdateValues(TravellerContract.NotificationsContract.buildNotificationUri("" + parser.getId()), values);
            // The campaign parameter of the event is a map holding just the parser's source under
            // the key src.
            Map<String, String> nnValues = new HashMap<>(2);
            nnValues.put("src", parser.getSource());
            onPushTapped(nnValues, Autils.buildEventOriginUri(getScreenName(), "Notification List/Main", "", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Body run by the tracking aspect when onPushTapped proceeds.
    public static final void onPushTappedBody(NotificationsFragment fragment, Object values, String eventOrigin, JoinPoint joinPoint) {
    }

    /**
     * Does no work inline: it bundles this fragment, both arguments and a join point into a
     * PushTappedClosure and passes it to AnalyticsDispatcher.track, which handles the event named
     * in TrackEvent.
     */
    @TrackEvent(name = "Push Notification Tapped")
    private void onPushTapped(@EventParam(name = "campaign") final Object values, @EventParam(name = "event_origin_uri") String eventOrigin) {
        try {
            // The join point carries this fragment as both this and target, plus the two
            // arguments, for the tracking code to read.
            JoinPoint joinPoint = Factory.makeJP(pushTappedJoinPoint, (Object) this, (Object) this, values, eventOrigin);
            AnalyticsDispatcher dispatcher = AnalyticsDispatcher.getInstance();

            Object[] arguments = new Object[]{this, values, eventOrigin, joinPoint};
            dispatcher.track(new PushTappedClosure(arguments).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Any Throwable from the dispatcher, checked or not, leaves through sneakyThrow
            // unchanged, although this method declares no exceptions.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a throwable from the aspect without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets the compiler accept throwing any Throwable without a throws
        // clause. At run time the cast is erased and the original object is thrown, so no
        // RuntimeException value is ever returned.
        throw (T) thrown;
    }
}
