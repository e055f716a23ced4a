/*
 * Holds one travel package as parsed from JSON through Gson field annotations, with nested types
 * for hotels, flights, FAQs, inclusions, the day-by-day itinerary and its benefits. Identity is
 * the setUrl string: equals and hashCode both use it, so two objects with the same setUrl count as
 * one in hash-based collections. getFormattedCities turns the raw cities string into HTML once and
 * caches it, and getInclusion finds an inclusion by key through Inclusion.equals.
 * getTrackableAttributes flattens the package into an analytics map, and the $$Parcelable wrappers
 * read and write the public fields directly.
 */
package com.dallezo.traveller.model;

import android.text.Html;
import android.text.Spanned;

import com.dallezo.traveller.utils.Analytics;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.Convert;
import com.dallezo.traveller.view.CitiesTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import unnamed.Trackable;
import unnamed.TripAdvisorRated;

public class Package implements Trackable, Analytics, Cloneable {

  /**
   * The initial empty lists remain when the JSON omits a key, because Gson builds the object
   * through the no-argument constructor. An explicit JSON null still sets null, which the parcel
   * code writes as -1.
   */
  @Expose
  @SerializedName(value = "slider_pic")
  public List<String> images = new ArrayList<>();

  @Expose
  @SerializedName(value = "image_url")
  public String imageUrl;

  @Expose
  @SerializedName(value = "name")
  public String name;

  @Expose
  @SerializedName(value = "currency")
  public String currency;

  @Expose
  @SerializedName(value = "mini_desc")
  public String miniDesc;

  public String destinationName;

  @Expose
  @SerializedName(value = "share_url")
  public String shareUrl;

  @Expose
  @SerializedName(value = "set_url")
  public String setUrl;

  @Expose
  @SerializedName(value = "tnc")
  public String tnc;

  @Expose
  @SerializedName(value = "inclusions_text")
  public String inclusionsText;

  @Expose
  @SerializedName(value = "exclusions_text")
  public String exclusionsText;

  @Expose
  @SerializedName(value = "cities")
  public String cities;

  /**
   * Has no JSON annotation; getTrackableAttributes parses it with Convert.parseInt for package_id.
   */
  public String id;

  @Expose
  @SerializedName(value = "days")
  public int days;

  @Expose
  @SerializedName(value = "nights")
  public int nights;

  @Expose
  @SerializedName(value = "overview")
  public String overview;

  @Expose
  @SerializedName(value = "destinations")
  public List<Destination> destinations = new ArrayList<>();

  @Expose
  @SerializedName(value = "hotels")
  public List<Hotel> hotels = new ArrayList<>();

  @Expose
  @SerializedName(value = "flights")
  public List<Flight> flights = new ArrayList<>(1);

  @Expose
  @SerializedName(value = "price_total")
  public float price;

  @Expose
  @SerializedName(value = "iternery")
  public List<TripDay> itinerary = new ArrayList<>();

  @Expose
  @SerializedName(value = "discount")
  public float discount;

  @SerializedName(value = "perperson")
  public boolean perPerson;

  public boolean isWished;
  public boolean isAddedToCompare;

  public static class Hotel implements TripAdvisorRated, CitiesTextView.CountListener {
    @Expose
    @SerializedName(value = "trip_adv_id")
    public int tripAdvId;

    public TripAdvisorData tripAdvisorData;
    /**
     * Starts at -1 until onCountChanged stores a count; the value is also carried through parcels.
     */
    public int formatedFacilityCount = -1;

    public String address;
    public int rating;
    public String name;
    public String facilities;
    public String overview;
    public String header;
    public List<String> pictures = new ArrayList<>(1);

    public List<String> facilityList;

    @Override
    public int getTripAdvisorId() {
      return tripAdvId;
    }

    @Override
    public float getRating() {
      // Returns -1 when no TripAdvisor data has been attached yet, so a caller can tell "no
      // rating" apart from a real value.
      return tripAdvisorData == null ? -1 : tripAdvisorData.rating;
    }

    @Override
    public TripAdvisorData getTripAdvisorData() {
      return tripAdvisorData;
    }

    @Override
    public void setTripAdvisorData(TripAdvisorData tripAdvisorData) {
      this.tripAdvisorData = tripAdvisorData;
    }

    @Override
    public void onCountChanged(int count) {
      // Called through CitiesTextView.CountListener; the count is kept here and written to parcels
      // with the hotel.
      formatedFacilityCount = count;
    }
  }

