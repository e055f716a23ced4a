/*
 * Renders one quote section whose content follows the AsyncState. PROGRESS shows the spinner,
 * ERROR shows the retry button, and SUCCESS with data fills the container with one inflated row
 * per hotel across all cities. Setters return this so calls chain, and bind reads the public
 * fields they set. The hotel tag and the view's id are how the one shared listener knows which
 * hotel and which action a tap means.
 */
package unnamed;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.epoxy.EpoxyHolder;
import com.bumptech.glide.Glide;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.AsyncState;
import com.dallezo.traveller.model.QuoteHotelList;
import com.dallezo.traveller.model.RequestedTrip;

import java.util.List;

/**
 * Section with the quote's hotels, city by city, loaded on its own: it shows progress, then the
 * hotels, or a retry button. Every tap goes to clickListener; hotel views carry their
 * QuoteHotelList.QuoteHotel as tag.
 */
public class HotelListModel extends TaggedSection<HotelListModel.Holder> {

    /**
     * bind reads state.state directly, so hotels must be called before binding.
     */
    public AsyncState<List<QuoteHotelList>> state;
    public RequestedTrip requestedTrip;
    public View.OnClickListener clickListener;
    public int tripId;
    public int quoteId;
    /** The new format lets the traveller select or decline each hotel. */
    public boolean showNewHotelFormat;
    public String destinationNames;
    /**
     * When null, bind leaves the title text as the layout has it.
     */
    public String shortTitle;
    public String urgencyMessage;
    /**
     * True by default, so the action, select and decline buttons can show unless turned off.
     */
    public boolean showActionButton = true;

    public HotelListModel hotels(AsyncState<List<QuoteHotelList>> state) {
        this.state = state;
        return this;
    }

    public HotelListModel clickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public HotelListModel requestedTripId(int requestedTripId) {
        tripId = requestedTripId;
        return this;
    }

    public HotelListModel quoteId(int quoteId) {
        this.quoteId = quoteId;
        return this;
    }

    public HotelListModel showNewFormat(boolean showNewFormat) {
        showNewHotelFormat = showNewFormat;
        return this;
    }

    public HotelListModel destinationNames(String destinationNames) {
        this.destinationNames = destinationNames;
        return this;
    }

    public HotelListModel key(String key) {
        // Writes the sectionKey field that TaggedSection provides.
        sectionKey = key;
        return this;
    }

    public HotelListModel showActionButton(boolean showActionButton) {
        this.showActionButton = showActionButton;
        return this;
    }

    public HotelListModel urgencyMessage(String urgencyMessage) {
        this.urgencyMessage = urgencyMessage;
        return this;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.section_hotel_list;
    }

    @Override
    protected Holder createNewHolder() {
        return new Holder();
    }

    @Override
    public void bind(Holder holder) {
        if (shortTitle != null) holder.titleView.setText(shortTitle);
        holder.urgencyView.setText(urgencyMessage);
        // Hidden when the text is null or empty.
        holder.urgencyView.setVisibility(TextUtils.isEmpty(urgencyMessage) ? View.GONE : View.VISIBLE);
        holder.progressView.setVisibility(state.state == AsyncState.PROGRESS ? View.VISIBLE : View.GONE);
        holder.retryButton.setVisibility(state.state == AsyncState.ERROR ? View.VISIBLE : View.GONE);
        holder.retryButton.setOnClickListener(clickListener);
        // SUCCESS with null data counts as not loaded, so the section then shows no spinner, no
        // retry button and no hotels.
        boolean loaded = state.state == AsyncState.SUCCESS && state.data != null;
        holder.moreHotelsView.setVisibility(loaded ? View.VISIBLE : View.GONE);
        holder.moreHotelsView.setOnClickListener(clickListener);
        // The action button needs both loaded data and showActionButton.
        holder.actionButton.setVisibility(loaded && showActionButton ? View.VISIBLE : View.GONE);
        holder.actionButton.setOnClickListener(clickListener);
        // Emptied on every bind because the holder may come from another section or an earlier
        // state; otherwise rows would pile up.
        holder.hotelsContainer.removeAllViews();
        if (!loaded) return;
        LayoutInflater inflater = LayoutInflater.from(holder.hotelsContainer.getContext());
        // Rows are added city by city in list order, and each hotel is labelled with its city's
        // title.
        for (QuoteHotelList cityHotels : state.data) {
            for (QuoteHotelList.QuoteHotel hotel : cityHotels.hotels) {
                addHotelRow(inflater, holder.hotelsContainer, cityHotels.title, hotel);
            }
        }
    }

    private void addHotelRow(LayoutInflater inflater, LinearLayout container, String city, QuoteHotelList.QuoteHotel hotel) {
        View row = inflater.inflate(R.layout.item_quote_hotel, container, false);
        ((TextView) row.findViewById(R.id.hotel_name)).setText(hotel.hotelInfo != null ? hotel.hotelInfo.name : "");
        ((TextView) row.findViewById(R.id.hotel_city)).setText(city);
        ((TextView) row.findViewById(R.id.hotel_room_type)).setText(hotel.roomType);
        ImageView imageView = (ImageView) row.findViewById(R.id.hotel_image);
        // The first image is used; default_hotel shows while it loads, if it fails, and when there
        // are no images.
        if (hotel.hotelImages.size() > 0) {
            Glide.with(container.getContext()).load(hotel.hotelImages.get(0).lImageUrl)
                    .placeholder(R.drawable.default_hotel).error(R.drawable.default_hotel).into(imageView);
        } else {
            imageView.setImageResource(R.drawable.default_hotel);
        }
        // The whole hotel card is always visible and clickable.
        bindHotelView(row.findViewById(R.id.quote_hotel_container), hotel, true);
        // The more-photos link shows only when there are at least two images.
        bindHotelView(row.findViewById(R.id.more_photos_text), hotel, hotel.hotelImages.size() > 1);
        // Select and decline show only in the new format with actions allowed.
        boolean choosable = showNewHotelFormat && showActionButton;
        View selectButton = row.findViewById(R.id.quote_hotel_select_btn);
        bindHotelView(selectButton, hotel, choosable);
        // The select button's selected state follows isApproved, whether or not the button is
        // visible.
        selectButton.setSelected(hotel.isApproved());
        // Decline disappears once the hotel is rejected; e.g. new format on, actions on and a
        // rejected hotel: select shows, decline is gone.
        bindHotelView(row.findViewById(R.id.quote_hotel_decline_btn), hotel, choosable && !hotel.isRejected());
        container.addView(row);
    }

    /**
     * Tag and listener are set even on hidden views; a GONE view gets no taps, so they only matter
     * once it shows.
     */
    private void bindHotelView(View view, QuoteHotelList.QuoteHotel hotel, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        view.setTag(hotel);
        view.setOnClickListener(clickListener);
    }

    static class Holder extends EpoxyHolder {
        TextView titleView;
        TextView urgencyView;
        View progressView;
        View retryButton;
        LinearLayout hotelsContainer;
        View moreHotelsView;
        View actionButton;

        @Override
        protected void bindView(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.section_title);
            urgencyView = (TextView) itemView.findViewById(R.id.urgency_text);
            progressView = itemView.findViewById(R.id.progress_bar);
            retryButton = itemView.findViewById(R.id.btn_retry);
            hotelsContainer = (LinearLayout) itemView.findViewById(R.id.hotels_container);
            moreHotelsView = itemView.findViewById(R.id.more_text_hotels);
            actionButton = itemView.findViewById(R.id.btn_hotel_action);
        }
    }
}
