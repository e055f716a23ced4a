/*
 * Runs a floating search screen that merges three remote lookups (destinations, themes,
 * categories) and the locally stored recent searches into one sectioned list. Each source appends
 * a header row plus its items to listItems under the shared lock, then re-sets the query text so
 * the adapter filter runs again over the enlarged list. The three requests are built in onCreate,
 * started in onStart and cancelled in onStop; each observer nulls its request once it answers, so
 * a later onStart skips sources that have already replied. Picking a real result returns it to the
 * caller with setResult and finishes.
 */
package com.dallezo.traveller;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.newrelic.agent.android.instrumentation.Trace;
import com.dallezo.traveller.model.Category;
import com.dallezo.traveller.model.Destination;
import com.dallezo.traveller.model.Searchable;
import com.dallezo.traveller.model.Theme;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.NoResultInterface;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.DefaultResultView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import org.parceler.Parcels;
import rx.subscriptions.CompositeSubscription;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import unnamed.BuildFlags;
import unnamed.ApiCallback;
import unnamed.ApiError;
import unnamed.EventParam;
import unnamed.EventAttribute;
import unnamed.TrackEvent;
import unnamed.TravellerContract;
import unnamed.SearchResultsAdapter;
import unnamed.DestinationQuery;
import unnamed.ThemeRequest;
import unnamed.CategoryRequest;

public class SearchActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, TextWatcher, View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener, AdapterView.OnItemClickListener, BuildFlags, NoResultInterface {

	/**
	 * Static, so one monitor is shared by every instance of this activity; it guards changes to
	 * listItems and the filter call.
	 */
	public static final Object lock = new Object();
	private DestinationQuery destinationRequest = null;
	private ThemeRequest themeRequest;
	private CategoryRequest categoryRequest;

	/**
	 * Raw ApiCallback, so onSuccess gets an Object and casts it; a response of another type would
	 * throw ClassCastException here.
	 */
	private ApiCallback<Destination.DestinationResponse> destinationObserver = new ApiCallback() {

		@Override
		public void onSuccess(Object data) {
			onDestinationResponse((Destination.DestinationResponse) data);
		}

		@Override
		public void onError(ApiError error) {
			// Clearing the request before anything else stops onStart from sending it again after
			// a stop and start.
			destinationRequest = null;
			resultsAdapter.hideLoading();
			// The text is re-set even on failure, so the filter runs again and the results view is
			// refreshed after hideLoading.
			refreshSearchText();
		}

		public void onDestinationResponse(Destination.DestinationResponse response) {
			destinationRequest = null;
			addSearchResults(response, getString(R.string.destination_name));
		}
	};

	private ApiCallback<Category.CategoryResponse> categoryObserver = new ApiCallback() {

		@Override
		public void onSuccess(Object data) {
			onCategoryResponse((Category.CategoryResponse) data);
		}

		@Override
		public void onError(ApiError error) {
			resultsAdapter.hideLoading();
			categoryRequest = null;
			refreshSearchText();
		}

		public void onCategoryResponse(Category.CategoryResponse response) {
			categoryRequest = null;
			addSearchResults(response, getString(R.string.titleCategoryName));
		}
	};

	private ApiCallback<Theme.ThemeResponse> themeObserver = new ApiCallback() {

		@Override
		public void onSuccess(Object data) {
			onThemeResponse((Theme.ThemeResponse) data);
		}

		@Override
		public void onError(ApiError error) {
			themeRequest = null;
			resultsAdapter.hideLoading();
			refreshSearchText();
		}

		public void onThemeResponse(Theme.ThemeResponse response) {
			themeRequest = null;
			addSearchResults(response, getString(R.string.titleThemeName));
		}
	};

	private AutoCompleteTextView searchInput;
	private Searchable selectedSearchable;
	private ListView resultsList;
	private ImageView clearButton;
	private ImageView backButton;
	/**
	 * The full backing rows, meaning headers, the loading row and items from every source, in
	 * arrival order.
	 */
	private List<Searchable> listItems;
	/**
	 * Passed to the adapter with listItems; selectResult and onKey index this list, not listItems.
	 */
	private List<Searchable> searchResults;
	private SearchResultsAdapter resultsAdapter;
	private CompositeSubscription subscriptions;
	private DefaultResultView defaultResultView;
	/**
	 * Holds the recent searches last appended; removeRecentSearches uses its size to know how many
	 * rows follow the recent-searches header.
	 */
	private ArrayList recentSearches = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageFullName(Autils.pageFullName("Search Page/Floating"));
		setContentView(R.layout.search_activity);

