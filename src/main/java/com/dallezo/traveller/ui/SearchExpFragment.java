/*
 * Shows a search bar whose button opens SearchActivity for a result, then acts on the item the
 * user picked there. On a successful result it unwraps the Parceler-wrapped Searchable, flags it
 * as a recent search, saves it as JSON through the content resolver, and opens either the detail
 * screen for a Destination or the catalog screen for a Theme or Category. startSearch,
 * openDestinationsList and onDestinationClick carry @TrackEvent annotations whose @EventParam
 * arguments name the values passed in.
 */
package com.dallezo.traveller.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallezo.traveller.DestinationCatalogActivity;
import com.dallezo.traveller.DestinationDetailActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.SearchActivity;
import com.dallezo.traveller.model.Category;
import com.dallezo.traveller.model.Destination;
import com.dallezo.traveller.model.Searchable;
import com.dallezo.traveller.model.Theme;
import com.dallezo.traveller.utils.Autils;

import unnamed.TravellerContract;
import com.google.gson.Gson;
import org.parceler.Parcels;
import unnamed.EventAttribute;
import unnamed.TrackEvent;
import unnamed.EventObject;
import unnamed.EventParam;

public class SearchExpFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Assigned in onCreateView and kept only to attach this fragment as its click listener.
     */
    private View searchButton;

    public static SearchExpFragment newInstance() {
        return new SearchExpFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so that getPageName already holds a value when onClick builds the origin
        // URI.
        setPageName(Autils.formatPageName("Search Page"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_bar_layout, container, false);
        searchButton= view.findViewById(R.id.open_search_Btn);
        searchButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open_search_Btn:
                // Only the page name is filled in here; the other three origin segments are empty
                // strings.
                startSearch(Autils.buildEventOriginUri(getPageName(), "", "", ""), getPageName());
                break;
        }
    }

    @EventAttribute(key = "category", value = "Search_Type:Global")
    @TrackEvent(name = "Search Clicked", flags = 100)
    public void startSearch(@EventParam(name = "event_origin_uri") String origin, @EventParam(name = "page_fullname") String pageName) {

        Intent searchIntent = new Intent(getActivity(),SearchActivity.class);
        searchIntent.putExtra("launchDirect", true);
        // Request code 100 must match the check in onActivityResult, or the picked item is never
        // handled.
        startActivityForResultWithOrigin(searchIntent, 100,origin);

        // Passing 0 for both animations turns off the transition; this call has to follow the
        // activity start directly.
        getActivity().overridePendingTransition(0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Any other request code, or a result with code 100 that is not RESULT_OK (such as a
        // cancel), falls through to the superclass.
        if(requestCode == 100 && resultCode== Activity.RESULT_OK) {
            // On RESULT_OK the extras bundle is read without a null check, so SearchActivity must
            // always return ARG_SEARCH.
            Searchable searchable = Parcels.unwrap(intent.getExtras().getParcelable("ARG_SEARCH"));
            String query = intent.getStringExtra("ARG_QUERY");
            Gson gson = new Gson();
            // A null searchable or a type other than these three fails every instanceof check, so
            // nothing is stored or opened.
            if(searchable instanceof Destination) {
                ((Destination) searchable).recentSearchType=1;
                // recentSearchType is set before toJson so the saved JSON carries 1. The row id
                // joins the type prefix and the numeric id (prefix plus 42 for id 42), and the
                // type column holds the prefix alone.
                insertRecentSearch(getString(R.string.db_destination_prefix) +String.valueOf(((Destination) searchable).id),gson.toJson(searchable),getString(R.string.db_destination_prefix));
                onDestinationClick((Destination) searchable, query, "Search_Type:Destination", "Destination:" + searchable.getName(), Autils.buildEventOriginUri(getPageName(), "", Autils.entitySegment("Destination", ((Destination) searchable).id), ""), getPageName());
            }
            else if(searchable instanceof Theme) {
                ((Theme) searchable).recentSearchType=1;
                insertRecentSearch(getString(R.string.db_theme_prefix) +String.valueOf(((Theme) searchable).id),gson.toJson(searchable),getString(R.string.db_theme_prefix));
                // Themes pass position tag 4 and categories pass 3; the origin URI uses a slug of
                // the name in place of an id.
                openDestinationsList(4, searchable, query, "Search_Type:Theme", "Theme:" + searchable.getName(), Autils.buildEventOriginUri(getPageName(), "", Autils.slugify(searchable.getName()), ""), getPageName());

            }
            else if(searchable instanceof Category) {
                ((Category) searchable).recentSearchType=1;
                insertRecentSearch(getString(R.string.db_category_prefix) +String.valueOf(((Category) searchable).id),gson.toJson(searchable),getString(R.string.db_category_prefix));
                openDestinationsList(3, searchable, query, "Search_Type:Category", "Category:" + searchable.getName(), Autils.buildEventOriginUri(getPageName(), "", Autils.slugify(searchable.getName()), ""), getPageName());

            }

        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @TrackEvent(name = "Search Result Selected", flags = 100)
    public void openDestinationsList(int positionTag, @EventObject Searchable searchable, @EventParam(name = "query") String query, @EventParam(name = "category") String category, @EventParam(name = "label") String label, @EventParam(name = "event_origin_uri") String eventOriginUri, @EventParam(name = "page_fullname") String pageName) {

        Intent intent = new Intent(this.getActivity(), DestinationCatalogActivity.class);
        // The catalog screen receives the caller's tag together with the item's name as heading
        // and its id.
        intent.putExtra("position_tag", positionTag);

        intent.putExtra("heading_view", searchable.getName());
        intent.putExtra("id_tag", searchable.getId());
        startActivityWithOrigin(intent, eventOriginUri);
    }

    @TrackEvent(name = "Search Result Selected", flags = 100)
    public void onDestinationClick(@EventObject Destination destination, @EventParam(name = "query") String query, @EventParam(name = "category") String category, @EventParam(name = "label") String label, @EventParam(name = "event_origin_uri") String eventOriginUri, @EventParam(name = "page_fullname") String pageName) {
        Intent intent = new Intent(this.getActivity(), DestinationDetailActivity.class);
        // Wrapped with Parcels so the Destination can travel in the intent as a Parcelable.
        intent.putExtra(DestinationDetailActivity.destinationExtraKey, Parcels.wrap(destination));
        startActivityWithOrigin(intent, eventOriginUri);
    }

    // Stores the selected item in the recent searches table.
    private void insertRecentSearch(String id,String json,String type){
        ContentValues cvs = new ContentValues();
        cvs.put("id",id);
        cvs.put("json",json);
        cvs.put("type",type);
        // Each column is keyed by name; the row goes to the table behind the recent-search content
        // URI.
        getContext().getContentResolver().insert(TravellerContract.RecentSearchContract.CONTENT_URI,cvs);
    }
}
