/*
 * Drives the quote chat with a travel agent under Robolectric. Each test signs the user in, opens
 * a quote's chat, and plays the agent's side by calling the chat server's HTTP routes directly. It
 * then checks what the chat fragment shows, what the comments provider stores and what the backend
 * keeps. One backend serves the whole class, so messages and presence left by earlier tests stay
 * visible to later ones. Tests wait with waitFor, which runs the main looper until a condition
 * holds, and then assert that same condition, so a timeout shows up as a failed assertion.
 */
package com.dallezo.traveller;

import com.dallezo.traveller.sync.SyncFramework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SyncResult;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dallezo.traveller.account.GenericAccountService;
import com.dallezo.traveller.model.Comment;
import com.dallezo.traveller.model.LoginInfo;
import com.dallezo.traveller.service.CommentService;
import com.dallezo.traveller.service.TTNotificationService;
import com.google.gson.JsonObject;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import unnamed.CommentsRequest;
import unnamed.ConnectionListener;
import unnamed.LoginRequest;
import unnamed.RtmsClient;
import unnamed.RtmsConfig;
import unnamed.SyncAdapter;
import unnamed.TravellerContract;

/** J11: the chat with the agent about a quote, opened from the quote page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SyncFramework.class)
public class AgentChatTest {

    /**
     * Starts the backend once for the whole class, so every test and every helper here talks to
     * the same server and the same stored data.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        AppStart.startBackend();
    }

    /**
     * Stops the shared backend after the class's last test has run.
     */
    @AfterClass
    public static void stopBackend() {
        AppStart.stopBackend();
    }

    @Before
    public void signInAndServeCommentService() {
        // Signs in before each test; toBlocking().first() holds the test thread until the login
        // request emits its first result, so the app has a session before any screen opens.
        LoginInfo login = new LoginInfo();
        login.user = new LoginInfo.User("asha@example.com", "secret123");
        new LoginRequest(login).execute().toBlocking().first();
        // The host's part: a bindService for CommentService reaches the service's own binder.
        Application app = RuntimeEnvironment.getApplication();
        // Creates a real service instance; its binder is handed to the shadow application below,
        // and without that the chat's bindService would not connect under Robolectric.
        CommentService service = Robolectric.setupService(CommentService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CommentService.class), service.onBind(new Intent(app, CommentService.class)));
    }

    @Test
    @Config(qualifiers = "h2000dp") // tall enough for the messages the other tests left on the quote
    public void chatOpensWithTheAgentsMessagesAndPresence() throws Exception {
        // The agent's presence is published before the chat opens, so the chat's first presence
        // check already finds the agent online.
        agent("presence", "{\"status\": \"online\"}");

        QuoteViewActivity quote = openChat();
        // Earlier messages reach the device only through the comment sync the chat requests, so
        // the test runs that sync itself.
        runRequestedSync();

        String earlier = "Hi Asha, the Candolim resort has a sea-view room free for your dates. Shall I hold it?";
        // Both texts are awaited because the presence update and the synced history arrive
        // separately.
        waitFor(() -> chatTexts(quote).contains("Online") && chatTexts(quote).contains(earlier));
        List<String> texts = chatTexts(quote);
        assertTrue(texts.contains("Vikram Naik"));
        assertTrue(texts.contains("Online"));
        assertTrue(texts.contains("Hi Asha, the Candolim resort has a sea-view room free for your dates. Shall I hold it?"));
        // The user's own presence reached the chat server when the chat connected.
        assertTrue(agent("presence/1", null).contains("\"status\":\"online\""));
    }

    @Test
    public void typedMessageIsStoredShownAndRelayedToTheAgent() throws Exception {
        agent("presence", "{\"status\": \"online\"}");
        QuoteViewActivity quote = openChat();
        waitFor(() -> chatTexts(quote).contains("Online"));
        // The event log position is read before sending, so the subscribe call below returns only
        // events published after it and cannot match an older copy of the same text.
        String from = cursor();

        ((EditText) quote.findViewById(R.id.messageInput)).setText("Can we add a night in Panaji?");
        quote.findViewById(R.id.sendButton).performClick();

        waitFor(() -> chatTexts(quote).contains("Can we add a night in Panaji?"));
        assertTrue(chatTexts(quote).contains("Can we add a night in Panaji?"));
        try (Cursor row = comment("Can we add a night in Panaji?")) {
            assertTrue(row.moveToFirst());
            // The status column holds the enum's ordinal, so SENT is compared by ordinal.
            assertEquals(TravellerContract.Status.SENT.ordinal(), row.getInt(row.getColumnIndex("status")));
            // 1001 is the quote_id that openChat put in the intent, so the comment is tied to the
            // open quote.
            assertEquals(1001, row.getInt(row.getColumnIndex("commentable_id")));
        }
        assertTrue(agent("subscribe?channels=2&cursor=" + from, null).contains("\"comment\":\"Can we add a night in Panaji?\""));
        // The chat server keeps it among the quote's comments; the sync does not store it twice.
        assertTrue(new CommentsRequest(101, 1001).execute().toBlocking().first().stream()
                .anyMatch(comment -> "Can we add a night in Panaji?".equals(comment.comment)));
        // The sync runs after the server already holds the comment, and the count of one below
        // shows it matched the existing row instead of inserting a second.
        runRequestedSync();
        try (Cursor row = comment("Can we add a night in Panaji?")) {
            assertEquals(1, row.getCount());
        }
    }

    @Test
    public void messageTypedAfterSwipingToTheNextQuoteGoesToThatQuote() throws Exception {
        agent("presence", "{\"status\": \"online\"}");
        QuoteViewActivity quote = openChat();
        waitFor(() -> chatTexts(quote).contains("Online"));

        // The user swipes to the trip's second quote and writes in the chat there.
        ((ViewPager) quote.findViewById(R.id.awesome_pager)).setCurrentItem(1);
        // Settling lets the page change reach the chat before typing, so the send picks up page
        // 1's quote, 1002.
        AppStart.settle();
        ((EditText) quote.findViewById(R.id.messageInput)).setText("Does this one include flights?");
        quote.findViewById(R.id.sendButton).performClick();

        // No waitFor here: settle alone must carry the send through to the provider.
        AppStart.settle();
        try (Cursor row = comment("Does this one include flights?")) {
            assertTrue(row.moveToFirst());
            assertEquals(1002, row.getInt(row.getColumnIndex("commentable_id")));
        }
    }

    @Test
    public void agentsMessageShowsWithoutAReload() throws Exception {
        agent("presence", "{\"status\": \"online\"}");
        QuoteViewActivity quote = openChat();
        waitFor(() -> chatTexts(quote).contains("Online"));

        // Published on the user's channel for quote 1001, the quote whose chat is open.
        agent("publish", agentMessage("Yes, Rs 3,200 for the extra night.", 1001));

        waitFor(() -> chatTexts(quote).contains("Yes, Rs 3,200 for the extra night."));
        assertTrue(chatTexts(quote).contains("Yes, Rs 3,200 for the extra night."));
        // The received message is written to the comments provider as well as shown.
        try (Cursor row = comment("Yes, Rs 3,200 for the extra night.")) {
            assertTrue(row.moveToFirst());
        }
    }

    @Test
    public void agentLeavingShowsLastSeen() throws Exception {
        agent("presence", "{\"status\": \"online\"}");
        QuoteViewActivity quote = openChat();
        waitFor(() -> chatTexts(quote).contains("Online"));
        // Another screen watching the same agent comes and goes; the chat still hears the agent.
        watchAndLeave(2);

        // This change comes after watchAndLeave, so the chat must still hear the agent after the
        // other client unregistered.
        agent("presence", "{\"status\": \"offline\"}");

        waitFor(() -> !chatTexts(quote).contains("Online"));
        List<String> texts = chatTexts(quote);
        assertFalse(texts.contains("Online"));
        // Only the prefix is checked, since the time after it depends on the clock.
        assertTrue(texts.stream().anyMatch(text -> text.startsWith("Last seen ")));
    }

    @Test
    public void pickedPictureIsBuiltIntoACommentAndShown() throws Exception {
        agent("presence", "{\"status\": \"online\"}");
        QuoteViewActivity quote = openChat();
        waitFor(() -> chatTexts(quote).contains("Online"));
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the attach flow, which writes the picked picture to storage.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity screen = Shadows.shadowOf(quote);

        // The user taps attach and picks a picture from the gallery.
        quote.findViewById(R.id.attachButton).performClick();
        // getNextStartedActivityForResult takes the chooser intent off the shadow's queue;
        // receiveResult answers it with the picture's file URI, as a gallery would.
        Intent chooser = screen.getNextStartedActivityForResult().intent;
        screen.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        // peek leaves the builder intent queued for the getNext call that follows.
        waitFor(() -> Shadows.shadowOf(quote).peekNextStartedActivityForResult() != null);

        // The builder shows the picture; the user writes a caption and is done.
        Intent build = screen.getNextStartedActivityForResult().intent;
        // The builder runs from the intent the chat launched, so it receives the picture the chat
        // passed on.
        AttachmentBuilderActivity builder = AppStart.start(AttachmentBuilderActivity.class, build);
        ((EditText) builder.findViewById(R.id.message)).setText("Our passport photos");
        builder.findViewById(R.id.done_btn).performClick();
        // The builder's result intent is fed back as the answer to the chat's request, which is
        // how caption and picture reach the chat.
        screen.receiveResult(build, Activity.RESULT_OK, Shadows.shadowOf(builder).getResultIntent());

        waitFor(() -> chatTexts(quote).contains("Our passport photos"));
        try (Cursor row = comment("Our passport photos")) {
            assertTrue(row.moveToFirst());
            // Only the prefix is fixed; the rest of the generated name varies.
            assertTrue(row.getString(row.getColumnIndex("attachment_name")).startsWith("Attachment_User1_"));
            assertEquals("image/jpeg", row.getString(row.getColumnIndex("attachment_mimetype")));
        }
        // The row shows the picture's place, and that the comment waits for its upload.
        View row = rowOf(quote, "Our passport photos");
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout).getVisibility());
        assertTrue(AppStart.texts(row).contains("Sending…"));

        // The system runs the upload; the comment then goes to the online agent with the file's
        // URL, and the chat server keeps it: the sync sends it no second time.
        ProfileSettingsTest.runTransferService();
        // The status reaches SENT only after the upload and the relay, so the provider row is
        // polled.
        waitFor(() -> {
            try (Cursor stored = comment("Our passport photos")) {
                return stored.moveToFirst() && stored.getInt(stored.getColumnIndex("status")) == TravellerContract.Status.SENT.ordinal();
            }
        });
        // The sync runs after the relay; the server count of one below shows it did not post the
        // comment again.
        runRequestedSync();
        assertEquals(1, new CommentsRequest(101, 1001).execute().toBlocking().first().stream()
                .filter(comment -> "Our passport photos".equals(comment.comment)).count());
        waitFor(() -> !AppStart.texts(rowOf(quote, "Our passport photos")).contains("Sending…"));
        String name;
        try (Cursor sent = comment("Our passport photos")) {
            // Relayed and saved, the comment keeps its one row.
            assertEquals(1, sent.getCount());
            assertTrue(sent.moveToFirst());
            name = sent.getString(sent.getColumnIndex("attachment_name"));
        }
        // The stored attachment name is the key the upload record is filed under.
        JsonObject upload = AppStart.backend.store.find("uploads", "key", name);
        assertEquals("example-documents/chat_attachments", upload.get("bucket").getAsString());
        assertEquals("public-read", upload.get("acl").getAsString());
        Comment listed = new CommentsRequest(101, 1001).execute().toBlocking().first().stream()
                .filter(comment -> "Our passport photos".equals(comment.comment)).findFirst().get();
        String address = listed.attachmentList.get(0).cloudUrl;
        // The URL is the backend URL, then the bucket path, then the key: a name N gives url() +
        // "/example-documents/chat_attachments/" + N.
        assertEquals(AppStart.backend.url() + "/example-documents/chat_attachments/" + name, address);
        // The saved address serves the picture sent, for the agent and for another install.
        try (Response served = new OkHttpClient().newCall(new Request.Builder().url(address).build()).execute()) {
            // The served bytes must equal the file at the comment's local URL, so the upload
            // carried the picture as saved on the device.
            assertArrayEquals(Files.readAllBytes(new File(localUrl("Our passport photos")).toPath()), served.body().bytes());
        }
        assertFalse(AppStart.texts(rowOf(quote, "Our passport photos")).contains("Sending…"));
    }

    @Test
    public void tappingAReceivedAttachmentDownloadsIt() throws Exception {
        // The bytes count up from 0 and the cast wraps: plan[255] is (byte) 255, that is -1, and
        // plan[256] is 0 again.
        byte[] plan = new byte[300];
        for (int i = 0; i < plan.length; i++) {
            plan[i] = (byte) i;
        }
        // The agent's app puts the file in the bucket and sends its public URL in the chat.
        String url = AppStart.backend.url() + "/example-documents/chat_attachments/Goa_Plan.pdf";
        // The file goes straight to the bucket with a public-read ACL, as the agent's app would
        // put it, so the download later needs no credentials.
        try (Response put = new OkHttpClient().newCall(new Request.Builder().url(url).header("x-amz-acl", "public-read")
                .put(RequestBody.create(MediaType.parse("application/pdf"), plan)).build()).execute()) {
            assertTrue(put.isSuccessful());
        }
        agent("presence", "{\"status\": \"online\"}");
        QuoteViewActivity quote = openChat();
        waitFor(() -> chatTexts(quote).contains("Online"));
        // agentMessage has no attachment field, so the attachments array and a comma are spliced
        // in before the one "created_at" key, keeping the JSON valid.
        agent("publish", agentMessage("Your day-by-day plan.", 1001).replace("\"created_at\"",
                "\"attachments_attributes\": [{\"a_id\": 77, \"file\": \"" + url + "\", \"file_name\": \"Goa_Plan.pdf\","
                        + " \"type\": \"application/pdf\"}], \"created_at\""));
        waitFor(() -> chatTexts(quote).contains("Your day-by-day plan."));
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the tap, because the download writes to external storage.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The host's part: FileDownloader's bindService reaches its download service.
        FileDownloadService.SeparateProcessService downloads = Robolectric.setupService(FileDownloadService.SeparateProcessService.class);
        // As with the comment service in setup, the download service's binder is registered by
        // hand so FileDownloader's bindService connects.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class),
                downloads.onBind(new Intent(app, FileDownloadService.SeparateProcessService.class)));

        rowOf(quote, "Your day-by-day plan.").findViewById(R.id.attachmentStatusIcon).performClick();

        // The row's local URL is set only once the download has completed, so it doubles as the
        // completion signal.
        waitFor(() -> localUrl("Your day-by-day plan.") != null);
        File saved = new File(localUrl("Your day-by-day plan."));
        assertEquals("Goa_Plan.pdf", saved.getName());
        assertArrayEquals(plan, Files.readAllBytes(saved.toPath()));
        // The status icon hides once the file is on the device.
        waitFor(() -> rowOf(quote, "Your day-by-day plan.").findViewById(R.id.attachmentStatusIcon).getVisibility() == View.GONE);
        assertEquals(View.GONE, rowOf(quote, "Your day-by-day plan.").findViewById(R.id.attachmentStatusIcon).getVisibility());
    }

    @Test
    public void onlyMessagesOutsideTheOpenChatAreNotified() throws Exception {
        agent("presence", "{\"status\": \"online\"}");
        QuoteViewActivity quote = openChat();
        waitFor(() -> chatTexts(quote).contains("Online"));
        // Notifications are scheduled as jobs, so pending jobs show whether one was raised.
        JobScheduler jobs = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);

        agent("publish", agentMessage("The sea-view room is on hold till Friday.", 1001));
        waitFor(() -> chatTexts(quote).contains("The sea-view room is on hold till Friday."));
        // A message for the open quote is shown and schedules no job.
        assertTrue(jobs.getAllPendingJobs().isEmpty());

        agent("publish", agentMessage("The Panjim Inn quote now includes dinner.", 1002));
        // A message for quote 1002, which is not open, schedules a TTNotificationService job
        // instead.
        waitFor(() -> !jobs.getAllPendingJobs().isEmpty());
        assertEquals(TTNotificationService.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());
        try (Cursor row = comment("The Panjim Inn quote now includes dinner.")) {
            assertTrue(row.moveToFirst());
            assertEquals(1002, row.getInt(row.getColumnIndex("commentable_id")));
        }
        // That message is stored but kept out of the open chat.
        assertFalse(chatTexts(quote).contains("The Panjim Inn quote now includes dinner."));
    }

    @Test
    public void messageWhileTheAgentIsAwayWaitsForTheCommentSync() throws Exception {
        // With the agent offline, a sent message is not relayed live.
        agent("presence", "{\"status\": \"offline\"}");
        QuoteViewActivity quote = openChat();
        waitFor(() -> chatTexts(quote).stream().anyMatch(text -> text.startsWith("Last seen ")));
        String from = cursor();

        ((EditText) quote.findViewById(R.id.messageInput)).setText("Please call me after 6 pm.");
        quote.findViewById(R.id.sendButton).performClick();

        waitFor(() -> chatTexts(quote).contains("Please call me after 6 pm."));
        try (Cursor row = comment("Please call me after 6 pm.")) {
            assertTrue(row.moveToFirst());
            // This title marks a comment waiting for the sync; after runRequestedSync the row has
            // no title and a server comment_id.
            assertEquals("preferences_input_comment", row.getString(row.getColumnIndex("title")));
        }
        // Nothing with the text was published since the cursor, so the comment was not relayed.
        assertFalse(agent("subscribe?channels=2&cursor=" + from, null).contains("Please call me after 6 pm."));

        runRequestedSync();

        assertTrue(new CommentsRequest(101, 1001).execute().toBlocking().first().stream()
                .anyMatch(comment -> "Please call me after 6 pm.".equals(comment.comment)));
        try (Cursor row = comment("Please call me after 6 pm.")) {
            assertTrue(row.moveToFirst());
            assertTrue(row.isNull(row.getColumnIndex("title")));
            assertTrue(row.getInt(row.getColumnIndex("comment_id")) > 0);
        }
    }

    @Test
    public void chatServerRefusingTheKeyLeavesTheUserOffline() throws Exception {
        // A one-element array lets the anonymous listener record the callback, since it can only
        // capture effectively final locals.
        final boolean[] refused = new boolean[1];
        RtmsClient client = RtmsClient.getInstance();
        // The comment service has connected the user with the right key first.
        waitFor(client::isConnected);

        // The same singleton client is connected again with a different key; only onPresenceError
        // records anything.
        client.connect(RuntimeEnvironment.getApplication(), new RtmsConfig("https://rtms.example/connect/", "1", "stolen-key"),
                new ConnectionListener() {
                    @Override
                    public void onConnected() {
                    }

                    @Override
                    public void onReconnect() {
                    }

                    @Override
                    public void onDisconnected() {
                    }

                    @Override
                    public void onPresenceError() {
                        refused[0] = true;
                    }
                });

        // Checked with no wait, so onPresenceError must have run before connect returned.
        assertTrue(refused[0]);
        assertFalse(client.isConnected());
        // Disconnects the singleton client at the end of the test.
        client.disconnect();
    }

    @Test
    @Config(qualifiers = "w400dp-h3000dp")
    public void chatOpensFromTheQuotesHotels() throws Exception {
        agent("presence", "{\"status\": \"online\"}");
        // Opens quote 1001 of trip 101 through QuoteDetailTest's helpers and moves on to the
        // quote's hotels screen.
        QuoteViewActivity quote = QuoteDetailTest.openQuote(101, 1001);
        QuoteDetailTest.page(quote).findViewById(R.id.more_text_hotels).performClick();
        QuoteAccommodationActivity hotels = (QuoteAccommodationActivity) QuoteDetailTest.next(quote);

        // The anchor view opens the chat inside the hotels screen; the chat's requested sync is
        // then run so the history appears.
        hotels.findViewById(R.id.anchor_view).performClick();
        AppStart.settle();
        runRequestedSync();

        // Found by the same tag that chatTexts uses.
        Fragment chat = hotels.getSupportFragmentManager().findFragmentByTag("AgentChatFragment");
        String earlier = "Hi Asha, the Candolim resort has a sea-view room free for your dates. Shall I hold it?";
        waitFor(() -> AppStart.texts(chat.getView()).contains(earlier));
        assertTrue(AppStart.texts(chat.getView()).contains("Vikram Naik"));
        assertTrue(AppStart.texts(chat.getView()).contains(earlier));
    }

    /**
     * Starts the quote screen for quote 1001 of trip 101, with both ids passed as strings, then
     * taps the chat button and settles so the chat fragment exists on return; it does not wait for
     * presence or messages, which callers do with waitFor.
     */
    private static QuoteViewActivity openChat() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuoteViewActivity.class);
        intent.putExtra("quote_id", "1001");
        intent.putExtra("trip_id", "101");
        QuoteViewActivity quote = AppStart.start(QuoteViewActivity.class, intent);
        quote.findViewById(R.id.chat_button).performClick();
        AppStart.settle();
        return quote;
    }

    /** Registers one more client of the comment service for the agent, then unregisters it. */
    private static void watchAndLeave(int agentId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array, filled by the connection callback below.
        Messenger[] service = new Messenger[1];
        app.bindService(new Intent(app, CommentService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = new Messenger(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Settling delivers onServiceConnected, so service[0] is set before the sends.
        AppStart.settle();
        // Replies go to a Messenger on the main looper and are never read.
        Messenger watcher = new Messenger(new Handler(Looper.getMainLooper()));
        Bundle agent = new Bundle();
        agent.putInt("agentId", agentId);
        agent.putInt("quoteId", 1001);
        // Message 2 carries the agent id and quote 1001 in its Bundle, with the watcher as
        // replyTo.
        Message register = Message.obtain(null, 2, agent);
        register.replyTo = watcher;
        service[0].send(register);
        // Message 3 carries the same replyTo, so it names the client registered just before.
        Message leave = Message.obtain(null, 3);
        leave.replyTo = watcher;
        service[0].send(leave);
        // The service's own thread takes both messages before the agent's presence changes.
        Thread.sleep(500);
    }

    /**
     * Collects every text under the chat fragment's view, found by its tag; the chat must already
     * be open.
     */
    private static List<String> chatTexts(QuoteViewActivity quote) {
        Fragment chat = quote.getSupportFragmentManager().findFragmentByTag("AgentChatFragment");
        return AppStart.texts(chat.getView());
    }

    // The list row that shows a comment's text.
    private static View rowOf(QuoteViewActivity quote, String text) {
        // Only the list's current child views are searched, so a row not laid out is not found.
        ViewGroup list = (ViewGroup) quote.findViewById(R.id.commentsList);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppStart.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // Throwing instead of returning null makes a missing row fail the test; inside a waitFor
        // condition the error ends the wait at once.
        throw new AssertionError("No row shows " + text);
    }

    /**
     * Each call opens a new cursor matched on the exact comment text; callers close it through
     * try-with-resources.
     */
    private static Cursor comment(String text) {
        return RuntimeEnvironment.getApplication().getContentResolver().query(TravellerContract.CommentsContract.CONTENT_URI,
                null, "commentText=?", new String[]{text}, null);
    }

    // Where a comment's attachment was saved on the device, or null.
    private static String localUrl(String text) {
        try (Cursor row = comment(text)) {
            // TextUtils.isEmpty treats both a null and an empty column as not yet saved.
            return row.moveToFirst() && !TextUtils.isEmpty(row.getString(row.getColumnIndex("attachment_local_url")))
                    ? row.getString(row.getColumnIndex("attachment_local_url")) : null;
        }
    }

    /**
     * Writes a 40 by 30 pixel bitmap as JPEG at quality 90 into the app's cache, giving the
     * gallery pick a real image file.
     */
    private static File picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "passports.jpeg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    // The host's part: the system runs the comment sync that the chat asked for.
    static void runRequestedSync() {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow records the extras of the app's requestSync for this account and authority;
        // passing them on runs the adapter as the system would.
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(GenericAccountService.getAccount(),
                TravellerContract.AUTHORITY);
        ContentProviderClient provider = app.getContentResolver().acquireContentProviderClient(TravellerContract.AUTHORITY);
        // The adapter runs on the test thread, so the sync has finished when this returns.
        new SyncAdapter(app, false).onPerformSync(GenericAccountService.getAccount(), status.syncExtras,
                TravellerContract.AUTHORITY, provider, new SyncResult());
        // Releases the provider client once the sync is done.
        provider.close();
    }

    // What the agent's app publishes to the user's channel about a quote of trip 101.
    private static String agentMessage(String text, int quoteId) {
        // The text goes into the JSON unescaped, so it must hold no double quote or backslash;
        // user_id 2 matches the X-Rtms-User header that agent() sends.
        return "{\"channel\": \"1\", \"message\": {\"comment\": \"" + text + "\", \"user_id\": 2,"
                + " \"userName\": \"Vikram Naik\", \"role\": \"agent\", \"trip_id\": 101, \"commentable_id\": " + quoteId
                + ", \"commentable_type\": \"Quote\", \"created_at\": \"2031-11-03T10:00:00+0000\"}}";
    }

    // Where the chat server's event log stands now.
    private static String cursor() throws Exception {
        // Subscribing with no cursor returns the log's current position.
        String answer = agent("subscribe?channels=2", null);
        // Keeps only the digits after "cursor":, so {"messages":[],"cursor":57} gives "57"; with
        // no match replaceAll returns the whole answer unchanged.
        return answer.replaceAll(".*\"cursor\":(\\d+).*", "$1");
    }

    // The agent's side of the chat server, as the agent's own app would call it.
    static String agent(String route, String json) throws Exception {
        // Every call carries the agent's user id and auth headers, so the server treats it as the
        // agent.
        Request.Builder request = new Request.Builder().url(AppStart.backend.url() + "/connect/" + route)
                .header("X-Rtms-User", "2").header("X-Rtms-Auth", "auth-vikram-2");
        // A null body makes the call a GET; otherwise it POSTs the JSON.
        if (json != null) {
            request.post(RequestBody.create(MediaType.parse("application/json"), json));
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            // The body comes back whatever the status code, so callers judge the text itself.
            return response.body().string();
        }
    }

    // Lets the main looper and the clock run on until the condition holds (or 10 s have passed).
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs at most 300 rounds, each idling the main looper 100 ms of shadow time and sleeping
        // 100 ms so background threads progress, which is up to 30 s of each; when time runs out
        // it returns normally, leaving the failure to the caller's assertion.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        // A last idle runs whatever the step that met the condition posted.
        ShadowLooper.idleMainLooper();
    }
}
