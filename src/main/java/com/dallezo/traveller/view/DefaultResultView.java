/*
 * Shows a fallback panel with a call button, a build-package button and a filter warning, and
 * turns button taps into either a phone dialer launch or a request-form screen. The panel is
 * inflated once in the constructors. setDefaultResultView then looks up the three child views,
 * applies their visibility and stores the phone number. It must run before the three visibility
 * setters and before any tap, because those fields stay null until then. Both tap paths first call
 * an annotated tracking method with an origin URI built from the page name.
 */
package com.dallezo.traveller.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dallezo.traveller.R;
import com.dallezo.traveller.app.TravellerApplication;
import com.dallezo.traveller.model.Destination;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.UtilFunctions;

import java.util.ArrayList;
import java.util.Map;

import unnamed.EventParam;
import unnamed.TrackEvent;
import org.parceler.ParcelWrapper;
import org.parceler.Parcels;

public class DefaultResultView extends FrameLayout implements View.OnClickListener{

    /**
     * Inflated without a parent, so initView sets its layout params by hand before adding it.
     */
    private View rootView;
    private TTButton callNowButton;
    private TTButton buildPackageButton;
    private TTTextView filterText;

    private String phoneNumber;
    /**
     * Kept for starting activities from onClick, while pageName feeds every event origin URI.
     */
    private Context context;
    private String pageName;

    public DefaultResultView(Context context, String pageName) {
        this(context, null,pageName);
    }

    public DefaultResultView(Context context, AttributeSet attrs, String pageName) {
        this(context, attrs, 0, pageName);
    }

    public DefaultResultView(Context context, AttributeSet attrs, int defStyleAttr, String pageName) {
        super(context, attrs, defStyleAttr);
        initView(context, pageName);
    }

    private void initView(Context context, String pageName){
        // Passing null as the parent means the XML root's own layout attributes are not applied,
        // so the MATCH_PARENT width and WRAP_CONTENT height set below take their place.
        rootView = LayoutInflater.from(context).inflate(R.layout.default_filter_result_layout, null);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT , LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(layoutParams);
        this.context = context;
        this.pageName = pageName;
        this.addView(rootView);
    }

    public void setDefaultResultView(boolean buildPackageVisibility, String phoneNumber, boolean isFilteredList){

        callNowButton = (TTButton) rootView.findViewById(R.id.btn_call_now);
        buildPackageButton = (TTButton) rootView.findViewById(R.id.btn_build_pkg);
        filterText = (TTTextView) rootView.findViewById(R.id.txt_filter_warning);

        setBuildPackageBtnVisibility(buildPackageVisibility);
        // The call button's visibility follows the same flag as the build-package button, so both
        // are shown or hidden together.
        setCallNowBtnVisibilty(buildPackageVisibility);
        setFilterTextVisibility(isFilteredList);

        // Read only when the call button is tapped, so calling this method again with a new number
        // changes what the dialer receives.
        this.phoneNumber = phoneNumber;

        // The view handles both taps itself and tells them apart by id in onClick.
        callNowButton.setOnClickListener(this);
        buildPackageButton.setOnClickListener(this);

    }

    public void setBuildPackageBtnVisibility(boolean visibility){
        buildPackageButton.setVisibility(visibility? VISIBLE: GONE);
    }

    public void setCallNowBtnVisibilty(boolean visibility){
        callNowButton.setVisibility(visibility? VISIBLE: GONE);
    }

    public void setFilterTextVisibility(boolean visibility){
        filterText.setVisibility(visibility? VISIBLE: GONE);
    }

    @Override
    public void onClick(View v) {
        // Views with any other id fall through the switch and do nothing.
        switch (v.getId()){
            case R.id.btn_call_now:
                try {
                    String eventOriginUri = Autils.buildEventOriginUri(pageName, "", "", TravellerApplication.getInstance().getResources().getString(R.string.plp_suggestion_callfriends_called_clicked_subsection));
                    onCallInitiated(eventOriginUri,pageName);
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call.
                    Intent buildPkgIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                    context.startActivity(buildPkgIntent);
                } catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case R.id.btn_build_pkg:
                try {
                    String eventOriginUri = Autils.buildEventOriginUri(pageName, "", "", TravellerApplication.getInstance().getResources().getString(R.string.plp_suggestion_givebudget_clicked_subsection));
                    onBuildPackageClicked(eventOriginUri, pageName);
                    // The segment properties are built from an empty formatted value, the page
                    // name and the origin URI, with 0 as the last argument, and are handed to the
                    // form screen below.
                    Map<String, Object> eventData = Autils.buildSegmentProperties(Autils.formatValue(""), pageName, eventOriginUri, "", 0);
                    ArrayList<Destination> destinations = new ArrayList<>();
                    if (!TextUtils.isEmpty("")) {
                        Destination destination = new Destination();
                        destination.name = "";
                        destinations.add(destination);
                    }
                    // The form opens in create mode with an empty destination list and an empty
                    // filled-on URL. The list and the property map are wrapped with Parceler so
                    // they can travel as intent extras.
                    Intent intent = UtilFunctions.getRequestFormIntent(getContext());
                    intent.putExtra("is_creating_new", true);
                    intent.putExtra("arg_destination", Parcels.wrap(destinations));
                    intent.putExtra("arg_form_filledon_url", "");
                    intent.putExtra("ARG_SEGMENT_PROP", Parcels.wrap(eventData));
                    intent.putExtra("e_origin_uri", eventOriginUri);
                    context.startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Called before the dialer opens, so the event carries the origin URI and page name from the
     * tap.
     */
    @TrackEvent(name = "Call Us Clicked", priority = 100)
    private void onCallInitiated(@EventParam(key = "event_origin_uri") String eventOrigin,
                                 @EventParam(key = "page_fullname") String pageName) {
        // The event is recorded through the tracking annotation.
    }
    /**
     * Called before the request form opens, with the same parameter keys as the call event.
     */
    @TrackEvent(name = " Build Package Clicked", priority = 100)
    private void onBuildPackageClicked(@EventParam(key = "event_origin_uri") String lastPageOriginUri,
                                 @EventParam(key = "page_fullname") String screenName) {
        // The event is recorded through the tracking annotation.
    }
}
