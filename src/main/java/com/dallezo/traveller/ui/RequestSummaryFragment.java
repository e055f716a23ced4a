/*
 * Shows a read-only summary of one requested trip and opens editing screens for it. The trip comes
 * from the fragment arguments, the activity intent, or, when only an id is given, from the
 * application's TripStore, which reports back through onEvent. In that last case
 * handleRequestResult fills the view once the store delivers the matching trip. populateSummary
 * writes every field and stores destinations and requestPreferences, which the three edit methods
 * later pass to RequestCreationActivity. The edit buttons are shown only after a summary is drawn.
 * A trip whose status is "Converted" gets a call-the-advisor dialog instead of an edit screen.
 */
package com.dallezo.traveller.ui;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.RequestCreationActivity;
import com.dallezo.traveller.app.TravellerApplication;
import com.dallezo.traveller.model.CustomizeTripOptions;
import com.dallezo.traveller.model.Destination;
import com.dallezo.traveller.model.RTripInputs;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.model.TravelerPhoneNumbers;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.model.UserRequestedTrip;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.DateTimeUtils;
import com.dallezo.traveller.utils.TypefaceUtil;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.TTTextView;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import android.support.v4.util.Pair;
import unnamed.EventCallback;
import org.parceler.Parcels;

/**
 * Listens in three roles: clicks on the three edit buttons, the button of the converted-trip
 * dialog, and trip events from the store it subscribes to while its view exists.
 */
