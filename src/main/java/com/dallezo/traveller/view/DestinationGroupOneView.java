/*
 * Shows a home-page card group with a title, a call-to-action strip and a set of destination tiles
 * filled in order from the group's destination list. setCardDetails is the entry point. It stores
 * the group, wires the call-to-action strip to its deeplink, fills the tiles through setItems and
 * setViewItems, and attaches a TrackableSection tag built from the screen name, section name,
 * order and page source. Taps go through one onClick. The call-to-action strip opens its deeplink
 * only if some activity can handle it, and a tile opens either a package list or a destination
 * detail screen depending on the app config. Every launch casts the context to BaseActivity, so
 * the view must live in such an activity.
 */
package com.dallezo.traveller.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

import unnamed.EventParam;
import unnamed.TrackEvent;
import unnamed.EventObject;
import org.parceler.Parcels;
import com.bumptech.glide.Glide;

public class DestinationGroupOneView extends FrameLayout implements View.OnClickListener {

    private View rootView;
    private String screenName;
    /**
     * Set by setCardDetails and read on every tap, so a tap before that call would find it null.
     */
    private HomePage.DestinationGroupOne cardGroup;

    public DestinationGroupOneView(Context context, String screenName) {
        this(context, null, screenName);
    }

    public DestinationGroupOneView(Context context, AttributeSet attrs, String screenName) {
        this(context, attrs, 0,screenName);
    }

    public DestinationGroupOneView(Context context, AttributeSet attrs, int defStyleAttr, String screenName) {
        super(context, attrs, defStyleAttr);
        initView(context, screenName);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void initView(Context context, String pageName){

        // Inflated without a parent, so the fill-width, wrap-height params below replace the XML
        // root's own.
        rootView = LayoutInflater.from(context).inflate(R.layout.destination_group_one_view, null);
        this.screenName = pageName;
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT , LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(layoutParams);
        this.addView(rootView);
    }


    public void setItems(ArrayList<Destination> destinations){
        ConstraintLayout constraintLayout = (ConstraintLayout) rootView.findViewById(R.id.constraint_layout_1);
        // Tiles are the LinearLayout children of the constraint layout, taken in child order, and
        // other children are skipped. For children TextView, LinearLayout, ImageView,
        // LinearLayout, the two LinearLayouts get tags 0 and 1 and destinations 0 and 1.
        final int childCount = constraintLayout.getChildCount();
        // Counts tiles only, so it both indexes destinations and becomes each tile's tag; the list
        // must have at least as many entries as there are tiles.
        int cardIndex = 0;
        for(int i=0; i<childCount; i++){
            View view = constraintLayout.getChildAt(i);
            if(view instanceof LinearLayout){
                // onClick reads this index back to find the tapped destination in
                // cardGroup.destinations.
                view.setTag(cardIndex);
                setViewItems(view, destinations.get(cardIndex));
                view.setOnClickListener(this);
                cardIndex++;
            }
        }
    }

    public String getScreenName() {
        return screenName;
    }

    public void setViewItems(View view, Destination destination){
        TTTextView tvDestination = (TTTextView)view.findViewById(R.id.tv_name);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_destination_image);
        TTTextView tvBudget = (TTTextView) view.findViewById(R.id.tv_budget);

        tvDestination.setText(destination.name);
        Glide.with(getContext()).load(destination.largeImage).placeholder(R.drawable.placeholder_vertical_mob).error(R.drawable.placeholder_vertical_mob).into(imageView);
        // The budget line joins the R.string.rs text, the minimum budget and "/-"; a minBudget of
        // 25000 gives that text followed by 25000/-.
        tvBudget.setText(getResources().getString(R.string.rs)+String.valueOf(destination.minBudget)+"/-");
    }

    public void setCardDetails(HomePage.DestinationGroupOne groupOne, String pageSource){
        this.cardGroup = groupOne;
        TTTextView tvHeader = (TTTextView)rootView.findViewById(R.id.title);
        TTTextView tvCTA = (TTTextView)rootView.findViewById(R.id.tv_cta);
        FrameLayout frameLayout = (FrameLayout)rootView.findViewById(R.id.cta_layout);
        // The call-to-action deeplink rides on the view's tag, and a null deeplink makes onClick
        // skip that tap.
        frameLayout.setTag(groupOne.ctaDeeplink);
        frameLayout.setOnClickListener(this);
        tvHeader.setText(groupOne.title);
        tvCTA.setText(groupOne.ctaText);

        // The cast assumes groupOne.destinations is an ArrayList at runtime.
        setItems((ArrayList<Destination>) groupOne.destinations);

        // viewStatus starts false, and the section's tracking data is stored under the
        // trackable_section tag id rather than read here.
        TrackableSection trackableSection = new TrackableSection();
        trackableSection.viewStatus = false;
        trackableSection.trackableHashMap = UtilFunctions.buildPageTrackable(screenName,
                groupOne.sectionName,
                groupOne.getOrder(),
                pageSource
        );
        setTag(R.id.trackable_section, trackableSection);
    }

