package com.dallezo.traveller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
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
        RequestCreationTest.await(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);

        JsonArray callbacks = AppStart.backend.store.list("callback_requests");
        JsonObject callback = callbacks.get(callbacks.size() - 1).getAsJsonObject();
        assertEquals("asha@example.com", callback.get("email").getAsString());
        assertEquals("Asha", callback.get("name").getAsString());
        assertEquals("request_on_call", callback.get("type").getAsString());
        assertTrue(callback.get("time").getAsString().contains("09:00:00"));
        assertEquals("Your Request submitted successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
