/*
 * Builds a plain list of places from the fragment's arguments and opens the tapped one in a map
 * app. The location named in the arguments always comes first. The trip's cities follow in their
 * given order, and each row's position matches its index in places.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dallezo.traveller.model.ParsedCity;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The places of a location (the "cities_list" extras: the trip's cities) as a list, numbered when
 * "show_number" is set, under the location itself ("location", "latitude", "longitude"). A tap
 * opens that place in the device's map app. The app has no map library, so the map itself is the
 * map app's.
 */
public class LocationMapFragment extends Fragment implements AdapterView.OnItemClickListener {

    private final List<Place> places = new ArrayList<>();

    public static LocationMapFragment newInstance(Bundle extras) {
        LocationMapFragment fragment = new LocationMapFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments an empty Bundle is used, so the first row gets a null name and 0,0
        // coordinates.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // onCreateView can run again when the view is recreated, and clearing first stops the rows
        // from doubling.
        places.clear();
        places.add(new Place(args.getString("location"), args.getFloat("latitude"), args.getFloat("longitude")));
        List<ParsedCity> cities = Parcels.unwrap(args.getParcelable("cities_list"));
        if (cities != null) {
            boolean numbered = args.getBoolean("show_number");
            for (int i = 0; i < cities.size(); i++) {
                ParsedCity city = cities.get(i);
                // With show_number set, the first city becomes "1. " plus its name, so numbering
                // starts at 1 even though the list row is 1.
                String name = numbered ? (i + 1) + ". " + city.name : city.name;
                places.add(new Place(name, city.latitude, city.longitude));
            }
        }
        ListView list = new ListView(getContext());
        // ArrayAdapter shows each item's toString, which is Place's name.
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, places));
        list.setOnItemClickListener(this);
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Place place = places.get(position);
        // Locale.US keeps a dot as the decimal mark. For example, 15.5 and 73.8 give
        // geo:15.500000,73.800000?q=15.500000,73.800000(name). A null name becomes an empty label.
        Uri uri = Uri.parse(String.format(Locale.US, "geo:%f,%f?q=%f,%f(%s)", place.latitude, place.longitude,
                place.latitude, place.longitude, Uri.encode(place.name != null ? place.name : "")));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // When no app can handle the geo intent the tap does nothing, instead of startActivity
        // throwing.
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    private static class Place {
        final String name;
        final double latitude;
        final double longitude;

        Place(String name, double latitude, double longitude) {
            this.name = name;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
