/*
 * Chainable subclass of WeatherModel. The overridden id, show and hide return WeatherModel_ so
 * calls can be chained, and setDayWeathers fills the inherited list. equals and hashCode include
 * that list, so Epoxy diffing treats a change in the weather data as a changed model.
 */
package com.dallezo.traveller.ui.duringtrip;

import com.dallezo.traveller.model.WeatherDetail;

import java.util.List;

public class WeatherModel_ extends WeatherModel {

    @Override
    public WeatherModel_ id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public WeatherModel_ show() {
        super.show();
        return this;
    }

    @Override
    public WeatherModel_ hide() {
        super.hide();
        return this;
    }

    public WeatherModel_ setDayWeathers(List<WeatherDetail.TripDayWeather> dayWeathers) {
        super.tripDayWeatherList = dayWeathers;
        return this;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mixes the list's hash into the parent's hash with the usual multiplier of 31; a null
        // list adds 0.
        result = 31 * result + (tripDayWeatherList != null ? tripDayWeatherList.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof WeatherModel_))
            return false;
        if (!super.equals(o))
            return false;
        WeatherModel_ that = (WeatherModel_) o;
        // A null-safe comparison: two null lists are equal, and a null list never equals a
        // non-null one.
        if (tripDayWeatherList != null ? !tripDayWeatherList.equals(that.tripDayWeatherList) : that.tripDayWeatherList != null)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "WeatherModel_{tripDayWeatherList=" + tripDayWeatherList + "}" + super.toString();
    }
}
