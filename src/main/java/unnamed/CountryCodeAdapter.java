package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Country choices for a phone number's spinner. Each label starts with the dialling code
 * ("+91 India"): the closed spinner shows only that code, the open list the whole label.
 */
public class CountryCodeAdapter extends ArrayAdapter<String> {

    public CountryCodeAdapter(Activity activity, int resource, String[] labels) {
        super(activity, resource, labels);
        setDropDownViewResource(resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        String label = getItem(position);
        int space = label != null ? label.indexOf(' ') : -1;
        view.setText(space > 0 ? label.substring(0, space) : label);
        return view;
    }
}
