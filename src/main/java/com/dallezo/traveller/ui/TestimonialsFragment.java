/*
 * Shows a horizontal, card-style list of testimonials for either a destination or a user and hides
 * itself when there are none. The id and the isUserId flag from the arguments decide which request
 * onCreateView builds. onStart runs that request, and the callback turns either response shape
 * into a list of Testimonial. A non-empty result fills the RecyclerView and reveals a "see all"
 * button. An empty result removes the fragment and hides the view that contains it. Tapping a card
 * or "see all" opens ViewMoreActivity with one testimonial or the whole list.
 */
package com.dallezo.traveller.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ProgressBar;

import com.dallezo.traveller.R;
import com.dallezo.traveller.ViewMoreActivity;
import com.dallezo.traveller.model.ResWrapper;
import com.dallezo.traveller.model.Testimonial;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.UtilFunctions;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.ApiError;
import unnamed.ApiRequest;
import unnamed.EventParam;
import unnamed.ItemSpacingDecoration;
import org.parceler.Parcels;
import unnamed.DestinationTestimonialRequest;
import unnamed.TestimonialAdapter;
import unnamed.TrackEvent;
import unnamed.UserTestimonialRequest;
import rx.Subscription;

public class TestimonialsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Read from the "_id" argument; when isUserId is true the same value goes to
     * UserTestimonialRequest instead of DestinationTestimonialRequest.
     */
    private int destinationId;
    private boolean isUserId;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private View emptyView;
    /**
     * Stays null until a non-empty response arrives; onStart uses null to decide whether to fetch,
     * and the click handlers read items from it.
     */
    private List<Testimonial> testimonials;
    /**
     * Kept so that onStop can unsubscribe from the request that is in flight.
     */
    private Subscription subscription;
    /**
     * Built in onCreateView and set to null after a successful response, so neither onStart nor
     * the refresh button fetches again once data has loaded.
     */
    private ApiRequest reviewRequest;
    private String screenName;

    /**
     * Both paths check getView() first, because a response can arrive after the fragment's view
     * has been destroyed.
     */
    private ApiCallback responseCallback = new ApiCallback() {

        @Override
        public void onFailure(ApiError apiError) {
            if (getView() != null) {
                showProgress(false, recyclerView, progressBar);
                // A failure leaves the list hidden and shows the empty view with its refresh
                // button.
                showEmptyView();
            }
        }

        @Override
        protected void onSuccess(Object anyObject) {
            if (getView() != null) {
                reviewRequest = null;
                // The response comes in one of two shapes: a ResWrapper whose data holds a
                // TestimonialWrapper, or a bare list of reviews that is converted item by item
                // with toTestimonial. A ResWrapper with success false leaves this list empty.
                List<Testimonial> testimonials = new ArrayList<>();
                if (anyObject != null) {
                    if (anyObject instanceof ResWrapper) {
                        ResWrapper resWrapper = (ResWrapper) anyObject;
                        if (resWrapper.success) {
                            testimonials = ((Testimonial.TestimonialWrapper) resWrapper.data).testimonial;
                        }
                    } else {
                        List<Testimonial.Review> reviews = (List<Testimonial.Review>) anyObject;
                        for (Testimonial.Review review : reviews) {
                            testimonials.add(review.toTestimonial());
                        }
                    }

                    if (testimonials.size() > 0) {
                        TestimonialsFragment.this.testimonials = testimonials;
                        // The adapter, the spacing decoration and the see-all button are set up
                        // only while the list has no adapter yet.
                        if (recyclerView.getAdapter() == null) {
                            TestimonialAdapter adapter = new TestimonialAdapter(getActivity(), testimonials, 0);
                            recyclerView.setAdapter(adapter);
                            adapter.setOnItemClickListener(itemClickListener);
                            recyclerView.addItemDecoration(new ItemSpacingDecoration(0, UtilFunctions.dpToPx
                                    (getActivity(), 5.0F), 0, 0));
                            getView().findViewById(R.id.btn_see_all).setVisibility(View.VISIBLE);
                        }
                        showProgress(false, recyclerView, progressBar);
                    }

                }

                if (getView() != null) {
                    // An empty result, which includes a null response and an unsuccessful wrapper,
                    // removes this fragment from the manager that holds it: the parent's child
                    // manager when nested, otherwise the activity's. It also hides the enclosing
                    // view. commitAllowingStateLoss lets the removal proceed even after state has
                    // been saved.
                    if (testimonials.size() == 0) {
                        FragmentManager fragmentManager = getParentFragment() != null ?
                                getParentFragment().getChildFragmentManager()
                                : getActivity().getSupportFragmentManager();
                        fragmentManager.beginTransaction().remove(TestimonialsFragment.this)
                                .commitAllowingStateLoss();
                        // The transaction is committed asynchronously, so getView() still returns
                        // the layout here.
                        View parentOfTestimonialLayout = (View) getView().getParent();
                        parentOfTestimonialLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The adapter tags each card with its Testimonial under R.id.root. If indexOf finds no
            // match it returns -1, and openReviews treats that as "show all".
            Testimonial testimonial = (Testimonial) view.getTag(R.id.root);
            int index = testimonials.indexOf(testimonial);
            openReviews(index);
        }
    };

    /**
     * The bundle keys here must match the ones read back in onCreate.
     */
    public static TestimonialsFragment newInstance(int destinationId, boolean isUserId, String
            screenName) {
        Bundle args = new Bundle();
        args.putInt("_id", destinationId);
        args.putBoolean("isUserId", isUserId);
        args.putString("e_screen_name", screenName);

        TestimonialsFragment fragment = new TestimonialsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            destinationId = args.getInt("_id");
            isUserId = getArguments().getBoolean("isUserId", false);
            screenName = getArguments().getString("e_screen_name");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_more_fragment, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(OrientationHelper.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // A recreated view starts from scratch: the old empty view belonged to the destroyed
        // layout, and clearing the list lets onStart fetch again.
        emptyView = null;
        testimonials = null;

        // The request is kept in a field so that onStart and the refresh button can run it again.
        reviewRequest = isUserId ? new UserTestimonialRequest(destinationId, isUserId, 1)
                : new DestinationTestimonialRequest("Destination", destinationId, 1);
        view.findViewById(R.id.btn_see_all).setOnClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This guard skips a second request when the fragment restarts with data already shown.
        if (reviewRequest != null && testimonials == null) {
            loadTestimonials();
        }
    }

    private void loadTestimonials() {
        if (emptyView != null) {
            emptyView.setVisibility(View.INVISIBLE);
        }
        showProgress(true, recyclerView, progressBar);
        subscription = getRequestManager().execute(reviewRequest, responseCallback);
    }

    @Override
    public void onStop() {
        super.onStop();
        // A request dropped here leaves testimonials null and reviewRequest set, so the next
        // onStart asks again.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    private void showEmptyView() {
        // The ViewStub is inflated on the first failure and reused after that. The refresh
        // listener is set again each time, replacing the previous one.
        if (emptyView == null) {
            emptyView = ((ViewStub) getView().findViewById(R.id.emptyView)).inflate();
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        emptyView.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (reviewRequest != null) {
                    loadTestimonials();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_see_all) {
            // Reports the analytics event through the annotated method before opening the full
            // list.
            packageReviewSectionInteracted(Autils.buildEventOriginUri(screenName,
                    "Destination List/Main",
                    Autils.joinWithSlash("Destination", destinationId),
                    "View all Reviews"), "Review Section");
            openReviews(-1);

        }
    }

    /**
     * A non-negative index sends a one-element list holding that testimonial; -1 sends a copy of
     * the whole list. For example, tapping the third card sends index 2 with a single item.
     */
    private void openReviews(int index) {

        Intent intent = new Intent(getActivity(), ViewMoreActivity.class);
        intent.putExtra("VIEW_TYPE", "Reviews");

        ArrayList<Testimonial> testimonials;

        if (index >= 0) {
            testimonials = new ArrayList<>(1);
            testimonials.add(this.testimonials.get(index));
        } else {
            // The field is typed as List, so it is copied into an ArrayList for the extra.
            testimonials = new ArrayList<>(this.testimonials);
        }
        intent.putExtra("REVIEW_LIST", Parcels.wrap(testimonials));
        intent.putExtra("_id", destinationId);
        intent.putExtra("_id", destinationId);
        intent.putExtra("index", index);
        intent.putExtra("isUserId", isUserId);

        startActivity(intent);

    }

    // The event is reported by the analytics aspect woven around this annotated method.
    @TrackEvent(value = "package_review_section_interacted")
    public void packageReviewSectionInteracted(
            @EventParam(value = "event_origin_uri") String eventOriginUri,
            @EventParam(value = "section_name") String sectionName) {
    }
}
