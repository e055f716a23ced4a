/*
 * Drives the two-step agent review screen in Robolectric against the backend that AppStart starts,
 * with a traveller signed in through MyTripsTest.signIn. Each test opens ViewActivity as a push
 * would, through openReview, and sets ratings with rate. It then clicks through to the second form
 * and submits. Afterwards it checks the backend's agent_feedbacks store, the toast and whether the
 * activity is finishing. AppStart.settle after each click lets the fragment transaction and the
 * backend call finish before the asserts read their results.
 */
package com.dallezo.traveller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;

import com.dallezo.traveller.ui.AgentReviewForm2;
import com.dallezo.traveller.ui.AgentReviewFragment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J20: after the trip the traveller reviews the agent, in two steps, from the push's screen. */
@RunWith(RobolectricTestRunner.class)
public class AgentReviewTest {

    /**
     * Runs before each test, not once per class, so each test gets a newly started backend and its
     * own sign-in; the second test's check that agent_feedbacks is empty depends on nothing left
     * over from the first.
     */
    @Before
    public void startBackendAndSignIn() throws Exception {
        AppStart.startBackend();
        MyTripsTest.signIn();
    }

    @After
    public void stopBackend() {
        AppStart.stopBackend();
    }

    @Test
    public void aReviewInTwoStepsIsStoredForTheTrip() throws Exception {
        // Trip 102 is the trip the stored feedback must be keyed to; the lookup below finds it by
        // trip_id given as the string "102".
        ViewActivity review = openReview(102);

        rate(review, R.id.hotel_rating, 4);
        rate(review, R.id.cab_rating, 3);
        rate(review, R.id.agent_service_rating, 5);
        // A five-star agent service rating shows the word Excellent somewhere in the main content,
        // read through the visible texts AppStart.texts collects.
        assertTrue(AppStart.texts(review.findViewById(R.id.main_content)).contains("Excellent"));
        ((EditText) review.findViewById(R.id.testimonialInput)).setText("Vikram planned every day around our daughter.");
        ((EditText) review.findViewById(R.id.tripMemoryInput)).setText("Snow at Rohtang");
        // With every first-step field filled, Next swaps in the second form, which is found under
        // the tag Form2 once settle has run the transaction.
        review.findViewById(R.id.next_btn).performClick();
        AppStart.settle();
        assertNotNull(review.getSupportFragmentManager().findFragmentByTag("Form2"));
        rate(review, R.id.quality_rating, 4);
        rate(review, R.id.timeliness_rating, 5);
        rate(review, R.id.payment_rating, 4);
        ((RadioButton) review.findViewById(R.id.radio_rec_910)).setChecked(true);
        review.findViewById(R.id.submit_btn).performClick();
        AppStart.settle();

        // Every rating comes back as a JSON string, so the asserts compare against "4" and not the
        // number 4.
        JsonObject stored = AppStart.backend.store.find("agent_feedbacks", "trip_id", "102");
        assertNotNull(stored);
        assertEquals("4", stored.get("hotel").getAsString());
        assertEquals("3", stored.get("cab").getAsString());
        assertEquals("5", stored.get("agent_service").getAsString());
        assertEquals("Vikram planned every day around our daughter.", stored.get("testimonial").getAsString());
        assertEquals("Snow at Rohtang", stored.get("trip_memory").getAsString());
        assertEquals("4", stored.get("quotes_quality").getAsString());
        assertEquals("5", stored.get("quotes_time").getAsString());
        assertEquals("4", stored.get("payment_process").getAsString());
        assertEquals("4", stored.get("tt_recommend").getAsString());
        // A stored review shows this toast and finishes the activity, so the screen the push
        // opened closes by itself.
        assertEquals("Thanks for reviewing your agent", ShadowToast.getTextOfLatestToast());
        assertTrue(review.isFinishing());
    }

    @Test
    public void anIncompleteReviewIsNotSent() throws Exception {
        ViewActivity review = openReview(102);

        rate(review, R.id.hotel_rating, 4);
        rate(review, R.id.cab_rating, 4);
        rate(review, R.id.agent_service_rating, 4);
        // Next with only the three ratings set and no testimonial leaves the first step showing,
        // still under the ViewFragment tag.
        review.findViewById(R.id.next_btn).performClick();
        AppStart.settle();
        assertTrue(review.getSupportFragmentManager().findFragmentByTag("ViewFragment") instanceof AgentReviewFragment);
        ((EditText) review.findViewById(R.id.testimonialInput)).setText("Good trip.");
        // Adding a testimonial is enough to move on while the trip memory stays empty, so that
        // field is not required for this step.
        review.findViewById(R.id.next_btn).performClick();
        AppStart.settle();
        assertTrue(review.getSupportFragmentManager().findFragmentByTag("Form2") instanceof AgentReviewForm2);

        rate(review, R.id.quality_rating, 4);
        rate(review, R.id.timeliness_rating, 4);
        // Submit with the payment rating and the recommendation left unset must be refused.
        review.findViewById(R.id.submit_btn).performClick();
        AppStart.settle();

        // Nothing reached the backend and the activity is not finishing, so the user stays on the
        // form to complete it.
        assertTrue(AppStart.backend.store.list("agent_feedbacks").size() == 0);
        assertFalse(review.isFinishing());
    }

    /** The screen a post-trip push opens. */
    private static ViewActivity openReview(int tripId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewActivity.class);
        intent.putExtra("heading_view", "Review your agent");
        // With fragment_type 4 the activity shows AgentReviewFragment under the ViewFragment tag,
        // as the second test checks; TRIP_ID carries the trip the review is stored for.
        intent.putExtra("fragment_type", 4);
        intent.putExtra("TRIP_ID", tripId);
        return AppStart.start(ViewActivity.class, intent);
    }

    /**
     * Sets the bar's rating directly, the value the form later reads and sends; RatingBar clamps a
     * value outside zero to its star count.
     */
    private static void rate(ViewActivity review, int bar, int stars) {
        ((RatingBar) review.findViewById(bar)).setRating(stars);
    }
}
