/*
 * Epoxy model for the package's hotel section. Each bind gives the holder's RecyclerView a
 * horizontal LinearLayoutManager and, when the package has hotels, a new HotelsAdapter over them.
 * HotelsAdapter is an inner class, so its rows use the model's facilityNames, and its
 * HotelViewHolder sizes each card from the screen width. Every card container shares
 * hotelClickListener and carries its hotel and position as tags. packageDetail and
 * hotelClickListener are set through the subclass setters before binding.
 */
package com.dallezo.traveller.ui.pkgDetail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.dallezo.traveller.R;
import com.dallezo.traveller.model.PackageDetail;
import com.dallezo.traveller.utils.Analytics;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.AccomodationView;
import com.dallezo.traveller.view.CitiesTextView;
import com.dallezo.traveller.view.TTTextView;

import java.util.List;

import android.databinding.DataBindingUtil;
import unnamed.RoundedCornersTransformation;
import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import unnamed.HotelsBinding;
import com.bumptech.glide.Glide;
import unnamed.ItemSpacingDecoration;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class PackageHotelsModel extends EpoxyModelWithHolder
         implements Analytics {

    public PackageDetail packageDetail;

    public View.OnClickListener hotelClickListener;

                /**
                 * Adapter from the latest bind; null when that bind found no hotels.
                 */
                private RecyclerView.Adapter adapter;


    @Override
    public void bind(Object holder) {
        bindHolder((HotelsHolder)holder);
    }

    @Override
    public void bind(EpoxyHolder holder) {
        bindHolder((HotelsHolder)holder);
    }

    @Override
    public void unbind(Object holder) {
        unbindHolder((HotelsHolder)holder);
    }

    @Override
    public void unbind(EpoxyHolder holder) {
        unbindHolder((HotelsHolder)holder);
    }

    @Override
    protected EpoxyHolder createNewHolder() {
        return createHolder();
    }

    protected HotelsHolder createHolder() {
        return new HotelsHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.layout_pkg_details_hotels;
    }

    private Context getHolderContext(HotelsHolder holder) {
        return holder.binding.getRoot().getContext();
    }

    public void bindHolder(HotelsHolder holder) {
        super.bind(holder);
        // A new horizontal layout manager is set on every bind, replacing any from an earlier bind
        // of this holder.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getHolderContext(holder));
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.binding.recyclerView.setLayoutManager(layoutManager);
        // Reserves the card height on the list even when no adapter is set.
        holder.binding.recyclerView.setMinimumHeight((int) getHolderContext(holder).getResources().getDimension(R.dimen.pkg_hotel_card_height));
        // A null or empty hotel list clears the adapter, so a rebound view shows no hotels from an
        // earlier model.
        if(packageDetail.hotels != null && packageDetail.hotels.size() > 0) {
            adapter = new HotelsAdapter(getHolderContext(holder),packageDetail.hotels, hotelClickListener);
            holder.binding.recyclerView.setAdapter(adapter);
        } else {
            adapter = null;
            holder.binding.recyclerView.setAdapter(null);
        }
    }

    public void unbindHolder(HotelsHolder holder) {
        super.unbind(holder);
    }

    @Override
    public boolean shouldSaveViewState() {
        return true;
    }

    /**
     * Picks the facility names to show. When getFormatedFacilityCount() is -1, at most the first
     * four are taken; for example, six facilities give the first four and three give all three.
     * Otherwise List.toArray gets an array of that count. A smaller count makes toArray return a
     * new array of the whole list, and a larger one returns the given array with the unused slots
     * null.
     */
    private String[] facilityNames(List<String> facilityList, PackageDetail.Hotel hotel) {
        String[] facilities;
        if (hotel.getFormatedFacilityCount() == -1) {
            if (facilityList.size() <= 4) {
                facilities = facilityList.toArray(new String[facilityList.size()]);
            } else {
                facilities = new String[4];
                for (int i = 0; i < 4; i++) {
                    facilities[i] = facilityList.get(i);
                }
            }
        } else {
            facilities = facilityList.toArray(new String[hotel.getFormatedFacilityCount()]);
        }
        return facilities;
    }

    static class HotelsHolder extends EpoxyHolder {
        HotelsBinding binding;

        @Override
        protected void bindView(View itemView) {
            binding = (HotelsBinding) DataBindingUtil.bind(itemView);
            // Added here, once per created holder, so the decoration does not stack up each time
            // the holder is rebound.
            binding.recyclerView.addItemDecoration(new ItemSpacingDecoration(0, UtilFunctions.dpToPx(itemView.getContext(), 5.0F), 0, 0));
        }
    }

    class HotelsAdapter extends RecyclerView.Adapter {
        private List<PackageDetail.Hotel> hotels;
        private Context context;
        private View.OnClickListener clickListener;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((HotelViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        public HotelsAdapter(Context context, List<PackageDetail.Hotel> hotels, View.OnClickListener clickListener) {
            this.hotels = hotels;
            this.context = context;
            this.clickListener = clickListener;
        }

        @Override
        public int getItemCount() {
            return hotels.size();
        }

        public HotelViewHolder inflateHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_pkg_details_hotels, parent, false);
            return new HotelViewHolder(view);
        }

        public void bindHolder(HotelViewHolder holder, int position) {
            PackageDetail.Hotel hotel = hotels.get(position);
            holder.headerText.setText(hotel.header);
            holder.nameText.setText(hotel.name);
            holder.ratingBar.setRating(hotel.rating);
            holder.ratingText.setText(hotel.rating + " Star");
            holder.addressText.setText(hotel.address);
                // Only the first picture is loaded, with rounded corners built from 2dp and 5dp,
                // and the default hotel drawable covers loading and failure. With no pictures the
                // default is set directly, which also replaces an image left in a recycled row.
                if(hotel.pictures.size() > 0) {
                    Glide.with(context)
                            .load(hotel.pictures.get(0).pictureDetails.picture)
                            .transform(new BitmapTransformation[]{new RoundedCornersTransformation(holder.container.getContext(),
                                    UtilFunctions.dpToPx(holder.container.getContext(), 2.0F), UtilFunctions.dpToPx(holder.container.getContext(), 5.0F))})
                            .placeholder(R.drawable.default_hotel)
                            .error(R.drawable.default_hotel)
                            .into(holder.imageView);
                }
                else {
                    holder.imageView.setImageResource(R.drawable.default_hotel);
                }
            // The hotel is stored on the facilities view, and on the accommodation view under
            // data_key before loadTripAdvisorData runs.
            holder.facilitiesText.setTag(hotel);
            holder.facilitiesText.setText(facilityNames(hotel.facilities, hotel));

            holder.accomodationView.setTag(R.id.data_key, hotel);
            holder.accomodationView.loadTripAdvisorData();
            // The container carries the hotel as its plain tag and the position under data_key.
            // Because every card shares hotelClickListener, the clicked view is what tells one
            // card from another.
            holder.container.setTag(hotel);
            holder.container.setTag(R.id.data_key, position);
        }

        public class HotelViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout container;
            public AccomodationView accomodationView;
            private TTTextView nameText;
            private TTTextView headerText;
            private RatingBar ratingBar;
            private TTTextView ratingText;
            private TTTextView addressText;
            private ImageView imageView;
            private CitiesTextView facilitiesText;

            public HotelViewHolder(View itemView) {
                super(itemView);
                Point screenSize = new Point();
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(screenSize);
                int width = screenSize.x;
                Resources res = context.getResources();
                // Card width is the screen width minus number × (card padding + margin). For
                // example, a 1080px screen with 24px and 16px gives 1080 − 4×40 = 920; a lone
                // hotel uses 2 and gets 1000.
                float number = (hotels != null && hotels.size() == 1) ? 2 : 4;
                float padding = res.getDimension(R.dimen.hotel_card_margin);
                float padding_card = res.getDimension(R.dimen.tt_activity_padding);
                int measured_width = width - (int) (number * (padding_card + padding));

                // The row was inflated with its parent, so it already has layout params; setting
                // them again applies the new width.
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.width = measured_width;
                itemView.setLayoutParams(layoutParams);

                container = (LinearLayout) itemView.findViewById(R.id.container);
                // Every row's container gets the same listener that was passed to the adapter.
                container.setOnClickListener(clickListener);
                accomodationView = (AccomodationView) itemView.findViewById(R.id.accomodation_view);
                nameText = (TTTextView) itemView.findViewById(R.id.hotel_name);
                headerText = (TTTextView) itemView.findViewById(R.id.hotel_header);
                ratingBar = (RatingBar) itemView.findViewById(R.id.rating_bar);
                ratingText = (TTTextView) itemView.findViewById(R.id.rating_text);
                addressText = (TTTextView) itemView.findViewById(R.id.hotel_address);
                imageView = (ImageView) itemView.findViewById(R.id.hotel_image);
                facilitiesText = (CitiesTextView) itemView.findViewById(R.id.hotel_facilities);
            }
        }
    }
}
