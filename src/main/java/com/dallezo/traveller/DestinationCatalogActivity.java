/*
 * Shows a list of destinations under a heading taken from the "heading_view" deep-link extra.
 * onCreate decodes that heading and uses it for the title, the page-view event and the page name.
 * It also hosts a DestinationFragment built from the intent extras and wires the toolbar and
 * bottom bar. The toolbar carries an overflow popup with a single call entry and a wishlist
 * shortcut, and the bottom bar has a plan button that opens the lead form. Destination clicks from
 * the browse fragment go to AnalyticsDispatcher as a TrackedRunnable. Package-list redirects pick
 * their target activity from appConfig.
 */
package com.dallezo.traveller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.dallezo.traveller.model.Destination;
import com.dallezo.traveller.ui.DestinationFragment;
import com.dallezo.traveller.ui.DestinationsBrowseFragment;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.TTTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import unnamed.AnalyticsDispatcher;
import unnamed.EventObject;
import unnamed.EventParam;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.parceler.Parcels;
import unnamed.TrackEvent;
import unnamed.TrackedRunnable;
import unnamed.TravellerContract;

/***********************
 * <p>
 * Catalog Activity is Populated from a deeplink
 * </p>
 **********************/
@DeepLink({"https://dallezo.com/{heading_view}-Places", "http://dallezo.com/{heading_view}-Places", "tt://dallezo.com/{heading_view}-Places"})
public class DestinationCatalogActivity extends BaseActivity implements
        View.OnClickListener,
        DestinationsBrowseFragment.DestinationClickListener,
        DestinationsBrowseFragment.PackageListRedirectListener{

    private ListPopupWindow popupWindow;
    private TTTextView infoTextView;
    private TTTextView planButton;
    private String pageName;
    private LinearLayout bottomLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destination_catalog);

        final Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        bottomLayout = (LinearLayout)findViewById(R.id.bottomOptionsLayout);

        infoTextView = (TTTextView) findViewById(R.id.infoButton);
        planButton = (TTTextView) findViewById(R.id.planButton);

        setSupportActionBar(mToolbar);

        //checking for deeplinks etc
        String headingView;
        // A null extra becomes "", and a bad percent sequence or charset falls back to "", so the
        // title and page name end up empty instead of crashing; for example "Hill%20Stations"
        // decodes to "Hill Stations".
        try {
             String rawHeading = getIntent().getStringExtra("heading_view");
             headingView = URLDecoder.decode(
                    rawHeading == null ? "" : rawHeading, "UTF-8");
        }
        catch (UnsupportedEncodingException | IllegalArgumentException notHandValue){
            headingView="";
            notHandValue.printStackTrace();
        }

        // The decoded heading is both the event parameter and the suffix of the label, giving for
        // example "Destination List Page_Hill Stations".
        trackPageView("Destination List Page" ,
                new String[]{headingView},
                "Destination List Page" + "_" + headingView);

        setTitle(headingView);

        UtilFunctions.addToolbarMenuItem(getActivityContext(), mToolbar, R.drawable.ic_action_overflow, menuClickListener);
        UtilFunctions.addToolbarMenuItem(getActivityContext(), mToolbar, TravellerContract.WishlistDestinationContract.WISHLIST_ICON, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivityContext(), WishlistActivity.class);
                launchActivity(intent, Autils.buildEventOriginUri(getPageName(), "Global Menu", "", ""));
            }
        });

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // The default prefix is replaced by "Category Page" only when position_tag equals 4; a
        // missing extra reads as -1 and keeps the default. pageName must be set before
        // initLeadForm below, because that call reads getPageName().
        pageName = Autils.buildPageFullName("Destination List Page", headingView);
        if( getIntent().hasExtra("position_tag") && getIntent().getIntExtra("position_tag",-1) == 4)
            pageName = Autils.buildPageFullName("Category Page", headingView);
        // The fragment is added only on first creation, since on recreation the fragment manager
        // restores the existing one and adding another would stack a duplicate. The whole extras
        // bundle, heading_view included, becomes the fragment's arguments.
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, DestinationFragment
                            .newInstanceWithArguments(bundle))
                    .commit();
        }

        initLeadForm("Package List Page", null, getPageName());

        setupBottomButtons(infoTextView,findViewById(R.id.followSeparate),planButton);
        planButton.setOnClickListener(this);

        setBottomBarVisibility(bottomLayout , View.VISIBLE);
    }

    @Override
    public String getPageName() {
        return pageName;
    }

    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showPopupMenu(v);
        }
    };

    private void showPopupMenu(View v) {
        List<String> menuStrings = new ArrayList<String>();
        menuStrings.add(getResources().getString(R.string.call));
        // The popup is kept in a field so the item listener can dismiss it; with one entry,
        // position 0 is the only item that can be clicked.
        popupWindow = UtilFunctions.showListPopup(getActivityContext(),v, menuStrings, helplineMenuListener);
    }

    AdapterView.OnItemClickListener helplineMenuListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Intent intent;
            switch (position){
                case 0:
                    try {
                        // If no activity can handle the dial intent, or anything else fails, a
                        // toast is shown; the popup is dismissed either way.
                        intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+appConfig.helpLineNumber));
                        startActivity(intent);
                    }
                    catch (Exception sex){
                        sex.printStackTrace();
                        Toast.makeText(DestinationCatalogActivity.this, R.string.toast_api_error, Toast.LENGTH_SHORT).show();
                    }
                    popupWindow.dismiss();
                    break;
                default:
            }
        }
    };

    public static final void openDestinationDetail(DestinationCatalogActivity activity, Destination destination, String eventOriginUri, String pageName, JoinPoint jpObject) {
        // The destination is wrapped with Parceler under DestinationDetailActivity's extra key and
        // launched with the given origin URI.
        Intent intent = new Intent(activity, DestinationDetailActivity.class);
        intent.putExtra(DestinationDetailActivity.destinationExtraKey, Parcels.wrap(destination));
        activity.launchActivity(intent, eventOriginUri);
    }

    @Override
    @TrackEvent(value = "Destination Clicked")
    public void onDestinationClick(@EventObject Destination destination,
                                   @EventParam(value = "event_origin_uri") String eventOriginUri,
                                   @EventParam(value = "page_fullname") String pageName) {
        // Nothing is opened directly here: the activity, the three arguments and a join point
        // built from methodJoinPoint are packed into a TrackedRunnable, which is handed to
        // AnalyticsDispatcher.trackEvent.
        try {
            final JoinPoint jpObject = Factory.makeJP(methodJoinPoint, this, this,
                    new Object[] {destination, eventOriginUri, pageName});
            AnalyticsDispatcher.getInstance().trackEvent(new TrackedRunnable(new Object[] {this, destination, eventOriginUri, pageName, jpObject}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Whatever the dispatch throws, checked exceptions included, is rethrown unchanged, so
            // the method needs no throws clause.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected String getDeepLinkUrl(){
        // When the base class has no URL, one is rebuilt from the first @DeepLink pattern using
        // the raw, undecoded heading, so "Beaches" yields a path ending in "Beaches-Places"; a
        // missing or empty heading returns null.
        String s = super.getDeepLinkUrl();
        if (TextUtils.isEmpty(s)) {
            String headingView = getIntent().getStringExtra("heading_view");
            if (TextUtils.isEmpty(headingView)) {
                s = null;
            } else {
                s = "https://dallezo.com/{heading_view}-Places".replace("{heading_view}", headingView);
            }
        }
        return s;
    }

    @Override
    public void onClick(View v) {
        // Only planButton registers this activity as its listener, so any other id falls through
        // the switch and does nothing.
        switch (v.getId()){
            case R.id.planButton:
                openLeadForm("Destination List/Main","PLAN MY HOLIDAYS");
                break;

        }
    }

    @Override
    public void onPackageListRedirectClick(Destination destination, String eventOriginUri, String pageName) {
        Intent intent;
        // Both branches put the same wrapped destination under DestinationDetailActivity's key,
        // and only the target activity differs.
        if(appConfig.newPlpRedirection)
                intent = new Intent(this,PackageListReviewModelActivity.class);
        else
                intent = new Intent(DestinationCatalogActivity.this,PackageListActivity.class);

        intent.putExtra(DestinationDetailActivity.destinationExtraKey, Parcels.wrap(destination));
        launchActivity(intent, eventOriginUri);

    }

    // Rethrows any throwable from the tracking advice without wrapping it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // This field is filled once by the static initializer when the class loads, so it is already
    // non-null when onDestinationClick builds its join point.
    private static JoinPoint.StaticPart methodJoinPoint;

    static {
        invokeJoinPoint();
    }

    private static void invokeJoinPoint() {
        Factory joinPointFactory =
                new Factory("DestinationCatalogActivity.java", DestinationCatalogActivity.class);
        // The signature strings mirror onDestinationClick's declaration: its name, its declaring
        // class, the Destination/String/String parameter types and names, and the void return.
        // Renaming that method or changing its parameters leaves this description out of step.
        methodJoinPoint = joinPointFactory.makeSJP("method-execution", joinPointFactory.makeMethodSig("1", "onDestinationClick", "com.dallezo.traveller.DestinationCatalogActivity", "com.dallezo.traveller.model.Destination:java.lang.String:java.lang.String", "destination:eventOriginUri:pageName", "", "void"), 165);
    }
}
