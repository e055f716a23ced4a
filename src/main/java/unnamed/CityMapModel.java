package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.ParsedCity;

import java.util.ArrayList;
import java.util.List;

/**
 * Map card of the destination: its name and the trip's cities under a map area. The host
 * registers it for its lifecycle as it does any card holding a map; this card draws no live map,
 * as the Maps SDK is not part of the build, so it needs none of the calls.
 */
public class CityMapModel extends EpoxyModelWithHolder<CityMapModel.Holder> implements LifecycleAwareModel {

    public float latitude;
    public float longitude;
    public String location;
    public boolean clickable;
    public ArrayList<ParsedCity> cities;
    /**
     * Gets the clicks on the map area (R.id.map_view), which opens the map, and on the cities
     * (R.id.cities_text), which open the itinerary, when the card is clickable.
     */
    public View.OnClickListener listener;
    /** Names the map of this card among others on the screen. */
    public String mapId;

    public CityMapModel latitude(float latitude) {
        this.latitude = latitude;
        return this;
    }

    public CityMapModel longitude(float longitude) {
        this.longitude = longitude;
        return this;
    }

    public CityMapModel location(String location) {
        this.location = location;
        return this;
    }

    public CityMapModel clickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public CityMapModel cities(ArrayList<ParsedCity> cities) {
        this.cities = cities;
        return this;
    }

    public CityMapModel listener(View.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public CityMapModel mapId(String mapId) {
        this.mapId = mapId;
        return this;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.card_city_map;
    }

    @Override
    protected Holder createNewHolder() {
        return new Holder();
    }

    @Override
    public void bind(Holder holder) {
        holder.locationView.setText(location);
        List<String> names = new ArrayList<>();
        for (int i = 0; cities != null && i < cities.size(); i++) names.add(cities.get(i).name);
        holder.citiesView.setText(TextUtils.join(", ", names));
        holder.mapView.setTag(mapId);
        holder.mapView.setOnClickListener(clickable ? listener : null);
        holder.mapView.setClickable(clickable);
        holder.citiesView.setOnClickListener(clickable ? listener : null);
    }

    static class Holder extends EpoxyHolder {
        View mapView;
        TextView locationView;
        TextView citiesView;

        @Override
        protected void bindView(View itemView) {
            mapView = itemView.findViewById(R.id.map_view);
            locationView = (TextView) itemView.findViewById(R.id.location_text);
            citiesView = (TextView) itemView.findViewById(R.id.cities_text);
        }
    }
}
