/*
 * Checks two ways a traveller asks to be called back, both against one backend that AppStart
 * starts once for the whole class. The two tests therefore share its store, and each signs in
 * first through RequestEditTest.signIn. The push path starts CallbackRequestActivity directly and
 * reads the newest callback_requests entry. The quote path opens a quote through QuoteDetailTest,
 * taps support and fills in the phone dialog. It then reads the trip object that the request
 * changed.
 */
package com.dallezo.traveller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.dallezo.traveller.service.CommentService;
import com.dallezo.traveller.sync.SyncFramework;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Asking the helpline to call back. */
@RunWith(RobolectricTestRunner.class)
public class CallbackRequestTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppStart.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppStart.stopBackend();
    }

    /**
     * From the callback push, a signed-in traveller picks 9 AM: the backend stores a callback at
     * 9:00 today with the traveller's name and email, and the app goes home.
     */
    @Test
    public void callbackRequestFromThePushIsStored() throws Exception {
        RequestEditTest.signIn("asha@example.com", "secret123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallbackRequestActivity.class);
        intent.putExtra("arg_phone_number", "+918322411100");
        CallbackRequestActivity activity = AppStart.start(CallbackRequestActivity.class, intent);

        activity.findViewById(R.id.call_morning).performClick();
        // The click returns before the backend answers, so the test polls until the activity has
        // started its next screen, which happens only after the request is stored.
        RequestCreationTest.await(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);

        JsonArray callbacks = AppStart.backend.store.list("callback_requests");
        // The store is shared by the class, so this test's callback is the newest entry, the last
        // in the list, not the first.
        JsonObject callback = callbacks.get(callbacks.size() - 1).getAsJsonObject();
        assertEquals("asha@example.com", callback.get("email").getAsString());
        assertEquals("Asha", callback.get("name").getAsString());
        assertEquals("request_on_call", callback.get("type").getAsString());
        // Only the time of day is checked, which keeps the test passing whatever today's date is.
        assertTrue(callback.get("time").getAsString().contains("09:00:00"));
        assertEquals("Your Request submitted successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A quote's support button, for a trip without a phone number, asks for one: the number
     * given is stored on the trip.
     */
    @Test
    @Config(qualifiers = "w400dp-h3000dp", shadows = SyncFramework.class)
    public void callbackFromAQuoteStoresThePhone() throws Exception {
        // bindService on CommentService then returns false, so the quote screen goes on without
        // that service being bound.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), CommentService.class));
        RequestEditTest.signIn("asha@example.com", "secret123");
        JsonObject trip = AppStart.backend.store.find("requested_trips", "id", "101");
        // The trip is the store's own JsonObject, so emptying its mobile_nos here makes the app
        // see a trip with no phone number, and the final assert reads the number written back into
        // this same object.
        trip.add("get_phone_nos_traveller", new JsonParser().parse("{\"mobile_nos\": []}"));
        QuoteViewActivity quote = QuoteDetailTest.openQuote(101, 1001);

        QuoteDetailTest.page(quote).findViewById(R.id.agent_support).performClick();
        AppStart.settle();
        // The phone prompt is a dialog fragment shown under the tag CustomDialog; its views are
        // reached through getDialog.
        DialogFragment dialog = (DialogFragment) quote.getSupportFragmentManager().findFragmentByTag("CustomDialog");
        ((EditText) dialog.getDialog().findViewById(R.id.phone_edit_text)).setText("9812345678");
        dialog.getDialog().findViewById(R.id.request_button).performClick();
        AppStart.settle();

        // The ten digits typed are stored with the +91 prefix, in the formatted field of the first
        // mobile number.
        assertEquals("+919812345678", trip.getAsJsonObject("get_phone_nos_traveller").getAsJsonArray("mobile_nos")
                .get(0).getAsJsonObject().get("formatted").getAsString());
    }
}
