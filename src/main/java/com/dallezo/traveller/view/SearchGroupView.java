/*
 * Home-page search card that loads a section's background image, sizes itself for the section's
 * style and places the search box and title by the section's gravity. Every constructor ends in
 * setupView, which inflates the layout once and keeps it in cardView; setCardData then fills it,
 * tags the clickable card with the section and tags this view with a TrackableSection for
 * tracking.
 */
package com.dallezo.traveller.view;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dallezo.traveller.R;
import com.dallezo.traveller.model.HomePage;
import com.dallezo.traveller.model.TrackableSection;
import com.dallezo.traveller.utils.UtilFunctions;

import com.bumptech.glide.Glide;

public class SearchGroupView extends FrameLayout {

	/**
	 * Values compared against the section's style and gravity strings in setCardData.
	 */
	private String searchStyle = "search";
	private String topGravity = "top";
	private String centerGravity = "center";
	private String bottomGravity = "bottom";
	private View cardView;
	private String pageName;

	public SearchGroupView(Context context, AttributeSet attrs, int defStyle, String pageName) {
		super(context, attrs, defStyle);
		setupView(context, pageName);
	}

	public SearchGroupView(Context context, String pageName) {
		this(context, null, pageName);
	}

	public SearchGroupView(Context context, AttributeSet attrs, String pageName) {
		this(context, attrs, 0, pageName);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	private void setupView(Context context, String pageName) {
		// Inflated without a parent, so its LayoutParams are set here; setCardData later reads and
		// changes them.
		cardView = LayoutInflater.from(context).inflate(R.layout.view_search_group, null);
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
				.LayoutParams.WRAP_CONTENT);
		cardView.setLayoutParams(lp);
		this.pageName = pageName;
		addView(cardView);
	}

	public void setCardData(final HomePage.Search section, final String title, final OnClickListener listener) {
		final boolean searchStyle = this.searchStyle.equals(section.style);
		final String gravity = section.gravity;
		final ViewGroup.LayoutParams lp = cardView.getLayoutParams();
		// The "search" style gives an 88dp card with the title hidden; any other style gives 282dp
		// with the title shown.
		lp.height = searchStyle ? UtilFunctions.dpToPx(getContext(), 88) : UtilFunctions.dpToPx
				(getContext(), 282);

		ImageView coverImage = (ImageView) cardView.findViewById(R.id.cover_image);
		TTTextView hintView = (TTTextView) cardView.findViewById(R.id.hint);
		final TTTextView titleView = (TTTextView) cardView.findViewById(R.id.label_title);
		titleView.setText(section.title);
		hintView.setText(section.searchHint);
		titleView.setVisibility(searchStyle ? View.GONE : View.VISIBLE);

		// Glide shows R.drawable.placeholder while loading and when the load fails.
		Glide.with(getContext()).load(section.bg).error
				(R.drawable.placeholder).placeholder(R.drawable.placeholder).into(coverImage);
		// This local shadows the field: it is the inner search card, while this.cardView is the
		// inflated root.
		final CardView cardView = (CardView) this.cardView.findViewById(R.id.card_search);
		final FrameLayout.LayoutParams cardParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		FrameLayout.LayoutParams txtParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// These margins are raw pixel values, not converted from dp.
		cardParams.leftMargin = 16;
		cardParams.rightMargin = 16;
		txtParams.leftMargin = 16;
		txtParams.rightMargin = 16;

		// "top" puts the card at the top with a 30 top margin and the title at the bottom;
		// "center" centres the card with the title at the bottom; any other value, including null,
		// puts the card at the bottom and centres the title.
		if (topGravity.equals(gravity)) {
			cardParams.gravity = Gravity.TOP;
			txtParams.gravity = Gravity.BOTTOM;
			cardParams.topMargin = 30;
			txtParams.bottomMargin = 90;

		} else if (centerGravity.equals(gravity)) {
			cardParams.gravity = Gravity.CENTER;
			txtParams.gravity = Gravity.BOTTOM;
			txtParams.bottomMargin = 90;
		} else {
			cardParams.bottomMargin = 90;
			cardParams.gravity = Gravity.BOTTOM;
			txtParams.gravity = Gravity.CENTER;
		}

		cardView.setLayoutParams(cardParams);
		titleView.setLayoutParams(txtParams);
		// The click listener can read the HomePage.Search section back from the card's tag.
		cardView.setTag(section);
		cardView.setOnClickListener(listener);
		this.cardView.setLayoutParams(lp);

        TrackableSection trackableSection = new TrackableSection();
        // viewStatus starts false; the tracking map is built from the page name, section name,
        // section order and the title argument.
        trackableSection.viewStatus = false;
        trackableSection.trackableHashMap = UtilFunctions.buildPageTrackable(pageName, section.sectionName, section
        .getOrder(), title);
		setTag(R.id.tracking_id, trackableSection);
	}
}
