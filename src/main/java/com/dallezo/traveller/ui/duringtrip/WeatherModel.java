/*
 * Renders a weather card as an Epoxy model. bind flattens the per-trip-day city forecasts, in day
 * order, into one list shown in a horizontal RecyclerView through CityWeatherAdapter. Each item
 * shows temperatures, city, forecast text, a day label and an icon from a resource array. The
 * public tripDayWeatherList is set through WeatherModel_ before binding. The adapter reads the
 * same list to find each city's day, so it must not change between bind and item binding. A null
 * or empty list detaches the adapter.
 */
package com.dallezo.traveller.ui.duringtrip;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dallezo.traveller.R;
import com.dallezo.traveller.model.WeatherDetail;
import com.dallezo.traveller.utils.Analytics;
import com.dallezo.traveller.utils.Convert;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.TTTextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.CardWeatherBinding;
import unnamed.ItemSpacingDecoration;
import android.databinding.DataBindingUtil;
import android.support.v4.content.ContextCompat;
import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;

public class WeatherModel extends EpoxyModelWithHolder<WeatherModel.WeatherBindingHolder> implements Analytics
{

    /**
     * Read both by bind, to build the flat list, and by the adapter, to work out day numbers.
     */
    public List<WeatherDetail.TripDayWeather> tripDayWeatherList;

    private RecyclerView.Adapter adapter;

    @Override
    protected int getDefaultLayout() {
        return R.layout.card_weather;
    }

    @Override
    protected WeatherBindingHolder createNewHolder() {
        // Delegates to createHolder so a subclass can supply the holder by overriding that one
        // method.
        return createHolder();
    }

    protected WeatherBindingHolder createHolder() {
        return new WeatherBindingHolder();
    }

    /**
     * Stores the spacing decoration so bind adds it to a recycled holder only once; RecyclerView
     * decorations added repeatedly would stack their spacing.
     */
    static class WeatherBindingHolder extends EpoxyHolder {
        public CardWeatherBinding binding;
        ItemSpacingDecoration spacingDecoration;

        @Override
        protected void bindView(View itemView) {
            binding = (CardWeatherBinding) DataBindingUtil.bind(itemView);
        }
    }

    private Context holderContext(WeatherBindingHolder holder) {
        return holder.binding.getRoot().getContext();
    }

    /**
     * Adapter over the flattened city list. Position decides the order; the trip day holding a
     * city decides its day label.
     */
    class CityWeatherAdapter extends RecyclerView.Adapter<CityWeatherAdapter.CityWeatherViewHolder> {

        private List<WeatherDetail.TripDayWeather.CityWeather> cityWeathers;

        private Context context;

        public CityWeatherAdapter(Context context, List<WeatherDetail.TripDayWeather.CityWeather> cityWeathers)
        {
            super();
            this.cityWeathers = cityWeathers;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return cityWeathers.size();
        }

        @Override
        public CityWeatherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View inflated = LayoutInflater.from(parent.getContext()).inflate(R.layout.city_weather_layout, parent, false);
            return new CityWeatherViewHolder(inflated);

        }

        @Override
        public void onBindViewHolder(CityWeatherViewHolder holder, int position) {

            WeatherDetail.TripDayWeather.CityWeather cityWeather = cityWeathers.get(position);
            // The degree sign is appended to the raw forecast values.
            holder.highTemp.setText(cityWeather.forecast.high + "\u00B0");
            holder.lowTemp.setText(cityWeather.forecast.low + "\u00B0");
            holder.cityName.setText(cityWeather.city.name);
            holder.forecastText.setText(cityWeather.forecast.text);
            // The day number is the 1-based position of the trip day that holds this city, so the
            // cities of one day share it.
            int day = 1;
            // Linear search by equals over the trip days. With days [[A, B], [C]], city C fails
            // day 1 and matches at day 2. If equal cities sit in several days, the earliest wins.
            // A city found in no day would run past the list's end.
            while (!tripDayWeatherList.get(day - 1).cityWeathers.contains(cityWeather)) {
                day++;
            }
            holder.dateLabel.setText(String.format("Day %d | %s", day, cityWeather.forecast.date));
            holder.iconView.setImageDrawable(loadForecastIcon(holder.container.getContext(), cityWeather.forecast.code));
            // The CityWeather is tagged on the container, so code holding the view can get it
            // back.
            holder.container.setTag(cityWeather);

        }

