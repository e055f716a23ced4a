/*
 * Shows every attraction of one city as a vertical list, taken entirely from fragment arguments,
 * with no network call. onCreateView unwraps the parcelled attraction list, records the attraction
 * names, fills the city header and attaches an AttractionAdapter. The adapter binds a name and an
 * image per row. Tapping an image that has large photos opens ViewPhotosActivity with the full
 * photo URLs. onResume sends a page-view event keyed by the destination id, and onStop calls the
 * base class's releaseResources.
 */
package com.dallezo.traveller.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.dallezo.traveller.R;
import com.dallezo.traveller.ViewPhotosActivity;
import com.dallezo.traveller.model.Image;
import com.dallezo.traveller.model.ParsedAttractionList;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.TTTextView;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import unnamed.ItemSpacingDecoration;
import unnamed.RoundedCornersTransformation;
import org.parceler.Parcels;

public class AttractionAllFragment extends BaseFragment {

    /**
     * Filled in onCreateView before the adapter is built, because the adapter constructor reads it
     * to set each attraction's included flag.
     */
    private List<String> attractionNames;
    /**
     * Read from the "DestinationId" argument in onCreateView and used only for page tracking in
     * onResume.
     */
    private int destinationId;

    public AttractionAllFragment() {
        // Required empty public constructor
    }


    /**
     * The caller's bundle must carry "DestinationId", "ATTRACTION_LIST" (a Parcels-wrapped
     * ParsedAttractionList) and "CITY_NAME". These are the keys onCreateView reads.
     */
    public static AttractionAllFragment newInstance(Bundle b) {
        AttractionAllFragment fragment = new AttractionAllFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName(Autils.pageFullName("Attractions List Page"));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_more_list, container, false);

        // There is no null check on the arguments or on the unwrapped list, so both must be
        // present before the view is created.
        Bundle args = getArguments();
        destinationId = args.getInt("DestinationId");
        ParsedAttractionList attractionList =
                (ParsedAttractionList) Parcels.unwrap(args.getParcelable("ATTRACTION_LIST"));
        List<ParsedAttractionList.ParsedAttraction> attractions = attractionList.parsedAttractions;

        // Presized to the attraction count; names keep the same order as the list.
        attractionNames = new ArrayList<>(attractions.size());
        for (ParsedAttractionList.ParsedAttraction attraction : attractions) {
            attractionNames.add(attraction.name);
        }

        String cityName = args.getString("CITY_NAME");

