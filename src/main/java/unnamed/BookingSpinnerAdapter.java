package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dallezo.traveller.model.Pair;

import java.util.ArrayList;

/**
 * The user's bookings for the trip spinner, each given by its trip store key (trip id, destination
 * name): a row reads "Goa - Booking id #123".
 */
public class BookingSpinnerAdapter extends ArrayAdapter<Pair<Integer, String>> {

    public BookingSpinnerAdapter(Activity activity, int resource, ArrayList<Pair<Integer, String>> trips) {
        super(activity, resource, trips);
        setDropDownViewResource(resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, super.getDropDownView(position, convertView, parent));
    }

    private View bind(int position, View view) {
        Pair<Integer, String> trip = getItem(position);
        ((TextView) view).setText(trip.second + " - Booking id #" + trip.first);
        return view;
    }
}