        // Looks up the forecast code in the weather icon array; null when the code is not a valid index
        private Drawable loadForecastIcon(Context context, String code) {

            // A code that does not parse falls back to -1, which the range check rejects.
            int iCode = Convert.parseIntOr(code, -1);
            TypedArray icons = context.getResources().obtainTypedArray(R.array.weather_icons);
            Drawable res = null;

            // Only codes inside the array's bounds load an icon; for example "5" uses the sixth
            // entry, and anything else leaves the icon empty.
            if(iCode >= 0 && iCode < icons.length()) {
                res = ContextCompat.getDrawable(context, icons.getResourceId(iCode, -1));
            }

            // TypedArray instances must be recycled after use, so this runs whether or not an icon
            // was found.
            icons.recycle();
            return res;

        }

        public class CityWeatherViewHolder extends RecyclerView.ViewHolder {

            private View container;
            private TTTextView cityName;
            private TTTextView highTemp;
            private TTTextView lowTemp;
            private TTTextView forecastText;
            private TTTextView dateLabel;
            private ImageView iconView;

            public CityWeatherViewHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.city_weather_layout);
                cityName = (TTTextView) itemView.findViewById(R.id.weather_city_name);
                highTemp = (TTTextView) itemView.findViewById(R.id.high_temperature);
                lowTemp = (TTTextView) itemView.findViewById(R.id.low_temperature);
                forecastText = (TTTextView) itemView.findViewById(R.id.forecast_text);
                dateLabel = (TTTextView) itemView.findViewById(R.id.forecast_day);
                iconView = (ImageView) itemView.findViewById(R.id.forecast_icon);

            }
        }
    }

    @Override
    public void bind(WeatherBindingHolder holder)
    {
        super.bind(holder);

        // A fresh horizontal layout manager is set on each bind.
        LinearLayoutManager layoutManager = new LinearLayoutManager(holderContext(holder));

        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.binding.weatherList.setLayoutManager(layoutManager);
        // The minimum height keeps the card from collapsing while the list is empty or detached.
        holder.binding.weatherList.setMinimumHeight((int)holderContext(holder).getResources().getDimension(R.dimen.weather_view_min_height));
        if(tripDayWeatherList != null && tripDayWeatherList.size() > 0) {

            List<WeatherDetail.TripDayWeather.CityWeather> cityWeatherList = new ArrayList<WeatherDetail.TripDayWeather.CityWeather>();

            for (WeatherDetail.TripDayWeather dayWeather : tripDayWeatherList) {
                cityWeatherList.addAll(dayWeather.cityWeathers);
            }

            // A new adapter is built on every bind and kept in the field.
            this.adapter = new CityWeatherAdapter(holderContext(holder), cityWeatherList);
            holder.binding.weatherList.setAdapter(adapter);
            if (holder.spacingDecoration == null) {
                holder.spacingDecoration = new ItemSpacingDecoration(0, UtilFunctions.dpToPx(holderContext(holder), 5.0F), 0, 0);
                holder.binding.weatherList.addItemDecoration(holder.spacingDecoration);
            }

        } else {
            // Detaching the adapter stops a recycled holder from showing the cities of an earlier
            // bind.
            holder.binding.weatherList.setAdapter(null);
        }

    }

    @Override
    public boolean shouldSaveViewState() {
        // Epoxy saves this view's state on unbind and restores it on rebind, such as the
        // horizontal list's position.
        return true;
    }

    @Override
    public void unbind(WeatherBindingHolder holder) {
        super.unbind(holder);

    }

}
