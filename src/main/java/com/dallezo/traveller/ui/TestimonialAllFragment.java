/*
 * Shows a full, vertically scrolling list of testimonials that starts from a list passed in the
 * arguments and loads more pages as the user nears the end. The id flag in the arguments picks
 * which request type fetches later pages. reviewsCallback turns each response into Testimonial
 * objects and appends them to the same list the adapter holds. A page shorter than ten items ends
 * paging, and onStop cancels any page request still in flight.
 */
package com.dallezo.traveller.ui;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallezo.traveller.R;
import com.dallezo.traveller.model.APIResponse;
import com.dallezo.traveller.model.ResWrapper;
import com.dallezo.traveller.model.Testimonial;
import com.dallezo.traveller.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.ItemSpacingDecoration;
import unnamed.TestimonialAdapter;
import unnamed.DestinationTestimonialRequest;
import unnamed.UserTestimonialRequest;
import unnamed.ApiRequest;
import unnamed.ApiCallback;
import unnamed.ApiError;
import unnamed.EndlessScrollListener;
import org.parceler.Parcels;
import rx.Subscription;

public class TestimonialAllFragment extends BaseFragment {

  /**
   * Used as either a destination id or a user id, depending on isUserIdArg.
   */
  private int destinationId;
  private boolean isUserIdArg;
  private View rootView;
  private RecyclerView recyclerView;
  private TestimonialAdapter adapter;
  /**
   * Page 1 is the list passed in; each load pre-increments this counter, so the first request asks
   * for page 2.
   */
  private int pageNumber = 1;
  /**
   * Turns false once the initial list or a loaded page has fewer than ten items, or an empty page
   * arrives; after that onLoadMore does nothing.
   */
  private boolean hasMore = true;
  private ApiRequest requestCall;
  private Subscription pendingRequest;
  private ArrayList<Testimonial> reviews;

  public static TestimonialAllFragment newInstance(Bundle b) {
    TestimonialAllFragment fragment = new TestimonialAllFragment();
    fragment.setArguments(b);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      destinationId = getArguments().getInt("_id");
      isUserIdArg = getArguments().getBoolean("isUserId", false);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_testimonials, container, false);
    recyclerView = (RecyclerView) rootView.findViewById(R.id.testimonials_recyclerview);
    LinearLayoutManager llm = new LinearLayoutManager(getActivity());
    llm.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(llm);

    Bundle b = getArguments();
    // REVIEW_LIST must be present. The adapter receives this same list object, so later appends
    // followed by notifyDataSetChanged update the screen.
    reviews = (ArrayList<Testimonial>) Parcels.unwrap(b.getParcelable("REVIEW_LIST"));

    adapter = new TestimonialAdapter(getActivity(), reviews, llm.getOrientation());
    recyclerView.setAdapter(adapter);

    // Scrolls to the requested item only when the index lies inside the list; the default of -1
    // keeps the top. For example, index 3 with 5 reviews places item 3 at the top edge.
    int index = b.getInt("index", -1);
    if (index >= 0 && index < reviews.size()) {
      llm.scrollToPositionWithOffset(index, 0);
    }

    // Fewer than ten initial reviews means there is no further page, so paging and the adapter's
    // showLoadMore flag are turned off.
    if (reviews.size() < 10) {
      hasMore = false;
      adapter.showLoadMore = false;
    }

    recyclerView.addItemDecoration(new ItemSpacingDecoration(0, 0, 0, 12));
    recyclerView.addOnScrollListener(new EndlessScrollListener() {
      @Override
      public int getVisibleThreshold() {
        return 1;
      }

      @Override
      public void onLoadMore(int pageIndex) {
        // The listener's pageIndex is ignored; the fragment's own pageNumber decides which page is
        // requested.
        if (hasMore) {
          if (isUserIdArg) {
            requestCall = new UserTestimonialRequest(destinationId, isUserIdArg, ++pageNumber);
          } else {
            requestCall = new DestinationTestimonialRequest("Destination", destinationId, ++pageNumber);
          }
          pendingRequest = getApiClient().execute(requestCall, reviewsCallback);
        }
      }
    });

    return rootView;
  }

  private ApiCallback reviewsCallback = new ApiCallback() {
    @Override
    protected void onSuccess(Object obj) {
      // Responses come in two shapes: a ResWrapper holding a TestimonialWrapper, or a plain list
      // of Review items that are converted one by one.
      if (getView() == null || obj == null) return;
      List<Testimonial> testimonials = new ArrayList<>();
      if (obj instanceof ResWrapper) {
        testimonials = ((Testimonial.TestimonialWrapper) ((ResWrapper) obj).data).testimonial;
      } else {
        for (Testimonial.Review review : (List<Testimonial.Review>) obj) {
          testimonials.add(review.toTestimonial());
        }
      }

      // For example, a page of 7 items appends all 7 and stops paging, while an empty page stops
      // paging and shows a snackbar.
      if (testimonials.size() > 0) {
        if (testimonials.size() < 10) {
          hasMore = false;
          adapter.showLoadMore = false;
        }
        reviews.addAll(testimonials);
        adapter.notifyDataSetChanged();
      } else {
        hasMore = false;
        Snackbar.make(getView(), "No more reviews.", Snackbar.LENGTH_SHORT).show();
        adapter.showLoadMore = false;
        adapter.notifyDataSetChanged();
      }
    }

    @Override
    protected void onError(ApiError error) {
      super.onError(error);
      if (getView() != null) {
        // Turns the error into a user-facing message and shows it only while the view exists.
        APIResponse errorResponse = NetworkUtils.buildErrorResponse(getContext(), error, false);
        Snackbar.make(getView(), errorResponse.error, Snackbar.LENGTH_SHORT).show();
      }
    }
  };

  @Override
  public void onResume() {
    super.onResume();
    if (!isUserIdArg)
      logPageView("Testimonial", new String[]{"" + destinationId}, "Testimonial_" + destinationId);
  }

  @Override
  public void onStop() {
    releaseResources();
    super.onStop();
    if (pendingRequest != null)
      pendingRequest.unsubscribe();
  }
}
