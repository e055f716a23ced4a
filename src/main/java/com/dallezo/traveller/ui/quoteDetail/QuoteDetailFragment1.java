package com.dallezo.traveller.ui.quoteDetail;

import org.parceler.Parcels;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.CommentActivity;
import com.dallezo.traveller.InAppBrowserActivity;
import com.dallezo.traveller.InvoiceActivity;
import com.dallezo.traveller.PaymentActivity;
import com.dallezo.traveller.QuoteAccommodationActivity;
import com.dallezo.traveller.QuoteItineraryActivity;
import com.dallezo.traveller.QuoteViewActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.RequestCreationActivity;
import com.dallezo.traveller.ThankYouMessageActivity;
import com.dallezo.traveller.TravelerInfoDetailActivity;
import com.dallezo.traveller.ViewActivity;
import com.dallezo.traveller.ViewPhotosActivity;
import com.dallezo.traveller.VouchersActivity;
import com.dallezo.traveller.api.retrofit2.NetworkService;
import com.dallezo.traveller.app.TravellerApplication;
import com.dallezo.traveller.model.APIResponse;
import com.dallezo.traveller.model.ApplyCouponResponse;
import com.dallezo.traveller.model.AsyncState;
import com.dallezo.traveller.model.BlogExpData;
import com.dallezo.traveller.model.Destination;
import com.dallezo.traveller.model.DestinationBlogs;
import com.dallezo.traveller.model.HotelAcceptData;
import com.dallezo.traveller.model.HotelImage;
import com.dallezo.traveller.model.Image;
import com.dallezo.traveller.model.ParsedCity;
import com.dallezo.traveller.model.PaymentAnalyticsInfo;
import com.dallezo.traveller.model.QDPCTAFlow;
import com.dallezo.traveller.model.Quote;
import com.dallezo.traveller.model.QuoteHotelList;
import com.dallezo.traveller.model.RTripInputs;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.model.SectionHeading;
import com.dallezo.traveller.model.TripDay;
import com.dallezo.traveller.model.TripDays;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.model.UserRequestedTrip;
import com.dallezo.traveller.ui.AlertDialogFragment;
import com.dallezo.traveller.ui.BaseFragment;
import com.dallezo.traveller.ui.CustomDialog;
import com.dallezo.traveller.ui.RejectDialog;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.LogUtils;
import com.dallezo.traveller.utils.NetworkUtils;
import com.dallezo.traveller.utils.QueryHashMap;
import com.dallezo.traveller.utils.TrackableHashMap;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.TTButton;
import com.dallezo.traveller.view.TTTextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionButtonModel;
import unnamed.ActionButtonModel_;
import unnamed.ApiCallback;
import unnamed.ApiError;
import unnamed.ApiRequest;
import unnamed.BlogSectionModel;
import unnamed.BookQuoteRequest;
import unnamed.DestinationBlogsRequest;
import unnamed.EventObject;
import unnamed.EventParam;
import unnamed.FaqModel;
import unnamed.FaqModel_;
import unnamed.EventAttribute;
import unnamed.FooterModel;
import unnamed.FooterModel_;
import unnamed.HotelAcceptRequest;
import unnamed.HotelListModel;
import unnamed.HotelListModel_;
import unnamed.HotelListRequest;
import unnamed.LifecycleAwareModel;
import unnamed.AppConstants;
import unnamed.TripCardsAdapter;
import unnamed.QuoteStatusRequest;
import unnamed.RemoveOfferRequest;
import unnamed.TaggedSection;
import unnamed.TextSectionModel;
import unnamed.TextSectionModel_;
import unnamed.TrackEvent;
import unnamed.TrackableSection;
import unnamed.TravelerInfoModel;
import unnamed.TravelerInfoModel_;
import unnamed.TravellerContract;
import unnamed.TripDaysModel;
import unnamed.TripDaysModel_;
import unnamed.TripDaysRequest;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import it.sephiroth.android.library.tooltip.Tooltip;
import rx.Observer;
import rx.subscriptions.CompositeSubscription;
import com.airbnb.epoxy.EpoxyModel;

/**
 * Plays several listener roles. Its own onClick serves the bottom buttons, the edit button and the
 * trip-day rows. onButtonClicked answers the offer-removal alert. createRequest and onResponse
 * answer the reject dialogs that target this fragment. The agent card callbacks are handed on to
 * the host activity.
 */
