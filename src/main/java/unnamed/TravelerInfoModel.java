/*
 * Epoxy model that turns a RequestedTrip into three text lines and wires the edit button.
 * requestedTrip is read without a null check, so it must be set before the model is bound.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.airbnb.epoxy.EpoxyHolder;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.RequestedTrip;

/**
 * Quote section that sums up the travellers and dates of the request, with an edit button.
 */
public class TravelerInfoModel extends TaggedSection<TravelerInfoModel.Holder> {

    public RequestedTrip requestedTrip;
    /** Gets the edit button's clicks (R.id.edit_button). */
    public View.OnClickListener listener;
    public String title;

    @Override
    protected int getDefaultLayout() {
        return R.layout.section_traveler_info;
    }

    @Override
    protected Holder createNewHolder() {
        return new Holder();
    }

    @Override
    public void bind(Holder holder) {
        holder.titleView.setText(title);
        // The children part appears only when child is above zero: adult 2 and child 1 give "2
        // Adults, 1 Children", and child 0 gives "2 Adults".
        holder.travelersView.setText(requestedTrip.child > 0
                ? String.format("%d Adults, %d Children", requestedTrip.adult, requestedTrip.child)
                : String.format("%d Adults", requestedTrip.adult));
        // startDate goes in as text via %s while tripDays must be an integer for %d, e.g. tripDays
        // 5 gives "<startDate>, 5 days".
        holder.datesView.setText(String.format("%s, %d days", requestedTrip.startDate, requestedTrip.tripDays));
        holder.fromView.setText(requestedTrip.fromLoc);
        // A null listener clears a listener left on a recycled view.
        holder.editButton.setOnClickListener(listener);
    }

    static class Holder extends EpoxyHolder {
        TextView titleView;
        TextView travelersView;
        TextView datesView;
        TextView fromView;
        View editButton;

        @Override
        protected void bindView(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.section_title);
            travelersView = (TextView) itemView.findViewById(R.id.travelers_text);
            datesView = (TextView) itemView.findViewById(R.id.dates_text);
            fromView = (TextView) itemView.findViewById(R.id.from_location_text);
            editButton = itemView.findViewById(R.id.edit_button);
        }
    }
}
