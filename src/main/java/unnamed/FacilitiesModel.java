/*
 * Epoxy card that joins the hotel's facility names with line breaks into one text view, which the
 * holder finds once in bindView.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.PackageDetail;

/**
 * Card listing the hotel's facilities, one per line.
 */
public class FacilitiesModel extends EpoxyModelWithHolder<FacilitiesModel.Holder> {

    private PackageDetail.Hotel hotel;

    public FacilitiesModel setHotel(PackageDetail.Hotel hotel) {
        this.hotel = hotel;
        return this;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.card_facilities;
    }

    @Override
    protected Holder createNewHolder() {
        return new Holder();
    }

    @Override
    public void bind(Holder holder) {
        // bind reads hotel.facilities directly, so setHotel must be called first; for example
        // facilities Pool and Gym show as two lines, and an empty list leaves the text empty.
        holder.facilitiesView.setText(TextUtils.join("\n", hotel.facilities));
    }

    static class Holder extends EpoxyHolder {
        TextView facilitiesView;

        @Override
        protected void bindView(View itemView) {
            facilitiesView = (TextView) itemView.findViewById(R.id.facilities_text);
        }
    }
}
