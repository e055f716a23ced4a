/*
 * Renders one home-page card with a title, subtitle, header image and a horizontal strip of
 * destinations, and routes clicks on the card. setCardData fills the inflated layout and registers
 * this view as click listener for both the header image and the destination adapter, so every
 * click arrives in onClick. A header click resolves the card's deeplink to an intent, and any
 * other click reads an integer tag as an index into the card's destinations. That destination then
 * opens either a package list or a detail screen, depending on app config. setCardData must run
 * before any click, because onClick reads the stored card.
 */
package com.dallezo.traveller.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.DestinationDetailActivity;
import com.dallezo.traveller.PackageListActivity;
import com.dallezo.traveller.PackageListReviewModelActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.Destination;
import com.dallezo.traveller.model.HomePage;
import com.dallezo.traveller.model.TrackableSection;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.UtilFunctions;

import java.util.ArrayList;

import unnamed.DestinationAdapter;
import unnamed.EventObject;
import unnamed.EventParam;
import com.bumptech.glide.Glide;
import org.parceler.Parcels;
import unnamed.ItemSpacingDecoration;
import unnamed.TrackEvent;

public class DestinationGroupTwoView extends FrameLayout implements View.OnClickListener{

    /**
     * Root of the inflated layout; every child lookup in setCardData goes through it.
     */
    private View cardView;
    /**
     * Stored by setCardData; onClick reads its title, sectionName, order and destinations.
     */
    private HomePage.DestinationGroupTwo cardData;
    /**
     * Fed into the trackable map and into every event origin URI built in onClick.
     */
    private String screenName;

    public DestinationGroupTwoView(Context context, String screenName) {
        this(context, null, screenName);
    }

    public DestinationGroupTwoView(Context context, AttributeSet attrs, String screenName) {
        this(context, attrs, 0, screenName);
    }

