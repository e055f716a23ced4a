/*
 * Builds the home screen from a HomePageData passed in the arguments. onCreate unwraps it and sets
 * the page name with its variation, and onCreateView stacks one card view per present section into
 * a scrollable holder, in sorted order. The call-us card opens the dialler with its contact
 * number, and the search card opens SearchActivity with request code 110. onActivityResult stores
 * the chosen Destination, Theme or Category as a recent-search row in a content provider, then
 * opens its detail or catalog screen. Navigation goes through tracked starts that pass an
 * event-origin URI built from the page name.
 */
package com.dallezo.traveller;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.dallezo.traveller.model.Category;
import com.dallezo.traveller.model.Destination;
import com.dallezo.traveller.model.HomePage;
import com.dallezo.traveller.model.Searchable;
import com.dallezo.traveller.model.Theme;
import com.dallezo.traveller.model.TrackableSection;
import com.dallezo.traveller.ui.BaseFragment;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.CategoryListGroupView;
import com.dallezo.traveller.view.DestinationGroupOneView;
import com.dallezo.traveller.view.DestinationGroupTwoView;
import com.dallezo.traveller.view.SearchGroupView;
import com.dallezo.traveller.view.TTTextView;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.EventObject;
import unnamed.EventParam;
import com.google.gson.Gson;
import org.parceler.Parcels;
import unnamed.ScrollTrackingListener;
import unnamed.EventAttribute;
import unnamed.TrackEvent;
import unnamed.TravellerContract;

public class HomePageFragment extends BaseFragment implements View.OnClickListener {

  /**
   * Set once in onCreate from the arguments; addCards and onActivityResult read its data and
   * variationName.
   */
  private HomePage.HomePageData homePageData;

  private ScrollView scrollView;

