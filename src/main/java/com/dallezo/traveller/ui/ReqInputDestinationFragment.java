/*
 * Lets the user enter trip destinations as tokens in an autocomplete field. Suggestions are loaded
 * from the API each time the fragment starts with a pending query. Initial destinations come from
 * the arguments or, if those are empty, from the activity intent. Named ones become tokens at
 * once. The others wait until the API response, where they are matched against the loaded list.
 * Token additions and removals are passed to the host activity when it is a
 * SliderReqCreationActivity. The getters read the current tokens back as lists or comma-separated
 * strings.
 */
package com.dallezo.traveller.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tokenautocomplete.TokenCompleteTextView;
import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.SliderReqCreationActivity;
import com.dallezo.traveller.model.Destination;
import com.dallezo.traveller.view.DestinationCompletionView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.ApiError;
import unnamed.BaseSuggestionAdapter;
import unnamed.DestinationQuery;
import org.parceler.Parcels;
import rx.Subscription;

public class ReqInputDestinationFragment extends BaseFragment
    implements TokenCompleteTextView.TokenListener<Destination> {
  /**
   * Destinations still to be shown as tokens; after onCreateView it keeps only those with an empty
   * name.
   */
  private List<Destination> initialDestinations = null;
  private ArrayAdapter<Destination> adapter;
  private List<Destination> destinations;
  /**
   * Pending suggestion request; it is created with each new view and cleared once a response or
   * error arrives, so onStart fetches only once per view.
   */
  private DestinationQuery destinationQuery = null;
  private DestinationCompletionView completionView = null;
  private Subscription destinationSubscription;
  private ProgressBar progressBar;

  /**
   * Create Destination fragment
   */
  public static ReqInputDestinationFragment newInstance(List<Destination> destination) {

    ReqInputDestinationFragment fragment = new ReqInputDestinationFragment();
    Bundle args = new Bundle();
    args.putParcelable("arg_destination", Parcels.wrap(destination));
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      initialDestinations = (List<Destination>) Parcels.unwrap(getArguments().getParcelable("arg_destination"));
    }
    // The intent is consulted only when the arguments give no destinations or an empty list.
    if (initialDestinations == null || initialDestinations.size() == 0) {
      initialDestinations = (List<Destination>) Parcels
          .unwrap(getActivity().getIntent().getParcelableExtra("arg_destination"));
    }
    if (initialDestinations == null) {
      initialDestinations = new ArrayList<Destination>();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_req_input_destination, container, false);
    completionView = (DestinationCompletionView) view.findViewById(R.id.edit_text);
    completionView.allowDuplicates(false);
    completionView.setTokenListener(ReqInputDestinationFragment.this);
    completionView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
    destinations = new ArrayList<Destination>();
    // Named destinations are shown right away and removed from the list through the iterator.
    // Entries with an empty name stay for handleResponse to resolve against the API list.
    for (Iterator<Destination> it = initialDestinations.iterator(); it.hasNext(); ) {
      Destination destination = it.next();
      if (!TextUtils.isEmpty(destination.name)) {
        completionView.addObject(destination);
        it.remove();
      }
    }
    // The adapter is backed by the same list that handleResponse refills, so notifyDataSetChanged
    // shows new suggestions.
    adapter = new DestinationAdapter(getActivity(), R.layout.row_city, destinations);
    completionView.setAdapter(adapter);
    progressBar = (ProgressBar) view.findViewById(R.id.progressDestination);
    boolean isCreatingNew = getActivity().getIntent().getBooleanExtra("is_creating_new", false);
    view.findViewById(R.id.cb_creating_new_trip).setVisibility(isCreatingNew ? View.VISIBLE : View.GONE);
    progressBar.setVisibility(View.GONE);
    destinationQuery = new DestinationQuery();
    return view;
  }

  @Override public void onStart() {
    super.onStart();
    if (destinationQuery != null) {
      progressBar.setVisibility(View.VISIBLE);
      destinationSubscription = getApiManager().execute(destinationQuery, destinationCallback);
    }
  }

  @Override public void onStop() {
    super.onStop();
    // Unsubscribing stops the callback from touching the views after the fragment stops.
    if (destinationSubscription != null) destinationSubscription.unsubscribe();
  }

  @Override public void onTokenAdded(Destination completionView) {
    if (getActivity() instanceof SliderReqCreationActivity) {
      ((SliderReqCreationActivity) getActivity()).onDestinationAdded(completionView);
    }
  }

  @Override public void onTokenRemoved(Destination completionView) {
    if (getActivity() instanceof SliderReqCreationActivity) {
      ((SliderReqCreationActivity) getActivity()).onDestinationRemoved(completionView);
    }
  }

  public String getDestinationNames() {
    String otherDestinationNames = "";
    int size = 0;
    if (completionView.getObjects().size() == 0) {
      Editable e = completionView.getText();
      if (!TextUtils.isEmpty(e)) {
        Destination newCompletionView = new Destination();
        newCompletionView.name = e.toString();
        completionView.clearFocus();
      }
    }
    size = completionView.getObjects().size();
    // Joins the token names with commas. Example: tokens "A", "B", "C" give "A,B,C"; no tokens
    // give an empty string.
    for (int i = 0; i < size; i++) {
      otherDestinationNames += ((Destination) completionView.getObjects().get(i)).getName();
      if (i < size - 1 && size > 1) {
        otherDestinationNames += ",";
      }
    }
    return otherDestinationNames;
  }

  /**
   * Same joining as the names, using ids. Example: ids 4 and 9 give "4,9".
   */
  public String getDestinationIds() {
    String otherDestinationIds = "";
    int size = completionView.getObjects().size();
    for (int i = 0; i < size; i++) {
      otherDestinationIds += ((Destination) completionView.getObjects().get(i)).getId();
      if (i < size - 1 && size > 1) {
        otherDestinationIds += ",";
      }
    }
    return otherDestinationIds;
  }

  public int getFirstDestinationId() {
    // Returns 0 when there is no token.
    return 0 < completionView.getObjects().size() ? ((Destination) completionView.getObjects().get(0)).id : 0;
  }

  public List<Destination> getDestinationList() {
    int size = completionView.getObjects().size();
    List<Destination> destinationList = new ArrayList<Destination>(size);
    for (int i = 0; i < size; i++) {
      destinationList.add((Destination) completionView.getObjects().get(i));
    }
    return destinationList;
  }

  public boolean isCreatingNew() {
    // Requires the view to exist, since it reads the checkbox from getView().
    return ((CheckBox) getView().findViewById(R.id.cb_creating_new_trip)).isChecked();
  }

  static class DestinationAdapter extends BaseSuggestionAdapter<Destination> {
    public DestinationAdapter(Context context, int resource, List<Destination> destinations) {
      super(context, resource, destinations);
    }

    /**
     * Reuses convertView when given; the row layout's root must be a TextView for the cast to
     * hold.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {
      View view;
      if (convertView == null) {
        LayoutInflater inflater =
          (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.row_city, parent, false);
      } else {
        view = convertView;
      }
      Destination destination = getItem(position);
      TextView textView = (TextView) view;
      textView.setText(destination.getName());
      return view;
    }

    @Override protected boolean matches(Destination destination, String constraint) {
      // Case-insensitive prefix match: "par" matches "Paris" but not "Comparo".
      String val = constraint.toLowerCase();
      return destination.getName().toLowerCase().startsWith(val);
    }
  }

  private ApiCallback<Destination.DestinationResponse> destinationCallback =
    new ApiCallback<Destination.DestinationResponse>() {
      @Override public void onSuccess(Destination.DestinationResponse response) {
        handleResponse(response);
      }

      @Override public void onError(ApiError error) {
        destinationQuery = null;
        progressBar.setVisibility(View.GONE);
        // Requires the host activity to be a BaseActivity; its message is shown as the field's
        // error.
        String errorText = ((BaseActivity) getActivity()).getErrorMessage(error, false, true);
        completionView.setError(errorText);
      }

      public void handleResponse(Destination.DestinationResponse response) {
        destinationQuery = null;
        progressBar.setVisibility(View.GONE);
        destinations.clear();
        destinations.addAll(response);
        int position;
        // Each pending initial destination is looked up with indexOf, so by Destination.equals.
        // The API's own instance is then added as a token, and unmatched entries are dropped
        // silently.
        for (Destination destination : initialDestinations) {
          position = destinations.indexOf(destination);
          if (position >= 0) {
            completionView.addObject(destinations.get(position));
          }
        }
        adapter.notifyDataSetChanged();
      }
    };
}
