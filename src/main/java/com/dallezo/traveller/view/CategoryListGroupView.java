/*
 * Builds a home page card from a HomePage.CategoryList: a title over a horizontally scrolling row
 * of category tiles, where tapping a tile opens DestinationCatalogActivity for that category.
 * setCardData must run before any tap, because it stores the card data that onClick indexes by
 * adapter position and registers this view as the adapter's click listener. It also tags the view
 * with a TrackableSection. The screen name given at construction feeds both the tracking map and
 * each launch's origin URI. The Context must be a BaseActivity, since it is cast to Activity and
 * BaseActivity.
 */
package com.dallezo.traveller.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.DestinationCatalogActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.Category;
import com.dallezo.traveller.model.HomePage;
import com.dallezo.traveller.model.TrackableSection;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.UtilFunctions;

import unnamed.CategoryAdapter;
import unnamed.ItemSpacingDecoration;

/**
 * Home page card with a title and a horizontal row of category tiles. A tile opens the catalog of
 * that category's destinations.
 */
public class CategoryListGroupView extends FrameLayout implements View.OnClickListener {

    // The catalog screen's list position for a category's destinations.
    private static final int CATEGORY_DESTINATIONS = 3;

    /**
     * Root of the inflated card layout and the only child added to this FrameLayout.
     */
    private View cardView;
    private RecyclerView categoryList;
    /**
     * Set by setCardData; onClick reads its category list by adapter position, so the list order
     * must match the order the adapter shows.
     */
    private HomePage.CategoryList cardData;
    private String screenName;

    public CategoryListGroupView(Context context, String screenName) {
        this(context, null, screenName);
    }

    public CategoryListGroupView(Context context, AttributeSet attrs, String screenName) {
        this(context, attrs, 0, screenName);
    }

    public CategoryListGroupView(Context context, AttributeSet attrs, int defStyleAttr, String screenName) {
        super(context, attrs, defStyleAttr);
        this.screenName = screenName;
        // Inflating with no parent drops the layout params declared on the XML root, so they are
        // set explicitly on the next line.
        cardView = LayoutInflater.from(context).inflate(R.layout.view_category_list_group, null);
        cardView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(cardView);
    }

    public void setCardData(HomePage.CategoryList card, String variationName) {
        this.cardData = card;
        ((TTTextView) cardView.findViewById(R.id.title)).setText(card.title);

        categoryList = (RecyclerView) cardView.findViewById(R.id.recyclerView);
        categoryList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // This view is the tiles' click listener, so onClick maps a tapped child back to its index
        // in card.category.
        categoryList.setAdapter(new CategoryAdapter((Activity) getContext(), card.category, this));
        // Adds about 8dp of spacing, converted to pixels, on the leading side of each tile.
        categoryList.addItemDecoration(new ItemSpacingDecoration(UtilFunctions.dpToPx(getContext(), 8.0F), 0, 0, 0));

        TrackableSection section = new TrackableSection();
        section.viewStatus = false;
        // The tracking map combines the screen name, the card's section name, its order on the
        // page and the variation name, and is stored under trackable_tag.
        section.trackableHashMap = UtilFunctions.buildPageTrackable(screenName, card.sectionName, card.getOrder(), variationName);
        setTag(R.id.trackable_tag, section);
    }

    @Override
    public void onClick(View v) {
        int position = categoryList.getChildAdapterPosition(v);
        // NO_POSITION comes back when the tapped view is no longer bound to an item, and reading
        // index -1 from the list would throw.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        Category category = cardData.category.get(position);
        Intent intent = new Intent(getContext(), DestinationCatalogActivity.class);
        // CATEGORY_DESTINATIONS selects the catalog's category list, and the name and id pick the
        // heading and the category to load.
        intent.putExtra("position_tag", CATEGORY_DESTINATIONS);
        intent.putExtra("heading_view", category.getName());
        intent.putExtra("id_tag", category.getId());
        // The origin path ends in "Category" joined by a slash to the category id, under this
        // screen and section.
        String originUri = Autils.buildEventOriginUri(screenName, cardData.sectionName,
                Autils.joinWithSlash("Category", category.id), "");
        ((BaseActivity) getContext()).startActivityWithOrigin(intent, originUri);
    }
}
