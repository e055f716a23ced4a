/*
 * Drives the traveller-details screen under Robolectric against the local backend, from filling
 * forms to what the server stores. The backend is started once for the class and the test user is
 * signed in before each test. The test then opens the screen with a parcelled trip and fills both
 * adults' forms. Documents are attached by answering the picker requests the screen starts. After
 * submitting, it runs the upload intent service and then the transfer service by hand. It ends by
 * reading the stored record and the reopened screen.
 */
package com.dallezo.traveller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.dallezo.traveller.api.UploadTravelerInfoService;
import com.dallezo.traveller.model.RequestedTrip;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TravelerInfoTest {

    /**
     * Runs once for the whole class; the matching teardown stops the backend after the last test.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        AppStart.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppStart.stopBackend();
    }

    /**
     * Repeated before each test because the saved user lives in the application, and Robolectric
     * gives each test a new one.
     */
    @Before
    public void signIn() {
        TestUser.signIn();
    }

    /** Opens the travellers' screen of the Manali booking as the quote screen does. */
    static TravelerInfoDetailActivity openTravelers() throws Exception {
        // Two adults and no children make the screen list exactly the "Adult 1" and "Adult 2"
        // entries the test asserts.
        RequestedTrip trip = new RequestedTrip();
        trip.id = 102;
        trip.adult = 2;
        trip.child = 0;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TravelerInfoDetailActivity.class);
        // Wrapped with Parceler so the extra is a Parcelable the activity can unwrap back into a
        // RequestedTrip.
        intent.putExtra("arg_requested_trip", Parcels.wrap(trip));
        // Invoice 501 is the key later used to find the stored travellers and appears in the
        // uploaded file's name.
        intent.putExtra("arg_invoice_id", 501);
        intent.putExtra("arg_agent_name", "Vikram");
        return AppStart.start(TravelerInfoDetailActivity.class, intent);
    }

    /**
     * Both adults' details are filled in, the first with a photo of her passport (a visa's photo is
     * added before it and removed), and submitted; the upload service puts the photo in the bucket
     * and stores the details with it on the server.
     */
    @Test
    public void travelersAreFilledInAndUploaded() throws Exception {
        // Granted before the screen opens, so the app finds the storage permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TravelerInfoDetailActivity screen = openTravelers();
        String shown = InvoiceTest.text(screen);
        assertTrue(shown, shown.contains("Adult 1") && shown.contains("Adult 2"));

        ((ViewGroup) screen.findViewById(R.id.adult_container)).getChildAt(0).performClick();
        AppStart.settle();
        // For each picture: tap add, write a 3000-byte file, then answer the picker request that
        // tap started with RESULT_OK and the file's URI. The file must exist before the result is
        // delivered.
        for (String name : new String[]{"visa.jpg", "passport.jpg"}) {
            screen.findViewById(R.id.btn_add_doc).performClick();
            File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
            ProfileSettingsTest.write(picture, 3000);
            // getNextStartedActivityForResult pops the request the button just made, so
            // receiveResult reaches the screen with that request's code.
            shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        }
        AppStart.settle();
        // The two documents stand one under the other; the first removed, the second stays in sight.
        ViewGroup docs = (ViewGroup) screen.findViewById(R.id.layout_docs);
        View first = docs.getChildAt(0);
        View second = docs.getChildAt(2);
        // Equal width and a top at or below the first one's bottom show the documents are stacked,
        // not side by side.
        assertTrue(second.getWidth() == docs.getWidth() && second.getTop() >= first.getBottom());
        first.findViewById(R.id.ic_delete).performClick();
        AppStart.settle();
        assertTrue(second.isShown() && second.getWidth() == docs.getWidth());
        // Each pass fills whichever form is open and saves it; the settle at the top lets the next
        // traveller's form appear first.
        for (String name : new String[]{"asha rao", "ravi rao"}) {
            AppStart.settle();
            ((EditText) screen.findViewById(R.id.edt_traveler_name)).setText(name);
            ((Spinner) screen.findViewById(R.id.spinner_age)).setSelection(20);
            screen.findViewById(R.id.btn_save).performClick();
        }
        AppStart.settle();
        // A form opened again takes its own taps: one on its blank part, over Submit, sends nothing.
        ((ViewGroup) screen.findViewById(R.id.adult_container)).getChildAt(0).performClick();
        AppStart.settle();
        // touch sends a real touch at Submit's position, unlike performClick. So the tap goes to
        // whatever view lies on top there, which is the reopened form.
        PackageDetailTest.touch(screen, screen.findViewById(R.id.submit));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        // Back closes the reopened form, so the click that follows reaches Submit itself.
        screen.onBackPressed();
        AppStart.settle();
        screen.findViewById(R.id.submit).performClick();
        // Taking the upload intent off the queue leaves it empty, so the wait below notices only
        // the transfer service's start.
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        UploadTravelerInfoService service = Robolectric.buildIntentService(UploadTravelerInfoService.class, upload).create().get();
        // onStartCommand hands the intent to the IntentService's worker thread, so the upload runs
        // off the main thread. That is why the loop below polls.
        service.onStartCommand(upload, 0, 1);
        // The service's worker hands the photo to the S3 SDK, whose transfer service the system starts.
        for (int i = 0; i < 100 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() == null; i++) {
            Thread.sleep(50);
        }
        ProfileSettingsTest.runTransferService();
        // Several settles let chained main-thread callbacks from the transfer and the save run to
        // the end.
        for (int i = 0; i < 3; i++) {
            AppStart.settle();
        }

        JsonObject asha = AppStart.backend.store.find("invoice_travelers", "id", "501")
                .getAsJsonArray("travel_details").get(0).getAsJsonObject();
        String file = asha.getAsJsonArray("attachments").get(0).getAsJsonObject().get("file").getAsString();
        // The prefix shows the file went to the backend's bucket under this invoice's name.
        assertTrue(file, file.startsWith(AppStart.backend.url() + "/example-documents/traveler_documents/Document_Invoice501_"));
        // The upload key is the URL's last path segment, and its size must equal the 3000 bytes
        // written for the kept photo.
        assertEquals(3000, AppStart.backend.store.find("uploads", "key", file.substring(file.lastIndexOf('/') + 1))
                .get("size").getAsInt());
        // A freshly opened screen shows what the server returned; only one document is counted
        // because the visa photo was removed.
        shown = InvoiceTest.text(openTravelers());
        assertTrue(shown, shown.contains("Asha Rao|1 documents uploaded|Edit|Ravi Rao"));
    }
}
