/*
 * Shows a trip's recent activity feed in a RecyclerView hosted by a QuoteViewActivity. On attach
 * with a tag set, it either renders the requested trip's cached recentActivityList or, if that
 * list is null, shows a spinner and asks the activity to load it through an ActivitiesCallback.
 * The callback renders the result and stores it back on the trip, so a later attach skips the
 * load. An empty list shows a stub-inflated empty view instead of rows. Row taps go to the hosting
 * context, and a pending load is dropped on detach by clearing the shared CompositeSubscription.
 */
package com.dallezo.traveller.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dallezo.traveller.QuoteViewActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.RecentActivity;
import com.dallezo.traveller.utils.DateTimeUtils;
import com.dallezo.traveller.utils.NetworkUtils;
import com.dallezo.traveller.utils.UtilFunctions;

import java.util.List;

import unnamed.ApiError;
import unnamed.ItemSpacingDecoration;
import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

public class RecentActivitiesView extends RelativeLayout implements View.OnClickListener {

	private int position;
	private RecyclerView recyclerView;
	/**
	 * Holds the in-flight ActivitiesCallback so onDetachedFromWindow can unsubscribe it; every
	 * constructor creates it because attach can start a load before anything else runs.
	 */
	private CompositeSubscription subscription;

	public RecentActivitiesView(Context context) {
		super(context);
		subscription = new CompositeSubscription();
	}

	public RecentActivitiesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		subscription = new CompositeSubscription();
	}

	public RecentActivitiesView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		subscription = new CompositeSubscription();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs once the XML children exist, so the layout must contain a RecyclerView with id
		// recyclerView; showActivities relies on this field being set here.
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new ItemSpacingDecoration(getContext()));
	}

	private OnActivityClickListener listener;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The hosting context is cast directly, so a context that does not implement
		// OnActivityClickListener throws ClassCastException at attach time.
		listener = (OnActivityClickListener) getContext();
		// Nothing is loaded unless a tag was set, and that tag must be an Integer or the cast
		// below fails.
		if (getTag() != null) {
			position = (Integer) getTag();
			final QuoteViewActivity context = (QuoteViewActivity) getContext();
			// A null list means "not loaded yet" while an empty list means "loaded, nothing to
			// show"; only the null case starts a network load.
			if (context.getRequestedTrip().recentActivityList == null) {
				findViewById(R.id.progress).setVisibility(View.VISIBLE);
				final ActivitiesCallback callback = new ActivitiesCallback();
				subscription.add(callback);
				context.loadRecentActivities(callback);
			} else {
				final List<RecentActivity> recentActivityList = context.getRequestedTrip().recentActivityList;
                if(recentActivityList != null && recentActivityList.size() == 0) {
                   showEmptyView();
                } else {
                	if (emptyView != null)
                		emptyView.setVisibility(View.GONE);
                	showActivities(context.getRequestedTrip().recentActivityList);
			}}
		}

	}

	private View emptyView;

	/**
	 * A ViewStub can be inflated only once and is replaced by its layout, so the inflated view is
	 * kept and later calls just toggle its visibility.
	 */
	private void showEmptyView() {
		if (emptyView != null) {
			emptyView.setVisibility(VISIBLE);
		} else {
			emptyView = ((ViewStub) findViewById(R.id.empty_view_stub)).inflate();

		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// clear() unsubscribes the pending callback so a result arriving after detach does not
		// touch this view, while the composite stays usable if the view is attached again.
		subscription.clear();
		listener = null;
	}

	public boolean showActivities(List<RecentActivity> activities) {

		// A new adapter is built on every call, with this view passed as the click listener so
		// onClick receives row taps.
		final RecentActivityAdapter adapter = new RecentActivityAdapter(activities, this);
		recyclerView.setAdapter(adapter);

		return false;
	}

	@Override
	public void onClick(View view) {
		// The RecentActivity comes from the tag that onBindViewHolder put on the row container.
		final RecentActivity tag = (RecentActivity) view.getTag(R.id.recent_activity);
		listener.onActivityClick(tag);
	}

	public interface OnActivityClickListener {
		void onActivityClick(RecentActivity recentActivity);
	}

	static class RecentActivityAdapter extends RecyclerView.Adapter<RecentActivityAdapter.ActivityViewHolder> {

		private List<RecentActivity> activities;
		private View.OnClickListener clickListener;

		public RecentActivityAdapter(List<RecentActivity> activities, View.OnClickListener clickListener) {
			this.activities = activities;
			this.clickListener = clickListener;
		}

		@Override
		public ActivityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			final View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.list_item_activity, parent, false);
			return new ActivityViewHolder(view);
		}

		@Override
		public void onBindViewHolder(ActivityViewHolder holder, int position) {
			final RecentActivity activity = activities.get(position);
			// Builds text such as "Agent has updated hotel & flight for Paris", joining
			// activity.events with " & " through UtilFunctions.joinNonEmpty; the agent name is
			// bolded from 0 to its length and the destination from (total length minus destination
			// length) to the end.
			SpannableStringBuilder ssb = new SpannableStringBuilder(activity.agentName);
			ssb.append(" has updated " + UtilFunctions.joinNonEmpty(" & ", activity.events) + " for ");
			ssb.append(activity.destination);
			ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, activity.agentName.length(), 0);
			ssb.setSpan(new StyleSpan(Typeface.BOLD), ssb.toString().length() - activity.destination.length(),
					ssb.length(), 0);
			holder.agentImage.setUrlAndName(activity.agentImageUrl, activity.agentName);
			holder.descriptionView.setText(ssb);
			// activity.time is parsed as an ISO date and shown as a relative time.
			holder.timeView.setText(DateTimeUtils.getRelativeTime(DateTimeUtils.parseIsoDate(activity.time)));
			holder.container.setTag(R.id.recent_activity, activity);
			holder.container.setOnClickListener(clickListener);
		}

		@Override
		public int getItemCount() {
			return activities.size();
		}

		public static class ActivityViewHolder extends RecyclerView.ViewHolder {

			private TextImageView agentImage;
			public TTTextView descriptionView;
			public TTTextView timeView;
			public View container;

			public ActivityViewHolder(View view) {
				super(view);
				container = view;
				agentImage = (TextImageView) view.findViewById(R.id.agent_image);
				descriptionView = (TTTextView) view.findViewById(R.id.description);
				timeView = (TTTextView) view.findViewById(R.id.time);
			}
		}
	}

	class ActivitiesCallback extends Subscriber<List<RecentActivity>> {

		private ActivitiesCallback() {
		}

		@Override
		public void onCompleted() {
		}

		@Override
		public void onError(Throwable e) {
			// The spinner is hidden before the toast so a failed load does not leave it spinning;
			// the message text comes from NetworkUtils.buildErrorResponse.
			findViewById(R.id.progress).setVisibility(View.GONE);
			e.printStackTrace();
			Toast.makeText(getContext(), NetworkUtils.buildErrorResponse(getContext(), (ApiError) e, false).error, Toast
					.LENGTH_SHORT).show();
		}

		@Override
		public void onNext(final List<RecentActivity> activityList) {
			findViewById(R.id.progress).setVisibility(View.GONE);
			if(activityList.size() == 0) {
				showEmptyView();
			} else {
				if (emptyView != null) {
					emptyView.setVisibility(View.GONE);
				}
				// Only a non-empty result is cached on the requested trip by the next statement,
				// so the next attach renders it without loading, while an empty result is loaded
				// again on every attach.
				showActivities(activityList);
				((QuoteViewActivity) getContext()).getRequestedTrip().recentActivityList = activityList;
			}
		}
	}
}