		Toolbar toolbar = (Toolbar) findViewById(R.id.search_toolbar);
		setSupportActionBar(toolbar);
		RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.search_layout);

		listItems = new ArrayList<Searchable>();
		searchResults = new ArrayList<Searchable>();
		// Starts with a loading row so the list shows something before any source answers;
		// addSearchResults hides it.
		listItems.add(new LoadingSection());

		// All three requests exist before onStart, so the first start runs every one of them.
		destinationRequest = new DestinationQuery();
		themeRequest = new ThemeRequest();
		categoryRequest = new CategoryRequest();

		resultsAdapter = new SearchResultsAdapter(this, listItems, searchResults);
		searchInput = (AutoCompleteTextView) findViewById(R.id.search_item);
		clearButton = (ImageView) findViewById(R.id.search_clear_button);
		backButton = (ImageView) findViewById(R.id.search_back_button);

		defaultResultView = UtilFunctions.createDefaultResultView(noResultCta, getContext(), getPageFullName(), "search", false);
		RelativeLayout.LayoutParams noResultViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		noResultViewParams.addRule(RelativeLayout.BELOW, toolbar.getId());
		defaultResultView.setLayoutParams(noResultViewParams);
		rootLayout.addView(defaultResultView);

		resultsAdapter.setNoResultListener(this);
		resultsList = (ListView) findViewById(R.id.search_results_listview);
		resultsList.setAdapter(resultsAdapter);
		resultsList.setOnItemClickListener(this);
		// Loader id 100 backs onCreateLoader and onLoadFinished, which read recent searches from
		// the content provider.
		getSupportLoaderManager().initLoader(100, null, this);

		searchInput.setThreshold(0);
		searchInput.addTextChangedListener(this);
		searchInput.setOnItemClickListener(this);
		searchInput.setOnKeyListener(this);
		searchInput.setOnFocusChangeListener(this);

		clearButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		// An optional search passed in by the caller fills the box, and the cursor is placed after
		// the last character.
		Searchable searchItem = (Searchable) Parcels.unwrap(getIntent().getParcelableExtra("ARG_SEARCH"));
		if (searchItem != null) {
			searchInput.setText(searchItem.getName());
			searchInput.setSelection(searchItem.getName().length());
		}
		onSearchPageViewed(eventOriginUri, getPageFullName());
	}

    @Override
    public void onStart() {
        super.onStart();
        // A new composite on each start, because the one unsubscribed in onStop cannot take new
        // subscriptions.
        subscriptions = new CompositeSubscription();
        if(destinationRequest != null){
            subscriptions.add(getRequestManager().execute(destinationRequest, destinationObserver));
        }
        if(themeRequest != null){
            subscriptions.add(getRequestManager().execute(themeRequest, themeObserver));
        }
        if(categoryRequest != null){
            subscriptions.add(getRequestManager().execute(categoryRequest, categoryObserver));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        subscriptions.unsubscribe();
    }

	@Override
	public void onResume() {
		super.onResume();
		trackScreen("Search");
	}

	/**
	 * Appends one section only when the list is not empty, so an empty response adds no orphan
	 * header. For example, with the loading row and two themes arriving, listItems gains a theme
	 * header and two items. The loading row is hidden even when nothing is added.
	 */
	private void addSearchResults(ArrayList searchResults, String title) {
		synchronized (lock) {
			resultsAdapter.hideLoading();
			if (searchResults.size() > 0) {
				listItems.add(new SearchSection(title));
				listItems.addAll(searchResults);
				resultsAdapter.notifyDataSetChanged();
                refreshSearchText();
			}
		}
	}

	/**
	 * Setting the same text fires afterTextChanged, which filters the adapter again so newly added
	 * rows show under the current query; setSelection then puts the cursor back at the end.
	 */
	public void refreshSearchText() {
        String searchText = searchInput.getText().toString();
        searchInput.setText(searchText);
        searchInput.setSelection(searchText.length());
    }

    @Trace
    @Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.search_clear_button:
				searchInput.setText("");
				UtilFunctions.showKeyboard(this, searchInput);
				break;
			case R.id.search_back_button:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Trace
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The clear button shows the cancel icon only while there is text, and the search icon
		// when the box is empty.
		if (s.length() != 0) {
			clearButton.setImageResource(R.drawable.ic_cancel_dark);
		} else {
			clearButton.setImageResource(R.drawable.search_light);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		synchronized (lock) {
			// Filtering runs under the lock so it does not overlap with rows being added or
			// removed.
			resultsAdapter.getFilter().filter(s);
		}
	}

	/**
	 * Ignores positions outside searchResults. Tapping a header, the loading row or the no-results
	 * row clears the query instead of returning it. A real item is wrapped with Parceler and sent
	 * back with the typed query as RESULT_OK.
	 */
	private void selectResult(int position) {
		if (position >= 0 && position <= searchResults.size() - 1) {
			String query = searchInput.getText().toString();
			selectedSearchable = searchResults.get(position);
			if (selectedSearchable.getName().equalsIgnoreCase(getString(R.string.no_results))
					|| selectedSearchable instanceof SearchSection || selectedSearchable instanceof LoadingSection) {
				searchInput.setText("");
			} else {
				UtilFunctions.hideKeyboard(getContext(), searchInput.getWindowToken());
				Intent result = new Intent();
				result.putExtra("ARG_SEARCH", Parcels.wrap(selectedSearchable));
				result.putExtra("ARG_QUERY", query);
				setResult(RESULT_OK, result);
				finish();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		selectResult(position);
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		if (view.getId() == R.id.search_item && keyCode == KeyEvent.KEYCODE_ENTER) {
			UtilFunctions.hideKeyboard(this, view.getWindowToken());
			backButton.requestFocus();

			// A size of two means the list holds exactly one header and one item. Enter then takes
			// the item at index 1 as if it had been tapped.
			if (searchResults.size() == 2) {
				Searchable searchItem = searchResults.get(1);
				searchInput.setText(searchItem.getName());
				selectResult(1);
			}
		}
		// Returns false so the key event is not consumed and normal handling still runs.
		return false;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		switch (view.getId()) {
			case R.id.search_item:
				// When the box gains focus and already holds text, the keyboard is hidden and the
				// clear button is shown.
				if (hasFocus && searchInput.getText().toString().length() != 0) {
					UtilFunctions.hideKeyboard(this, view.getWindowToken());
					clearButton.setVisibility(View.VISIBLE);
				}
				break;

			default:
				break;
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Queries every row of the recent-search table with no projection, filter or sort order.
		return new CursorLoader(this, TravellerContract.RecentSearchContract.CONTENT_URI, null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		ArrayList listData = new ArrayList();
		if (cursor != null && cursor.getCount() > 0) {
			Searchable searchItem;
			Gson jsonParser = new Gson();
			// Rows are read from last to first, so the list is built in the reverse of the
			// cursor's order.
			cursor.moveToLast();
			do {
				String json = cursor.getString(cursor.getColumnIndex("json"));
				String type = cursor.getString(cursor.getColumnIndex("type"));
				// The stored type string chooses the Gson target class; any type other than
				// destination or theme is read as a Category.
				if (type.equals(getString(R.string.destination_name)))
                    searchItem = jsonParser.fromJson(json, Destination.class);
				else if (type.equals(getString(R.string.titleThemeName))) {
					searchItem = jsonParser.fromJson(json, Theme.class);
                }
				else
                    searchItem = jsonParser.fromJson(json, Category.class);

				listData.add(searchItem);
			} while (cursor.moveToPrevious());
		}
		// The old recent block has to be removed before recentSearches is replaced, because
		// removal uses the old list's size.
		removeRecentSearches();
		recentSearches = listData;
		addSearchResults(listData, getString(R.string.search_heading));
	}

	private void removeRecentSearches() {
		synchronized (lock) {
			String heading = getString(R.string.search_heading);
			for (int i = 0; i < listItems.size(); i++) {
				Searchable item = listItems.get(i);
				if (item instanceof SearchSection && heading.equals(item.getName())) {
					// Clears the header plus the rows that follow it. For example, a header at
					// index 3 with two recent items clears indices 3 to 5.
					listItems.subList(i, i + 1 + recentSearches.size()).clear();
					resultsAdapter.notifyDataSetChanged();
					refreshSearchText();
					return;
				}
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	public void onNoResult(boolean isNoResult) {
		if (defaultResultView != null && isNoResult) {
			// Runs on the UI thread because the view and adapter are changed and the callback may
			// come from elsewhere.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					resultsAdapter.notifyDataSetChanged();
					resultsList.setEmptyView(defaultResultView);
				}
			});

		}
	}

	/**
	 * A header row. Its id is fixed at Integer.MAX_VALUE, its type is 0 and its name is the
	 * section title.
	 */
	public static class SearchSection implements Searchable {

		int SEARCH_SECTION = Integer.MAX_VALUE;
		private String title;

		public SearchSection(String title) {
			this.title = title;
		}

		@Override
		public String getName() {
			return title;
		}

		@Override
		public int getType() {
			return 0;
		}

		@Override
		public int getId() {
			return SEARCH_SECTION;
		}

        @Override
        public Map<String, Object> getTrackableAttributes() {
            return null;
        }
	}

	/**
	 * The placeholder row shown while loading. Its fixed id is ten below the header id, so the two
	 * row kinds have different ids.
	 */
	public static class LoadingSection implements Searchable {

		int LOADING_SECTION = Integer.MAX_VALUE - 10;
		private String title = "Loading";

		@Override
		public String getName() {
			return title;
		}

		@Override
		public int getType() {
			return 0;
		}

		@Override
		public int getId() {
			return LOADING_SECTION;
		}

        @Override
        public Map<String, Object> getTrackableAttributes() {
            return null;
        }
	}

	/**
	 * The body is empty; the annotations supply the event name, its category attribute and the
	 * parameter names that are tracked.
	 */
	@EventAttribute(key = "category", value = "Search_Type:Global")
	@TrackEvent(name = "Search Page Viewed", flags = 100)
	private void onSearchPageViewed(@EventParam(name = "event_origin_uri") String lastPageOriginUri, @EventParam(name = "page_fullname") String screenName) {
	}

}
