/*
 * Loads the attractions of one destination from the API, groups them by city and shows a
 * horizontal strip with one card per city, previewing that city's first attraction. newInstance
 * stores the destination id. onCreateView builds the request and reattaches any earlier adapter.
 * onStart loads only while no grouped data exists, and onStop cancels the call. The callback hides
 * the progress bar, notifies the host activity, and either installs a CityAdapter or removes the
 * fragment and hides its container when no attraction has a city. Card taps open the photo viewer
 * or ViewMoreActivity, with extras named as AttractionAllFragment reads them.
 */
package com.dallezo.traveller.ui;

import org.parceler.Parcels;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dallezo.traveller.R;
import com.dallezo.traveller.ViewMoreActivity;
import com.dallezo.traveller.ViewPhotosActivity;
import com.dallezo.traveller.model.Image;
import com.dallezo.traveller.model.ParsedAttractionList;
import com.dallezo.traveller.model.ParsedCity;
import com.dallezo.traveller.model.ResWrapper;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.TTTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.ApiError;
import unnamed.AttractionsRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import unnamed.ItemSpacingDecoration;
import unnamed.RoundedCornersTransformation;
import rx.Subscription;

public class AttractionFragment extends BaseFragment {


    /**
     * Shared by the first load and every retry; on success it runs handleAttractions, which writes
     * cityAttractions and adapter.
     */
    ApiCallback<ResWrapper<ParsedAttractionList>> attractionsCallback =
            new ApiCallback<ResWrapper<ParsedAttractionList>>() {

                @Override
                public void onSuccess(ResWrapper<ParsedAttractionList> result) {
                    handleAttractions(result);
                }

                @Override
                public void onError(ApiError error) {
                    // attractionsRequest is kept on error, so the retry button in the empty view
                    // can resend the same request.
                    setLoading(false);
                    showEmptyState();

                }

                public void handleAttractions(ResWrapper<ParsedAttractionList> result) {

                    setLoading(false);
                    // Clearing the request stops onStart from loading again until onCreateView
                    // builds a new one.
                    attractionsRequest = null;

                    if (result.data != null) {

                        List<ParsedAttractionList.ParsedAttraction> attractions =
                                result.data.parsedAttractions;

                        if (attractions != null && attractions.size() > 0) {
                            // The host is notified only for a non-empty list; listener is set in
                            // onAttach and only when the activity implements AttractionListener.
                            listener.onAttractionsLoaded(result.data);
                        }

                        // The map is created once and kept for the fragment's life, so a later
                        // successful load adds to the existing groups instead of replacing them.
                        if (cityAttractions == null) {
                            cityAttractions =
                                    new LinkedHashMap<>();
                        }

                        // group the attractions by their city
                        for (ParsedAttractionList.ParsedAttraction attraction : attractions != null
                                ? attractions : new ArrayList<ParsedAttractionList.ParsedAttraction>()) {

                            // Attractions without a city name are left out of every group and
                            // never shown here.
                            if (!TextUtils.isEmpty(attraction.cityName)) {

                                // A new ParsedCity is built for each attraction, so one entry per
                                // city relies on ParsedCity equality matching cities by their
                                // fields.
                                ParsedCity city = new ParsedCity();
                                city.id = attraction.cityId;
                                city.name = attraction.cityName;


                                // LinkedHashMap keeps the first-seen city order. For attractions
                                // in cities A, B, A, the result is A with two attractions and B
                                // with one, and the cards show A then B.
                                List<ParsedAttractionList.ParsedAttraction> cityAttrs =
                                        cityAttractions.get(city);

                                if (cityAttrs == null) {
                                    cityAttrs = new ArrayList<>();
                                    cityAttractions.put(city, cityAttrs);
                                }

                                cityAttrs.add(attraction);
                            }
                        }

                        // The adapter snapshots the map's keys at construction, so the cards
                        // reflect the groups as they are at this moment.
                        if (cityAttractions.size() > 0) {
                            adapter = new CityAdapter(getActivity(), cityAttractions, result.data.baseUrl);
                            recyclerView.setAdapter(adapter);
                            recyclerView.addItemDecoration(new ItemSpacingDecoration(0, UtilFunctions.dpToPx(getActivity(), 5.0f), 0, 0));
                        } else {
                            // With no city groups, the fragment removes itself and hides its
                            // parent container. commitAllowingStateLoss lets this run even if the
                            // callback arrives after the activity saved its state.
                            if (getView() != null) {
                                getActivity().getSupportFragmentManager()
                                        .beginTransaction()
                                        .remove(AttractionFragment.this)
                                        .commitAllowingStateLoss();

                                ((View) (getView().getParent())).setVisibility(View.GONE);
                            }
                        }


                    }
                }
            };
    /**
     * Built in onCreateView and cleared on success; while it is non-null and cityAttractions is
     * null, onStart loads.
     */
    private AttractionsRequest attractionsRequest;
    private AttractionListener listener;
    private RecyclerView recyclerView;
    private int destinationId;


