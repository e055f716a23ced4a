/*
 * Shows one destination's hotels as a vertical list. onCreateView unwraps the hotel data from the
 * fragment arguments and takes the city title from the first hotel. It then hands the hotel list
 * to HotelAdapter, which fills each card with the hotel's name, image, rating and photo button.
 * Tapping the photo button turns the hotel's relative photo paths into full URLs and opens
 * ViewPhotosActivity. onResume logs a screen event keyed by the destination id, and onStop reports
 * that the screen has stopped.
 */
package com.dallezo.traveller.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.dallezo.traveller.R;
import com.dallezo.traveller.ViewPhotosActivity;
import com.dallezo.traveller.model.DestinationHotels;
import com.dallezo.traveller.model.Image;
import com.dallezo.traveller.utils.Convert;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.AccomodationView;
import com.dallezo.traveller.view.TTTextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ItemSpacingDecoration;
import unnamed.RoundedCornersTransformation;
import org.parceler.Parcels;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class AccommodationAllFragment extends BaseFragment {

    private int destinationId;

    private RecyclerView recyclerView;
    /**
     * Prefix joined to every relative hotel image and photo path. It is set in onCreateView before
     * the adapter is attached, so binding and clicks always see it.
     */
    public String baseUrl;
    private String cityName;
    private DestinationHotels destInfo;

    private View rootView;

    /**
     * The caller's bundle must carry an int under "DestinationId" and a Parceler-wrapped
     * DestinationHotels under "HOTEL_LIST", because onCreateView reads both without checks.
     */
    public static AccommodationAllFragment newInstance(Bundle args) {
        AccommodationAllFragment fragment = new AccommodationAllFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_accommodation_all_for_destination, container, false);

        recyclerView = (RecyclerView) rootView
                .findViewById(R.id.rv_hotels);

        Bundle extras = getArguments();

        destinationId = extras.getInt("DestinationId");
        // The parcelable is unwrapped with Parceler, so it must have been stored with
        // Parcels.wrap.
        destInfo = Parcels.unwrap(extras.getParcelable("HOTEL_LIST"));

        baseUrl = destInfo.baseUrl;
        // Reads the city from the first hotel, so the list must hold at least one hotel or get(0)
        // throws.
        cityName = destInfo.hotels.get(0).cityName;

        TTTextView tvCityName = (TTTextView) rootView.findViewById(R.id.tvBarTitle);
        tvCityName.setText(cityName);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter receives the same list object as destInfo.hotels, and onClick looks up
        // hotels in destInfo.hotels by adapter position, so both must stay one list in the same
        // order.
        HotelAdapter todayListAdapter = new HotelAdapter(destInfo.hotels, cityName);
        recyclerView.setAdapter(todayListAdapter);
        // Only the fourth spacing value is non-zero: 1 dp converted to pixels for the current
        // screen density.
        ItemSpacingDecoration decoration = new ItemSpacingDecoration(
                0, 0, 0, UtilFunctions.dpToPx(getActivity(), 1.0f));
        recyclerView.addItemDecoration(decoration);

        rootView.findViewById(R.id.iv_bar_back_button).setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // For destination 42 this logs the parameter array ["42"] under the name
        // "AccomodationAll_42".
        LogEvent("AccomodationAll",
                new String[]{destinationId + ""},
                "AccomodationAll_" + destinationId);

    }

    @Override
    public void onStop() {
        super.onStop();

        onScreenStopped();
    }

    /**
     * The adapter is itself the click listener, so one instance serves every row's photo button,
     * and each button's tag carries the row position.
     */
    public class HotelAdapter extends RecyclerView.Adapter<HotelAdapter.HotelViewHolder> implements View.OnClickListener {
        private List<DestinationHotels.DestinationHotel> hotels;
        private String cityName;


        public HotelAdapter(List<DestinationHotels.DestinationHotel> hotels, String cityName) {
            this.hotels = hotels;
            this.cityName = cityName;
        }

        @Override
        public HotelAdapter.HotelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHotelViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(HotelAdapter.HotelViewHolder holder, int position) {
            bindHotel(holder, position);
        }

        public HotelViewHolder createHotelViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.accomodation_card, parent, false);
            return new HotelViewHolder(itemView);
        }

        /**
         * Nothing is bound when the list is empty. Name, image and rating are filled only when a
         * city name is known, while the card tag and the photo button are handled for every hotel.
         */
        public void bindHotel(HotelViewHolder holder, int pos) {
            if (hotels != null && hotels.size() > 0) {
                DestinationHotels.DestinationHotel hotel = hotels.get(pos);

                if (!TextUtils.isEmpty(cityName)) {
                    holder.setName(hotel.name);
                    // Java string concatenation never yields null, because a null part becomes the
                    // text "null". The fallback image below is therefore used only when both parts
                    // are empty strings.
                    final String imgUrl = baseUrl + hotel.img;
                    if (imgUrl != null && !imgUrl.isEmpty()) {

                        // Glide loads the image with rounded corners, using two dp sizes converted
                        // to pixels. The sample drawable is used both while loading and when
                        // loading fails.
                        Glide.with(getActivity())
                                .load(imgUrl)
                                .transform(new BitmapTransformation[]{
                                        new RoundedCornersTransformation(getActivity(), UtilFunctions.dpToPx(getActivity(), 2.0f), UtilFunctions.dpToPx(getActivity(), 5.0f)
                                        )
                                })
                                .placeholder(R.drawable.touchtravel_sample_img)
                                .error(R.drawable.touchtravel_sample_img)
                                .into(holder.imageView);
                    } else {
                        holder.imageView.setImageResource(R.drawable.touchtravel_sample_img);
                    }
                    // The hotel category string, parsed to a float, becomes the star rating.
                    holder.ratingBar.setRating(Convert.parseFloat(hotel.category));
                }
                // The tag is set before loadTripAdvisorData on every bind, so a recycled card
                // carries the hotel of its current row.
                holder.hotelCard.setTag(R.id.tag_hotel, hotel);
                holder.hotelCard.loadTripAdvisorData();
                // The photo viewer is offered only for more than one image. With one image or
                // none, the button and badge become INVISIBLE, which keeps their layout space.
                if (hotel.getImageList() != null && hotel.getImageList().size() > 1) {
                    View view = holder.photosView;
                    view.setVisibility(View.VISIBLE);
                    view.setOnClickListener(this);
                    holder.photoBadge.setVisibility(View.VISIBLE);
                    // The position is boxed into an Integer tag, which onClick unboxes to find the
                    // hotel again.
                    view.setTag(pos);
                } else {
                    holder.photosView.setVisibility(View.INVISIBLE);
                    holder.photoBadge.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return hotels.size();
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.hotelPhotosView) {
                // Suppose baseUrl is "B" and the photos are "p1" and "p2". The list then becomes
                // the images "Bp1" and "Bp2", wrapped with Parceler and passed as one extra.
                int hotelPos = (int) view.getTag();
                ArrayList<Image> list = new ArrayList<>();
                List<String> photosList = destInfo.hotels.get(hotelPos).getImageList();
                int listSize = photosList.size();
                for (int i = 0; i < listSize; i++) {
                    list.add(new Image(baseUrl + photosList.get(i), null));
                }
                Intent i = new Intent(getContext(), ViewPhotosActivity.class);
                i.putExtra("i am the parcel", Parcels.wrap(list));
                startActivity(i);
            }
        }

        /**
         * Holds the views of one accomodation_card whose root is an AccomodationView. The image
         * holder and info sections are hidden and the card margins zeroed once here, because
         * bindHotel never changes them.
         */
        public class HotelViewHolder extends RecyclerView.ViewHolder {

            private AccomodationView hotelCard;
            private TTTextView nameView;
            private ImageView imageView;
            private RatingBar ratingBar;
            public View photosView;
            public View photoBadge;

            public HotelViewHolder(View itemView) {
                super(itemView);
                hotelCard = (AccomodationView) itemView;
                nameView = (TTTextView) itemView.findViewById(R.id.tvHotelName);
                imageView = (ImageView) itemView.findViewById(R.id.ivHotelImage);
                ratingBar = (RatingBar) itemView.findViewById(R.id.rbIndHotelRating);
                photosView = itemView.findViewById(R.id.hotelPhotosView);
                photoBadge = itemView.findViewById(R.id.photoBadge);
                itemView.findViewById(R.id.rlHotelImageHolder).setVisibility(View.GONE);
                itemView.findViewById(R.id.rlHotelInfo).setVisibility(View.GONE);
                // The cast requires the card's parent in this layout to be a RelativeLayout.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemView.findViewById(R.id.accomodationCard).getLayoutParams();
                layoutParams.setMargins(0,0,0,0);
            }

            public void setName(String name) {
                // A null or empty name is written as empty text, so a recycled row never keeps the
                // previous hotel's name.
                this.nameView.setText(TextUtils.isEmpty(name) ? "" : name);
            }
        }
    }
}