public class RequestSummaryFragment extends BaseFragment implements
	    OnClickListener, AlertDialogFragment.ButtonClickListener, EventCallback {

	
	/**
	 * Both loadingView and contentView are looked up in onViewCreated, so setLoading works only
	 * after that point.
	 */
	private View loadingView;
    /**
     * Inflated from its ViewStub on the first error and reused after that, because an inflated
     * stub can't be found or inflated again.
     */
    private View errorView;
    private View contentView;
	
	/**
	 * Null until it is supplied by arguments or intent, or by a load event. populateSummary and
	 * the edit methods read its fields, so they need it to be set.
	 */
	private RequestedTrip requestedTrip;
	/**
	 * Set by populateSummary and passed unchanged to the trip and preference edit screens.
	 */
	private List<Destination> destinations;
	/**
	 * Assigned in onViewCreated. The subscription made there is removed in onDestroyView.
	 */
	private TravellerApplication.TripStore requestStore;
	/**
	 * A pair of zeros means no budget was given, and the budget field then shows "--".
	 */
	private int minBudget = 0, maxBudget = 0;
	/**
	 * Rebuilt from scratch on every populateSummary call, so a reload never appends to old
	 * numbers.
	 */
	private String phoneText = "";
	/**
	 * Taken from the trip object when there is one, or else from the "requested_trip_id" extra,
	 * which defaults to 0. It is used in the toolbar title, the load request, screen tracking and
	 * event matching.
	 */
	private int tripId;
	/**
	 * Parsed once per populateSummary. The populate helpers and all three edit methods read it, so
	 * none of them may run before a summary has been drawn.
	 */
	private RequestedTrip.RequestPreferences requestPreferences;
	
	/**
	 * Gives the fragment a non-null, empty argument bundle, so the getArguments() call in onCreate
	 * can't fail. With no trip key in it, onCreate falls through to the activity intent.
	 */
	public static RequestSummaryFragment newInstance(){
		RequestSummaryFragment summaryFragment = new RequestSummaryFragment();
		summaryFragment.setArguments(new Bundle(Bundle.EMPTY));
		return summaryFragment;
	}	

	private String formatCommaList(String emails) {
		StringBuffer sbuffer = new StringBuffer();
		String[] emailCollection = emails.trim().split(",");
		for (int i = 0; i < emailCollection.length; i++) {
			sbuffer.append(emailCollection[i].trim());
			if (i < emailCollection.length - 1) {
				sbuffer.append("\n");
			}
		}
		return sbuffer.toString();
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageInfo(Autils.pageInfo("Request Summary Page"));
		// Lookup order is fragment arguments first, then an unwrapped trip in the activity intent,
		// then a bare id. Only the id-only case leaves requestedTrip null, and that is what makes
		// onViewCreated start a load.
		if(getArguments().containsKey("requested_trip_obj")){
			requestedTrip = (RequestedTrip) Parcels.unwrap(getArguments().getParcelable("requested_trip_obj"));
			tripId = requestedTrip.id;
		}
		else if (getActivity().getIntent().hasExtra("requested_trip_obj")) {
			requestedTrip = (RequestedTrip) Parcels.unwrap(getActivity().getIntent().getParcelableExtra(
					"requested_trip_obj"));
			tripId = requestedTrip.id;
		} else {
			tripId = getActivity().getIntent().getIntExtra(
					"requested_trip_id", 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The view is filled at once only when the trip is already known. Otherwise it stays
		// unfilled until handleRequestResult calls populateSummary on the view.
		View rootView = inflater.inflate(R.layout.fragment_request_summary,
				container, false);
		
		if (requestedTrip != null) {
            populateSummary(rootView);
        }
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	    super.onViewCreated(view, savedInstanceState);
	    
	    contentView = view.findViewById(R.id.summary_content);
	    loadingView = view.findViewById(R.id.loading);
	    
	    Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
	    toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Uses tripId, so an intent without a trip or an id shows "#0".
        toolbar.setTitle("Booking ID #" + tripId);
        requestStore = ((TravellerApplication) getActivity().getApplicationContext()).getTripStore();
        // The subscription is in place before loadTripData is called, so this fragment is
        // registered when the store emits the trip events.
        requestStore.subscribe(this);
        if(requestedTrip == null){
        	// 101 is the event code that handleRequestResult matches, so the two values must stay
        	// the same.
        	requestStore.loadTripData(101, tripId);
        }
	}
	
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the subscribe in onViewCreated, so store events stop reaching
        // handleRequestResult, which writes into getView(), once the view is destroyed.
        requestStore.unsubscribe(this);
    }
	
	/**
	 * Fills every summary field from requestedTrip into v, which is either the freshly inflated
	 * root or getView(). It also sets destinations and requestPreferences for the edit methods,
	 * and wires the edit buttons.
	 */
	private void populateSummary(View v){
		destinations = requestedTrip.getDestinations();
		
		TextView tv = (TextView) v
				.findViewById(R.id.tv_requestSummary_trip_days);
		tv.setText(String.valueOf(requestedTrip.tripDays));
		tv = (TextView) v.findViewById(R.id.tv_requestSummary_adult_count);
		tv.setText(String.valueOf(requestedTrip.adult));
		tv = (TextView) v.findViewById(R.id.tv_requestSummary_child_count);
		tv.setText(String.valueOf(requestedTrip.child));

		tv = (TextView) v.findViewById(R.id.tv_requestSummary_destination);
		// Null and empty locations both show "--", because TextUtils.isEmpty treats null as empty.
		tv.setText(TextUtils.isEmpty(requestedTrip.toLoc) ? "--"
				: requestedTrip.toLoc);

		tv = (TextView) v
				.findViewById(R.id.tv_requestSummary_from_destination);
		tv.setText(TextUtils.isEmpty(requestedTrip.fromLoc) ? "--"
				: requestedTrip.fromLoc);

		// The edit buttons become visible and clickable only here, so onClick can only run after a
		// trip has been drawn and requestPreferences parsed.
		v.findViewById(R.id.fab_edittrip).setVisibility(View.VISIBLE);
		v.findViewById(R.id.fab_editpreference).setVisibility(View.VISIBLE);
		v.findViewById(R.id.fab_contactdetail).setVisibility(View.VISIBLE);

		v.findViewById(R.id.fab_edittrip).setOnClickListener(this);
		v.findViewById(R.id.fab_editpreference).setOnClickListener(this);
		v.findViewById(R.id.fab_contactdetail).setOnClickListener(this);

		User user = ((BaseActivity) getActivity()).getLoggedInUser();
		String fromEmail = user.email;
		// The trip's own addresses, one per line, take priority. The logged-in user's email is the
		// fallback when the trip has none.
		String leadEmail = !TextUtils.isEmpty(requestedTrip.email) ? formatCommaList(requestedTrip.email)
				: fromEmail;
		tv = (TextView) v
				.findViewById(R.id.tv_requestSummary_emailid);
		tv.setText(leadEmail);

		phoneText = "";
		TravelerPhoneNumbers tpnobj = requestedTrip.phoneNumbers;
		// A null phoneNumbers object falls back to the user's number. Otherwise each formatted
		// number is joined with " \n", and a null entry is skipped but its separator is still
		// added: [A, null, B] gives "A \n \nB". An empty list or an empty fallback shows "N.A".
		if (tpnobj == null) {
			phoneText = user.phoneNumber;
		} else {
			for (int i = 0; i < tpnobj.mobileNos.size(); i++) {
				if (tpnobj.mobileNos.get(i).formatted != null)
					phoneText += tpnobj.mobileNos.get(i).formatted;
				if (i != tpnobj.mobileNos.size() - 1)
					phoneText += " \n";
			}
		}

		tv = (TextView) v.findViewById(R.id.tv_requestDetail_traveller_phone);
		tv.setText(TextUtils.isEmpty(phoneText) ? "N.A" : phoneText);

		Pair budRanges = requestedTrip.getBudgetRanges();
		minBudget = (Integer) budRanges.first;
		maxBudget = (Integer) budRanges.second;

		// Both bounds at zero show "--". Equal bounds show one amount, and different bounds show a
		// range. For example, min 5000 and max 8000 give "<currency name>  5,000 - 8,000" in a
		// locale that groups digits with commas.
		if (minBudget == 0 && maxBudget == 0) {
			tv = (TextView) v.findViewById(R.id.tv_requestDetail_budget);
			tv.setText("--");
		} else {

			Spanned budget_msg = (minBudget == maxBudget) ? Html
					.fromHtml(UtilFunctions.getCurrencyName(getActivity(),
							requestedTrip.currency)
							+ "  "
							+ NumberFormat.getInstance().format(minBudget)) : Html.fromHtml(UtilFunctions
					.getCurrencyName(getActivity(), requestedTrip.currency)
					+ "  "
					+ NumberFormat.getInstance().format(minBudget)
					+ " - "
					+ NumberFormat.getInstance().format(maxBudget));

			SpannableStringBuilder str = new SpannableStringBuilder(
					budget_msg);
			tv = (TextView) v.findViewById(R.id.tv_requestDetail_budget);
			tv.setText(str);
		}

		// startDate must be yyyy-MM-dd. The end date is start plus tripDays - 1, so a 3-day trip
		// starting on the 10th ends on the 12th, and Calendar.add rolls over month ends. If
		// parsing fails, both date fields keep their layout text.
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		try {
			Date date = format1.parse(requestedTrip.startDate);
			calendar.setTime(date);
			tv = (TextView) v.findViewById(R.id.date_from);
			tv.setText(DateTimeUtils.formatWeekdayDayMonth(calendar
					.getTimeInMillis()));

			calendar.add(Calendar.DAY_OF_MONTH, requestedTrip.tripDays - 1);

			tv = (TextView) v.findViewById(R.id.date_to);
			tv.setText(DateTimeUtils.formatWeekdayDayMonth(calendar
					.getTimeInMillis()));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		requestPreferences =  requestedTrip.parseAllPreferences();
		
		// The hotel field has three cases: option tags when options exist, a white "Not Required"
		// tag when the hotel is flagged as not needed, and otherwise a plain grey "--" aligned
		// right. Each case clears ll_tags_container first, so a repeat populate doesn't duplicate
		// tags.
		if (((requestPreferences.mHotelPref != null && requestPreferences.mHotelPref.options
						.size() > 0))) {
			
			populateOptions(v, requestPreferences.mHotelPref.options);
		}
		else if (requestPreferences.isHotelNotRequired) {
			TTTextView textView;
			LinearLayout layout = (LinearLayout) v.findViewById(R.id.ll_tags_container);
	        layout.removeAllViews();
	        textView = new TTTextView(getActivity());
	        textView.setText("Not Required");
	        textView.setTextColor(Color.WHITE);
	        textView.setGravity(Gravity.CENTER);
	        textView.setTypeface(TypefaceUtil.getTypeface(getContext(), TypefaceUtil.NORMAL));
	        textView.setMinWidth(UtilFunctions.dpToPx(getActivity(), 100));
	        textView.setBackgroundResource(R.drawable.tag_background);
	        layout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
	                LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		else {
			TTTextView textView;
			LinearLayout layout = (LinearLayout) v.findViewById(R.id.ll_tags_container);
	        layout.removeAllViews();
	        textView = new TTTextView(getActivity());
	        textView.setText("--");
	        textView.setTextColor(getResources().getColor(R.color.bullet_color));
	        textView.setBackgroundDrawable(null);
	        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
	                LinearLayout.LayoutParams.WRAP_CONTENT);
	        p.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
	        layout.addView(textView, p);
		}
		
		// Without an age-group preference, the child-age title and subtitle are both hidden rather
		// than left empty.
		if(requestPreferences.mAgeGroupPref != null)
		populateAgeGroups(v);
		else {
			v.findViewById(R.id.tv_requestSummary_child_age_info_title).setVisibility(View.GONE);
			v.findViewById(R.id.tv_requestSummary_child_age_info_subtitle).setVisibility(View.GONE);
		}
		
		populateCabs(v);
		
		// The flight field is always shown: a false flag reads as not required and a true flag as
		// required.
		TTTextView tvFlight = (TTTextView) v.findViewById(R.id.isFlightAvailable);
        if (!requestPreferences.isFlightAvailable) {
            tvFlight.setText(getActivity().getString(R.string.not_required));
        } else {
            tvFlight.setText(getActivity().getString(R.string.required));
        }
        tvFlight.setVisibility(View.VISIBLE);
		
        populateCustomizations(v, requestPreferences.mOtherPrefs);
        
        // Empty or null extra information shows "--".
        tv = (TextView) v.findViewById(R.id.other_requirements_text);
		String otherRequirement = requestedTrip.addtlInfo;
		if (!TextUtils.isEmpty(otherRequirement)) {
			tv.setText(otherRequirement);
		} else {
			tv.setText("--");
		}
	}
	
	/**
	 * Builds one inflated block per customization: its title, then its option names flowed into
	 * right-aligned horizontal rows. Row width is estimated in characters, not measured. The
	 * usable screen width, minus the header icon's padding, margins and 60dp, is divided by the
	 * pixel value dpToPx gives for 8, so each character counts as that many pixels. For example,
	 * 840px left and 24px per character allow 35 characters per row.
	 */
	private void populateCustomizations(View view, List<CustomizeTripOptions.Customization> customOptions) {
        LinearLayout llOtherPrefs = (LinearLayout) view.findViewById(R.id.other_prefs);
        llOtherPrefs.removeAllViews();
        LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rp.leftMargin = UtilFunctions.dpToPx(getActivity(), 4);
        rp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;

        LayoutInflater inflater = LayoutInflater.from(view.getContext());

        LinearLayout.LayoutParams rowSeparatorLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowSeparatorLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        rowSeparatorLayoutParams.topMargin = UtilFunctions.dpToPx(getActivity(), 7);

        llOtherPrefs.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int containerWidth = displayMetrics.widthPixels;

        for (int head = 0; head < customOptions.size(); head++) {
            CustomizeTripOptions.Customization option = customOptions.get(head);

            ViewGroup listViewGroup = (ViewGroup) inflater.inflate(R.layout.view_prefs_summary_list,
                    llOtherPrefs, false);
            TextView headerView = (TextView) listViewGroup.findViewById(R.id.tv_list_header);
            headerView.setText(option.title);

            View imageView = listViewGroup.findViewById(R.id.iv_list_header);
            LinearLayout listView = (LinearLayout) listViewGroup.findViewById(R.id.ll_other_prefs_option_list);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            int containerAllowance = (imageView.getPaddingLeft()
                    + UtilFunctions.dpToPx(getContext(), 60) + layoutParams.leftMargin
                    + imageView.getPaddingRight());
            int rightAllowance = (containerAllowance + layoutParams.rightMargin);
            int textViewContainerWidth = containerWidth - rightAllowance;
            int containerWidthInDP = (int) (textViewContainerWidth / (float) UtilFunctions
                    .dpToPx(getContext(), 8));

            int lineWidth = 0;
            LinearLayout llRowContainer = null;
            ArrayList<CustomizeTripOptions.Option> remainingOptions = new ArrayList<>();
            remainingOptions.addAll(option.options);
            // Consumes remainingOptions from the front. A full row ends by setting lineWidth to 0,
            // so the next pass opens a new row container.
            while (remainingOptions.size() > 0) {
                if (lineWidth == 0) {
                    llRowContainer = new LinearLayout(view.getContext());
                    llRowContainer.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    llRowContainer.setOrientation(LinearLayout.HORIZONTAL);
                    listView.addView(llRowContainer, rowSeparatorLayoutParams);
                }

                // Width is the trimmed name length in characters. An option longer than the whole
                // row is still placed, because the overflow test below needs lineWidth != 0, so
                // the loop always removes something and ends.
                int actualWithAddition = remainingOptions.get(0).name.trim().length();
                int toBeWidthAddition = lineWidth + actualWithAddition;
                if (toBeWidthAddition > containerWidthInDP && lineWidth != 0) {
                    // Row is full: fill a mostly empty row with the first option that still fits, then start a new row
                    if (lineWidth <= ((containerWidthInDP * 2) / 3)) {
                        int index = -1;
                        for (int checkHead = 0; checkHead < remainingOptions.size(); checkHead++) {
                            if (remainingOptions.get(checkHead).name.trim().length() + lineWidth <= containerWidthInDP) {
                                index = checkHead;
                                break;
                            }
                        }

                        if (index > -1) {
                            final CustomizeTripOptions.Option suitableOption = remainingOptions.get(index);
                            remainingOptions.remove(index);

                            TTTextView textView = (TTTextView) LayoutInflater.from(getActivity()).inflate(
                                    R.layout.view_prefs_summary_text_item, llOtherPrefs, false);
                            textView.setText(suitableOption.name.trim());
                            llRowContainer.addView(textView, rp);
                        }
                    }
                    lineWidth = 0;
                } else {
                    final CustomizeTripOptions.Option toShow = remainingOptions.get(0);
                    lineWidth = lineWidth + toShow.name.trim().length();
                    remainingOptions.remove(0);
                    TTTextView textView = (TTTextView) LayoutInflater.from(getActivity()).inflate(
                            R.layout.view_prefs_summary_text_item, llOtherPrefs, false);
                    textView.setText(toShow.name.trim());
                    llRowContainer.addView(textView, rp);
                }
            }
            llOtherPrefs.addView(listViewGroup);
        }
    }
	
	/**
	 * Places every hotel option name as a tag in one row of ll_tags_container, after removing any
	 * earlier tags.
	 */
	private void populateOptions(View view, List<CustomizeTripOptions.Option> options) {
		LinearLayout llOtherPrefs;
		TTTextView textView;
		
		llOtherPrefs = (LinearLayout) view.findViewById(R.id.ll_tags_container);
        llOtherPrefs.removeAllViews();
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
                RelativeLayout.LayoutParams.WRAP_CONTENT).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rp.leftMargin = UtilFunctions.dpToPx(getActivity(), 4);
        for(final CustomizeTripOptions.Option option : options) {
            textView = (TTTextView) LayoutInflater.from(getActivity()).inflate(R.layout.view_prefs_summary_text_item, llOtherPrefs, false);
            textView.setText(option.name.trim());
            llOtherPrefs.addView(textView, rp);
        }
    }
	
	/**
	 * For each age-group option it adds an invisible "SPACE" text at the age text size, then a tag
	 * reading "name - count". The count comes from the option's first val entry. The caller checks
	 * that mAgeGroupPref is non-null before calling this.
	 */
	private void populateAgeGroups(View view) {

		LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams rowSeparatorLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout llOtherPrefs = (LinearLayout) view.findViewById(R.id.ll_tags_traveller_container);
		llOtherPrefs.removeAllViews();

		int ageTextSize = getResources().getDimensionPixelSize(R.dimen.request_summary_age_text_size);
		for (int count = 0; count <requestPreferences.mAgeGroupPref.options.size(); count++) {
			final CustomizeTripOptions.Option option = requestPreferences.mAgeGroupPref.options.get(count);

			// Invisible spacer keeps the age tags aligned
			TTTextView textView = new TTTextView(getActivity());
			textView.setText("SPACE");
			textView.setVisibility(View.INVISIBLE);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ageTextSize);
			llOtherPrefs.addView(textView, rp);

			textView = (TTTextView) LayoutInflater.from(getActivity()).inflate(R.layout.view_prefs_summary_text_item, llOtherPrefs, false);
			textView.setText(option.name + " - " + formatCount(option.val.get(0)));
			llOtherPrefs.addView(textView, rp);

			rowSeparatorLayoutParams.topMargin = UtilFunctions.dpToPx(getActivity(), 7);
		}
	}
	
	/**
	 * Text that is not an integer counts as 0 instead of failing. The count both selects the
	 * plural form and fills the format argument, so "2" yields the resource's form for 2 with 2
	 * inserted.
	 */
	private String formatCount(String text) {
		int count = 0;
		try {
			count = Integer.parseInt(text);
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}
		Resources resources = getActivity().getResources();
		return resources.getQuantityString(R.plurals.age_group_summary_count ,count, count);
	}
	
	/**
	 * Upper-cases the first character of each space-separated word and rejoins the words with
	 * single spaces, so "airport transfer" becomes "Airport Transfer". Runs of spaces survive,
	 * because split keeps the empty pieces between them.
	 */
	private String capitalizeWords(String source) {
        StringBuffer sb = new StringBuffer();
        String[] wordCollection = source.split(" ");
        for (String wordRef : wordCollection) {
            char[] word = wordRef.trim().toCharArray();
            if (word.length > 0) {
                word[0] = Character.toUpperCase(word[0]);
            }
            sb.append(new String(word)).append(" ");
        }
        return sb.toString().trim();
    }
	
	/**
	 * Sets the cab status tag, then rebuilds the rate list from scratch. Each rate row is a 1dp
	 * separator line followed by the capitalized option name, which takes the free width through
	 * weight 1, and a tag showing the option's first val entry.
	 */
	private void populateCabs(View view) {
		LinearLayout ll_summary_cab_container;
        LinearLayout container;
        TTTextView textView;
        
        textView = (TTTextView) view.findViewById(R.id.tv_requestSummary_cab_status);
        textView.setVisibility(View.VISIBLE);

        container = (LinearLayout) view.findViewById(R.id.ll_requestSummary_cab_container);
        container.removeAllViews();
        // The placeholder is shown only when both the availability flag and the cab preference are
        // absent. Otherwise only an explicit false shows "not required"; a null flag counts as
        // required.
        if (requestPreferences.isCabAvailable == null && requestPreferences.mCabPref == null) {
            textView.setText("--");
            textView.setTextColor(getResources().getColor(R.color.bullet_color));
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            textView.setBackgroundDrawable(null);
        }
        else {
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundResource(R.drawable.tag_background);
            // Boolean.FALSE.equals is null-safe, so a null flag with a non-null cab preference
            // falls into the "required" branch and lists the rates.
            if (Boolean.FALSE.equals(requestPreferences.isCabAvailable)) {
                textView.setText(getActivity().getString(R.string.not_required));
            } else {
                textView.setText(getActivity().getString(R.string.required));

                int cabRateTextSize = getResources().getDimensionPixelSize(R.dimen.request_summary_rate_text_size);
                int cabRateTextColor = getResources().getColor(R.color.bullet_color);
                LinearLayout.LayoutParams cabRateWeigthControlLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                cabRateWeigthControlLayoutParams.weight = 1;
                LinearLayout.LayoutParams rowItemLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams rowSeparatorLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // Rate rows are added only when the preference and its option list both exist. A
                // required cab with no options shows just the status tag.
                if((requestPreferences.mCabPref != null) && (requestPreferences.mCabPref.options!=null))
                for (CustomizeTripOptions.Option cabRateOption : requestPreferences.mCabPref.options) {
                    ll_summary_cab_container = new LinearLayout(getActivity());
                    ll_summary_cab_container.setOrientation(LinearLayout.HORIZONTAL);

                    View seperator = new View(getActivity());
                    seperator.setBackgroundColor(getResources().getColor(R.color.enquiry_field_underline_inactive));
                    LinearLayout.LayoutParams seprartorLayoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    seprartorLayoutParams.height = UtilFunctions.dpToPx(getActivity(), 1);
                    seprartorLayoutParams.topMargin = UtilFunctions.dpToPx(getActivity(), 5);

                    TTTextView summaryTitle = new TTTextView(getActivity());
                    summaryTitle.setText(capitalizeWords(cabRateOption.name));
                    summaryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, cabRateTextSize);
                    summaryTitle.setTextColor(cabRateTextColor);
                    summaryTitle.setTypeface(TypefaceUtil.getTypeface(getContext(), TypefaceUtil.NORMAL));

                    TTTextView rateTag = (TTTextView) LayoutInflater.from(getActivity()).inflate(R.layout.view_prefs_summary_text_item, null, false);
                    rateTag.setText(cabRateOption.val.get(0));

                    ll_summary_cab_container.addView(summaryTitle, cabRateWeigthControlLayoutParams);
                    ll_summary_cab_container.addView(rateTag, rowItemLayoutParams);
                    container.addView(seperator, seprartorLayoutParams);
                    container.addView(ll_summary_cab_container, rowSeparatorLayoutParams);

                    rowSeparatorLayoutParams.topMargin = UtilFunctions.dpToPx(getActivity(), 7);
                }
            }
        }
    }

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Tracks the screen under the trip id on each resume, including returns from the edit
		// screens.
		trackScreen("MyRequest:" + tripId);
	}

	
	/**
	 * Opens the trip editor in mode 1. The passed user combines the trip's phone numbers with the
	 * logged-in user's email. Along with it go the destinations, the trip without its quote, the
	 * departure city, the user location and all four preference groups, so populateSummary must
	 * have run first.
	 */
	public void editTrip() {
		User user = new User();
		user.allPhoneNumbers = requestedTrip.phoneNumbers;
		user.email = ((BaseActivity) getActivity()).getLoggedInUser().email;
		RTripInputs rTripInputs = new RTripInputs(requestedTrip, user);

		Intent intent = new Intent(getActivity(),
				RequestCreationActivity.class);
		intent.putExtra("mode", 1);
		intent.putExtra("arg_package", Parcels.wrap(rTripInputs));
		intent.putExtra("arg_destination", Parcels.wrap(destinations));
		intent.putExtra("requested_trip",
				Parcels.wrap(requestedTrip.getRequestedTripWithoutQuote()));
		intent.putExtra("arg_edit_request", true);
		intent.putExtra("arg_departure_city", requestedTrip.fromLoc);
		intent.putExtra("arg_from_loc", requestedTrip.userLocation);
		intent.putExtra("trip_id", requestedTrip.id);

		intent.putExtra("arg_selected_child_age", Parcels.wrap(requestPreferences.mAgeGroupPref));
		intent.putExtra("arg_selected_cabs", Parcels.wrap(requestPreferences.mCabPref));
		intent.putExtra("arg_selected_hotels", Parcels.wrap(requestPreferences.mHotelPref));
		intent.putExtra("arg_other_pref", Parcels.wrap(requestPreferences.mOtherPrefs));

		startActivityTracked(intent, Autils.event(getPageInfo(),
				"Traveler Information",
				Autils.label("Trip", requestedTrip.id), "EDIT"));
	}

	
	/**
	 * Opens the editor in mode 2. It carries the same data as editTrip plus the trip stage, but
	 * without the departure city.
	 */
	public void editPreferences() {
		User user = new User();
		user.allPhoneNumbers = requestedTrip.phoneNumbers;
		user.email = ((BaseActivity) getActivity()).getLoggedInUser().email;

		RTripInputs rTripInputs = new RTripInputs(requestedTrip, user);

		Intent intent = new Intent(getActivity(),
				RequestCreationActivity.class);
		intent.putExtra("mode", 2);
		intent.putExtra("arg_package", Parcels.wrap(rTripInputs));
		intent.putExtra("requested_trip",
				Parcels.wrap(requestedTrip.getRequestedTripWithoutQuote()));
		intent.putExtra("arg_destination", Parcels.wrap(destinations));
		intent.putExtra("arg_edit_request", true);
		intent.putExtra("arg_trip_stage", requestedTrip.tripStage);
		intent.putExtra("trip_id", requestedTrip.id);
		intent.putExtra("arg_from_loc", requestedTrip.userLocation);
		intent.putExtra("arg_selected_cabs", Parcels.wrap(requestPreferences.mCabPref));
		intent.putExtra("arg_selected_hotels", Parcels.wrap(requestPreferences.mHotelPref));
		intent.putExtra("arg_other_pref", Parcels.wrap(requestPreferences.mOtherPrefs));
		intent.putExtra("arg_selected_child_age", Parcels.wrap(requestPreferences.mAgeGroupPref));
		startActivityTracked(intent, Autils.event(getPageInfo(),
				"Traveler Preferences",
				Autils.label("Trip", requestedTrip.id), "EDIT"));
	}

	
	/**
	 * Opens the editor in mode 3 with only the trip, its id, the location and a user holding the
	 * trip's phone numbers. The email is the trip's raw comma list if present, or else the
	 * logged-in user's. Destinations and preferences are not sent.
	 */
	private void editContactDetails() {
		User user = ((BaseActivity) getActivity()).getLoggedInUser();

		User user2 = new User();
		user2.allPhoneNumbers = requestedTrip.phoneNumbers;

		if (!TextUtils.isEmpty(requestedTrip.email)) {
			user2.email = requestedTrip.email;
		} else {
			if (user != null)
				user2.email = user.email;
		}

		RTripInputs rTripInputs = new RTripInputs(requestedTrip, user2);

		Intent intent = new Intent(getActivity(),
				RequestCreationActivity.class);
		intent.putExtra("arg_edit_request", true);
		intent.putExtra("requested_trip",
				Parcels.wrap(requestedTrip.getRequestedTripWithoutQuote()));
		intent.putExtra("trip_id", requestedTrip.id);
		intent.putExtra("arg_from_loc", requestedTrip.userLocation);
		intent.putExtra("mode", 3);
		intent.putExtra("arg_package", Parcels.wrap(rTripInputs));

		startActivityTracked(intent, Autils.event(getPageInfo(),
				"Traveler Contact Detail",
				Autils.label("Trip", requestedTrip.id), "EDIT"));
	}

	
	@Override
	public void onClick(View v) {
		// Every edit path is gated the same way: a converted trip shows the dialog and the edit
		// screen is not opened.
		switch (v.getId()) {
		case R.id.fab_edittrip:
			if (!showCancelDialogIfConverted()) {
				editTrip();
			}
			break;
		case R.id.fab_editpreference:
			if (!showCancelDialogIfConverted()) {
				editPreferences();
			}
			break;
		case R.id.fab_contactdetail:
			if (!showCancelDialogIfConverted()) {
				editContactDetails();
			}
			break;
		}
	}
	
	// A converted trip can't be edited; offer to call the advisor instead
	private boolean showCancelDialogIfConverted() {
		// The match is exact and case-sensitive, so any other status value, including null, allows
		// editing.
		if ("Converted".equals(requestedTrip.status)) {
			Bundle bundle = new Bundle();
			// The positive button of this dialog is handled by onButtonClicked, which dials the
			// advisor's number.
			bundle.putString("arg_id", "DIALOG_ID_CANCEL_TRIP");
			bundle.putString("arg_message",
					getString(R.string.request_cancel_dialog_summary_message, requestedTrip.advisorName,
							requestedTrip.advisorPhoneNum));
			bundle.putString("arg_positive_button",
					getString(R.string.request_summary_cancel_dialog_call_option));
			bundle.putString("arg_negative_button",
					getString(R.string.request_cancel_dialog_negative_button));
			AlertDialogFragment dialog = AlertDialogFragment.newInstance(bundle);
			showDialog(dialog, "DIALOG_ID_CANCEL_TRIP");
			return true;
		}
		return false;
	}
	
	/**
	 * Both branches make the same two visibility changes, only in the opposite order. Loading
	 * hides the content and shows the spinner view, and vice versa.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void setLoading(boolean loading) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            this.contentView.setVisibility(loading ? View.GONE : View.VISIBLE);
            this.loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        else {
            this.loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
            this.contentView.setVisibility(loading ? View.GONE : View.VISIBLE);
        }
    }
	
	/**
	 * Hides loading and content and shows the error view. The retry listener is set again on each
	 * call, replacing the earlier one, so only one handler is ever attached.
	 */
	private void showErrorView() {
        if (errorView == null) {
            errorView = ((ViewStub) getView().findViewById(R.id.error_view)).inflate();
        }
        else {
            errorView.setVisibility(View.VISIBLE);
        }
        setLoading(false);
        contentView.setVisibility(View.GONE);
        errorView.findViewById(R.id.retry_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                // Retry reloads only when no trip is held yet. Otherwise it shows the held trip
                // again.
                if (requestedTrip == null) {
                    setLoading(true);
                    requestStore.loadTripData(101, tripId);
                } else {
                    setLoading(false);
                }
            }
        });
    }


	/**
	 * Nothing is done here. Load failures arrive as TripEvent.error and are handled in
	 * handleRequestResult.
	 */
	@Override
	public void onComplete() {
	}


	@Override
	public void onError(Throwable error) {
	}

    /**
     * Receives trip load events.
     */
	@Override
	public void onEvent(Object event) {
		// Every event from the store is cast to TripEvent, so the store must only emit that type
		// to this subscriber.
		handleRequestResult((TravellerApplication.TripEvent) event);
	}
	
    /**
     * The checks are ordered: an error wins over any state, then state 2 with code 101 shows
     * loading, then code 101 for this tripId loads the stored trip and draws it. Events for other
     * codes or other trip ids change nothing. The stored trip's id is overwritten with tripId, so
     * the edit intents carry the id this screen was opened with.
     */
    public void handleRequestResult(TravellerApplication.TripEvent event) {
        if (event.error != null) {
            setLoading(false);
            showErrorView();
        }
        else if (event.state == 2 &&
                event.eventCode == 101) {
            setLoading(true);
        }
        else if (event.eventCode == 101
                && tripId == event.tripId) {
            UserRequestedTrip userTrip = requestStore.getTripById(
                    tripId);
            setLoading(false);
            requestedTrip = userTrip.requestedTrip;
            requestedTrip.id = tripId;
            // getView() is non-null here only while subscribed, which runs from onViewCreated to
            // onDestroyView.
            populateSummary(getView());
        }
    }
	
	@Override
    public boolean onButtonClicked(String id, Bundle args, int keyCode) {
        switch (keyCode) {
            case DialogInterface.BUTTON_POSITIVE: {
                UtilFunctions.openDialer(getContext(), String.format("tel://%s",
                        requestedTrip.advisorPhoneNum));
                break;
            }
        }
        return false;
    }
}
