/*
 * Runs the comment sync end to end. A comment is inserted into the comments provider as if it were
 * written offline, and a sync is requested with its trip and quote ids. runRequestedSync then does
 * the sync framework's part: it binds SyncService, starts its adapter with the extras last
 * requested and waits for the result. The backend is started once for the class, so both tests
 * share its store. The asserts read the provider's rows back through comments and a direct query.
 */
package com.dallezo.traveller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Process;

import com.dallezo.traveller.account.GenericAccountService;
import com.dallezo.traveller.model.LoginInfo;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.sync.SyncFramework;
import com.dallezo.traveller.sync.SyncService;
import com.dallezo.traveller.ui.EditMessageFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import unnamed.LoginRequest;
import unnamed.SyncRequester;
import unnamed.TravellerContract;
import unnamed.TripDetailRequest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SyncFramework.class)
public class CommentSyncTest {

    /**
     * A per-instance field, so it holds the resolver of the application Robolectric set up for the
     * test that is running.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @BeforeClass
    public static void startBackend() throws Exception {
        AppStart.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppStart.stopBackend();
    }

    /**
     * The quote's itinerary screen asks for the comment sync of its quote; the sync framework runs
     * SyncService's adapter with those extras, which sends the comment written offline and stores
     * the quote's comments from the server.
     */
    @Test
    public void screenRequestedSyncSendsPendingAndStoresFetchedComments() throws Exception {
        // Logging in through LoginRequest before the screen starts gives the sync a session to
        // send and fetch with.
        signIn();
        writeOffline("Can we add a day in Panaji?");
        // Fetches trip 101 from the backend so the itinerary screen gets the quote and trip
        // objects the app would pass it; starting that screen is what requests the sync that
        // runRequestedSync then runs.
        RequestedTrip trip = new TripDetailRequest(101, "INR").execute().toBlocking().first().requestedTrip;
        Intent itinerary = new Intent(RuntimeEnvironment.getApplication(), QuoteItineraryActivity.class);
        itinerary.putExtra("QUOTE", Parcels.wrap(trip.quotes.get(0)));
        itinerary.putExtra("requested_trip", Parcels.wrap(trip));
        AppStart.start(QuoteItineraryActivity.class, itinerary);

        SyncResult result = runRequestedSync();

        // Zero I/O and zero auth exceptions together mean the adapter's calls to the server all
        // went through.
        assertEquals(0, result.stats.numIoExceptions + result.stats.numAuthExceptions);
        // Rows that are SENT and have a server comment_id are the ones the server knows; sorted by
        // commentTime, the first is the quote's oldest comment from the server.
        List<String> comments = comments("status=" + TravellerContract.Status.SENT.ordinal() + " AND comment_id>0");
        assertTrue(comments.toString(), comments.contains("Can we add a day in Panaji?"));
        assertTrue(comments.toString(), comments.get(0).startsWith("Hi Asha, the Candolim resort"));

        // The comment just sent comes back from the server, and is not stored twice.
        runRequestedSync();
        // A second sync must leave the table exactly as it was, with the same texts in the same
        // order, so the fetched copy of the comment just sent did not become a second row.
        assertEquals(comments, comments(null));
    }

