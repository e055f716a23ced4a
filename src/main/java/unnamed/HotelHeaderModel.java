/*
 * Binds a hotel's name, rating and address into the header card. On the first bind it waits for
 * the name's next draw pass, reads the name's position in the window and passes it to the
 * TitleOffsetChangeListener once. bind reads hotel directly and the draw callback calls listener
 * directly, so setHotel and setListener must both be called before binding.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RatingBar;
import android.widget.TextView;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.PackageDetail;

/**
 * Head card of the hotel screen: name, star rating and address. Once the name is laid out for
 * the first time, its window position goes to the listener, which fades the toolbar title in when
 * the name scrolls under it.
 */
public class HotelHeaderModel extends EpoxyModelWithHolder<HotelHeaderModel.Holder> {

    private PackageDetail.Hotel hotel;
    private TitleOffsetChangeListener listener;
    /**
     * Set once the offset has been sent and never cleared, so later binds of this model instance
     * skip the listener; a new model instance reports again.
     */
    private boolean offsetReported;

    public HotelHeaderModel setHotel(PackageDetail.Hotel hotel) {
        this.hotel = hotel;
        return this;
    }

    public HotelHeaderModel setListener(TitleOffsetChangeListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.card_hotel_header;
    }

    @Override
    protected Holder createNewHolder() {
        return new Holder();
    }

    @Override
    public void bind(final Holder holder) {
        holder.nameView.setText(hotel.name);
        holder.ratingBar.setRating(hotel.rating);
        holder.addressView.setText(hotel.address);
        if (offsetReported) return;
        holder.nameView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the callback runs only once for each registration.
                holder.nameView.getViewTreeObserver().removeOnPreDrawListener(this);
                int[] location = new int[2];
                // Pre-draw comes after layout, so the position is the laid-out one: location[0] is
                // x and location[1] is y in window pixels.
                holder.nameView.getLocationInWindow(location);
                offsetReported = true;
                listener.onOffsetChanged(location);
                // Returning true lets the current frame draw.
                return true;
            }
        });
    }

    static class Holder extends EpoxyHolder {
        TextView nameView;
        RatingBar ratingBar;
        TextView addressView;

        @Override
        protected void bindView(View itemView) {
            nameView = (TextView) itemView.findViewById(R.id.hotel_name);
            ratingBar = (RatingBar) itemView.findViewById(R.id.rating_bar);
            addressView = (TextView) itemView.findViewById(R.id.hotel_address);
        }
    }
}