  public static class Flight {
    public String title;
    public String from;
    public String to;
  }


  public static class Faq {
    @Expose
    @SerializedName(value = "question", alternate = "que")
    public String question;
    @Expose
    @SerializedName(value = "answer", alternate = "ans")
    public String answer;
  }

  public static class Inclusion {
    public String key;
    public int iconResId;
    public boolean available;
    public String text;

    @Override public boolean equals(Object o) {
      // Two inclusions are equal when their keys match, whatever their text, icon or availability;
      // getInclusion depends on this to look one up.
      return o != null && o instanceof Inclusion && key.equals(((Inclusion) o).key);
    }

    @Override public int hashCode() {
      // Derived from key, matching equals.
      return key == null ? 0 : key.hashCode();
    }
  }

  /**
   * Holds the formatted cities
   */
  public String formattedCities;

  /**
   * The first call builds formattedCities from cities and then clears cities, so later calls reuse
   * the cached string and only re-run Html.fromHtml.
   */
  public Spanned getFormattedCities() {
    if (formattedCities == null) {
      // Each "->" becomes a coloured arrow entity. "Goa->Manali" becomes "Goa <font
      // color='#192331'>&#8594;</font> Manali".
      formattedCities = cities.replace("->", " <font color='#192331'>&#8594;</font> ");
      cities = null;
    }
    return Html.fromHtml(formattedCities);
  }

  /**
   * Carried in parcels along with the JSON fields; no method in this class reads it.
   */
  public int _id;

  public static class TripDay {

    @Expose
    @SerializedName(value = "categories")
    public List<String> categories = new ArrayList<>();

    @Expose
    @SerializedName(value = "benefits")
    public Benefits benefits;

    @Expose
    @SerializedName(value = "cities")
    public List<String> cities = new ArrayList<>();

    @Expose
    @SerializedName(value = "day_detail")
    public String dayDetail;

    @Expose
    @SerializedName(value = "tips")
    public List<String> tips = new ArrayList<>();

    @Expose
    @SerializedName(value = "images")
    public List<String> images = new ArrayList<>();

    @Expose
    @SerializedName(value = "title")
    public String title;

  }

  public static class Benefits {

    @Expose
    @SerializedName(value = "inclusions")
    public List<Inclusion> inclusions = new ArrayList<>();

    public String title;
  }

  @Expose
  public int adult;
  @Expose
  public int child;

  /**
   * Builds a probe Inclusion that carries only the key, and indexOf finds the first element whose
   * key equals it. Returns null when nothing matches.
   */
  public Inclusion getInclusion(String key) {
    Inclusion o = new Inclusion();
    o.key = key;
    int i = inclusions.indexOf(o);
    return i >= 0 ? inclusions.get(i) : null;
  }

  public List<Inclusion> inclusions = new ArrayList<>();

  /**
   *  Returns ceil(price - discount)
   */
  public int getDiscountedPrice(){
    // For price 1999.5 and discount 500 the difference 1499.5 is rounded up to 1500. A discount
    // larger than the price gives a negative result, such as -50 for 100 and 150.
    return (int)Math.ceil(price - discount);
  }
  @Override public boolean equals(Object o) {
     // Packages compare by setUrl alone, and hashCode uses the same field, so the pair stays
     // consistent for HashMap and HashSet.
     return o != null && o instanceof Package && setUrl.equals(((Package)o).setUrl);
  }

  @Override public int hashCode() {
    return setUrl == null ? 0 : setUrl.hashCode();
  }

  /**
   * A new map is built on each call from destinations, days, price, setUrl and id. Label and value
   * formatting is left to Autils, and num_destinations counts every entry in destinations.
   */
  @Override public Map<String, Object> getTrackableAttributes() {
    HashMap<String, Object> attributes = new HashMap<>();
    attributes.put("category", Autils.firstDestinationLabel(destinations));
    attributes.put("label", Autils.daysLabel(days));
    attributes.put("value", Autils.addEpsilon(price));
    attributes.put("package_name", setUrl);
    attributes.put("package_id", Convert.parseInt(id));
    attributes.put("destination_id", Autils.firstDestinationId(destinations));
    attributes.put("destination_list", Autils.destinationNames(destinations));
    attributes.put("num_destinations", destinations.size());
    return attributes;
  }
}