    /**
     * Only the destination id is set here, so trip_id and quote_id read in onCreate fall back to
     * Bundle's default of 0.
     */
    public static AttractionFragment newInstance(int destinationId) {
        AttractionFragment fragment = new AttractionFragment();
        Bundle args = new Bundle();
        args.putInt("destination_id", destinationId);
        fragment.setArguments(args);
        return fragment;
    }

    private Subscription subscription;


    /**
     * emptyView is inflated lazily from a ViewStub by showEmptyState and is reset in onCreateView.
     */
    private ProgressBar progressBar;
    private View emptyView;

    public AttractionFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            Bundle args = getArguments();
            // tripId and quoteId are only forwarded to ViewMoreActivity when a city's more button
            // is tapped.
            tripId = args.getInt("trip_id");
            quoteId = args.getInt("quote_id");
            destinationId = getArguments().getInt("destination_id");

        }
    }

    private int tripId;
    private int quoteId;
    private View rootView;
    /**
     * Kept across view recreation so a new view can reuse the loaded groups without another
     * request.
     */
    private RecyclerView.Adapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cities, container, false);
        // A previous empty view belonged to the discarded view hierarchy; the new view's stub is
        // inflated again when needed.
        emptyView = null;
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        // The strip scrolls horizontally; CityViewHolder sizes each card to part of the screen
        // width.
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(lm);

        // A recreated view reuses the groups from an earlier successful load.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new ItemSpacingDecoration(0, UtilFunctions.dpToPx(getActivity(), 5.0f), 0, 0));
            progressBar.setVisibility(View.GONE);
        }

        // With destination id 0 no request is built, so onStart never loads and the progress bar
        // stays visible.
        if(destinationId != 0)
            attractionsRequest = new AttractionsRequest(destinationId);

        return rootView;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Hosts that do not implement AttractionListener leave listener null.
        if (activity instanceof AttractionListener) {
            listener = (AttractionListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Skips loading once groups exist, so returning to the fragment does not refetch.
        if (cityAttractions == null && attractionsRequest != null) {
            loadAttractions();
        }
    }



    @Override
    public void onStop() {
        super.onStop();

        // Unsubscribing cancels an in-flight call so the callback does not run against a stopped
        // fragment. The field is not cleared.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }


    private void showEmptyState() {
        // The first call inflates the stub and wires the retry button once; later calls only make
        // the inflated view visible again.
        if (emptyView == null){
            emptyView = ((ViewStub) getView().findViewById(R.id.stub_empty_view)).inflate();
            emptyView.findViewById(R.id.btn_retry)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry reuses attractionsRequest, which onError left in place.
                            loadAttractions();
                        }
                    });
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }



    private void loadAttractions() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }

        setLoading(true);
        // The subscription is kept so onStop can cancel it.
        subscription = getApiClient().execute(
                attractionsRequest,
                attractionsCallback
        );
    }

    /**
     * On API 13 and later it fades between the list and the progress bar. Visibility is set before
     * each animation and again in onAnimationEnd, which reapplies the final state once the fade
     * ends.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void setLoading(final boolean loading) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {

            // Both fades use the platform's short animation duration.
            int animDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);


            recyclerView.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);

            recyclerView.animate()
                    .setDuration(animDuration)
                    .alpha(loading ? 0 : 1)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            recyclerView.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
                        }
                    });


            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            progressBar.animate()
                    .setDuration(animDuration)
                    .alpha(loading ? 1 : 0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
                        }
                    });


        } else {
            // Older devices switch visibility at once, without animation.
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            recyclerView.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Declared as a HashMap but assigned a LinkedHashMap, which keeps city order. It stays null
     * until a successful response with data, and its presence stops onStart from reloading.
     */
    public HashMap<ParsedCity, List<ParsedAttractionList.ParsedAttraction>> cityAttractions;


    /**
     * One card per city key. The adapter is also the click listener for both the card image and
     * the more button, told apart by view id.
     */
    public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder>
            implements View.OnClickListener {

        private String baseUrl;

        public class CityViewHolder extends RecyclerView.ViewHolder {
            TTTextView cityNameView;
            TTTextView attractionNameView;
            TTTextView labelView;
            ImageView imageView;
            TTTextView moreLabelView;
            View moreButton;
            View dividerView;

            public CityViewHolder(final View itemView) {
                super(itemView);

                // Reads the adapter's context and cities fields, which the adapter constructor
                // sets before any holder is created.
                Point p = new Point();
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay()
                        .getSize(p);
                int screenW = p.x;

                // item width depends on whether there is a single city or several
                Resources res = context.getResources();
                // The card width is the screen width minus (view width + padding) times 2 for a
                // single city, or times 4 for several. For a 1080 px screen where those dimens sum
                // to 60 px, that gives 960 px for one city and 840 px otherwise.
                int availW = screenW - (int) ((res.getDimension(R.dimen.more_ref_view_width) + res.getDimension(
                        R.dimen.more_ref_view_padding)) * (cities.size() == 1 ? 2 : 4));
                ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                lp.width = availW;
                itemView.setLayoutParams(lp);

                // Every card's second divider gets the attr_border background.
                itemView.findViewById(R.id.divider_2).setBackgroundResource(R.drawable.attr_border);

                cityNameView = (TTTextView) itemView.findViewById(R.id.header_city_name);
                labelView = (TTTextView) itemView.findViewById(R.id.text_label);
                attractionNameView = (TTTextView) itemView.findViewById(R.id.text_attraction_name);
                imageView = (ImageView) itemView.findViewById(R.id.image_attraction);
                moreLabelView = (TTTextView) itemView.findViewById(R.id.text_more);
                moreButton = itemView.findViewById(R.id.button_more);
                dividerView = itemView.findViewById(R.id.spacer);


            }

            public void setCityName(String name) {
                cityNameView.setText(TextUtils.isEmpty(name) ? "" : name);
            }

            public void setAttractionName(String name) {
                attractionNameView.setText(TextUtils.isEmpty(name) ? "" : name);
            }
        }

        private Context context;
        HashMap<ParsedCity, List<ParsedAttractionList.ParsedAttraction>> cityAttractions;
        /**
         * A snapshot of the map's keys in insertion order that maps each adapter position to its
         * city, for binding and clicks.
         */
        private ArrayList<ParsedCity> cities;


        public CityAdapter(Context c, HashMap<ParsedCity, List<ParsedAttractionList.ParsedAttraction>> cityAttractions, String baseUrl) {
            context = c;
            this.cityAttractions = cityAttractions;
            cities = new ArrayList<>(this.cityAttractions.keySet());
            this.baseUrl = baseUrl;
        }

        @Override
        public int getItemCount() {
            return cities.size();
        }

        @Override
        public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_city_list_item, parent, false);
            CityViewHolder holder = new CityViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(CityViewHolder holder, int position) {
            if (cityAttractions != null && cityAttractions.size() > 0) {
                ParsedCity city = cities.get(position);


                // Only cities with a name and at least one attraction are bound; the card previews
                // the first attraction of the group.
                if (!TextUtils.isEmpty(city.name) && cityAttractions.get(city).size() > 0) {

                    ParsedAttractionList.ParsedAttraction attraction = cityAttractions.get(city).get(0);

                    holder.setCityName(city.name);
                    holder.setAttractionName(attraction.name);

                    // As in the full list, the image URL is baseUrl plus the relative mImg path,
                    // with the placeholder shown while loading and on failure.
                    if(!TextUtils.isEmpty(attraction.imageInfo.mImg)) {
                        Glide.with(context).load(baseUrl + attraction.imageInfo.mImg)
                                .transform(
                                        new BitmapTransformation[]{
                                                new RoundedCornersTransformation(
                                                        getActivity(),
                                                        UtilFunctions.dpToPx(getActivity(), 2.0f),
                                                        UtilFunctions.dpToPx(getActivity(), 5.0f)
                                                )
                                        }
                                )
                                .error(R.drawable.placeholder_attraction_photo)
                                .placeholder(R.drawable.placeholder_attraction_photo)
                                .into(holder.imageView);
                    } else {
                        holder.imageView.setImageResource(R.drawable.placeholder_attraction_photo);
                    }

                    // The image opens the photo viewer only when the previewed attraction has
                    // large images; its position tag is read back in onClick.
                    if (attraction.imageInfo.largeImgs.size() > 0) {
                        holder.imageView.setVisibility(View.VISIBLE);
                        holder.imageView.setOnClickListener(this);
                        holder.dividerView.setVisibility(View.VISIBLE);
                        holder.imageView.setTag(R.id.bound_item_position, position);
                    } else {
                        holder.dividerView.setVisibility(View.INVISIBLE);
                        holder.imageView.setOnClickListener(null);
                    }

                    if (cityAttractions.size() >= 1) {
                        // The more button carries the position as a plain tag, which the else
                        // branch of onClick reads.
                        holder.moreButton.setTag(position);
                        holder.moreButton.setOnClickListener(this);
                    } else {
                        holder.moreLabelView.setText("");
                        holder.moreLabelView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }


                }
            }
        }


        @Override
        public void onClick(View v) {
            // Image taps show the large photos of the city's first attraction, the same one the
            // card previews.
            if (v.getId() == R.id.image_attraction) {
                int position = (Integer) v.getTag(R.id.bound_item_position);
                ArrayList<Image> photos = new ArrayList<>();

                ParsedCity city = cities.get(position);
                List<ParsedAttractionList.ParsedAttraction> attractions = cityAttractions.get(city);
                List<String> imageUrls = attractions.get(0).imageInfo.largeImgs;
                String attractionName = attractions.get(0).name;
                for (int i = 0, size = imageUrls.size(); i < size; i++) {
                    photos.add(new Image(baseUrl+imageUrls.get(i), null));
                }

                Intent intent =
                        new Intent(context, ViewPhotosActivity.class);

                intent.putExtra("i am the parcel", Parcels.wrap(photos));

                startActivity(intent);
            } else {
                // More taps open ViewMoreActivity with this city's whole group wrapped as a new
                // ParsedAttractionList that carries the same baseUrl.
                int position = (Integer) v.getTag();
                ParsedCity city = cities.get(position);

                Intent intent = new Intent(getActivity(), ViewMoreActivity.class);
                intent.putExtra("VIEW_TYPE", "Attractions");
                intent.putExtra("quote_id", quoteId);
                intent.putExtra("trip_id", tripId);
                // "DestinationId", "CITY_NAME" and "ATTRACTION_LIST" are the argument keys
                // AttractionAllFragment reads to build its list.
                intent.putExtra("DestinationId", destinationId);
                intent.putExtra("CITY_NAME", city.name);
                ParsedAttractionList attractionList = new ParsedAttractionList();
                attractionList.baseUrl = baseUrl;
                attractionList.parsedAttractions = cityAttractions.get(city);
                intent.putExtra("ATTRACTION_LIST", Parcels.wrap(attractionList));
                startActivity(intent);
            }
        }
    }

    /**
     * Implemented by the host activity to receive the loaded list; it is called only when the
     * response has at least one attraction.
     */
    public interface AttractionListener {
        void onAttractionsLoaded(ParsedAttractionList attractionList);
    }
}
