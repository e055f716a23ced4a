/*
 * Lists packages for a destination by hosting PackageListFragment, then chooses a call-to-action
 * from ctaConfig, the destination and a remote-config flag. onCreate reads the experiment variant
 * before super.onCreate and parses the inline_intent remote value into chatBotModel. It reports an
 * Experiment Viewed event and then sets up a bottom or inline CTA. A selected package is reported
 * through onPackageSelected and opened in PackageDetailActivity by onPackageSelectedBody. When the
 * base class supplies no page URL, one is built from the destination's name.
 */
package com.dallezo.traveller;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.dallezo.traveller.app.AppDeepLink;
import com.dallezo.traveller.app.WebDeepLink;
import com.dallezo.traveller.model.ChatBotModel;
import com.dallezo.traveller.model.Destination;
import com.dallezo.traveller.ui.PackageListFragment;
import com.dallezo.traveller.ui.PackagesFragment;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.PrefUtils;
import com.dallezo.traveller.utils.TrackableHashMap;
import com.dallezo.traveller.view.TTTextView;

import unnamed.RemoteConfig;
import com.google.gson.Gson;
import unnamed.EventParam;
import unnamed.TrackEvent;
import unnamed.EventObject;
import unnamed.AnalyticsDispatcher;
import unnamed.ExpViewedClosure;
import unnamed.PackageSelectedClosure;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.parceler.Parcels;

@AppDeepLink(value = {"/{title}-packages", "/{title}-packages/", "/{p1}-packages/{title}"})
@WebDeepLink(value = {"/{title}-packages", "/{title}-packages/", "/{p1}-packages/{title}"})
public class PackageListActivity extends BaseActivity implements View.OnClickListener, PackagesFragment.OnPackageSelectedListener {
    private Destination destination;
    private LinearLayout bottomCtaLayout;
    private TTTextView headerText, planButton;
    // Assigned before super.onCreate, so it already holds a value while the base class's creation
    // runs.
    int plpVariant;

    private static JoinPoint.StaticPart expViewedJoinPoint = null;
    private static JoinPoint.StaticPart packageSelectedJoinPoint = null;

    static {
        initJoinPoints();
    }

