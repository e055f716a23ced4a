package com.dallezo.traveller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dallezo.traveller.model.LoginInfo;
import com.dallezo.traveller.model.RTripInputs;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.utils.PrefUtils;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.LoginRequest;
import unnamed.TripDetailRequest;

/** Editing a requested trip from its page. */
@RunWith(RobolectricTestRunner.class)
public class RequestEditTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppStart.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppStart.stopBackend();
    }

    /** The contact edit of a trip sends the new phone number, and the trip keeps it. */
    @Test
    public void contactEditUpdatesTheTrip() throws Exception {
        signIn("asha@example.com", "secret123");
        RequestedTrip trip = new TripDetailRequest(101, null).execute().toBlocking().first().requestedTrip;
        User user = new User();
        user.allPhoneNumbers = trip.phoneNumbers;
        user.email = PrefUtils.getUser(RuntimeEnvironment.getApplication()).email;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RequestCreationActivity.class);
        intent.putExtra("arg_edit_request", true);
        intent.putExtra("arg_from_loc", trip.userLocation);
        intent.putExtra("trip_id", trip.id);
        intent.putExtra("mode", 3);
        intent.putExtra("arg_package", Parcels.wrap(new RTripInputs(trip, user)));
        RequestCreationActivity activity = AppStart.start(RequestCreationActivity.class, intent);

        RequestCreationTest.type(activity, R.id.phone, "9898989898");
        activity.findViewById(R.id.submit_booking_btn).performClick();
        RequestCreationTest.await(activity::isFinishing);

        JsonObject stored = AppStart.backend.store.find("requested_trips", "id", "101");
        assertEquals("+919898989898", stored.getAsJsonObject("get_phone_nos_traveller").getAsJsonArray("mobile_nos")
                .get(0).getAsJsonObject().get("formatted").getAsString());
        assertEquals("Goa", stored.get("to_loc").getAsString());
        assertEquals("Domestic flights", stored.getAsJsonArray("preferences").get(0).getAsJsonObject().get("answer").getAsString());
        assertEquals(activity.getString(R.string.trip_requested_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /** Signs in through the app's own login request, as the login screen does. */
    static void signIn(String email, String password) {
        LoginInfo info = new LoginInfo();
        info.user = new LoginInfo.User();
        info.user.email = email;
        info.user.password = password;
        new LoginRequest(info).execute().toBlocking().first();
    }
}