    /** Without a session the server refuses: nothing is stored and the unsent comment uses up a try. */
    @Test
    public void refusedSyncKeepsCommentPendingAndCountsTheTry() throws Exception {
        // No signIn here, so the sync has no session and the server refuses it.
        writeOffline("Can we add a day in Panaji?");

        // These extras name the trip and quote, and the flag asks the adapter to fetch comments as
        // well as send them.
        Bundle extras = new Bundle();
        extras.putInt("trip_id", 101);
        extras.putInt("quote_id", 1001);
        extras.putBoolean("com.dallezo.main.EXTRA_SYNC_GET_COMMENT", true);
        SyncRequester.requestSync(GenericAccountService.getAccount(), extras);
        SyncResult result = runRequestedSync();

        // The server's refusals are counted as auth exceptions, two in this run.
        assertEquals(2, result.stats.numAuthExceptions);
        // The offline row is still the only row: nothing fetched was stored and the pending row
        // was not dropped.
        assertEquals(1, comments(null).size());
        try (Cursor cursor = resolver.query(TravellerContract.CommentsContract.CONTENT_URI,
                new String[]{"retry_count", "comment_id"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // retry_count is 1 after the one refused attempt, and comment_id is still 0 because
            // the server never gave the row an id.
            assertEquals(1, cursor.getInt(0));
            assertEquals(0, cursor.getInt(1));
        }
    }

    /**
     * Blocks on the login response, so the session exists before the caller goes on.
     */
    private static void signIn() {
        LoginInfo login = new LoginInfo();
        login.loginType = "email";
        login.commit = "Log in";
        login.user = new LoginInfo.User("asha@example.com", "secret123");
        new LoginRequest(login).execute().toBlocking().first();
    }

    /** What CommentActivity.addEditInputComment stores when the chat cannot send at once. */
    private void writeOffline(String text) {
        // The title is what marks the row as waiting to be sent; no comment_id is set, which the
        // second test later reads back as 0.
        ContentValues values = new ContentValues();
        values.put("title", EditMessageFragment.CommentPreference.PREF_EDIT_INPUT_COMMENT.getPrefName());
        values.put("commentText", text);
        values.put("email", "asha@example.com");
        values.put("user_id", 1);
        // commentable_id, commentable_type and trip_id tie the comment to quote 1001 on trip 101,
        // the same ids the sync is asked for.
        values.put("commentable_id", 1001);
        values.put("commentable_type", "Quote");
        values.put("trip_id", 101);
        values.put("commentTime", System.currentTimeMillis());
        resolver.insert(TravellerContract.CommentsContract.CONTENT_URI, values);
    }

    /** Does the sync framework's part: binds the adapter's service and runs the sync last requested. */
    private static SyncResult runRequestedSync() throws Exception {
        Account account = GenericAccountService.getAccount();
        // The sync runs for the app's single account, and only if that account is syncable for the
        // provider's authority.
        assertEquals(1, AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType(account.type).length);
        assertEquals(1, ContentResolver.getIsSyncable(account, TravellerContract.AUTHORITY));
        // ShadowContentResolver keeps the extras of the last sync requested for this account and
        // authority, so this runs whichever sync was asked for most recently.
        Bundle extras = ShadowContentResolver.getStatus(account, TravellerContract.AUTHORITY).syncExtras;

        // The adapter is reached the way the system reaches it: SyncService is bound with the
        // SyncAdapter action and the returned binder is wrapped as ISyncAdapter.
        Intent bind = new Intent("android.content.SyncAdapter").setClass(RuntimeEnvironment.getApplication(), SyncService.class);
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(
                Robolectric.buildService(SyncService.class, bind).create().get().onBind(bind));
        // The adapter takes calls from the system only.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // The adapter's thread hands the result to the test thread through this queue; a capacity
        // of one is enough for the single onFinished call.
        final BlockingQueue<SyncResult> finished = new ArrayBlockingQueue<>(1);
        // Heartbeats are ignored; only onFinished matters here.
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished.add(result);
            }
        }, TravellerContract.AUTHORITY, account, extras);
        // The main thread goes on running while the sync runs on its own thread.
        SyncResult result = null;
        // Up to 400 rounds of 50 ms, about 20 seconds, each one idling the main looper so any work
        // the sync posts there can run.
        for (int i = 0; i < 400 && result == null; i++) {
            ShadowLooper.idleMainLooper();
            result = finished.poll(50, TimeUnit.MILLISECONDS);
        }
        // Fails the test if the adapter never reported its result within the wait.
        assertTrue("the sync finished", result != null);
        return result;
    }

    private List<String> comments(String selection) {
        List<String> texts = new ArrayList<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                TravellerContract.CommentsContract.CONTENT_URI, new String[]{"commentText"}, selection, null, "commentTime")) {
            while (cursor.moveToNext()) {
                texts.add(cursor.getString(0));
            }
        }
        return texts;
    }
}