        RecyclerView listView = (RecyclerView) root.findViewById(R.id.list_attractions);
        ((TTTextView) root.findViewById(R.id.header_city_name)).setText(cityName);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(manager);
        // The adapter gets the activity as context and the list's baseUrl, which it prefixes to
        // every relative image path.
        listView.setAdapter(new AttractionAdapter(getActivity(), attractions, cityName, attractionList.baseUrl));
        // The spacing passed to the decoration is 1 dp converted to pixels by dpToPx.
        listView.addItemDecoration(new ItemSpacingDecoration(0, 0,  0,UtilFunctions.dpToPx(getActivity(),1.0f)));
        // All data is already in the arguments, so the loading indicator is hidden as soon as the
        // view exists.
        root.findViewById(R.id.progress_loading)
                .setVisibility(View.GONE);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The destination id is sent both as a string parameter and in the label; for id 42 the
        // label is "All_attractions 42".
        trackPageView("All_attractions", new String[] {""+destinationId}, "All_attractions "+destinationId);
    }

    @Override
    public void onStop() {
        super.onStop();
        releaseResources();
    }

    /**
     * The adapter itself is the click listener, so one instance serves the image view of every row
     * and finds the row from the view's tag.
     */
    public class AttractionAdapter extends RecyclerView.Adapter<AttractionAdapter.AttractionViewHolder>
            implements View.OnClickListener {

        Context context;
        String cityName;
        List<ParsedAttractionList.ParsedAttraction> attractions;
        String baseUrl;

        /**
         * Marks an attraction as included when its name appears in attractionNames. List.contains
         * is a linear scan, so n attractions cost about n² comparisons.
         */
        public AttractionAdapter(Context context, List<ParsedAttractionList.ParsedAttraction> attractions, String cityName, String baseUrl) {
            this.attractions = attractions;
            this.cityName = cityName;
            this.context = context;
            for(ParsedAttractionList.ParsedAttraction attraction : attractions) {
                if(attractionNames.contains(attraction.name)) {
                    attraction.included = true;
                }
            }
            this.baseUrl = baseUrl;
        }

        @Override
        public AttractionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.attraction_list_item, parent, false);
            AttractionViewHolder holder = new AttractionViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(AttractionViewHolder holder, int position) {
            // When the list is empty or the city name is empty, the holder is not bound and keeps
            // whatever a recycled row last showed.
            if (attractions != null && attractions.size() > 0
                    && !TextUtils.isEmpty(cityName)) {

                ParsedAttractionList.ParsedAttraction attraction =
                        attractions.get(position);

                holder.setName(attraction.name);

                // The image URL is baseUrl plus the relative mImg path. Glide shows the
                // placeholder while loading and on failure, and applies rounded corners built from
                // 2 dp and 5 dp values.
                if(!TextUtils.isEmpty(attraction.imageInfo.mImg)) {
                    Glide.with(context).load(baseUrl+attraction.imageInfo.mImg)
                            .transform(
                                    new BitmapTransformation[]{
                                            new RoundedCornersTransformation(
                                                    getActivity(),
                                                    UtilFunctions.dpToPx(getActivity(), 2.0f),
                                                    UtilFunctions.dpToPx(getActivity(), 5.0f)
                                            )
                                    }
                            )
                            .placeholder(R.drawable.placeholder_attraction_photo)
                            .error(R.drawable.placeholder_attraction_photo)
                            .into(holder.imageView);
                } else {
                    holder.imageView.setImageResource(R.drawable.placeholder_attraction_photo);
                }

                // Only attractions with large images get a click listener and a position tag. The
                // else branch clears both, so a recycled row cannot open another attraction's
                // photos.
                if (attraction.imageInfo.largeImgs.size() > 0) {
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.imageView.setOnClickListener(this);
                    holder.dividerView.setVisibility(View.VISIBLE);
                    // The position is stored under R.id.bound_item_position, which is the key
                    // onClick reads back.
                    holder.imageView.setTag(R.id.bound_item_position, position);
                } else {
                    holder.imageView.setOnClickListener(null);
                    holder.imageView.setTag(R.id.bound_item_position, null);
                    holder.dividerView.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public int getItemCount() {
            // attractions must be non-null here, unlike the null check in onBindViewHolder.
            return attractions.size();
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.image_attraction) {
                // The cast relies on the tag set in onBindViewHolder; it is only present when the
                // attraction has large images.
                int position = (Integer) v.getTag(R.id.bound_item_position);
                ArrayList<Image> photos = new ArrayList<>();

                ParsedAttractionList.ParsedAttraction attraction = attractions.get(position);
                List<String> imageUrls = attraction.imageInfo.largeImgs;
                String attractionName = attractions.get(position).name;
                // Each large-image path is prefixed with baseUrl; the second Image argument is
                // passed as null.
                for (int i = 0, size = imageUrls.size(); i < size; i++) {
                    photos.add(new Image(baseUrl+imageUrls.get(i), null));
                }

                Intent intent =
                        new Intent(context, ViewPhotosActivity.class);

                // Photos are Parcels-wrapped under the extra key that ViewPhotosActivity is
                // started with.
                intent.putExtra("i am the parcel", Parcels.wrap(photos));

                startActivity(intent);
            } else {
                // Any other clicked view is treated as a CheckBox whose plain tag holds the row
                // position. Its checked state is copied into included, and the row is rebound.
                int position = (Integer) v.getTag();
                CheckBox event_choice = (CheckBox) v;
                ParsedAttractionList.ParsedAttraction attr = attractions.get(position);
                attr.included = event_choice.isChecked();
                notifyItemChanged(position);
            }
        }


        /**
         * Looks up the row's child views once per inflated row, so binding does not repeat
         * findViewById.
         */
        public class AttractionViewHolder extends RecyclerView.ViewHolder {
            TTTextView subtitleView;
            TTTextView nameView;
            ImageView imageView;
            View dividerView;



            public AttractionViewHolder(View itemView) {
                super(itemView);

                subtitleView = (TTTextView) itemView.findViewById(R.id.text_label);
                nameView = (TTTextView) itemView.findViewById(R.id.text_attraction_name);
                imageView = (ImageView) itemView.findViewById(R.id.image_attraction);
                dividerView = itemView.findViewById(R.id.spacer);


            }

            public void setName(String name) {
                // A null or empty name is shown as an empty string rather than passed to setText.
                nameView.setText(TextUtils.isEmpty(name) ? "" : name);
            }
        }
    }



}