    /**
     * Every constructor ends here, so the layout is inflated and attached once, before any data
     * arrives.
     */
    public DestinationGroupTwoView(Context context, AttributeSet attrs, int defStyleAttr, String screenName) {
        super(context, attrs, defStyleAttr);
        initView(context, screenName);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void initView(Context context, String screenName) {
        this.screenName = screenName;
        // With a null root the layout's own root layout attributes are not applied, so full-width,
        // wrap-height params are set explicitly before adding.
        cardView = LayoutInflater.from(context).inflate(R.layout.destination_group_three, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        cardView.setLayoutParams(layoutParams);
        addView(cardView);
    }

    /**
     * The card's own sectionName and the sectionName argument are both passed to
     * buildPageTrackable, alongside the card's order.
     */
    public void setCardData(HomePage.DestinationGroupTwo card, String sectionName) {
        this.cardData = card;

        TTTextView cardTitle = (TTTextView) cardView.findViewById(R.id.title);
        TTTextView cardSubTitle = (TTTextView) cardView.findViewById(R.id.subtitle);
        ImageView headerImage = (ImageView) cardView.findViewById(R.id.headerImage);

        cardTitle.setText(card.title);
        cardSubTitle.setText(card.subtitle);

        Glide.with(getContext())
                .load(card.bg)
                .placeholder(R.drawable.destination_placeholder)
                .error(R.drawable.destination_placeholder)
                .into(headerImage);

        // The deeplink rides on the header view's tag so onClick can read it from the clicked
        // view; a null deeplink makes the header click do nothing.
        headerImage.setTag(R.id.tag_deeplink, card.ctaDeeplink);
        headerImage.setOnClickListener(this);

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        RecyclerView destRv = (RecyclerView) cardView.findViewById(R.id.recyclerView);
        destRv.setLayoutManager(llm);
        // The adapter gets this view as its click listener; the cast needs card.destinations to be
        // an ArrayList at runtime.
        DestinationAdapter destinationAdapter = new DestinationAdapter(getContext(), (ArrayList<Destination>) card.destinations, this);
        destRv.setAdapter(destinationAdapter);
        // Destination items are spaced 8dp apart, converted to pixels for the current screen
        // density.
        destRv.addItemDecoration(new ItemSpacingDecoration(UtilFunctions.dpToPx(getContext(), 8.0F), UtilFunctions.dpToPx(getContext(), 8.0F), 0, 0));

        // Starts as not yet viewed and is stored under tag_page_trackable on this view.
        TrackableSection section = new TrackableSection();
        section.viewStatus = false;
        section.trackableHashMap = UtilFunctions.buildPageTrackable(screenName, card.sectionName, card.getOrder(), sectionName);

        this.setTag(R.id.tag_page_trackable, section);
    }

    private Intent resolveDeeplinkIntent(String ctaDeeplink) {
        try {

            if(!TextUtils.isEmpty(ctaDeeplink) && ctaDeeplink.startsWith("http")) {
                ctaDeeplink = ctaDeeplink.replaceFirst("^https", "tt")
                        .replaceFirst("^http", "tt");
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(ctaDeeplink));
            // Only logged; the decision below rests on the size of the query result.
            ComponentName componentName = intent.resolveActivity(getContext().getPackageManager());
            Log.i("Notification", "componentName: " + componentName);
            int i = getContext().getPackageManager().queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER).size();
            Log.i("Notification", "Size: " + i);

            if (i > 0) {
                return intent;
            } else {
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Header click: the origin URI uses the card title and an empty middle segment.
            case R.id.headerImage :
                if (v.getTag(R.id.tag_deeplink) != null)
                    openDestinationsList(v.getTag(R.id.tag_deeplink).toString(), Autils.buildEventOriginUri(getScreenName(), cardData.sectionName, "", cardData.title), getScreenName(), cardData.order);
                break;

            default:
                // Any non-header click must carry an Integer tag holding the destination's index
                // in cardData.destinations.
                int i = (int) v.getTag();
                Destination destination = cardData.destinations.get(i);

                // Config is reloaded before reading plpRedirection; a null config falls through to
                // the destination detail screen.
                BaseActivity.loadAppConfig();
                if(BaseActivity.appConfig != null && BaseActivity.appConfig.plpRedirection) {
                    onPackageListRedirectClick(destination, Autils.buildEventOriginUri(getScreenName(), cardData.sectionName, Autils.joinWithSlash("Destination", destination.id), ""), getScreenName(), i, cardData.order);
                } else {
                    onDestinationClick(destination, Autils.buildEventOriginUri(getScreenName(), cardData.sectionName, Autils.joinWithSlash("Destination", destination.id), ""), getScreenName(), i, cardData.order);
                }

                break;

        }

    }

    /**
     * The destination is wrapped with Parceler under destinationExtraKey. The context must be a
     * BaseActivity, or the cast fails.
     */
    @TrackEvent(value = "Destination Clicked")
    public void onDestinationClick(@EventObject Destination destination
                                            , @EventParam(value = "event_origin_uri") String originUri
                                            , @EventParam(value = "page_fullname") String page_fullname
                                            , @EventParam(value = "index") int index
                                            , @EventParam(value = "section_index") int sectionIndex){

        Intent intent = new Intent(this.getContext(), DestinationDetailActivity.class);
        intent.putExtra(DestinationDetailActivity.destinationExtraKey, Parcels.wrap(destination));
        ((BaseActivity)getContext()).startActivityWithOrigin(intent, originUri);
    }

    /**
     * Reads appConfig without a null check; onClick calls this only after confirming the config is
     * non-null.
     */
    @TrackEvent(value = "Package List Clicked")
    public void onPackageListRedirectClick(@EventObject Destination destination
                                            , @EventParam(value = "event_origin_uri") String originUri
                                            , @EventParam(value = "page_fullname") String page_fullname
                                            , @EventParam(value = "index") int index
                                            , @EventParam(value = "section_index") int sectionIndex){

        Intent intent;
        if(BaseActivity.appConfig.newPlpRedirection) {
            intent = new Intent(this.getContext(), PackageListReviewModelActivity.class);
        } else {
            intent = new Intent(this.getContext(), PackageListActivity.class);
        }

        // Uses the same extra key as the detail screen, so both package list screens read the
        // destination the same way.
        intent.putExtra(DestinationDetailActivity.destinationExtraKey, Parcels.wrap(destination));
        ((BaseActivity)getContext()).startActivityWithOrigin(intent, originUri);
    }

    @TrackEvent(value = "Destination List Clicked")
    public void openDestinationsList(String ctaDeeplink
            , @EventParam(value = "event_origin_uri") String originUri
            , @EventParam(value = "page_fullname") String page_fullname
            , @EventParam(value = "section_index") int sectionIndex){

        // When no activity resolves the deeplink, the click is silently dropped.
        Intent intent = resolveDeeplinkIntent(ctaDeeplink);
        if(intent != null) {
            ((BaseActivity) getContext()).startActivityWithOrigin(intent, originUri);
        }
    }

    public String getScreenName() {
        return screenName;
    }
}
