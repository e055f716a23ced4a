/*
 * Epoxy model of the cab card: the screen sets the cab details and the call listener through
 * chained setters, and bind copies them into the views that the holder found once in bindView.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.CurrentTrip;

/**
 * Card with the trip's cab: driver, cab and pickup point, and a button to call the driver.
 */
public class CabDetailsModel extends EpoxyModelWithHolder<CabDetailsModel.Holder> {

    public CurrentTrip.CabDetails cabDetails;
    public View.OnClickListener callClickListener;

    public CabDetailsModel cabDetails(CurrentTrip.CabDetails cabDetails) {
        this.cabDetails = cabDetails;
        return this;
    }

    public CabDetailsModel callClickListener(View.OnClickListener callClickListener) {
        this.callClickListener = callClickListener;
        return this;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.card_cab_details;
    }

    @Override
    protected Holder createNewHolder() {
        return new Holder();
    }

    @Override
    public void bind(Holder holder) {
        // cabDetails must be set before binding, because bind reads its fields without a null
        // check.
        holder.driverView.setText(cabDetails.driverName);
        holder.phoneView.setText(cabDetails.driverPhoneNo);
        // Cab type and number share one line with a space between them; for example, type Sedan
        // and number KA01 give "Sedan KA01", and a null field prints as null.
        holder.cabView.setText(String.format("%s %s", cabDetails.cabType, cabDetails.cabNo));
        holder.pickupView.setText(cabDetails.pickupPoint);
        // The listener is set again on every bind, so a recycled holder never keeps an earlier
        // model's handler.
        holder.callButton.setOnClickListener(callClickListener);
    }

    static class Holder extends EpoxyHolder {
        TextView driverView;
        TextView phoneView;
        TextView cabView;
        TextView pickupView;
        View callButton;

        @Override
        protected void bindView(View itemView) {
            driverView = (TextView) itemView.findViewById(R.id.driver_name);
            phoneView = (TextView) itemView.findViewById(R.id.driver_phone);
            cabView = (TextView) itemView.findViewById(R.id.cab_text);
            pickupView = (TextView) itemView.findViewById(R.id.pickup_point);
            callButton = itemView.findViewById(R.id.call_driver_button);
        }
    }
}