public class QuoteDetailFragment1 extends BaseFragment implements View.OnClickListener, AlertDialogFragment.ButtonClickListener,
		CustomDialog.Listener, AgentInfoModel.OnAgentInfoClickListener {

	/**
	 * Target request code given to the quote reject dialog; createRequest and onResponse compare
	 * requestCode against it to tell that dialog apart from the hotel one.
	 */
	public static int declineRequestCode = 343;
	/**
	 * Target request code given to the hotel decline dialog opened from hotelActionListener; it
	 * selects the hotel branch of createRequest and onResponse.
	 */
	public static int hotelRequestCode = 344;

	/**
	 * Hotel section model. buildSections creates it when hotel lists exist or still have to be
	 * fetched, and leaves it null otherwise. The hotel callbacks, the retry button and
	 * onActivityResult update it.
	 */
	private HotelListModel_ hotelListModel;

	private AgentInfoModel agentInfoModel;

	/**
	 * Offer card model; buildSections adds it to the list in every case, and
	 * updateOffersVisibility shows or hides it from the trip's offer flags.
	 */
	private OffersModel_ offersModel;

	private TripDaysModel_ tripDaysModel;
	private ActionButtonModel invoiceButtonModel;
	private ActionButtonModel voucherButtonModel;

	/**
	 * Terms section model, kept so blogsCallback can insert the blog section in front of it; stays
	 * null when the quote has no terms text.
	 */
	private TextSectionModel termsModel;
	/**
	 * Last model in the list, used by blogsCallback as the insertion point for blogs when there is
	 * no terms section.
	 */
	private FooterModel footerModel;
	/**
	 * Kept as the anchor after which hotelListCallback inserts the plain-text hotel section when
	 * the fetched hotel list comes back empty.
	 */
	private TravelerInfoModel travelerInfoModel;
	private TripCardsAdapter sectionAdapter;

	/**
	 * Carousel of section headings; created only while BaseActivity.horizontalCarouselEnabled is
	 * set, and refreshed when the hotel section changes.
	 */
	private HorizontalDataSectionModel_ carouselModel;
	private FaqModel_ faqModel;

	private LinearLayout tabsContainer;
	private HorizontalScrollView tabsScrollView;

	/**
	 * Currently highlighted tab, its title view and its indicator; selectTab restores their normal
	 * look before it moves the highlight to another tab.
	 */
	private View selectedTabView;
	private View selectedTabIndicator;
	private TTTextView selectedTabText;

	private int fragmentPosition;
	private RecyclerView recyclerView;
	private View emptyView;
	private Button payButton;
	private TTButton secondaryButton;

	private Quote quote;
	private RequestedTrip requestedTrip;
	/**
	 * One AsyncState object shared with hotelListModel. The callbacks change its state and data in
	 * place, then notify the adapter so the model rebinds with the new values.
	 */
	private AsyncState<List<QuoteHotelList>> hotelsState;

	private List<Destination> destinations;
	private String destinationNames;
	/**
	 * Null until trip days are known. makeApiRequest fetches trip days while it is null, and
	 * setTripDays fills it in.
	 */
	private ArrayList<ParsedCity> parsedCities = null;
	/**
	 * Holds every request this fragment starts, so onStop can cancel them together;
	 * ensureRequestQueue recreates it in onStart and makeApiRequest after it has been released.
	 */
	private CompositeSubscription requestQueue;
	/**
	 * Non-null while a hotel list fetch is outstanding. makeApiRequest resends it, for example
	 * after onStop cancelled the queue, and both hotelListCallback branches clear it.
	 */
	private HotelListRequest hotelListRequest;

	private TripDaysRequest tripDaysRequest;

	/**
	 * Kept until bookQuoteCallback answers, so that makeApiRequest can resend a booking cancelled
	 * by onStop and show the progress dialog again.
	 */
	private BookQuoteRequest bookRequest;

	/**
	 * True when onCreate received saved state; makeApiRequest passes its inverse to
	 * initChatWithAgent.
	 */
	private boolean wasRestored;

	private int tripId;
	private TravellerApplication.TripStore tripCache;
	private ProgressDialog progressDialog;
	private CustomDialog dialog;

	private QuoteStatusRequest declineRequest;
	private HotelAcceptRequest hotelAcceptRequest;
	private LinearLayout stickyBar;

	private BlogExpData blogExperiment;
	/**
	 * Pay button flow read from remote config. isOldType decides whether the book action calls the
	 * booking API or goes straight to the thank-you screen, and title feeds buildPayLabel.
	 */
	private QDPCTAFlow payCtaFlow;

	/**
	 * Variation name of the blog experiment; set when a blog section is shown, then attached to
	 * section-view and blog-click events.
	 */
	private String blogVariation;

	/**
	 * Opens the URL stored under R.id.tag_webview_url in the in-app browser, then records a Blog
	 * Clicked event with the current blog variation.
	 */
	private final View.OnClickListener blogClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			String url = (String) view.getTag(R.id.tag_webview_url);
			Intent intent = new Intent(getContext(), InAppBrowserActivity.class);
			intent.putExtra("heading_view", "Travel Blogs");
			intent.putExtra("tag_webview_url", url);
			startActivity(intent);
			onBlogClicked(requestedTrip, quote, Autils.buildEventOriginUri(getPageFullName(), "Blogs","", ""),
					getPageFullName(), url, blogVariation);
		}
	};
	/**
	 * Handles taps on a section tab. It scrolls the list so the section's top sits just under the
	 * sticky tab strip, by offsetting with getTabsHeight. It stores the position in
	 * selectedCarouselIndex so the scroll listener highlights this tab instead of one it would
	 * derive from the scroll.
	 */
	private final View.OnClickListener sectionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			SectionHeading section = (SectionHeading) view.getTag();
			selectedCarouselIndex = section.getPosition();
			layoutManager.scrollToPositionWithOffset(selectedCarouselIndex, getTabsHeight());

			// The heading's tab index is reported as the topic rank; the intro tab carries 1 and
			// later tabs count up from 2.
			onHorizontalCarouselClicked(section.getTitle(), section.getTabIndex(), Autils.buildEventOriginUri(getPageFullName(), "Horizontal Carousel", "", "HorizontalCarousel_Clicked"), getPageFullName());

			if (selectedCarouselIndex != -1) {
				highlightTabForPosition(selectedCarouselIndex);
				// Sections at adapter position 8 or beyond scroll the tab strip fully right; lower
				// positions leave the strip where it is.
				if (selectedCarouselIndex >= 8)
					tabsScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}

		}
	};
	/**
	 * Listens to the shared trip store from onViewCreated until onDestroyView. An ApiError with
	 * HTTP 401 sends the user to login; other ApiErrors show a snackbar, and other errors only
	 * print. Events whose state is not 2 reload data: code 103 reloads only the quote when its id
	 * matches, and code 101 reloads the trip and then the quote when tripId matches.
	 */
	private Observer<TravellerApplication.TripEvent> tripUpdateObserver = new Observer() {
		@Override
		public void onNext(Object data) {
			TravellerApplication.TripEvent event = (TravellerApplication.TripEvent) data;
			if (event.error != null) {
				progressDialog.dismiss();
				if(event.error instanceof ApiError){
					APIResponse errorResponse = NetworkUtils.buildErrorResponse(getActivity().getApplicationContext(), (ApiError) event.error, false);
					if (errorResponse.httpCode == 401) {
						((BaseActivity) getActivity()).launchLoginOnSessionExpire();
					}
					else
						Snackbar.make(getActivity().findViewById(android.R.id.content), errorResponse.error, Snackbar.LENGTH_LONG).show();
				}else{
					event.error.printStackTrace();
				}
			} else if (event.state != 2) {
				if (event.eventCode == 103 && quote.id == event.tripId) {
					progressDialog.dismiss();
					// The local quote shadows the field, so the field is reached through
					// QuoteDetailFragment1.this until it is replaced two lines below.
					Quote quote = tripCache.getQuote(tripId, QuoteDetailFragment1.this.quote.id, false);
					if (quote != null) {
						destinations = requestedTrip.getDestinations();
						destinationNames = UtilFunctions.joinDestinationNamesComma(requestedTrip.getDestinations());
						QuoteDetailFragment1.this.quote = quote;
						getArguments().putParcelable("quote", Parcels.wrap(quote));
						((TravelerInfoModel_) travelerInfoModel).requestedTrip(requestedTrip);
						((AgentInfoModel_) agentInfoModel).requestedTrip(requestedTrip);
						((AgentInfoModel_) agentInfoModel).quote(QuoteDetailFragment1.this.quote);
						// Visibility is recomputed before the offer model gets the new data,
						// because it reads the offer flags from requestedTrip rather than from the
						// model.
						updateOffersVisibility(offersModel);
						offersModel.quote(QuoteDetailFragment1.this.quote);
						offersModel.requestedTrip(requestedTrip);
						// All models rebind here, whereas the 101 branch notifies only the three
						// models it changed.
						sectionAdapter.notifyModelsChanged();
						// Rebinding the buttons reruns updatePayButtons, so a status change in the
						// refreshed quote changes the bottom bar labels and tags.
						bindButtons(getView());
					} else {
						final Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Quote found.", Snackbar.LENGTH_SHORT);
						snackbar.show();
					}

				} else if (event.eventCode == 101 && tripId == event.tripId) {
					progressDialog.dismiss();
					UserRequestedTrip requestedTripCache = tripCache.getTripById(tripId);
					if (requestedTripCache != null && requestedTripCache.requestedTrip != null) {
						requestedTrip = requestedTripCache.requestedTrip;
						// The cached trip gets this fragment's tripId, as in onActivityCreated,
						// because later requests and intents read requestedTrip.id.
						requestedTrip.id = tripId;
						destinations = requestedTrip.getDestinations();
						destinationNames = UtilFunctions.joinDestinationNamesComma(requestedTrip.getDestinations());
						Quote quote = tripCache.getQuote(tripId, QuoteDetailFragment1.this.quote.id, false);
						if (quote != null) {
							QuoteDetailFragment1.this.quote = quote;
							((TravelerInfoModel_) travelerInfoModel).requestedTrip(requestedTrip);
							((AgentInfoModel_) agentInfoModel).requestedTrip(requestedTrip);
							((AgentInfoModel_) agentInfoModel).quote(QuoteDetailFragment1.this.quote);
							offersModel.requestedTrip(requestedTrip);
							offersModel.quote(QuoteDetailFragment1.this.quote);
							sectionAdapter.notifyModelChanged(travelerInfoModel);
							sectionAdapter.notifyModelChanged(agentInfoModel);
							sectionAdapter.notifyModelChanged(offersModel);
							updateOffersVisibility(offersModel);
							bindButtons(getView());
						}
					}
				}
			}
		}

		@Override
		public void onCompleted() {

		}

		@Override
		public void onError(Throwable throwable) {
			throwable.printStackTrace();
		}
	};

	/**
	 * Resumes adapter lifecycle models and records a Quote Viewed event. A single-value origin URI
	 * is replaced by one built from the page name and quote id. A longer one inherited from the
	 * previous screen is used once and then cleared, so later foregrounds build their own.
	 */
	@Override
	protected void onForeground() {
		super.onForeground();
		LogUtils.debug("QuoteFragment", "onForeground "+this);
		sectionAdapter.onResume();
		if (quote != null) {
			String eventOrigin;
			if(Autils.isSingleValue(getEventOriginUri())) {
				eventOrigin = Autils.buildEventOriginUri(getPageFullName(),
						"Quote Tabs",
						Autils.joinWithSlash("Quote", quote.id),
						"");
			} else {
				eventOrigin = getEventOriginUri();
				clearEventOriginUri();
			}
			onQuoteViewed(requestedTrip,
					quote,
					eventOrigin,
					getPageFullName());
		}
	}

	/**
	 * Empty body; the call exists for its TrackEvent annotation and the annotated parameters it
	 * receives.
	 */
	@TrackEvent(value = "Quote Viewed", priority = 100)
	private void onQuoteViewed(@EventObject RequestedTrip requestedTrip,
							   @EventObject Quote quote, @EventParam("event_origin_uri") String eventOriginUri,
							   @EventParam("page_fullname") String pageFullname) {
	}

	/**
	 * Pauses the adapter's lifecycle models, matching the onResume call in onForeground.
	 */
	@Override
	protected void onBackground() {
		super.onBackground();
		LogUtils.debug("QuoteFragment", "onBackground "+this);
		sectionAdapter.onPause();
	}

	/**
	 * Packs the trip id, quote id and pager position under the keys that onCreate and
	 * onActivityCreated read back; missing keys later default to 0.
	 */
	public static Fragment newInstance(int requestId, int quoteId, int position) {
		Bundle args = new Bundle();
		args.putInt("trip_id", requestId);
		args.putInt("quote_id", quoteId);
		args.putInt("PositionFragment", position);

		QuoteDetailFragment1 fragment = new QuoteDetailFragment1();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Reads the arguments and the application's trip store before any view exists; the page name
	 * embeds the quote id, so tracked events from this fragment carry it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageFullName(Autils.buildPageFullName("Quote Page", getArguments().getInt("quote_id", 0) + ""));
		tripCache = ((TravellerApplication) getActivity().getApplicationContext()).getTripStore();
		tripId = getArguments().getInt("trip_id", 0);
		fragmentPosition = getArguments().getInt("PositionFragment", 0);

		if (savedInstanceState == null) {
			LogUtils.debug("QuoteFragment", "sync comments");
		} else {
			LogUtils.debug("QuoteFragment", "Reconstructed");
		}
		wasRestored = savedInstanceState != null;
	}

	/**
	 * Inflates the layout, looks up the list, tab strip and sticky bar, and reads both
	 * remote-config experiments. Any CustomDialog already shown under the tag "CustomDialog" is
	 * picked up again, so onResponse can dismiss it after the fragment is recreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_quote_detail, container, false);
		recyclerView = (RecyclerView) view.findViewById(R.id.quote_list_view);
		emptyView = view.findViewById(R.id.quote_empty_view);
		stickyBar = (LinearLayout) view.findViewById(R.id.bottom_bar);

		tabsContainer = (LinearLayout) view.findViewById(R.id.tab_container);
		tabsScrollView = (HorizontalScrollView) view.findViewById(R.id.horizontalScrollView);
		// The progress dialog can be dismissed with the back button but not by touching outside
		// it.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);

		dialog = (CustomDialog) getFragmentManager().findFragmentByTag("CustomDialog");

		String blogExpJson = FirebaseRemoteConfig.getInstance().getString("blog_exp");
		// Parsed without a fallback; Gson returns null for an empty string, which is why
		// makeApiRequest checks blogExperiment for null.
		blogExperiment = (BlogExpData) new Gson().fromJson(blogExpJson, BlogExpData.class);

		String payCtaJson = FirebaseRemoteConfig.getInstance().getString("qdp_pay_cta_flow");

		// If the value under qdp_pay_cta_flow is empty or fails to parse, a fixed control variant
		// of the old type is used instead. This way payCtaFlow is set before updatePayButtons and
		// the book action read it.
		try {
			payCtaFlow = (QDPCTAFlow) new Gson().fromJson(payCtaJson, QDPCTAFlow.class);
		} catch (Exception e) {
			payCtaFlow = null;
		}
		if (payCtaFlow == null) {
			payCtaFlow = (QDPCTAFlow) new Gson().fromJson("{\"title\":\"BOOK FOR /(%price%)\", \"variationName\":\"Variant 0-Control\", \"type\":\"old\", \"experimentName\":\"EXP_QDP_PAY_FLOW\"}",
					QDPCTAFlow.class);
		}

		LogUtils.debug("QuoteFragment", "blog json" + blogExpJson);

		return view;
	}

	/**
	 * Subscribing here and unsubscribing in onDestroyView ties store updates to the lifetime of
	 * the view that they redraw.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tripCache.subscribe(tripUpdateObserver);
	}

	/**
	 * The host must be a QuoteViewActivity, which supplies the trip object. The quote is taken
	 * from that trip's quotes list by the index findQuoteIndexFromId returns for the quote id in
	 * the arguments.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		tripId = getArguments().getInt("trip_id", 0);
		int quoteId = getArguments().getInt("quote_id", 0);
		requestedTrip = ((QuoteViewActivity) getActivity()).getRequestedTrip();

		requestedTrip.id = tripId;

		quote = requestedTrip.quotes.get(requestedTrip.findQuoteIndexFromId(quoteId));

		// With no trip days yet, parsedCities stays null, and makeApiRequest then requests them.
		if (quote.tripDays != null)
			parsedCities = UtilFunctions.collectParsedCities(quote.tripDays.tripDays);

		destinations = requestedTrip.getDestinations();
		destinationNames = UtilFunctions.joinDestinationNamesComma(destinations);

		layoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);
		// Lets the layout manager return child views to the recycled pool when the RecyclerView
		// detaches, instead of keeping them attached.
		layoutManager.setRecycleChildrenOnDetach(true);

		// Sections are built only on a fresh start or when the adapter was lost. A restored
		// adapter keeps its sections, goes on the new list with the new view's tabs, and gets back
		// the bundle written in onSaveInstanceState.
		if (savedInstanceState == null || sectionAdapter == null) {
			LogUtils.debug("QuoteFragment", "adding fragments");
			sectionAdapter = new TripCardsAdapter();
			buildSections();
		} else {
			if (BaseActivity.horizontalCarouselEnabled) {
				// The new view's tab container is empty, so tab views are inflated again; the
				// throwaway list is not passed to the carousel model, which keeps its earlier
				// headings.
				buildSectionHeadings(new ArrayList<SectionHeading>());
			}
			recyclerView.setAdapter(sectionAdapter);
		}

		// Runs in both branches, after the adapter is created or reused, so saved model state is
		// handed to the current adapter.
		sectionAdapter.onRestoreState(savedInstanceState);
		bindButtons(getView());

		// Both registrations are undone in onDestroyView; the content observer refreshes the agent
		// card and the receiver updates the agent's online status.
		getContext().getContentResolver().registerContentObserver(TravellerContract.CommentsContract.CONTENT_URI, false, agentContentObserver);
		getContext().registerReceiver(agentStatusReceiver, new IntentFilter("com.dallezo.traveler.action.agent_status_changed"));

		// Tracks section views and drives the tab strip while scrolling. Scrolling down uses the
		// first fully visible item and scrolling up the first partly visible one, falling back to
		// the latter when nothing is fully visible. A Quote Section Viewed event fires only when
		// that position changes; lastVisiblePosition starts at -1, so the first trackable section
		// reached always fires.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			private int lastVisiblePosition = -1;
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

				int visiblePosition;
				if(dy>=0)
					visiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
				else
					visiblePosition = firstVisiblePosition;
				if (visiblePosition == RecyclerView.NO_POSITION)
					visiblePosition = firstVisiblePosition;

				if (visiblePosition != lastVisiblePosition) {

					EpoxyModel section = getItemAt(visiblePosition);

					if(section instanceof TrackableSection) {
						String sectionName = ((TrackableSection) section).getSectionName();
						String eventOrigin = Autils.buildEventOriginUri(getPageFullName(),
								sectionName,
								Autils.joinWithSlash("Quote", quote.id),
								"");
						onQuoteSectionViewed(requestedTrip,
								quote,
								eventOrigin, getPageFullName(),
								sectionName,
								blogVariation);
					}
					lastVisiblePosition = visiblePosition;
				}

				int lastCompVisiblePosition = layoutManager.findFirstVisibleItemPosition();

				if (BaseActivity.horizontalCarouselEnabled) {
					// The top positions up to scrollStep hold the agent card and, when shown, the
					// offer card. While one of them leads the screen, the sticky tab bar is hidden
					// and the strip reset; for example, with scrollStep 2, positions 0 to 2 hide
					// it.
					if (firstVisiblePosition <= scrollStep) {
						tabsScrollView.scrollTo(0,0);
						stickyBar.setVisibility(View.GONE);
					}
					else {
						// The strip is pinned left while both the clicked tab and the first
						// visible section sit below position 8, and pinned right otherwise.
						if(selectedCarouselIndex < 8 && firstVisiblePosition < 8)
							tabsScrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);
						else
							tabsScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
						stickyBar.setVisibility(View.VISIBLE);
					}


					// A tab chosen by click wins once: it is highlighted and reset to -1, so later
					// scrolls highlight from the list position again.
					if (selectedCarouselIndex > 0) {
						highlightTabForPosition(selectedCarouselIndex);
						selectedCarouselIndex = -1;
					}
					else if(lastCompVisiblePosition > 0)
						highlightTabForPosition(lastCompVisiblePosition);
					else
						highlightTabForPosition(firstVisiblePosition);
				}
			}
		});
	}

	/**
	 * Created in onActivityCreated; the scroll listener and sectionClickListener both read
	 * positions through it.
	 */
	LinearLayoutManager layoutManager;
	/**
	 * Starts at 1 and is raised once to 2 by updateOffersVisibility when the offer card is shown;
	 * no shown code lowers it again.
	 */
	int scrollStep = 1;
	/**
	 * Adapter position of the last tab clicked, or -1 when no click is pending for the scroll
	 * listener.
	 */
	private int selectedCarouselIndex = -1;
	/**
	 * Pixel offset used by getTabsHeight while the tab container has not been measured yet.
	 */
	private int defaultTabsHeight = 110;

	/**
	 * Indexes straight into the adapter's model list, so positions count hidden models as well.
	 */
	private EpoxyModel getItemAt(int index) {
		return (EpoxyModel) sectionAdapter.getModels().get(index);
	}

	/**
	 * Maps the model at an adapter position to the tab view id assigned in addSectionHeading. Text
	 * sections are matched by their title string, and an unmatched title clears the highlight. A
	 * model type not listed leaves the current highlight as it is, and a tab id absent from the
	 * strip also clears it, since findViewById returns null.
	 */
	private void highlightTabForPosition(int position) {
		EpoxyModel section = getItemAt(position);
		if (section instanceof TripDaysModel) {
			selectTab(tabsContainer.findViewById(2));
		} else if (section instanceof TravelerInfoModel) {
			selectTab(tabsContainer.findViewById(3));
		} else if (section instanceof HotelListModel) {
			selectTab(tabsContainer.findViewById(4));
		} else if (section instanceof TextSectionModel) {
			String header = ((TextSectionModel) section).getTitle();
			if (header.equals(getString(R.string.hotelsHeader)))
				selectTab(tabsContainer.findViewById(4));
			else if (header.equals(getString(R.string.inclusions)))
				selectTab(tabsContainer.findViewById(5));
			else if (header.equals(getString(R.string.exclusions)))
				selectTab(tabsContainer.findViewById(6));
			else if (header.equals(getString(R.string.flightsDescriptionTitle)))
				selectTab(tabsContainer.findViewById(8));
			else if (header.equals("Cabs"))
				selectTab(tabsContainer.findViewById(7));
			else
				selectTab(null);
		} else if (section instanceof FaqModel) {
			selectTab(tabsContainer.findViewById(9));
		}
	}

	/**
	 * Empty body; the TrackEvent annotation and annotated parameters carry the section view.
	 */
	@TrackEvent("Quote Section Viewed")
	public void onQuoteSectionViewed(@EventObject RequestedTrip requestedTrip,
									 @EventObject Quote quote, @EventParam("event_origin_uri") String eventOrigin, @EventParam("page_fullname") String pageFullName,
									 @EventParam("label") String sectionName, @EventParam("variation_name") String variationName) {
	}

	/**
	 * Must run after the view exists; it looks the two buttons up again and then sets their labels
	 * and tags through updatePayButtons.
	 */
	private void bindButtons(View view) {
		secondaryButton = ((TTButton) view.findViewById(R.id.btn_secondary));
		secondaryButton.setOnClickListener(this);

		payButton = (Button) view.findViewById(R.id.btn_action);
		payButton.setOnClickListener(this);

		updatePayButtons();
	}

	/**
	 * Offers show only when the trip allows them and either an offer is applied or an expiry
	 * message exists; showOffer alone, with neither, hides the card. Showing it bumps scrollStep
	 * from 1 to 2 so the scroll listener counts the card among the top positions.
	 */
	private void updateOffersVisibility(OffersModel_ model) {
		if(requestedTrip.showOffer) {
			model.show();
			if(requestedTrip.offerApplied) {
				model.show();
			} else if(requestedTrip.offerExpiryMsg != null) {
				model.show();
			} else {
				model.hide();
			}
			if(model.isShown() && scrollStep == 1)
				scrollStep++;
		} else {
			model.hide();
		}
	}

	/**
	 * Builds every section model in a fixed order and hands the whole list to the adapter at once.
	 * The order matters: buildSectionHeadings assumes the same order when it assigns adapter
	 * positions to tabs. Optional sections are skipped when their text is empty, while the invoice
	 * and voucher buttons are always added and only hidden.
	 */
	private void buildSections() {
		// Hotel and inclusion actions are offered only while the trip is not converted
		boolean isNotConverted = requestedTrip != null && !"Converted".equals(requestedTrip.status);

		sectionAdapter.enableDiffing();
		ArrayList<SectionHeading> sectionHeadingsList = new ArrayList<>();
		List<EpoxyModel> sectionsList = new ArrayList<>();

		agentInfoModel = new AgentInfoModel_()
				.listener(this)
				.destinationNames(destinationNames)
				.quote(quote)
				.requestedTrip(requestedTrip)
				.sectionKey("AgentInfo");

		sectionsList.add(agentInfoModel);

		offersModel = new OffersModel_()
				.clickListener(payOfferClickListener)
				.quote(quote)
				.requestedTrip(requestedTrip);

		updateOffersVisibility(offersModel);

		sectionsList.add(offersModel);

		if (BaseActivity.horizontalCarouselEnabled) {
			buildSectionHeadings(sectionHeadingsList);
			// The carousel model gets the same headings list that buildSectionHeadings fills with
			// tab views, so both show the same sections.
			carouselModel = new HorizontalDataSectionModel_().headings(sectionHeadingsList).clickListener(sectionClickListener);

			sectionAdapter.addLifecycleModel((LifecycleAwareModel) carouselModel);
			sectionsList.add(carouselModel);
		}

		// Trip days may be null here; setTripDays fills them in once tripDaysCallback returns.
		tripDaysModel = new TripDaysModel_().requestedTrip(requestedTrip)
				.quoteId(quote.id)
				.tripDays(quote.tripDays != null ? quote.tripDays.tripDays : null)
				.parsedCities(quote.tripDays != null ? UtilFunctions.collectParsedCities(quote.tripDays.tripDays) : null).listener(this);

		sectionAdapter.addLifecycleModel((LifecycleAwareModel) tripDaysModel);
		sectionsList.add(tripDaysModel);

		invoiceButtonModel = new ActionButtonModel_().title(R.string.invoice_text)
				.clickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (quote != null && quote.invoice != null && requestedTrip != null) {
							fillTravellerDetail(quote.invoice.id, requestedTrip, Autils.buildEventOriginUri(getPageFullName(), "", "",
									getString(R.string.invoice_text)), getPageFullName());

						}
					}
				});

		// The invoice button shows only when both the invoice and the trip exist, the same test
		// its click handler repeats.
		if (quote != null && quote.invoice != null && requestedTrip != null) {
			invoiceButtonModel.show();
		} else {
			invoiceButtonModel.hide();
		}

		sectionsList.add(invoiceButtonModel);

		voucherButtonModel = new ActionButtonModel_().title(R.string.voucher_text)
				.clickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (quote != null && quote.invoice != null && quote.invoice.vouchers != null) {

							showVoucherScreen(quote.invoice.id, Autils.buildEventOriginUri(getPageFullName(), "", "",
									getString(R.string.voucher_text)), getPageFullName());
						}
					}
				});

		// The voucher button shows only when the invoice has at least one voucher; a present but
		// empty voucher list keeps it hidden.
		if (quote != null && quote.invoice != null && quote.invoice.vouchers != null && quote.invoice.vouchers.size() > 0) {
			voucherButtonModel.show();
		} else {
			voucherButtonModel.hide();
		}

		sectionsList.add(voucherButtonModel);

		sectionsList.add(travelerInfoModel = new TravelerInfoModel_().requestedTrip(requestedTrip)
				.listener(this)
				.title(getString(R.string.travellerInfoTitle))
				.sectionKey("TravelerInfo"));


		// Hotel section choice: a non-empty hotel list gets a ready hotel model, and an empty list
		// falls back to the plain hotels text. With no list at all, raw text is used when the
		// quote asks for raw text in the old format. Otherwise a hotel model is shown in progress
		// state and hotelListRequest is prepared for makeApiRequest to send.
		if (quote.quoteHotelLists != null) {
            if (quote.quoteHotelLists.size() > 0) {
                if (hotelsState == null)
                    hotelsState = new AsyncState<>();
                hotelsState.state = AsyncState.SUCCESS;
                hotelsState.data = quote.quoteHotelLists;

                hotelListModel = new HotelListModel_();
                hotelListModel.state(hotelsState)
                        .requestedTrip(requestedTrip)
                        .clickListener(hotelActionListener)
                        .tripId(tripId)
                        .quoteId(quote.id)
                        .showNewHotelFormat(quote.showNewHotelFormat)
                        .destinationNames(destinationNames)
                        .sectionKey("hotels")
                        .shortTitle(getString(R.string.section_hotels))
                        .urgencyMessage(quote.urgencyMessage);

                sectionsList.add(hotelListModel);
            } else if (!TextUtils.isEmpty(quote.hotels)) {
                TextSectionModel_ customData = new TextSectionModel_().title(getString(R.string.hotelsHeader)).text(quote.hotels).
                        shortTitle(getString(R.string.section_hotels)).analyticsLabel("Hotel List")
                        .icon(R.drawable.ic_accommodation_white).actionListener(isNotConverted ? primaryActionListener : null)
                        .actionText(getResources().getString(R.string.view_options_text)).sectionKey("hotels");

                sectionsList.add(customData);
            }

        } else {

			if (!quote.showNewHotelFormat && quote.showRawText) {

				if (!TextUtils.isEmpty(quote.hotels)) {
					TextSectionModel_ customData = new TextSectionModel_().title(getString(R.string.hotelsHeader)).text(quote.hotels).
							icon(R.drawable.ic_accommodation_white).actionListener(isNotConverted ? primaryActionListener : null).actionText(getResources().getString(R.string.view_options_text))
							.shortTitle(getString(R.string.section_hotels)).analyticsLabel("Hotel List").sectionKey("hotels");
					sectionsList.add(customData);
				}

			} else {
				if (hotelsState == null)
					hotelsState = new AsyncState<>();
				hotelsState.state = AsyncState.PROGRESS;

				// Only prepared here; makeApiRequest sends it, and hotelListCallback swaps the
				// progress state for data, error or a text section.
				hotelListRequest = new HotelListRequest(tripId, quote.id);

				hotelListModel = new HotelListModel_();
				hotelListModel.state(hotelsState)
						.requestedTrip(requestedTrip)
						.clickListener(hotelActionListener)
						.tripId(tripId)
						.quoteId(quote.id)
						.showNewHotelFormat(quote.showNewHotelFormat)
						.destinationNames(destinationNames)
						.sectionKey("hotels")
						.shortTitle(getString(R.string.section_hotels))
						.urgencyMessage(quote.urgencyMessage);
				sectionsList.add(hotelListModel);
			}
		}

		if (!TextUtils.isEmpty(quote.includes)) {
			TextSectionModel_ customData = new TextSectionModel_().title(getString(R.string.inclusions)).text(quote.includes)
					.icon(R.drawable.ic_inclusions).shortTitle(getString(R.string.section_inclusions))
					.analyticsLabel("Inclusion").sectionKey("included").actionListener(isNotConverted ? secondaryActionListener : null).actionText(getResources().getString(R.string.view_options_text));
			sectionsList.add(customData);
		}

		if (!TextUtils.isEmpty(quote.excludes)) {
			TextSectionModel_ customData = new TextSectionModel_().title(getString(R.string.exclusions)).text(quote.excludes)
					.icon(R.drawable.ic_exclusions).shortTitle(getString(R.string.section_exclusions))
					.analyticsLabel("Exclusion").sectionKey("excluded");
			sectionsList.add(customData);
		}

		if (!TextUtils.isEmpty(quote.flights)) {
			TextSectionModel_ customData = new TextSectionModel_().title(getString(R.string.flightsDescriptionTitle)).text(quote.flights)
					.icon(R.drawable.ic_flights).shortTitle(getString(R.string.section_flights))
					.analyticsLabel("Flight").sectionKey("flights");
			sectionsList.add(customData);
		}

		if (!TextUtils.isEmpty(quote.cabs)) {
			TextSectionModel_ customData = new TextSectionModel_().title("Cabs").text(quote.cabs)
					.icon(R.drawable.ic_cabs).shortTitle(getString(R.string.section_cabs))
					.analyticsLabel("Cab").sectionKey("cabs");
			sectionsList.add(customData);
		}

		if (BaseActivity.quoteDetailConfig != null && BaseActivity.quoteDetailConfig.faqToshow) {
			faqModel = new FaqModel_().faqs(BaseActivity.quoteDetailConfig.data)
					.eventOriginUri(Autils.buildEventOriginUri(getPageFullName(), "Faq", "", "FAQ_Clicked"))
					.pageFullName(getPageFullName())
					.clickListener(faqClickListener);

			sectionsList.add(faqModel);
		}

		// Blogs already attached to the quote are shown at once; otherwise blogsCallback may
		// insert them later. The section is titled with the first destination's name.
		if (BaseActivity.quoteDetailConfig != null && BaseActivity.quoteDetailConfig.blogToshow && quote.destinationBlogs != null) {
			blogVariation = blogExperiment.variationName;
			sectionsList.add(
					new BlogSectionModel().experiment(blogExperiment)
							.blogs(quote.destinationBlogs)
							.destinationName(requestedTrip.getDestinations().get(0).name)
							.clickListener(blogLinkClickListener)
							.sectionKey("blogs"));
		}

		if (!TextUtils.isEmpty(quote.description)) {
			sectionsList.add(new TextSectionModel_().title(getString(R.string.additional_info)).text(quote.description)
					.icon(R.drawable.ic_tandcs).shortTitle(getString(R.string.section_additional_info))
					.analyticsLabel("Additional Information").sectionKey("description"));
		}

		if (!TextUtils.isEmpty(quote.quoteTnC)) {
			termsModel = new TextSectionModel_().title(getString(R.string.terms_and_conditions)).text(quote.quoteTnC)
					.icon(R.drawable.ic_terms_n_cond).collapsible(true)
					.shortTitle(getString(R.string.section_tnc))
					.analyticsLabel("Terms And Conditions").sectionKey("quote_tnc_tag");
			sectionsList.add(termsModel);
		}

		// The footer is added last, so blogsCallback can insert the blog section before it when
		// the quote has no terms.
		footerModel = new FooterModel_();
		sectionsList.add(footerModel);

		sectionAdapter.addModels(sectionsList);
		// Setting the adapter only after all models are added makes the first layout show the
		// complete list.
		recyclerView.setAdapter(sectionAdapter);
	}

	/**
	 * Adds one tab per section, with a horizontalPosition equal to that section's adapter position
	 * in buildSections. The intro tab points at 3, where trip days follow the agent, offer and
	 * carousel models at 0 to 2. Traveller info takes 6, after the invoice and voucher buttons at
	 * 4 and 5, which count even when hidden. Each later tab takes the next index, so blogs and
	 * additional info, which come after FAQs, get no tab.
	 */
	private void buildSectionHeadings(List<SectionHeading> list) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());

		addSectionHeading(inflater, getResources().getString(R.string.quoteIntro), 3, list, 2, 1);
		int index = 6, tabIndex = 2;

		addSectionHeading(inflater, "Traveler Info", index++, list, 3, tabIndex++);

		if (quote.quoteHotelLists != null) {
			if (quote.quoteHotelLists.size() > 0 || !TextUtils.isEmpty(quote.hotels)) {
				addSectionHeading(inflater, getResources().getString(R.string.section_hotels), index++, list, 4, tabIndex++);
			}
		} else if (quote.showNewHotelFormat || !quote.showRawText || !TextUtils.isEmpty(quote.hotels)) {
			addSectionHeading(inflater, getResources().getString(R.string.section_hotels), index++, list, 4, tabIndex++);
		}

		if (!TextUtils.isEmpty(quote.includes)) {
			addSectionHeading(inflater, getResources().getString(R.string.section_inclusions), index++, list, 5, tabIndex++);
		}

		if (!TextUtils.isEmpty(quote.excludes)) {
			addSectionHeading(inflater, getResources().getString(R.string.section_exclusions), index++, list, 6, tabIndex++);
		}

		if (!TextUtils.isEmpty(quote.flights)) {
			addSectionHeading(inflater, getResources().getString(R.string.section_flights), index++, list, 8, tabIndex++);
		}

		if (!TextUtils.isEmpty(quote.cabs)) {
			addSectionHeading(inflater, "Cabs", index++, list, 7, tabIndex++);
		}

		if (BaseActivity.quoteDetailConfig != null && BaseActivity.quoteDetailConfig.faqToshow) {
			addSectionHeading(inflater, "FAQs", index++, list, 9, tabIndex++);
		}
	}

	/**
	 * Inflates a tab, gives it viewID as its view id for highlightTabForPosition, and tags it with
	 * a SectionHeading that sectionClickListener reads. An equal but separate SectionHeading goes
	 * into the list for the carousel model.
	 */
	private void addSectionHeading(LayoutInflater inflater, String title, int horizontalPosition, List<SectionHeading> list, int viewID, int tabIndex) {
		View child = inflater.inflate(R.layout.section_heading, tabsContainer, false);

		((TTTextView) child.findViewById(R.id.section_heading_name)).setText(title);
		child.setId(viewID);

		child.setTag(new SectionHeading(title, horizontalPosition, viewID, tabIndex));

		tabsContainer.addView(child);
		child.setOnClickListener(sectionClickListener);
		list.add(new SectionHeading(title, horizontalPosition, viewID, tabIndex));
	}

	/**
	 * Falls back to defaultTabsHeight while the container reports height 0, so a click before
	 * layout still leaves room for the strip.
	 */
	private int getTabsHeight() {
		int tabviewHeight = tabsContainer.getHeight();
		if (tabviewHeight == 0)
			tabviewHeight = defaultTabsHeight;
		return tabviewHeight;
	}

	// Button tags: 1 view invoice, 2 pay, 3 book, 4/5 decline, 6 reactivate, 7 trip feedback
	private void updatePayButtons() {
		if (quote.status == 5) {
			payButton.setVisibility(View.GONE);
			secondaryButton.setVisibility(View.GONE);
			secondaryButton.setText(getString(R.string.cancel_request));
			secondaryButton.setTag(R.id.tag_position, 4);
		} else if (quote.status == 8) {
			payButton.setVisibility(View.GONE);
			secondaryButton.setVisibility(View.VISIBLE);
			secondaryButton.setText(getString(R.string.modify_quote_label));
			secondaryButton.setTag(R.id.tag_position, 6);
		} else if (quote.status == 2) {
			// Example: a discounted amount of 5000 quoted per person for 2 adults gives 10000, and
			// the button reads "PAY", the currency name and 10000. A total price, or a trip with
			// no adults, keeps 5000.
			int displayAmount = UtilFunctions.getDiscountedDisplayAmount(quote, requestedTrip.adult);
			if (quote.perperson.equalsIgnoreCase("per person") && requestedTrip.adult > 0) {
				displayAmount *= requestedTrip.adult;
			}
			String buttonTextPrefix = UtilFunctions.getCurrencyName(getContext(), UtilFunctions.getDisplayCurrency(quote));
			String buttonText = buttonTextPrefix + " " + displayAmount;
			payButton.setText("PAY " + buttonText);
			payButton.setVisibility(View.VISIBLE);
			payButton.setTag(R.id.tag_position, 2);

			secondaryButton.setVisibility(View.VISIBLE);
			secondaryButton.setText(getString(R.string.cancel_request));
			secondaryButton.setTag(R.id.tag_position, 5);
		} else if (quote.status == 3 || quote.status == 6) {
			secondaryButton.setVisibility(View.VISIBLE);
			secondaryButton.setText(getString(R.string.reactivate));
			secondaryButton.setTag(R.id.tag_position, 6);
		} else if (quote.status == 1) {
			payButton.setText(buildPayLabel(payCtaFlow.title));
			payButton.setVisibility(View.VISIBLE);
			payButton.setTag(R.id.tag_position, 3);

			secondaryButton.setVisibility(View.VISIBLE);
			secondaryButton.setText(getString(R.string.cancel_request));
			secondaryButton.setTag(R.id.tag_position, 4);
		}


		// In the new flow, a quote without an invoice and with status 1 or 2 shows the book label
		// and tag 3, replacing the pay label that status 2 just set.
		if (!payCtaFlow.isOldType() && quote.invoice == null &&
				(quote.status == 1 || quote.status == 2)) {
			payButton.setText(buildPayLabel(payCtaFlow.title));
			payButton.setTag(R.id.tag_position, 3);
		}


		// With an invoice, the pay button is visible and opens it (tag 1). Status 4 is the
		// exception: once the trip has ended it shows the review action (tag 7) until feedback is
		// submitted, then hides; status 4 also hides the secondary button.
		if (quote.invoice != null) {
			payButton.setVisibility(View.VISIBLE);
			if (quote.status == 4) {
				if (requestedTrip.checkIfTripEnded()) {
					if (!requestedTrip.tripFeedbackSubmitted) {
						payButton.setText("Share Review");
						payButton.setTag(R.id.tag_position, 7);
					} else {
						payButton.setVisibility(View.GONE);
					}
				} else {
					payButton.setText("View Invoice");
					payButton.setTag(R.id.tag_position, 1);
				}
				secondaryButton.setVisibility(View.GONE);
			} else if (quote.status == 3) {
				payButton.setText("View Invoice & Pay");
				payButton.setTag(R.id.tag_position, 1);
			} else if (quote.status == 6) {
				payButton.setText("View Invoice & Pay");
				payButton.setTag(R.id.tag_position, 1);
			} else {
				payButton.setText("View Invoice");
				payButton.setTag(R.id.tag_position, 1);
			}
		} else if (quote.status == 4) {
			payButton.setVisibility(View.GONE);
			secondaryButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Replaces the "/(%price%)" marker with the formatted price plus a unit shown at 70% size. For
	 * example, "BOOK FOR /(%price%)" on a per-person quote becomes "BOOK FOR ", then the price,
	 * then "/person", since "per " is cut from "per person". Other pricing gets "(total)". A
	 * template without the marker is shown as is, and an empty one falls back to the default
	 * template.
	 */
	private SpannableStringBuilder buildPayLabel(String template) {
		SpannableStringBuilder builder;
		if(TextUtils.isEmpty(template))
			template = "BOOK FOR /(%price%)";

		int placeHolderIndex = template.indexOf("/(%price%)");
		if(placeHolderIndex > -1) {
			String buttonTextPrefix = template.replace("/(%price%)", "");

			String unitStr;
			if (quote.perperson.equalsIgnoreCase("per person")) {
				unitStr = "/"+quote.perperson.replace("per ","");
			}else {
				unitStr = "(total)";
			}

			String priceStr = UtilFunctions.formatPriceWithCurrency(getActivity(), quote, requestedTrip.adult);

			builder = new SpannableStringBuilder();
			builder.append(buttonTextPrefix);
			builder.append(priceStr);
			int startIndex = builder.length();
			builder.append(unitStr);
			builder.setSpan(new RelativeSizeSpan(0.7f), startIndex, unitStr.length() + startIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else {
			builder = new SpannableStringBuilder();
			builder.append(template);
		}
		return builder;
	}

	/**
	 * Requires the host to be a CommentActivity. It starts the agent chat, then queues whatever is
	 * outstanding: trip days while parsedCities is null, and blogs when the experiment shows them
	 * and the quote has none. It also resends a pending booking or hotel acceptance and a pending
	 * hotel list.
	 */
	@Override
	protected void makeApiRequest() {
		super.makeApiRequest();
		Log.d("QuoteFragment", "makeApiRequest: ");

		((CommentActivity)getActivity()).initChatWithAgent(requestedTrip, quote, !wasRestored);

		ensureRequestQueue();

		if (parsedCities == null) {
			if (tripDaysRequest == null) {
				tripDaysRequest = new TripDaysRequest(quote.id);
			}
			requestQueue.add(getRequestManager().execute(tripDaysRequest, tripDaysCallback));
		}

		if(quote.destinationBlogs == null && blogExperiment != null && blogExperiment.isShownInQuoteDetail()) {
			List<Destination> destinations = requestedTrip.getDestinations();
			if (destinations != null && destinations.size() > 0) {
				// The blog request uses the first destination's name and the total traveller
				// count, adults plus children.
				requestQueue.add(getRequestManager().execute( new DestinationBlogsRequest(destinations.get(0).name, requestedTrip.adult + requestedTrip.child), blogsCallback));
			}
		}

		if(bookRequest != null) {
			// A booking left in bookRequest was cancelled by onStop before it answered; it is
			// resent here with the progress dialog shown again.
			showProgress("Please wait");
			requestQueue.add(getRequestManager().execute(bookRequest, bookQuoteCallback));
		}

		if (hotelAcceptRequest != null) {
			showProgress("Please wait");
			requestQueue.add(getRequestManager().execute(hotelAcceptRequest, hotelAcceptCallback));
		}

		if (hotelListRequest != null)
			requestQueue.add(getRequestManager().execute(hotelListRequest, hotelListCallback));
	}

	/**
	 * Lazily creates the queue; releaseRequestQueue sets it back to null in onStop.
	 */
	private void ensureRequestQueue() {
		if (requestQueue == null)
			requestQueue = new CompositeSubscription();
	}

	@Override
	public void onStart() {
		super.onStart();
		ensureRequestQueue();
		sectionAdapter.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Cancels every queued request and drops the queue. The request fields stay set, so
	 * makeApiRequest can resend unanswered ones later.
	 */
	@Override
	public void onStop() {
		super.onStop();
		sectionAdapter.onStop();
		releaseRequestQueue();
		releaseResources();
	}

	private void releaseRequestQueue() {
		if (requestQueue != null) {
			requestQueue.unsubscribe();
			requestQueue = null;
		}
	}

	/**
	 * Adapter state saved here is given back to sectionAdapter.onRestoreState in
	 * onActivityCreated.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		sectionAdapter.onSaveState(outState);
	}

	/**
	 * Undoes the subscription from onViewCreated and the two registrations from onActivityCreated
	 * before the adapter is destroyed.
	 */
	@Override
	public void onDestroyView() {
		tripCache.unsubscribe(tripUpdateObserver);
		getContext().getContentResolver().unregisterContentObserver(agentContentObserver);
		getContext().unregisterReceiver(agentStatusReceiver);
		sectionAdapter.onDestroy();
		super.onDestroyView();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		sectionAdapter.onLowMemory();
	}

	@Override
	public void onClick(View view) {
		// The clicked view's text, when it has one, becomes the last part of the event origin URI.
		String label = "";
		if (view instanceof TextView) {
			label = ((TextView) view).getText().toString();
		}

		// Trip-day rows and their buttons open the itinerary at the day index stored under
		// R.id.tag_day_index; the trip days are passed only when the quote has them.
		if (view.getId() == R.id.btn_day_details || view.getId() == R.id.amount_layout ||
				view.getId() == R.id.row_trip_day) {
			Integer dayIndex = (Integer) view.getTag(R.id.tag_day_index);
			Intent intent = new Intent(getActivity(), QuoteItineraryActivity.class);

			if (quote.tripDays != null) {
				intent.putExtra("TRIP_DAY", Parcels.wrap(quote.tripDays));
			}
			intent.putExtra("ARG_SELECTED_INDEX", dayIndex);
			intent.putExtra("QUOTE", Parcels.wrap(quote));
			intent.putExtra("requested_trip", Parcels.wrap(requestedTrip));
			startTrackedActivity(intent, Autils.buildEventOriginUri(getPageFullName(),
					"Abstract Itineary",
					Autils.joinWithSlash("Quote", quote.id),
					label));

		} else if (view.getId() == R.id.btn_action) {
			handleActionButton(view);
		} else if (view.getId() == R.id.btn_secondary) {
			handleStatusAction(view);
		} else if (view.getId() == R.id.edit_button) {
			editTripRequest(requestedTrip);
		} else if (view.getId() == R.id.pdf_button) {
			((QuoteViewActivity) getActivity()).onClick(view);
		}

	}

	/**
	 * Copies the trip's dates, travellers, phones and parsed preferences into the request-creation
	 * screen in edit mode (mode 1). The e-mail comes from the logged-in user, so the context must
	 * be a BaseActivity. The "requested_trip" extra comes from the field, with quotes removed,
	 * while the other values come from the parameter.
	 */
	public void editTripRequest(RequestedTrip requestedTrip) {
		RTripInputs packageInput = new RTripInputs();
		packageInput.days = requestedTrip.tripDays;
		packageInput.startDate = requestedTrip.startDate;
		packageInput.adult = requestedTrip.adult;
		packageInput.child = requestedTrip.child;
		User user = new User();
		user.allPhoneNumbers = requestedTrip.phoneNumbers;
		user.email = ((BaseActivity) getContext()).getLoggedInUser().email;
		packageInput.user = user;

		RequestedTrip.RequestPreferences prefs = requestedTrip.parseAllPreferences();

		Intent intent = new Intent(getContext(), RequestCreationActivity.class);

		intent.putExtra("requested_trip", Parcels.wrap(this.requestedTrip.getRequestedTripWithoutQuote()));
		intent.putExtra("mode", 1);
		intent.putExtra("arg_package", Parcels.wrap(packageInput));
		intent.putExtra("arg_destination", Parcels.wrap(requestedTrip.getDestinations()));
		intent.putExtra("arg_edit_request", true);
		intent.putExtra("hide_dest", true);
		intent.putExtra("arg_departure_city", requestedTrip.fromLoc);
		intent.putExtra("trip_id", requestedTrip.id);
		intent.putExtra("arg_selected_child_age", Parcels.wrap(prefs.mAgeGroupPref));
		intent.putExtra("arg_selected_cabs", Parcels.wrap(prefs.mCabPref));
		intent.putExtra("arg_selected_hotels", Parcels.wrap(prefs.mHotelPref));
		intent.putExtra("arg_other_pref", Parcels.wrap(prefs.mOtherPrefs));
		startTrackedActivity(intent,
				Autils.buildEventOriginUri(getPageFullName(),
						"Traveler Information",
						Autils.joinWithSlash("Trip", requestedTrip.id),
						"EDIT"));
	}

	/**
	 * Opens the traveller details form for the invoice; the agent's first name is read from
	 * quote.user, so the quote must carry its agent.
	 */
	@TrackEvent("Fill Traveler Detail Clicked")
	public void fillTravellerDetail(int invoiceId, @EventObject RequestedTrip requestedTrip,
									@EventParam("event_origin_uri") String eventOriginUri,
									@EventParam("page_fullname") String pageFullName) {
		Intent intent = new Intent(getActivity(), TravelerInfoDetailActivity.class);
		intent.putExtra("arg_requested_trip", Parcels.wrap(requestedTrip));
		intent.putExtra("arg_invoice_id", invoiceId);
		intent.putExtra("arg_agent_name", quote.user.firstName);
		startTrackedActivity(intent, eventOriginUri);
	}

	/**
	 * Opens the voucher list for an invoice; the invoice id doubles as a tracked event parameter.
	 */
	@TrackEvent("Voucher List Clicked")
	public void showVoucherScreen(@EventParam("invoice_id") int invoiceId,
						  @EventParam("event_origin_uri") String eventOriginUri,
						  @EventParam("page_fullname") String pageFullName) {
		Intent intent = new Intent(getActivity(), VouchersActivity.class);
		intent.putExtra("invoice_id", invoiceId);
		startTrackedActivity(intent, eventOriginUri);
	}

	/**
	 * Dispatches on the tag that updatePayButtons set: 2 pays, 3 books, 1 opens the invoice and 7
	 * opens the feedback page. A button without a tag, or with another value, does nothing.
	 */
	private void handleActionButton(View view) {
		String label = ((TextView)view).getText().toString();
		if (view.getTag(R.id.tag_position) != null) {
			int code = (Integer) view.getTag(R.id.tag_position);
			switch (code) {

				case 2:
					// Same price rule as updatePayButtons, so the amount reported to analytics
					// matches the amount on the button.
					long amount = UtilFunctions.getDiscountedDisplayAmount(quote, requestedTrip.adult);
					String eventOrigin = Autils.buildEventOriginUri(getPageFullName(),
							"",
							Autils.joinWithSlash("Quote", quote.id),
							label);

					if (quote.perperson.equalsIgnoreCase("per person") && requestedTrip.adult > 0) {
						amount *= requestedTrip.adult;
					}

					PaymentAnalyticsInfo paymentInfo = new PaymentAnalyticsInfo();
					paymentInfo.quote = quote;
					paymentInfo.requestedTrip = requestedTrip;
					paymentInfo.gaValue = Autils.addEpsilon(amount);
					paymentInfo.funnelStep = 1;
					paymentInfo.gaLabel = "Payment Initiated";
					paymentInfo.eventOrigin = eventOrigin;
					paymentInfo.referrerUri = eventOrigin;
					paymentInfo.screenName = getPageFullName();

					onPayButtonClick(paymentInfo, eventOrigin);
					break;
				case 3:
					// The old flow, or a quote that already has an invoice, books through the API
					// and saves the button label as the callback extra for its events; the new
					// flow skips the API and goes straight to onQuoteBooked.
					if (payCtaFlow.isOldType() || quote.invoice != null) {
						showProgress("Please wait...");
						bookRequest = new BookQuoteRequest(requestedTrip.id, quote.id, 2);
						bookQuoteCallback.setExtra(label);
						requestQueue.add(getRequestManager().execute(bookRequest, bookQuoteCallback));
					} else {
						onQuoteBooked(requestedTrip, quote, Autils.buildEventOriginUri(getPageFullName(), "",
								"",
								label), getPageFullName());
					}

					break;
				case 1:
					showInvoiceDetail(requestedTrip, quote, Autils.buildEventOriginUri(getPageFullName(), "",
							"",
							label), getPageFullName());
					break;
				case 7:
					String url = buildFeedbackUrl(requestedTrip.id);
					Intent intent = new Intent(getActivity(), InAppBrowserActivity.class);
					intent.putExtra("heading_view", getString(R.string.feedbackTitle));
					intent.putExtra("tag_webview_url", url);
					startActivity(intent);
					break;
			}
		}
	}

	/**
	 * The invoice id is passed as a string, while the trip id stays an int.
	 */
	@TrackEvent("Invoice Clicked")
	public void showInvoiceDetail(@EventObject RequestedTrip requestedTrip, @EventObject Quote quote,
								  @EventParam("event_origin_uri") String eventOriginUri,
								  @EventParam("page_fullname") String pageFullName) {
		Intent intent = new Intent(getContext(), InvoiceActivity.class);
		intent.putExtra("trip_id", requestedTrip.id);
		intent.putExtra("invoice_id", String.valueOf(quote.invoice.id));
		startTrackedActivity(intent, eventOriginUri);
	}

	/**
	 * Both payment paths start for result 887, which onActivityResult watches to mark the quote
	 * paid in the trip store. The native screen gets the same per-person amount used on the
	 * button.
	 */
	@TrackEvent(value = "Pay Funnel", priority = 100)
	public void onPayButtonClick(@EventObject PaymentAnalyticsInfo paymentAnalyticsInfo, @EventParam("event_origin_uri") String eventOriginUri) {
		if (UtilFunctions.isWebViewPaymentEnabled()) {
			String paymentUrl = UtilFunctions.buildPaymentUrl(quote.id, requestedTrip.id, -1);
			Intent intent = new Intent(getContext(), InAppBrowserActivity.class);
			intent.putExtra("heading_view","PAYMENT");
			intent.putExtra("tag_webview_url",paymentUrl);
			startTrackedActivityForResult(intent, 887, eventOriginUri);
		} else {
			Intent intent = new Intent(getActivity(), PaymentActivity.class);
			intent.putExtra("trip_id", requestedTrip.id);
			intent.putExtra("quote_id", quote.id);
			long localAmount = UtilFunctions.getDiscountedDisplayAmount(quote, requestedTrip.adult);
			if (quote.perperson.equalsIgnoreCase("per person") && requestedTrip.adult > 0) {
				localAmount *= requestedTrip.adult;
			}
			intent.putExtra("amount", localAmount);
			intent.putExtra("currency", UtilFunctions.getDisplayCurrency(quote));
			intent.putExtra("launch_home", false);
			intent.putExtra("ARG_AGENT_NAME", UtilFunctions.getFullName(quote.user));
			intent.putExtra("arg_destination", UtilFunctions.joinDestinationNamesComma(requestedTrip.getDestinations()));
			startTrackedActivityForResult(intent, 887, eventOriginUri);
		}
	}

	/**
	 * Example: trip 42 gives BASE_URL followed by "/requested_trips/42/trip_feedbacks/new".
	 */
	private String buildFeedbackUrl(int tripId) {
		return NetworkService.BASE_URL + "/requested_trips/" + String.valueOf(tripId) + "/trip_feedbacks/new";
	}

	/**
	 * Tags 4 and 5 open the reject dialog, whose extras bundle comes back to onResponse. Tag 6
	 * sends a reactivate request, and its success records the event that resets the status in the
	 * trip store. The dialog is shown under the tag "CustomDialog" so onCreateView can find it
	 * again.
	 */
	private void handleStatusAction(View view) {
		if (view.getTag(R.id.tag_position) != null) {
			int code = (Integer) view.getTag(R.id.tag_position);
			final String buttonText = ((TextView) view).getText().toString();
			switch (code) {
				case 4:
				case 5:
					Bundle rejectDialogeData = new Bundle();
					rejectDialogeData.putParcelable("requested_trip", Parcels.wrap(requestedTrip));
					rejectDialogeData.putParcelable("quote", Parcels.wrap(quote));
					rejectDialogeData.putString("cta",buttonText);
					dialog = new RejectDialog.Builder(getActivity(), R.array.quote_reject_options,
							getResources().getString(R.string.declineReason, UtilFunctions.getFullName(quote.user), destinationNames), getString(R.string.csrReason))
							.setHints(new int[]{R.array.quote_reject_inputs}).setExtras(rejectDialogeData).build();

					FragmentManager fm = getActivity().getSupportFragmentManager();
					dialog.setTargetFragment(this, declineRequestCode);
					dialog.show(fm, "CustomDialog");
					break;
				case 6:
					QuoteStatusRequest request = new QuoteStatusRequest(requestedTrip.id, quote.id, "reactivate", 8, -1, null);
					requestQueue.add(getRequestManager().execute(request, new ApiCallback<APIResponse>() {
						@Override
						protected void onSuccess(APIResponse data) {
							onQuoteReactivated(requestedTrip, quote, Autils.buildEventOriginUri(getPageFullName(), "",
									Autils.joinWithSlash("Quote", quote.id),
									buttonText), getPageFullName());
						}

						@Override
						protected void onFailure(ApiError exception) {
							Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.quote_empty_view),
									"Reactivate quote request failed. Please try again", Snackbar.LENGTH_SHORT);
							snackbar.show();
							progressDialog.dismiss();

						}
					}));
					// The progress dialog is shown after the request is queued; the failure branch
					// dismisses it.
					showProgress("Reactivating Quote");
					break;
			}
		}
	}

	// Called only from the successful reactivate response
	@EventAttribute(key = "label", value = "User Action:ReactivateQuote")
	@TrackEvent(value = "Quote Updated", priority = 100)
	private void onQuoteReactivated(@EventObject RequestedTrip requestedTrip,
									@EventObject Quote quote, @EventParam("event_origin_uri") String eventOriginUri,
									@EventParam("page_fullname") String pageFullName) {
		// Writes status 1 for this quote into the trip store shared with tripUpdateObserver.
		tripCache.updateQuoteStatus(tripId, this.quote.id, 1);
	}

	/**
	 * Builds the API request for a dialog answer. For the quote reject dialog, the option index is
	 * mapped to a reason code: 0 to 1, 1 to 6, 2 to 2, 3 to 3, 4 to 4, anything else to 5. For
	 * example, option 1 sends 6. Unknown request codes return null.
	 */
	@Override
	public ApiRequest<APIResponse> createRequest(int requestCode, int reason, int extraCode, int extraValue, String otherReason,
										  Bundle resultData) {
		ApiRequest updateRQ;
		if (requestCode == declineRequestCode) {
			int newReason;
			switch (reason) {
				case 0:
					newReason = 1;
					break;
				case 1:
					newReason = 6;
					break;
				case 2:
					newReason = 2;
					break;
				case 3:
					newReason = 3;
					break;
				case 4:
					newReason = 4;
					break;
				default:
					newReason = 5;
					break;
			}

			// Free-text reasons longer than 100 characters are cut to their first 100; for
			// example, 150 characters send only the first 100.
			if (!TextUtils.isEmpty(otherReason) && otherReason.length() > 100) {
				otherReason = otherReason.substring(0, 100);
			}
			// The mapped code travels back in resultData so onResponse can pick the matching
			// QUOTE_REJECT_REASONS entry.
			resultData.putInt("optionPosition", newReason);

			declineRequest = new QuoteStatusRequest(requestedTrip.id, quote.id, "decline", 8, newReason, otherReason);
			updateRQ = declineRequest;
		} else  if (requestCode == QuoteDetailFragment1.hotelRequestCode) {

			QuoteHotelList.QuoteHotel quoteHotel = ((QuoteHotelList.QuoteHotel) Parcels.unwrap(resultData.getParcelable("hotel")));
			int status = quoteHotel.status;
			if (quoteHotel != null) {
				quoteHotel.reject();
				// The reason index selects the text from R.array.hotelRejectReasons; the free-text
				// reason is stored unchanged.
				quoteHotel.rejectReason = getResources().getStringArray(R.array.hotelRejectReasons)[reason];
				quoteHotel.otherRejectReason = otherReason;
			}

			List<QuoteHotelList> hotelLists = (List<QuoteHotelList>) Parcels.unwrap(resultData.getParcelable("hotels"));

			HotelAcceptData data = new HotelAcceptData();
			// The accept map is built from deep copies of the hotel lists taken from the dialog's
			// bundle.
			data.hotelAcceptMap = buildHotelAcceptMap(cloneHotelLists(hotelLists));
			// Puts back the status saved before reject(), so the bundle's hotel is marked rejected
			// only when onResponse reports success.
			quoteHotel.status = status;
			updateRQ = new HotelAcceptRequest(data, ((BaseActivity) getActivity()).getLoggedInUser().email, quote.id);
		} else {
			updateRQ = null;
		}
		return updateRQ;
	}

	/**
	 * Dismisses the dialog before branching. A decline records the rejection event, whose body
	 * marks the quote with status 8 in the trip store. A hotel decline marks the hotel from the
	 * bundle as rejected and rebinds the hotel model.
	 */
	@Override
	public void onResponse(int requestCode, APIResponse data, Bundle resultData) {
		dialog.dismiss();
		if (requestCode == declineRequestCode) {
			RequestedTrip trip = (RequestedTrip) Parcels.unwrap(resultData.getParcelable("requested_trip"));
			Quote q = (Quote) Parcels.unwrap(resultData.getParcelable("quote"));
			String cta = resultData.getString("cta");
			int optionPosition = resultData.getInt("optionPosition");
			onQuoteRejected(trip, q, AppConstants.QUOTE_REJECT_REASONS.get(optionPosition), Autils.buildEventOriginUri(getPageFullName(), "",
					Autils.joinWithSlash("Quote", q.id),
					cta), getPageFullName());

		}
		else if (requestCode == QuoteDetailFragment1.hotelRequestCode) {
			QuoteHotelList.QuoteHotel quoteHotel = ((QuoteHotelList.QuoteHotel) Parcels.unwrap(resultData.getParcelable("hotel")));
			LogUtils.debug("QuoteFragment", "doOnSuccess"+quoteHotel.quoteCityId);
			dialog.dismiss();
			quoteHotel.reject();
			sectionAdapter.notifyModelChanged(hotelListModel);
		}

	}

	@EventAttribute(key = "label", value = "User Action:RejectQuote")
	@TrackEvent(value = "Quote Updated", priority = 100)
	private void onQuoteRejected(@EventObject RequestedTrip requestedTrip,
								 @EventObject Quote quote, @EventParam("reject_reason") String rejectReason,
								 @EventParam("event_origin_uri") String eventOriginUri,
								 @EventParam("page_fullname") String pageFullName) {
		tripCache.updateQuoteStatus(tripId, this.quote.id, 8);
	}

	/**
	 * Recomputing parsedCities here also keeps makeApiRequest from requesting trip days again.
	 */
	public void setTripDays(List<TripDay> tripDays) {
		parsedCities = UtilFunctions.collectParsedCities(tripDays);
		tripDaysModel.tripDays(tripDays);
		tripDaysModel.parsedCities(parsedCities);
		sectionAdapter.notifyModelChanged((EpoxyModel) tripDaysModel);
	}

	public void showProgress(String message) {
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	/**
	 * Opens the thank-you screen for result 887 with the same per-person amount rule as the pay
	 * button, then sets status 2 for the quote in the trip store.
	 */
	@EventAttribute(key = "label", value = "User Action:BookNow")
	@TrackEvent(value = "Quote Updated", priority = 100)
	private void onQuoteBooked(@EventObject RequestedTrip requestedTrip,
							   @EventObject Quote quote, @EventParam("event_origin_uri") String eventOriginUri,
							   @EventParam("page_fullname") String pageFullName) {
		Intent intent = new Intent(getActivity(), ThankYouMessageActivity.class);
		intent.putExtra("requested_trip", Parcels.wrap(this.requestedTrip));
		intent.putExtra("quote", Parcels.wrap(this.quote));
		intent.putExtra("cta_old_flow", payCtaFlow.isOldType());
		long localAmount = UtilFunctions.getDiscountedDisplayAmount(this.quote, this.requestedTrip.adult);
		if (this.quote.perperson.equalsIgnoreCase("per person") && this.requestedTrip.adult > 0) {
			localAmount *= this.requestedTrip.adult;
		}
		intent.putExtra("amount", localAmount);
		intent.putExtra("currency", UtilFunctions.getDisplayCurrency(this.quote));
		intent.putExtra("launch_home", false);
		intent.putExtra("ARG_AGENT_NAME", UtilFunctions.getFullName(this.quote.user));
		intent.putExtra("arg_destination", UtilFunctions.joinDestinationNamesComma(this.requestedTrip.getDestinations()));
		startTrackedActivityForResult(intent, 887, eventOriginUri);
		tripCache.updateQuoteStatus(tripId, this.quote.id, 2);
	}

	/**
	 * A successful result 887 for this trip marks the quote with status 2. Request code 1 can
	 * return an updated hotel list under "arg_hotel_list", which replaces the hotel model's data
	 * and state.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 887 && resultCode == Activity.RESULT_OK && data.getIntExtra("trip_id", -1) == tripId && quote != null) {
			tripCache.updateQuoteStatus(tripId, quote.id, 2);
		}
		if(requestCode == 1) {
			List<QuoteHotelList> hotelLists = (List<QuoteHotelList>) Parcels.unwrap(data.getParcelableExtra("arg_hotel_list"));
			if (hotelLists != null) {
				if (hotelsState == null)
					hotelsState = new AsyncState<>();
				hotelsState.data = hotelLists;
				hotelsState.state = AsyncState.SUCCESS;
				hotelListModel.state(hotelsState);
				sectionAdapter.notifyModelChanged(hotelListModel);
			}
		}
	}

	@TrackEvent("Blog Clicked")
	public void onBlogClicked(@EventObject RequestedTrip requestedTrip,
							  @EventObject Quote quote, @EventParam("event_origin_uri") String eventOriginUri,
							  @EventParam("page_fullname") String pageFullName, @EventParam("blog_url") String blogUrl,
							  @EventParam("variation_name") String variationName) {

	}

	/**
	 * The dialog id "offer_dialog_id" comes back through onButtonClicked.
	 */
	private void showOfferDialog() {
		Bundle bundle = new Bundle();
		bundle.putString("arg_id", "offer_dialog_id");
		bundle.putString("arg_message", getString(R.string.offer_applied_message));
		bundle.putString("arg_positive_button", getString(R.string.remove_applied_offer));
		bundle.putString("arg_negative_button", getString(R.string.cancel));

		AlertDialogFragment dialog = AlertDialogFragment.newInstance(bundle);
		showDialog(dialog, "offer_dialog_id");
	}

	/**
	 * Only the positive button acts, and it removes the offer whatever dialog id arrives;
	 * returning false leaves other handling to the caller.
	 */
	@Override
	public boolean onButtonClicked(String id, Bundle args, int pressedButton) {
		switch (pressedButton) {
			case DialogInterface.BUTTON_POSITIVE:
				removeAppliedOffer();
				break;
		}
		return false;
	}

	/**
	 * On success, the server's message is shown and the coupon is removed in the trip store. A 401
	 * failure sends the user to login, and other failures show the error text.
	 */
	private void removeAppliedOffer() {
		showProgress("Removing Applied Offer..");
		requestQueue.add(getRequestManager().execute(new RemoveOfferRequest(tripId), new ApiCallback<ApplyCouponResponse>() {
			@Override
			protected void onSuccess(ApplyCouponResponse data) {
				progressDialog.dismiss();
				Snackbar snackbar = Snackbar.make(recyclerView, data.message, Snackbar.LENGTH_LONG);
				snackbar.show();

				TravellerApplication.getInstance().getTripStore().removeCoupon(tripId, data);
			}

			@Override
			protected void onFailure(ApiError exception) {
				progressDialog.dismiss();
				APIResponse errorResponse = NetworkUtils.buildErrorResponse(getActivity().getApplicationContext(), exception, false);
				if (errorResponse.httpCode == 401)
					((BaseActivity) getActivity()).launchLoginOnSessionExpire();
				else
					Snackbar.make(recyclerView, errorResponse.error, Snackbar.LENGTH_LONG).show();
			}
		}));
	}

	/**
	 * Joins the filters with commas and scrolls to the first model whose section key occurs in
	 * that string. For example, filters "hotels" and "cabs" give "hotels,cabs", and the hotel
	 * section wins because it comes first in the list. Matching is by substring, not by whole
	 * entries.
	 */
	public void scrollToSectionFor(ArrayList<String> filters) {
		if (sectionAdapter == null)
			return;
		String concatFilters = UtilFunctions.joinNonEmpty(",", filters);
		for (EpoxyModel section : sectionAdapter.getModels()) {
			if (section == null) {
				continue;
			}

			String sectionName = null;
			// TextSectionModel_ is tested first; other tagged models expose their key through the
			// sectionKey field.
			if (section instanceof TextSectionModel_) {
				sectionName = ((TextSectionModel_) section).getSectionKey();
			} else if (section instanceof TaggedSection) {
				sectionName = ((TaggedSection) section).sectionKey;
			}

			if (sectionName != null && concatFilters.contains(sectionName)) {
				int position = sectionAdapter.getModelPosition(section);
				recyclerView.scrollToPosition(position);
				break;
			}
		}
	}

	/**
	 * This callback and the next five pass agent card actions to the host activity, which must
	 * implement OnAgentInfoClickListener; otherwise each throws IllegalStateException.
	 */
	@Override
	public void onPhoneCallRequested(String phoneNumber) {
		if (!(getActivity() instanceof AgentInfoModel.OnAgentInfoClickListener)) {
			throw new IllegalStateException("Activity must implement AgentInfoModel.OnAgentActionsListener");
		}

		((AgentInfoModel.OnAgentInfoClickListener) getActivity()).onPhoneCallRequested(phoneNumber);
	}

	@Override
	public void onAgentProfileClicked(User user) {
		if (!(getActivity() instanceof AgentInfoModel.OnAgentInfoClickListener)) {
			throw new IllegalStateException("Activity must implement AgentInfoModel.OnAgentActionsListener");
		}

		((AgentInfoModel.OnAgentInfoClickListener) getActivity()).onAgentProfileClicked(user);
	}

	@Override
	public void onQuoteSelected(Quote q, RequestedTrip requestedTrip) {
		if (!(getActivity() instanceof AgentInfoModel.OnAgentInfoClickListener)) {
			throw new IllegalStateException("Activity must implement AgentInfoModel.OnAgentActionsListener");
		}

		((AgentInfoModel.OnAgentInfoClickListener) getActivity()).onQuoteSelected(q, requestedTrip);
	}

	@Override
	public void onSupportClicked() {
		if (!(getActivity() instanceof AgentInfoModel.OnAgentInfoClickListener)) {
			throw new IllegalStateException("Activity must implement AgentInfoModel.OnAgentActionsListener");
		}

		((AgentInfoModel.OnAgentInfoClickListener) getActivity()).onSupportClicked();
	}

	@Override
	public void onAgentMessageRequested(int quoteId) {
		if (!(getActivity() instanceof AgentInfoModel.OnAgentInfoClickListener)) {
			throw new IllegalStateException("Activity must implement AgentInfoModel.OnAgentActionsListener");
		}

		((AgentInfoModel.OnAgentInfoClickListener) getActivity()).onAgentMessageRequested(quoteId);
	}

	@Override
	public void onTripClicked(int requestId) {
		if (!(getActivity() instanceof AgentInfoModel.OnAgentInfoClickListener)) {
			throw new IllegalStateException("Activity must implement AgentInfoModel.OnAgentActionsListener");
		}

		((AgentInfoModel.OnAgentInfoClickListener) getActivity()).onTripClicked(requestId);
	}

	// hotel related helpers
	private QueryHashMap<String, JsonObject> buildHotelAcceptMap(List<QuoteHotelList> quoteHotelLists) {
		QueryHashMap<String, JsonObject> hotelAcceptMap = new QueryHashMap<>();
		for (QuoteHotelList hotelList : quoteHotelLists) {
			hotelAcceptMap.putAll(hotelList.buildStatusMap());
		}
		return hotelAcceptMap;
	}

	/**
	 * Shows progress, sends the acceptance and hands the hotel to the callback as its extra, so
	 * onSuccess can mark that same object approved.
	 */
	private void acceptHotel(QuoteHotelList.QuoteHotel hotel, List<QuoteHotelList> quoteHotelLists) {
		showProgress("Please wait...");
		HotelAcceptData data = new HotelAcceptData();
		data.hotelAcceptMap = buildHotelAcceptMap(quoteHotelLists);

		hotelAcceptRequest = new HotelAcceptRequest(data, ((BaseActivity) getActivity()).getLoggedInUser().email, quote.id);
		hotelAcceptCallback.setExtra(hotel);
		requestQueue.add(getRequestManager().execute(hotelAcceptRequest, hotelAcceptCallback));
	}

	/**
	 * Deep-copies each list; a list that cannot be cloned is skipped, so the result can be shorter
	 * than the input.
	 */
	private List<QuoteHotelList> cloneHotelLists(List<QuoteHotelList> lists) {
		List<QuoteHotelList> clones = new ArrayList<>();
		for (QuoteHotelList hotelList : lists) {
			try {
				clones.add(hotelList.cloneDeep());
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		return clones;
	}
	// response handlers

	private View.OnClickListener payOfferClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.action_button:
					if(requestedTrip.offerApplied) {
						showOfferDialog();
					} else if (requestedTrip.offerExpiryMsg != null) {
						TravellerApplication.getInstance().getTripStore().loadTripData(101, tripId);
					}
					break;
                case R.id.offer_info_img:
                    DisplayMetrics  metrics = getResources().getDisplayMetrics();
                    // The tooltip appears after 800 ms, closes on any touch or after 20000 ms, and
                    // spans at most 90% of the screen width.
                    Tooltip.TooltipView tooltip = Tooltip.make(getActivity(),
                            new Tooltip.Builder(R.id.offer_tnc_tooltip)
                                    .anchor(view, Tooltip.Gravity.BOTTOM)
                                    .closePolicy(Tooltip.ClosePolicy.TOUCH_ANYWHERE_NO_CONSUME, 20000L)
                                    .activateDelay(800L).withStyleId(R.style.OfferTooltipStyle)
                                    .text(requestedTrip.offerTnC)
                                    .maxWidth((int)(metrics.widthPixels * 0.9f))
                                    .withArrow(true)
                                    .withOverlay(false)
                                    .build());
                    tooltip.show();
                    // -1 is the packed ARGB value of opaque white.
                    tooltip.setTextColor(-1);

                    break;
			}
		}
	};

	/**
	 * Clears the pending booking on both outcomes. Success is read from the JSON text before its
	 * first colon: {"success":true} splits to {"success", which contains "success". A failure
	 * shows the server error and records a Quote Book Failed event labelled with the saved button
	 * text.
	 */
	private ApiCallback<JsonObject> bookQuoteCallback = new ApiCallback<JsonObject>() {
		@Override
		protected void onSuccess(JsonObject data) {
			progressDialog.dismiss();
			bookRequest = null;
			getRequestManager().remove(getRequestKey());
			if(data.toString().split(":")[0].contains("success")) {
				onQuoteBooked(requestedTrip, quote, Autils.buildEventOriginUri(getPageFullName(), "",
						"",
						(String) bookQuoteCallback.getExtra()), getPageFullName());
			} else {
				Snackbar.make(getActivity().findViewById(android.R.id.content), "Some error occurred while booking the trip. Please try again", Snackbar.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onFailure(ApiError exception) {
			progressDialog.dismiss();
			bookRequest = null;
			APIResponse errorResponse = NetworkUtils.buildErrorResponse(getContext(), exception, true);
			Snackbar.make(getActivity().findViewById(android.R.id.content), errorResponse.error, Snackbar.LENGTH_SHORT).show();
			errorEvent("Quote Book Failed", Autils.buildEventOriginUri(getPageFullName(), "",
					"",
					(String) bookQuoteCallback.getExtra()),
					getPageFullName(), String.valueOf(errorResponse.httpCode),
					errorResponse.message,
					"Server Error");
		}
	};
	/**
	 * Stores the fetched days on the quote and rebinds the trip-day section; on failure, only the
	 * pending request is cleared, so the next makeApiRequest tries again.
	 */
	private ApiCallback<TripDays> tripDaysCallback = new ApiCallback<TripDays>() {
		@Override
		protected void onSuccess(TripDays data) {
			tripDaysRequest = null;
			quote.tripDays = data;
			setTripDays(data.tripDays);
		}

		@Override
		protected void onFailure(ApiError exception) {
			tripDaysRequest = null;
		}
	};

	/**
	 * Opens a blog link from the blog section in the in-app browser and records a Blog Clicked
	 * event with the current variation.
	 */
	private final View.OnClickListener blogLinkClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			String url = (String) view.getTag(R.id.tag_webview_url);
			Intent intent = new Intent(getContext(), InAppBrowserActivity.class);
			intent.putExtra("heading_view", "Travel Blogs");
			intent.putExtra("tag_webview_url", url);
			startActivity(intent);
			onBlogClicked(requestedTrip, quote, Autils.buildEventOriginUri(getPageFullName(), "Blogs","", ""),
					getPageFullName(), url, blogVariation);
		}
	};
	/**
	 * Handles fetched blogs only when results came back and the experiment still shows them in
	 * quote detail. The experiment view is reported only while the activity says it has not been
	 * reported yet. Enabled experiments insert the blog section before the terms, else before the
	 * footer, else at the end.
	 */
	private ApiCallback<DestinationBlogs> blogsCallback = new ApiCallback<DestinationBlogs>() {
		@Override
		protected void onSuccess(DestinationBlogs data) {
			super.onSuccess(data);
			if(data.numResultsFetched > 0 && blogExperiment.isShownInQuoteDetail()) {
				blogVariation = blogExperiment.variationName;
				QuoteViewActivity activity = (QuoteViewActivity) getActivity();
				if(!activity.isExperimentViewed()) {
					activity.expViewed(TrackableHashMap.buildUpon().expId(7)
							.expName("ANDROID_BLOG_V1").variationName(blogVariation).integrationName("firebase")
							.integrationVersion("10.2.1"));
				}
				if(blogExperiment.enable) {
					quote.destinationBlogs = data;

					BlogSectionModel blogModel = new BlogSectionModel().experiment(blogExperiment)
							.blogs(data)
							.destinationName(requestedTrip.getDestinations().get(0).name)
							.clickListener(blogLinkClickListener)
							.sectionKey("blogs");
					if(termsModel != null) {
						sectionAdapter.insertModelBefore(blogModel, termsModel);
					} else if(footerModel != null) {
						sectionAdapter.insertModelBefore(blogModel, footerModel);
					} else {
						sectionAdapter.addModels(new EpoxyModel[]{blogModel});
					}
				}
			}
		}

		@Override
		protected void onFailure(ApiError exception) {
			super.onFailure(exception);
		}
	};
	/**
	 * Opens the FAQ screen (fragment_type 15) with the FAQ data from
	 * BaseActivity.quoteDetailConfig.
	 */
	private final View.OnClickListener faqClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), ViewActivity.class);
			intent.putExtra("fragment_type", 15);
			intent.putExtra("ARG_PKG_FAQ", Parcels.wrap(BaseActivity.quoteDetailConfig.data));
			intent.putExtra("heading_view", "FAQs");
			startActivity(intent);
		}
	};
	/**
	 * Stores the fetched lists on the quote. An empty or null result removes the hotel model and,
	 * when raw hotel text exists, inserts a text section after traveller info. It then rebuilds
	 * the tabs, since the hotel tab may no longer apply. Otherwise the shared state switches to
	 * success with the data.
	 */
	private ApiCallback<List<QuoteHotelList>> hotelListCallback = new ApiCallback<List<QuoteHotelList>>() {
		@Override
		protected void onSuccess(List<QuoteHotelList> data) {
			quote.quoteHotelLists = data;
            hotelListRequest = null;
			if (data == null || data.size() == 0) {
				sectionAdapter.removeModel(hotelListModel);
                if(!TextUtils.isEmpty(quote.hotels)) {
					boolean isNotConverted = requestedTrip != null && !"Converted".equals(requestedTrip.status);
                    TextSectionModel_ customData = new TextSectionModel_().title(getString(R.string.hotelsHeader)).text(quote.hotels).
                            icon(R.drawable.ic_accommodation_white).actionListener(isNotConverted ? primaryActionListener : null).actionText(getResources().getString(R.string.view_options_text))
                            .shortTitle(getString(R.string.section_hotels)).analyticsLabel("Hotel List").sectionKey("hotels");
					sectionAdapter.insertModelAfter(customData, travelerInfoModel);
				}
				if (BaseActivity.horizontalCarouselEnabled && carouselModel != null) {
					ArrayList<SectionHeading> headings = new ArrayList<>();
					tabsContainer.removeAllViews();
					buildSectionHeadings(headings);
					carouselModel.headings(headings);
					sectionAdapter.notifyModelChanged(carouselModel);
				}
			} else {
				if(hotelsState == null)
					hotelsState = new AsyncState<>();
				hotelsState.state = AsyncState.SUCCESS;
				hotelsState.data = data;
				hotelListModel.state(hotelsState);
				sectionAdapter.notifyModelChanged(hotelListModel);

			}
		}

		// The error state lets the hotel model offer its retry button, which hotelActionListener
		// handles by sending a fresh request.
		@Override
		protected void onFailure(ApiError exception) {
            hotelListRequest = null;
            if(hotelsState == null)
                hotelsState = new AsyncState<>();
			hotelsState.state = AsyncState.ERROR;
			hotelListModel.state(hotelsState);
			sectionAdapter.notifyModelChanged(hotelListModel);
		}
	};
	/**
	 * On success, the hotel stored as the extra by acceptHotel is marked approved and the hotel
	 * model rebinds; both outcomes clear the pending request and close the progress dialog.
	 */
	private ApiCallback<APIResponse> hotelAcceptCallback = new ApiCallback<APIResponse>() {
		@Override
		protected void onSuccess(APIResponse data) {
			super.onSuccess(data);
			LogUtils.debug("QuoteFragment", "Success "+data.toString());
			hotelAcceptRequest = null;
			if(progressDialog!=null)
				progressDialog.dismiss();
			QuoteHotelList.QuoteHotel hotel = (QuoteHotelList.QuoteHotel) getExtra();
			hotel.approve();
			sectionAdapter.notifyModelChanged(hotelListModel);
			showMessage(getString(R.string.syncing_request));
		}

		@Override
		protected void onFailure(ApiError exception) {
			super.onFailure(exception);
			hotelAcceptRequest = null;
			LogUtils.debug("QuoteFragment", "Failed "+exception.getMessage());
			if(progressDialog!=null)
				progressDialog.dismiss();
		}
	};
	/**
	 * Routes clicks from the hotel section. Retry refetches the list and shows progress. Select
	 * approves the hotel only long enough to build the request from copies, then restores its
	 * status until the server confirms. Decline opens the reject dialog with the hotel and its
	 * lists. The remaining ids open the hotel screens or the photo viewer.
	 */
	private View.OnClickListener hotelActionListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			String label = "";
			if (view instanceof TextView) {
				label = ((TextView) view).getText().toString();
			}
			switch (view.getId()) {
                case R.id.btn_retry:
                    hotelListRequest = new HotelListRequest(tripId, quote.id);
                    requestQueue.add(getRequestManager().execute(hotelListRequest, hotelListCallback));
                    hotelsState.state = AsyncState.PROGRESS;
                    hotelsState.data = null;
                    sectionAdapter.notifyModelChanged(hotelListModel);
                    break;
				case R.id.quote_hotel_select_btn:
					QuoteHotelList.QuoteHotel quoteHotel = (QuoteHotelList.QuoteHotel) view.getTag();
					int status = quoteHotel.status;
					if (!quoteHotel.isApproved()) {
						quoteHotel.approve();
						acceptHotel(quoteHotel, cloneHotelLists(hotelsState.data));
						quoteHotel.status = status;
					}
					break;
				case R.id.quote_hotel_decline_btn:
					QuoteHotelList.QuoteHotel quoteHotel1 = (QuoteHotelList.QuoteHotel) view.getTag();
					Bundle hotelDialogBundle = new Bundle(2);
					hotelDialogBundle.putParcelable("hotel", Parcels.wrap(quoteHotel1));
					hotelDialogBundle.putParcelable("hotels", Parcels.wrap(hotelsState.data));
					dialog = new CustomDialog.Builder(getActivity(), R.array.hotel_reject_options,
							getString(R.string.hotelRejectTitle), getString(R.string.hotelRejectSubtitle))
							.setHints(new int[]{R.array.hotel_reject_inputs}).setExtras(hotelDialogBundle).build();
					dialog.setTargetFragment(QuoteDetailFragment1.this, hotelRequestCode);
					dialog.show(getFragmentManager(),"CustomDialog");
					break;
				case R.id.btn_hotel_action:
					((QuoteViewActivity)getActivity()).onClick(view);
					break;
				case R.id.more_text_hotels:
					openMoreHotelsScreen(requestedTrip, quote, hotelsState.data, hotelListModel.showNewHotelFormat, hotelListModel.destinationNames,
							Autils.buildEventOriginUri(getPageFullName(),
							"Hotel List", "", label),
							getPageFullName());
					break;
				case R.id.quote_hotel_container:
					QuoteHotelList.QuoteHotel quoteHotel2 = (QuoteHotelList.QuoteHotel) view.getTag();
					opentHotelDetailActivity(requestedTrip, quote, quoteHotel2, Autils.buildEventOriginUri(getPageFullName(), "Hotel List", "",
							label), getPageFullName());
					break;
				case R.id.more_photos_text:
					QuoteHotelList.QuoteHotel hotel = (QuoteHotelList.QuoteHotel) view.getTag();
					ArrayList<Image> images = new ArrayList<Image>();
					List<HotelImage> imageList = hotel.hotelImages;
					String imageName = "";
					if(hotel.hotelInfo != null)
						imageName = hotel.hotelInfo.name;
					// Each hotel image contributes its lImageUrl to the photo viewer, with a null
					// second argument.
					for (int i = 0, size = imageList.size(); i < size; i++) {
						images.add(new Image(imageList.get(i).lImageUrl, null));
					}
					Intent intent = new Intent(getActivity(), ViewPhotosActivity.class);
					intent.putExtra("i am the parcel", Parcels.wrap(images));
					startActivity(intent);
					break;
			}
		}
	};
	/**
	 * Passes the view to QuoteViewActivity with R.id.tag_button set to 1; buildSections attaches
	 * it to the plain hotels text section.
	 */
	private View.OnClickListener primaryActionListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			view.setTag(R.id.tag_button, 1);
			((QuoteViewActivity)getActivity()).onClick(view);
		}
	};
	/**
	 * Passes the view to QuoteViewActivity with R.id.tag_button set to 2; buildSections attaches
	 * it to the inclusions section.
	 */
	private View.OnClickListener secondaryActionListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			view.setTag(R.id.tag_button, 2);
			((QuoteViewActivity)getActivity()).onClick(view);
		}
	};
	/**
	 * The Handler is created where the field is initialised, so onChange runs on that thread. The
	 * agent card refreshes when the change URI has no objId or one equal to this quote's id.
	 */
	private ContentObserver agentContentObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange, Uri uri) {
			super.onChange(selfChange, uri);
			LogUtils.debug("AgentInfo", "onChange"+quote.id+"  "+String.valueOf(this));
			String objectId = uri.getQueryParameter("objId");
			if(agentInfoModel != null && (TextUtils.isEmpty(objectId)|| objectId.compareTo(String.valueOf(quote.id)) == 0)) {
				LogUtils.debug("AgentInfo", "onChange"+objectId+"  "+String.valueOf(this));

				agentInfoModel.refresh();
			}
		}
	};

	/**
	 * Updates the agent card's online state and last-seen time when the broadcast's agent id
	 * matches this quote's agent; other agents are ignored.
	 */
	private BroadcastReceiver agentStatusReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			int agentId = intent.getIntExtra("arg_agent_id", -1);
			boolean isAgentOnline = intent.getBooleanExtra("arg_agent_online", false);
			long lastSeen = intent.getLongExtra("arg_agent_lastseen", 0);

			if(quote != null && quote.user != null && agentId == quote.user.id) {
				agentInfoModel.updateAgentStatus(isAgentOnline, lastSeen);
			}

		}
	};

	/**
	 * Opens the full hotel list with action buttons and all hotels shown, passing the current
	 * lists, format flag and destination names.
	 */
	@TrackEvent("Quote Hotel List Clicked")
	public void openMoreHotelsScreen(@EventObject RequestedTrip requestedTrip, @EventObject Quote quote,
									 List<QuoteHotelList> quoteHotelList, boolean showNewFormat, String destinationNames,
									 @EventParam("event_origin_uri") String eventOriginUri,
									 @EventParam("page_fullname") String pageFullName) {
		Intent intent = new Intent(getActivity(), QuoteAccommodationActivity.class);
		intent.putExtra("heading_view", getString(R.string.hotelsHeader));
		intent.putExtra("requested_trip", Parcels.wrap(requestedTrip));
		intent.putExtra("quote", Parcels.wrap(quote));
		intent.putExtra("ARG_SHOW_ACTION_BTN", true);
		intent.putExtra("quote_hotel_urgency_text", quote.urgencyMessage);
		intent.putExtra("arg_hotel_list", Parcels.wrap(quoteHotelList));
		intent.putExtra("arg_show_all_hotels", true);
		intent.putExtra("arg_show_new_format", showNewFormat);
		intent.putExtra("destination_name", destinationNames);
		startTrackedActivity(intent, eventOriginUri);
	}

	/**
	 * Opens the hotel detail view (fragment_type 11), titled with the hotel name, or empty when
	 * there is no hotel info.
	 */
	@TrackEvent("Quote Hotel Clicked")
	public void opentHotelDetailActivity(@EventObject RequestedTrip requestedTrip, @EventObject Quote quote,
										 QuoteHotelList.QuoteHotel hotel, @EventParam("event_origin_uri") String eventOriginUri,
										 @EventParam("page_fullname") String pageFullName) {
		Intent intent = new Intent(getActivity(), ViewActivity.class);

		intent.putExtra("requested_trip", Parcels.wrap(requestedTrip));
		intent.putExtra("quote", Parcels.wrap(quote));
		intent.putExtra("heading_view", hotel.hotelInfo == null ? "" :
				hotel.hotelInfo.name);
		intent.putExtra("fragment_type", 11);
		intent.putExtra("hotel", Parcels.wrap(hotel));
		startTrackedActivity(intent, eventOriginUri);
	}

	/**
	 * Marks the trip-day model for refresh and rebinds it; it does nothing before buildSections
	 * has created the model.
	 */
	public void refreshTripDaysSection() {
		if (tripDaysModel != null) {
			tripDaysModel.needsRefresh(true);
			sectionAdapter.notifyModelChanged((EpoxyModel) tripDaysModel);
		}
	}

	/**
	 * Returns the previous tab's title, background and indicator to their normal look, then
	 * highlights the given tab; a null view only clears the highlight.
	 */
	private void selectTab(View view) {
		if (selectedTabText != null)
			selectedTabText.setTextColor(getResources().getColor(R.color.azure));
		if (selectedTabView != null)
			selectedTabView.setBackgroundColor(getResources().getColor(R.color.tab_normal_bg));
		if (selectedTabIndicator != null) {
			selectedTabIndicator.setVisibility(View.GONE);
		}

		if (view != null) {
			selectedTabView = view;
			view.setBackgroundColor(getResources().getColor(R.color.tab_selected_bg));
			selectedTabText = (TTTextView) view.findViewById(R.id.section_heading_name);
			selectedTabText.setTextColor(getResources().getColor(R.color.tab_selected_title));

			selectedTabIndicator = view.findViewById(R.id.selected_tab_indicator);
			selectedTabIndicator.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Empty body; the TrackEvent annotation and annotated parameters carry the clicked topic and
	 * its rank.
	 */
	@TrackEvent("HorizontalCarousel_Clicked")
	private void onHorizontalCarouselClicked(@EventParam("Topic_clicked") String topicClicked,
											 @EventParam("Topic_rank") int topicRank, @EventParam("event_origin_uri") String eventOriginUri,
											 @EventParam("page_fullname") String pageFullName) {

	}
}