  /**
   * Wraps the data with Parcels so it can travel in the argument bundle; onCreate unwraps it under
   * the same key.
   */
  public static HomePageFragment newInstance(HomePage.HomePageData homePage) {
    HomePageFragment fragment = new HomePageFragment();
    Bundle args = new Bundle();
    args.putParcelable("HOME_PAGE_DATA", Parcels.wrap(homePage));
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    homePageData =
        Parcels.unwrap(getArguments().getParcelable("HOME_PAGE_DATA"));

    // The page full name combines the fixed title with the variation and is reused in every
    // event-origin URI and card view below.
    setPageFullName(Autils.buildPageFullName("Home Page", homePageData.variationName));
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(2131427516, container, false);

    LinearLayout cardsHolder = (LinearLayout) rootView.findViewById(R.id.homepageHolder);

    scrollView = (ScrollView) rootView.findViewById(R.id.scroller);

    // The scroll offset is read before any cards are added, so the tracking listener gets the
    // starting position of the freshly inflated scroller.
    int y = scrollView.getScrollY();
    addCards(cardsHolder);

    // Registered on the tree observer, the listener is given the card holder, whose children carry
    // the trackable tags set in addCards, along with the scroller and the starting offset.
    scrollView.getViewTreeObserver().addOnScrollChangedListener(
        new ScrollTrackingListener(cardsHolder, scrollView, y));
    return rootView;
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.callRL:
        // The tag is the FixedElementCallUs object that addCards set on this button.
        HomePage.FixedElementCallUs callCard = (HomePage.FixedElementCallUs) view.getTag();
        String numberString = callCard.contact.trim();

        // a number with a prefix is dialled by its second space-separated part
        String contact;
        // For example, "1 234" dials "234". With more than two parts, all after the first are joined.
        if ((numberString.contains(" "))) {
          contact = numberString.split("\\s+", 2)[1].replaceAll("\\s+", "");
        } else {
          contact = numberString;
        }
        try {

          String eventOriginUri = Autils.buildEventOriginUri(getPageFullName(),
              "",
              "",
              getResources().getString(2131755100));

          // The call is reported to the host before the dialler opens, so it is recorded even if
          // startActivity then throws. A host that is not a BaseActivity throws at this cast, so
          // neither the report nor the dial happens.
          BaseActivity baseActivity = (BaseActivity) getActivity();
          baseActivity.onCallInitiated(eventOriginUri,
              getPageFullName());

          // ACTION_DIAL opens the dialler with the number filled in rather than placing the call.
          // For a contact "1 234 567" the URI is tel:234567.
          startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contact)));
        } catch (Exception exception) {
          exception.printStackTrace();
          Toast.makeText(getActivity(), 2131755436, Toast.LENGTH_SHORT)
              .show();
        }
        break;

      case R.id.card_search:
        HomePage.Search searchCard = (HomePage.Search) view.getTag();
        String sectionName = searchCard.sectionName;
        // The search card's section name fills the section slot of the origin URI, and its order
        // is passed as the section index.
        String eventOriginUri = Autils.buildEventOriginUri(getPageFullName(),
            sectionName,
            "",
            "");

        startSearch(eventOriginUri, getPageFullName(),searchCard.order);
        break;
    }
  }

  /**
   * The search event carries a fixed Search_Type:Global category, and each parameter is named by
   * its EventParam key.
   */
  @EventAttribute(key = "category", value = "Search_Type:Global")
  @TrackEvent(name = "Search Clicked", order = 100)
  public void startSearch(@EventParam(key = "event_origin_uri") String eventOriginUri,
      @EventParam(key = "page_fullname") String pageName, @EventParam(key = "section_index") int position) {

    // open up search activity
    Intent intent = new Intent(getActivity(), SearchActivity.class);
    intent.putExtra("launchDirect", true);
    // Request code 110 is the code onActivityResult checks before reading the chosen result.
    startTrackedActivityForResult(intent, 110, eventOriginUri);
    // Passing 0 for both animations turns off the transition into the search screen.
    getActivity().overridePendingTransition(0, 0);
  }

  public void addCards(LinearLayout cardsHolder) {
    // Without data no cards are added and the holder stays empty.
    if (homePageData != null) {
      ArrayList<HomePage.ViewType> cardItemsArray = new ArrayList<>();

      // Single sections are added only when present. The two destination group lists must be
      // non-null, since only their sizes are checked, and each entry in them becomes its own card.
      if (homePageData.data.categoryList != null) {
        cardItemsArray.add(homePageData.data.categoryList);
      }
      if (homePageData.data.fixedElement != null) {
        cardItemsArray.add(homePageData.data.fixedElement);
      }
      if (homePageData.data.search != null) {
        cardItemsArray.add(homePageData.data.search);
      }
      if (homePageData.data.destinationGroupOne.size() > 0) {
        cardItemsArray.addAll(homePageData.data.destinationGroupOne);
      }
      if (homePageData.data.destinationGroupTwo.size() > 0) {
        cardItemsArray.addAll(homePageData.data.destinationGroupTwo);
      }
      if (homePageData.data.fixedElementCallUs != null) {
        cardItemsArray.add(homePageData.data.fixedElementCallUs);
      }

      // Sorting uses ViewType's natural order. Because Collections.sort is stable, items that
      // compare equal keep the insertion order above.
      Collections.sort(cardItemsArray);
      // One LayoutParams instance is shared by every card, giving each full width, wrapped height
      // and a 4dp bottom gap converted to pixels.
      LinearLayout.LayoutParams linearLayoutParams =
          new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
              LinearLayout.LayoutParams.WRAP_CONTENT);
      linearLayoutParams.setMargins(0, 0, 0, UtilFunctions.dpToPx(getContext(), 4.0F));

      for (HomePage.ViewType viewType : cardItemsArray) {

        // Each type is tested separately rather than in an else chain, so an item matching more
        // than one check would add one card per match.
        if (viewType instanceof HomePage.Search) {
          SearchGroupView searchGroupView = new SearchGroupView(getContext(), getPageFullName());
          searchGroupView.setLayoutParams(linearLayoutParams);
          // Passing this makes the fragment the click listener for the search card, which reaches
          // the card_search branch of onClick.
          searchGroupView.setCardData((HomePage.Search) viewType,
              homePageData.variationName, this);
          cardsHolder.addView(searchGroupView);
        }

        if (viewType instanceof HomePage.CategoryList) {
          CategoryListGroupView categoryListGroupView =
              new CategoryListGroupView(getContext(), getPageFullName());
          categoryListGroupView.setLayoutParams(linearLayoutParams);
          categoryListGroupView.setCardData((HomePage.CategoryList) viewType,
              homePageData.variationName);
          cardsHolder.addView(categoryListGroupView);
        }

        if (viewType instanceof HomePage.FixedElement) {
          LayoutInflater inflater =
              (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          FrameLayout frameLayout =
              (FrameLayout) inflater.inflate(2131427739, null);
          frameLayout.setLayoutParams(linearLayoutParams);
          // The frame is tagged with a section whose viewStatus starts false and whose trackable
          // map is built from the page name, section name, the card's order and the variation.
          TrackableSection section = new TrackableSection();
          section.viewStatus = false;
          section.trackableHashMap = UtilFunctions.buildPageTrackable(this.getPageFullName(),
              ((HomePage.FixedElement) viewType).sectionName,
              viewType.getOrder(), homePageData.variationName);

          frameLayout.setTag(R.id.trackable_tag, section);

          cardsHolder.addView(frameLayout);
        }

        if (viewType instanceof HomePage.DestinationGroupOne) {
          DestinationGroupOneView groupOneView =
              new DestinationGroupOneView(getContext(), getPageFullName());
          groupOneView.setLayoutParams(linearLayoutParams);
          groupOneView.setCardDetails((HomePage.DestinationGroupOne) viewType,
              homePageData.variationName);
          cardsHolder.addView(groupOneView);
        }

        if (viewType instanceof HomePage.DestinationGroupTwo) {
          DestinationGroupTwoView groupOneView =
              new DestinationGroupTwoView(getContext(), getPageFullName());
          groupOneView.setLayoutParams(linearLayoutParams);
          groupOneView.setCardData((HomePage.DestinationGroupTwo) viewType,
              homePageData.variationName);
          cardsHolder.addView(groupOneView);
        }

        if (viewType instanceof HomePage.FixedElementCallUs) {
          LayoutInflater inflater =
              (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          FrameLayout frameLayout =
              (FrameLayout) inflater.inflate(2131427679, null);
          frameLayout.setLayoutParams(linearLayoutParams);

          TTTextView contactTT = (TTTextView) frameLayout.findViewById(R.id.contect_number);
          // Shown with a plus prefix, while onClick dials from the same contact field after
          // dropping its first part. The field read here is the same object that was added to the
          // list, so it matches viewType.
          contactTT.setText("+" + homePageData.data.fixedElementCallUs.contact);

          RelativeLayout ttButton =
              (RelativeLayout) frameLayout.findViewById(R.id.callRL);
          // The data object is stored on the button so onClick can read the contact back from the
          // tag.
          ttButton.setTag(homePageData.data.fixedElementCallUs);
          ttButton.setOnClickListener(this);

         TrackableSection section = new TrackableSection();
          section.viewStatus = false;
          section.trackableHashMap = UtilFunctions.buildPageTrackable(this.getPageFullName(),
              ((HomePage.FixedElementCallUs) viewType).sectionName,
              viewType.getOrder(), homePageData.variationName);

          frameLayout.setTag(R.id.trackable_tag, section);

          cardsHolder.addView(frameLayout);
        }
      }
    }
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only a successful result for the search request is handled here; other request codes and
    // cancellations go to the base class. On success, data must be non-null.
    if (requestCode == 110
        && resultCode == Activity.RESULT_OK) {
      Bundle extras = data.getExtras();
      Searchable searchable;
      Parcelable parcelable = extras.getParcelable("ARG_SEARCH");
      // The result's type decides the flow. A result that is none of the three types, or null, is
      // neither saved nor opened.
      searchable = Parcels.unwrap(parcelable);
      String query = data.getStringExtra("ARG_QUERY");
      Gson gson = new Gson();
      if (searchable instanceof Destination) {
        Destination destination = (Destination) searchable;
        // recentSearchType is set to 1 before serialising, so the stored JSON carries it.
        destination.recentSearchType = 1;
        // The row id is the type prefix string followed by the entity id: with prefix P and id 42
        // it is P42. The same prefix is stored as the row type.
        String id = getString(2131755607) + String.valueOf(destination.id);

        // gson is a freshly created non-null Gson, so the GsonInstrumentation branch is the one
        // that serialises.
        String json = !(gson instanceof Gson) ? gson.toJson(destination) :
            GsonInstrumentation.toJson((Gson) gson, destination);

        saveRecentSearch(id, json, getString(2131755607));

        String searchType = String.valueOf("Search_Type:Destination");
        String label = String.valueOf("Destination:" + destination.getName());
        // The third slot of the origin URI holds "Destination" and the id joined by a slash.
        String pageUri = Autils.buildEventOriginUri(getPageFullName(),
            "",
            Autils.joinWithSlash("Destination",
                destination.id),
            "");

        onDestinationClick(destination, query, searchType, label, pageUri, getPageFullName());
      } else if (searchable instanceof Theme) {
        Theme theme = (Theme) searchable;
        theme.recentSearchType = 1;
        String id = getString(2131755627) + String.valueOf(theme.id);

        String json = !(gson instanceof Gson) ? gson.toJson(theme) :
            GsonInstrumentation.toJson((Gson) gson, theme);

        saveRecentSearch(id, json, getString(2131755627));

        String searchType = String.valueOf("Search_Type:Theme");
        String label = String.valueOf("Theme:" + theme.getName());
        String pageUri = Autils.buildEventOriginUri(getPageFullName(),
            "",
            Autils.destinationListTypeLabel(theme.getName()),
            "");

        // A theme opens the catalog with position 4 and a category, below, with 3; the catalog
        // receives the value as position_tag.
        openDestinationsList(4,
            (Theme) searchable, query, searchType,label,pageUri,getPageFullName());
      } else if (searchable instanceof Category) {
        Category category = (Category) searchable;
        category.recentSearchType = 1;
        String id = getString(2131755609) + String.valueOf(category.id);

        String json = !(gson instanceof Gson) ? gson.toJson(category) :
            GsonInstrumentation.toJson((Gson) gson, category);

        saveRecentSearch(id, json, getString(2131755609));

        String searchType = String.valueOf("Search_Type:Category");
        String label = String.valueOf("Category:" + category.getName());
        String pageUri = Autils.buildEventOriginUri(getPageFullName(),
            "",
            Autils.destinationListTypeLabel(category.getName()),
            "");

        openDestinationsList(3,
            (Category) searchable, query, searchType,label,pageUri,getPageFullName());
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Both result handlers use the same event name. The query, category, label, URI and page-name
   * values built in onActivityResult fill the annotated parameters.
   */
  @TrackEvent(name = "Search Result Selected", order = 100)
  public void openDestinationsList(int position, @EventObject Searchable searchable,
      @EventParam(key = "query") String queryString, @EventParam(key = "category") String category,
      @EventParam(key = "label") String label,@EventParam(key = "event_origin_uri") String eventOriginUri,
      @EventParam(key = "page_fullname") String pageName) {
    // trigger the search list results activity
    Intent intent = new Intent(getActivity(), DestinationCatalogActivity.class);
    // The three extras give DestinationCatalogActivity the list type, the heading text and the
    // entity id.
    intent.putExtra("position_tag", position);
    intent.putExtra("heading_view", searchable.getName());
    intent.putExtra("id_tag", searchable.getId());
    startTrackedActivity(intent, eventOriginUri);
  }

  @TrackEvent(name = "Search Result Selected", order = 100)
  public void onDestinationClick(@EventObject Destination destination,
      @EventParam(key = "query") String queryString, @EventParam(key = "category") String category,
      @EventParam(key = "label") String label, @EventParam(key = "event_origin_uri") String eventOriginUri,
      @EventParam(key = "page_fullname") String pageName) {
    Intent intent = new Intent(getActivity(), DestinationDetailActivity.class);
    // The destination is wrapped with Parcels under the detail activity's own extra key.
    intent.putExtra(DestinationDetailActivity.destinationExtraKey,
        Parcels.wrap(destination));
    startTrackedActivity(intent,eventOriginUri);
  }

  private void saveRecentSearch(String id, String json, String type) {
    // One row with id, json and type columns is inserted through the content resolver at the
    // recent-search URI.
    ContentValues values = new ContentValues();
    values.put("id", id);
    values.put("json", json);
    values.put("type", type);
    getContext().getContentResolver()
        .insert(TravellerContract.RecentSearchContract.CONTENT_URI, values);
  }
}
