/*
 * Loads and shows up to five customer testimonials for a travel package in a horizontal list,
 * inside a fragment nested in a parent that holds the package name and id as arguments. onStart
 * starts a request only while the shared testimonials list is empty, and onStop cancels any
 * request still in flight. The callback either appends the results to that list and sets an
 * adapter over it, or hides the progress bar and shows a retry button from a lazily inflated view
 * stub. Because the list lives in the fragment rather than the view, a recreated view reuses
 * loaded data without a new request.
 */
package com.dallezo.traveller.ui;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dallezo.traveller.R;
import com.dallezo.traveller.model.PackageTestimonial;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.ChatHeadImageView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AgentProfileStubBinding;
import unnamed.ApiCallback;
import unnamed.ApiError;
import android.databinding.DataBindingUtil;
import unnamed.FragmentTestimonialsBinding;
import unnamed.ItemSpacingDecoration;
import unnamed.PackageTestimonialsRequest;
import rx.Subscription;

public class PackageTestimonialsFragment extends BaseFragment {
    private FragmentTestimonialsBinding binding;
    private AgentProfileStubBinding emptyStateBinding;
    private String packageName;
    private String packageId;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private Subscription testimonialsRequestHandle;
    private PackageTestimonialsRequest testimonialsRequest;
    private List<PackageTestimonial> testimonials = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getParentFragment() must be non-null and have arguments, so this fragment only works
        // when nested; both values are later passed to the request unchanged.
        packageName = getParentFragment().getArguments().getString("arg_package_name");
        packageId = getParentFragment().getArguments().getString("id");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_testimonials, container, false);


        recyclerView = binding.recyclerView;
        progressBar = binding.progressBar;


        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        // dpToPx turns 16dp into pixels for one of the four offsets; the other three are zero.
        recyclerView.addItemDecoration(new ItemSpacingDecoration(0, UtilFunctions.dpToPx(getActivity(), 16.0F), 0, 0));
        // The inflate listener runs inside ViewStub.inflate(), so emptyStateBinding is already set
        // when showRetry reaches its retryButton line right after inflating.
        binding.emptyStateStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                emptyStateBinding = DataBindingUtil.bind(inflated);
            }
        });

        // On a view recreated after a successful load, rebind the kept list and hide the spinner
        // instead of showing a loading state.
        if (testimonials.size() > 0) {
            recyclerView.setAdapter(new TestimonialAdapter(testimonials));
            progressBar.setVisibility(View.GONE);
        }

        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // After an error the list stays empty, so the next start tries again; after a success it
        // is not refetched.
        if (testimonials.size() == 0) {
            loadTestimonials();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling here keeps the callback from touching views while the fragment is stopped; a
        // later onStart reloads if nothing arrived.
        if (testimonialsRequestHandle != null) {
            testimonialsRequestHandle.unsubscribe();
        }
    }

    /**
     * The first call inflates the stub, whose retry button shows as laid out; later calls re-show
     * the button that loadTestimonials hid. The click listener is set again on every call.
     */
    private void showRetry() {
        if (!binding.emptyStateStub.isInflated()) {
            binding.emptyStateStub.getViewStub().inflate();
        } else {
            emptyStateBinding.retryButton.setVisibility(View.VISIBLE);
        }
        emptyStateBinding.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTestimonials();
            }
        });
    }

    private void loadTestimonials() {
        if (emptyStateBinding != null) {
            emptyStateBinding.retryButton.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.VISIBLE);
        testimonialsRequest = new PackageTestimonialsRequest(packageName, packageId, 0);
        // The handle is kept so onStop can unsubscribe.
        testimonialsRequestHandle = getRequestManager().subscribe(testimonialsRequest, testimonialsCallback);
    }

    /**
     * Both outcomes first drop the request reference, then return early when getView() is null, so
     * a response arriving after the view is destroyed touches no views.
     */
    private ApiCallback<List<PackageTestimonial>> testimonialsCallback = new ApiCallback<List<PackageTestimonial>>() {
        @Override
        protected void onSuccess(List<PackageTestimonial> packageTestimonials) {
            onTestimonialsLoaded(packageTestimonials);
        }

        protected void onTestimonialsLoaded(List<PackageTestimonial> packageTestimonials) {
            testimonialsRequest = null;
            if (getView() == null) return;

            // The adapter gets this same list object, not a copy.
            testimonials.addAll(packageTestimonials);
            TestimonialAdapter adapter = new TestimonialAdapter(testimonials);
            recyclerView.setAdapter(adapter);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onError(ApiError error) {
            testimonialsRequest = null;
            if (getView() == null) return;

            progressBar.setVisibility(View.GONE);

            showRetry();
        }
    };

    static class TestimonialViewHolder extends RecyclerView.ViewHolder {
        public ChatHeadImageView avatar;
        public TextView nameView;
        public TextView locationView;
        public RatingBar ratingBar;
        public TextView bodyView;

        /**
         * size is the total number of testimonials. Card width is screen width minus 2 or 6 times
         * 16dp: on a 1080px screen at 3x density, 16dp is 48px, giving 984px for a single card and
         * 792px otherwise.
         */
        public TestimonialViewHolder(View itemView, int size) {
            super(itemView);

            avatar = (ChatHeadImageView) itemView.findViewById(R.id.avatar_view);
            nameView = (TextView) itemView.findViewById(R.id.name_view);
            locationView = (TextView) itemView.findViewById(R.id.location_view);
            ratingBar = (RatingBar) itemView.findViewById(R.id.rating_bar);
            bodyView = (TextView) itemView.findViewById(R.id.body_view);

            // set width
            WindowManager wm = (WindowManager) itemView.getContext().getSystemService(Context.WINDOW_SERVICE);
            Point deviceDisplay = new Point();
            wm.getDefaultDisplay().getSize(deviceDisplay);
            int width = deviceDisplay.x - (size == 1 ? 2 : 6) * UtilFunctions.dpToPx(itemView.getContext(), 16.0F);

            // getLayoutParams() is non-null here because the adapter inflates the item with its
            // parent and attachToRoot false.
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.width = width;
            itemView.setLayoutParams(params);
        }

    }

    static class TestimonialAdapter extends RecyclerView.Adapter<TestimonialViewHolder> {

        private List<PackageTestimonial> testimonials;

        public TestimonialAdapter(List<PackageTestimonial> testimonials) {
            this.testimonials = testimonials;
        }

        @Override
        public TestimonialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.item_agent_testimonial, parent, false);

            // Passes the full list size rather than the capped count, so eight testimonials still
            // count as "more than one" for the width rule.
            return new TestimonialViewHolder(itemView, testimonials.size());
        }

        @Override
        public void onBindViewHolder(TestimonialViewHolder holder, int position) {
            PackageTestimonial testimonial = testimonials.get(position);

            holder.avatar.setUrlAndName(testimonial.author.authorPic, testimonial.author.authorName);
            holder.locationView.setText(testimonial.author.userLocation);
            holder.bodyView.setText(testimonial.body);

            holder.nameView.setText(testimonial.author.authorName);
            holder.ratingBar.setRating(testimonial.rating);
        }


        @Override
        public int getItemCount() {
            // Caps the list at five cards: 8 testimonials show 5, 3 show 3.
            return testimonials.size() < 5 ? testimonials.size() : 5;
        }
    }

}