    private Intent resolveDeeplinkIntent(String deepLink){
        try {
            // Web links are mapped onto the app's own "tt" scheme.
            if (!TextUtils.isEmpty(deepLink)) {
                if (deepLink.startsWith("http")) {
                    deepLink = deepLink.replaceFirst("^https?", "tt");
                }
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(deepLink));
            // The resolved component and the match count are only logged, and the decision rests
            // on queryIntentActivities.
            ComponentName cn = intent.resolveActivity(getContext().getPackageManager());
            Log.i("DesGroupOneView", "componentName: " + cn);
            int size = getContext().getPackageManager().queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER).size();
            Log.i("DesGroupOneView","Size: " + size);
            // Returns the intent only when at least one activity matches. No match, or any
            // exception while parsing or querying, yields null.
            if(size>0) {
                return intent;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cta_layout:
                // A call-to-action strip without a deeplink tag does nothing.
                if (v.getTag() == null)
                    break;
                String destUrl = v.getTag().toString();
                openDestinationsList(destUrl,
                        Autils.buildEventOriginUri(getScreenName(),cardGroup.sectionName, "", cardGroup.ctaText),
                        getScreenName(),
                        cardGroup.order);
                break;
            // Any other tapped view is a tile whose Integer tag is its index from setItems.
            default:
                int pos = (int)v.getTag();
                Destination destination = cardGroup.destinations.get(pos);
                // The config is loaded before plpRedirection is read, and if it is still null the
                // destination detail path is taken.
                BaseActivity.loadAppConfig();
                if(BaseActivity.appConfig!=null&&BaseActivity.appConfig.plpRedirection){
                    onPackageListRedirectClick(destination,
                            Autils.buildEventOriginUri(getScreenName(), cardGroup.sectionName,
                                    Autils.formatEntity("Destination", destination.id),
                                    ""),
                            getScreenName(),
                            pos,
                            cardGroup.order);
                }else {
                    onDestinationClick(destination,
                            Autils.buildEventOriginUri(getScreenName(), cardGroup.sectionName,
                                    Autils.formatEntity("Destination", destination.id),
                                    ""),
                            getScreenName(),
                            pos,
                            cardGroup.order);
                }
                break;
        }
    }

    /**
     * Opens the destination detail screen with the destination wrapped by Parceler, and
     * launchActivity also receives the origin URI.
     */
    @TrackEvent(name = "Destination Clicked")
    public void onDestinationClick(@EventObject Destination destination,
                                   @EventParam(key = "event_origin_uri") String eventOriginUri,
                                   @EventParam(key = "page_fullname") String pageName,
                                   @EventParam(key = "index") int index,
                                   @EventParam(key = "section_index") int sectionIndex) {
        Intent intent = new Intent(getContext(), DestinationDetailActivity.class);
        intent.putExtra(DestinationDetailActivity.destinationExtraKey, Parcels.wrap(destination));
        ((BaseActivity) getContext()).launchActivity(intent, eventOriginUri);
    }

    @TrackEvent(name = "Package List Clicked")
    public void onPackageListRedirectClick(@EventObject Destination destination,
                                   @EventParam(key = "event_origin_uri") String eventOriginUri,
                                   @EventParam(key = "page_fullname") String pageName,
                                   @EventParam(key = "index") int index,
                                   @EventParam(key = "section_index") int sectionIndex) {
        Intent intent;
        // Relies on onClick having already confirmed that appConfig is non-null; newPlpRedirection
        // chooses between the two package list screens.
        if (BaseActivity.appConfig.newPlpRedirection) {
            intent = new Intent(getContext(), PackageListReviewModelActivity.class);
        } else {
            intent = new Intent(getContext(), PackageListActivity.class);
        }
        intent.putExtra(DestinationDetailActivity.destinationExtraKey, Parcels.wrap(destination));
        ((BaseActivity) getContext()).launchActivity(intent, eventOriginUri);
    }

    @TrackEvent(name = "Destination List Clicked")
    public void openDestinationsList(String deeplink,
                                                   @EventParam(key = "event_origin_uri") String eventOriginUri,
                                                   @EventParam(key = "page_fullname") String pageName,
                                                   @EventParam(key = "section_index") int sectionIndex) {

        // A null result, meaning no activity handles the link, skips the launch without any
        // message.
        Intent intent = resolveDeeplinkIntent(deeplink);
        if(intent!=null) {
            ((BaseActivity) getContext()).launchActivity(intent, eventOriginUri);
        }
    }
}