    // Registers the static join points used by the tracking aspect.
    private static void initJoinPoints() {
        Factory factory = new Factory("PackageListActivity.java", PackageListActivity.class);
        // Records expViewed as taking one TrackableHashMap and onPackageSelected as taking a
        // Package and two Strings, both returning void.
        expViewedJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "expViewed", "com.dallezo.traveller.PackageListActivity", "com.dallezo.traveller.utils.TrackableHashMap", "evenProps", "", "void"), 107);
        packageSelectedJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onPackageSelected", "com.dallezo.traveller.PackageListActivity", "com.dallezo.traveller.model.Package:java.lang.String:java.lang.String", "packageSelected:eventOriginUri:screenName", "", "void"), 122);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        plpVariant = PrefUtils.getExperimentVariations(getAppContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_list);
        bottomCtaLayout = (LinearLayout) findViewById(R.id.bottomCtaLayout);
        headerText = (TTTextView) findViewById(R.id.header);
        planButton = (TTTextView) findViewById(R.id.planButton);
        // May be null; every later use of destination checks for that.
        destination = (Destination) Parcels.unwrap(getIntent().getParcelableExtra(DestinationDetailActivity.destinationExtraKey));
        bindCtaViews(headerText, findViewById(2131296787), planButton);
        String inlineIntent = RemoteConfig.getInstance().getString("inline_intent");
        // Any exception while parsing the remote string falls back to built-in JSON whose toshow
        // is false, which leads to the control variant below.
        try {
            chatBotModel = new Gson().fromJson(inlineIntent, ChatBotModel.class);
        } catch (Exception e) {
            chatBotModel = new Gson().fromJson("{\"value\":\"http://holidayplanner.example/webview/static/inline-exit-intent.html\", \"toshow\":false}", ChatBotModel.class);
        }
        // Variant 1-On only when a model exists and its toshow is true; a null model counts as
        // control.
        String expOption = (chatBotModel != null && chatBotModel.toshow) ? "Variant 1-On" : "Variant 0-Control";
        // Reported on every onCreate, recreations included, with the variation chosen above.
        expViewed(TrackableHashMap.buildUpon().expId(30).expName("EXP_PLP_INLINE_INTENT").
                variationName(expOption).integrationName("firebase").integrationVersion("10.2.1"));
        planButton.setOnClickListener(this);
        // Added only on a fresh start; after recreation the fragment manager restores the existing
        // fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container,
                    PackageListFragment.newInstance(getIntent().getExtras()),
                    "PackageListFragment").commit();
        }
        // bottomCta takes priority. Failing that, plpCta picks the inline CTA, and with neither
        // flag a known destination gets the bottom CTA and an unknown one the inline CTA. Only the
        // bottomCta branch calls showBottomCta. Example: a null ctaConfig with a null destination
        // ends in initInlineCta with a null name.
        if (ctaConfig != null && ctaConfig.bottomCta) {
            showBottomCta(bottomCtaLayout, 0);
            if (destination != null) {
                initBottomCta("Package List Page", destination.name, Autils.pageFullName("Package List Page"));
            } else {
                initBottomCta("Package List Page", null, Autils.pageFullName("Package List Page"));
            }
        } else if (ctaConfig != null && ctaConfig.plpCta) {
            if (destination != null) {
                initInlineCta("Package List Page", destination.name, Autils.pageFullName("Package List Page"));
            } else {
                initInlineCta("Package List Page", (String) null, Autils.pageFullName("Package List Page"));
            }
        } else {
            if (destination != null) {
                initBottomCta("Package List Page", destination.name, Autils.pageFullName("Package List Page"));
            } else {
                initInlineCta("Package List Page", (String) null, Autils.pageFullName("Package List Page"));
            }
        }
    }

    // Body run by the tracking aspect when expViewed proceeds.
    public static final void expViewedBody(PackageListActivity activity, TrackableHashMap evenProps, JoinPoint joinPoint) {
    }

    // Bundles this activity, the event map and a join point into an ExpViewedClosure and passes it
    // to AnalyticsDispatcher.track, which handles the event named in TrackEvent.
    @TrackEvent(name = "Experiment Viewed", priority = 100)
    public void expViewed(@EventObject TrackableHashMap evenProps) {
        try {
            JoinPoint joinPoint = Factory.makeJP(expViewedJoinPoint, (Object) this, (Object) this, (Object) evenProps);
            AnalyticsDispatcher dispatcher = AnalyticsDispatcher.getInstance();

            Object[] arguments = new Object[]{this, evenProps, joinPoint};
            dispatcher.track(new ExpViewedClosure(arguments).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    protected boolean shouldShowInlineIntent() {
        // Allowed unless a config asks for the package-list CTA; a null ctaConfig allows it.
        return ctaConfig == null || !ctaConfig.plpCta;
    }

    // Body run by the tracking aspect when onPackageSelected proceeds: opens the package detail screen.
    public static final void onPackageSelectedBody(PackageListActivity activity, com.dallezo.traveller.model.Package packageSelected,
                                                   String eventOriginUri, String screenName, JoinPoint joinPoint) {
        // The detail screen gets setUrl as arg_package_name and id as id, the two extras
        // PackageDetailActivity.getPageUrl reads, plus the wrapped destinations.
        Intent intent = new Intent(activity, PackageDetailActivity.class);
        intent.putExtra("arg_package_name", packageSelected.setUrl);
        intent.putExtra("id", packageSelected.id);
        intent.putExtra("arg_destination", Parcels.wrap(packageSelected.destinations));
        // startTrackedActivity receives the event origin that was passed to onPackageSelected.
        activity.startTrackedActivity(intent, eventOriginUri);
    }

    // Reached through the OnPackageSelectedListener interface. This method only passes a closure
    // holding this activity, the package, both strings and a join point to
    // AnalyticsDispatcher.track, so opening the detail screen depends on the dispatcher running
    // that closure.
    @Override
    @TrackEvent(name = "Package Clicked", priority = 100)
    public void onPackageSelected(@EventObject com.dallezo.traveller.model.Package packageSelected, @EventParam(name = "event_origin_uri") String eventOriginUri, @EventParam(name = "page_fullname") String screenName) {
        try {
            JoinPoint joinPoint = Factory.makeJP(packageSelectedJoinPoint, (Object) this, (Object) this, new Object[]{packageSelected, eventOriginUri, screenName});
            AnalyticsDispatcher dispatcher = AnalyticsDispatcher.getInstance();

            Object[] arguments = new Object[]{this, packageSelected, eventOriginUri, screenName, joinPoint};
            dispatcher.track(new PackageSelectedClosure(arguments).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Any failure from the dispatcher is rethrown unchanged, checked exceptions included.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public String getPageUrl() {
        String pageUrl = super.getPageUrl();
        if (TextUtils.isEmpty(pageUrl)) {
            // Example: a destination named Goa turns the placeholder into Goa-packages in the
            // path; with no destination the URL stays null.
            pageUrl = destination == null ? null : "https://holidayplanner.example/{title}-packages".replace("{title}", destination.name);
        }
        return pageUrl;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.planButton:
                // Both arguments are fixed strings: this page's section label and the button text.
                openTripPlanner("Package List/Main", "PLAN MY HOLIDAYS");
                break;
        }
    }

    // Rethrows a throwable from the aspect without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure turns the cast into a no-op, so the original throwable propagates without being
        // declared.
        throw (T) thrown;
    }
}
