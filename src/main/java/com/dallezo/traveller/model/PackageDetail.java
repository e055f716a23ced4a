/*
 * Holds one travel package, with fields keyed for Gson JSON mapping through @SerializedName, along
 * with the nested Hotel, TripDay, Picture, PictureDetails, Flight, Benefits and
 * PackageDetailWrapper types. Each of these types is turned into a Parcel by its own $$Parcelable
 * class, which reads and writes the public fields directly. Equality and hashing rest only on
 * setUrl. getTrackableAttributes flattens a few fields into a map for analytics.
 */
package com.dallezo.traveller.model;

import com.dallezo.traveller.utils.Analytics;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.Convert;
import com.dallezo.traveller.view.CitiesTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.Trackable;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import unnamed.TripAdvisorRated;

public class PackageDetail implements Trackable, Analytics, Cloneable {
    /**
     * Collection fields start as empty ArrayLists, so a freshly constructed instance has empty
     * lists rather than null. Reading a parcel in which write found null sets them to null.
     */
    @Expose
    @SerializedName(value = "exclusion_text")
    public List<String> exclusionText = new ArrayList<>();
    @Expose
    @SerializedName(value = "travelers_count")
    public int travelersCount;
    @Expose
    @SerializedName(value = "slider_pic")
    public List<Picture> sliderPic = new ArrayList<>();
    @Expose
    @SerializedName(value = "cities")
    public List<List<String>> cities = new ArrayList<>();
    @Expose
    @SerializedName(value = "inclusion_text")
    public List<String> inclusionText = new ArrayList<>();
    @Expose
    @SerializedName(value = "destinations")
    public List<Destination> destinations = new ArrayList<>();
    @Expose
    @SerializedName(value = "hotels")
    public List<Hotel> hotels = new ArrayList<>();
    /**
     * The JSON key itineraries fills tripDays.
     */
    @SerializedName(value = "itineraries")
    @Expose
    public List<TripDay> tripDays = new ArrayList<>();
    @Expose
    @SerializedName(value = "id")
    public String id;
    @Expose
    @SerializedName(value = "overview")
    public String overview;
    @Expose
    @SerializedName(value = "max_hotel_category")
    public int maxHotelCategory;
    @Expose
    @SerializedName(value = "tnc")
    public String tnc;
    @Expose
    @SerializedName(value = "is_flight_included")
    public boolean isFlightIncluded;
    @Expose
    @SerializedName(value = "mini_desc")
    public String miniDesc;
    @Expose
    @SerializedName(value = "currency")
    public String currency;
    @Expose
    @SerializedName(value = "total_price")
    public int price;
    @Expose
    @SerializedName(value = "inclusions")
    public List<Package.Inclusion> inclusions = new ArrayList<>();
    @Expose
    @SerializedName(value = "heading")
    public String heading;
    /**
     * isWished, formattedCities, _id, isAddedToCompare and destinationName carry no JSON
     * annotations, but PackageDetail$$Parcelable still writes and reads them.
     */
    public boolean isWished;
    @Expose
    @SerializedName(value = "faqs")
    public List<Package.Faq> faqs = new ArrayList<>();
    @Expose
    @SerializedName(value = "image_url")
    public String imageUrl;
    @Expose
    @SerializedName(value = "discounted_price")
    public float discountedPrice;
    @Expose
    @SerializedName(value = "set_url")
    public String setUrl;
    @Expose
    @SerializedName(value = "testimonials")
    public List<PackageTestimonial> testimonials = new ArrayList<>();
    @Expose
    @SerializedName(value = "nights")
    public int nights;
    @Expose
    @SerializedName(value = "days")
    public int days;
    public String formattedCities;
    @Expose
    @SerializedName(value = "share_url")
    public String shareUrl;
    public int _id;
    public boolean isAddedToCompare;
    public String destinationName;


    /**
     * Builds a probe Package.Inclusion that holds only the key and searches with List.indexOf, so
     * a match depends on Package.Inclusion.equals comparing keys. The element from the list, not
     * the probe, is returned, and null means no match.
     */
    public Package.Inclusion getInclusion(String key) {
        Package.Inclusion inclusion = new Package.Inclusion();
        inclusion.key = key;
        int indexOf = inclusions.indexOf(inclusion);
        if (indexOf >= 0)
            return inclusions.get(indexOf);
        return null;
    }

    /**
     * Rounds toward negative infinity before narrowing to int, so 1499.99 gives 1499 and -2.5
     * gives -3.
     */
    public int getDiscountedPrice() {
        return (int) Math.floor(discountedPrice);
    }

    /**
     * Two packages are equal when their setUrl strings are equal, whatever their other fields.
     * This is what makes List.indexOf, contains and hash sets treat packages with the same setUrl
     * as one.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof PackageDetail))
            return false;
        PackageDetail aPackage = (PackageDetail) o;
        return setUrl.equals(aPackage.setUrl);
    }

    @Override
    public int hashCode() {
        // Uses setUrl alone, matching equals, and a null setUrl hashes to 0.
        return setUrl == null ? 0 : setUrl.hashCode();
    }

    /**
     * Flight has no JSON annotations here, and its fields are parcelled in the order from, to,
     * title.
     */
    public static class Flight {
        public String title;
        public String from;
        public String to;
    }

    public static class PictureDetails {
        @SerializedName(value = "pristine_picture")
        @Expose
        public String pristinePicture;
        @SerializedName(value = "caption")
        @Expose
        public String caption;
        @SerializedName(value = "id")
        @Expose
        public int id;
        @SerializedName(value = "picture")
        @Expose
        public String picture;
    }

    public static class Picture {
        @SerializedName(value = "picture_details")
        @Expose
        public PictureDetails pictureDetails;
    }

    public static class PackageDetailWrapper {
        @SerializedName(value = "seo_packages")
        public PackageDetail packageDetail;
        @SerializedName(value = "testimonials")
        public List<PackageTestimonial> testimonials = new ArrayList<>();
        @SerializedName(value = "faqs")
        public List<Package.Faq> faqs = new ArrayList<>();
    }

    public static class Hotel implements CitiesTextView.CountListener, TripAdvisorRated {
        @Expose
        @SerializedName(value = "trip_adviser_id")
        public int tripAdvId;
        @Expose
        @SerializedName(value = "overview")
        public String overview;
        @Expose
        @SerializedName(value = "header")
        public String header;
        @Expose
        @SerializedName(value = "name")
        public String name;
        /**
         * Starts at -1 until onCountChanged stores a count, and getFormatedFacilityCount returns
         * whatever value is current.
         */
        public int formatedFacilityCount = -1;
        @Expose
        @SerializedName(value = "rating")
        public int rating;
        @Expose
        @SerializedName(value = "facilities")
        public List<String> facilities = new ArrayList<>();
        @Expose
        @SerializedName(value = "id")
        public int id;
        @Expose
        @SerializedName(value = "pictures")
        public List<Picture> pictures = new ArrayList<>();
        @Expose
        @SerializedName(value = "city")
        public String city;
        @SerializedName(value = "address")
        @Expose
        public String address;
        public TripAdvisorData tripAdvisorData;

        @Override
        public int getTripAdvisorId() {
            return tripAdvId;
        }

        @Override
        public float getRating() {
            // Gives -1 when tripAdvisorData is null, and otherwise the rating held by that data.
            return tripAdvisorData == null ? -1 : tripAdvisorData.rating;
        }

        @Override
        public TripAdvisorData getTripAdvisorData() {
            return tripAdvisorData;
        }

        @Override
        public void setTripAdvisorData(TripAdvisorData data) {
            tripAdvisorData = data;
        }

        public int getFormatedFacilityCount() {
            return formatedFacilityCount;
        }

        /**
         * The CitiesTextView.CountListener callback stores the count it receives, so
         * getFormatedFacilityCount reports it.
         */
        @Override
        public void onCountChanged(int formatedCount) {
            formatedFacilityCount = formatedCount;
        }
    }

    public static class TripDay {
        @Expose
        @SerializedName(value = "description")
        public String description;
        @Expose
        @SerializedName(value = "title")
        public String title;
        @Expose
        @SerializedName(value = "cities")
        public List<String> cities = new ArrayList<>();
        /**
         * tips come from the JSON key tip, categories from labels and images from pictures.
         */
        @Expose
        @SerializedName(value = "tip")
        public List<String> tips = new ArrayList<>();
        @Expose
        @SerializedName(value = "inclusions")
        public List<Package.Inclusion> inclusions = new ArrayList<>();
        @Expose
        @SerializedName(value = "pictures")
        public List<Picture> images = new ArrayList<>();
        @Expose
        @SerializedName(value = "labels")
        public List<String> categories = new ArrayList<>();
    }

    public static class Benefits {
        /**
         * title has no JSON annotation, so only inclusions is mapped from JSON.
         */
        public String title;
        @Expose
        @SerializedName(value = "inclusions")
        public List<Package.Inclusion> inclusions = new ArrayList<>();
    }

    @Override
    public Map<String, Object> getTrackableAttributes() {
        // Builds a new HashMap on each call. It derives category, destination id, names and count
        // from destinations, the label from days, and value from price as a double passed through
        // Autils.addEpsilon.
        HashMap<String, Object> attributes = new HashMap<>();
        attributes.put("category", Autils.firstDestinationLabel(destinations));
        attributes.put("label", Autils.daysLabel(days));
        attributes.put("value", Autils.addEpsilon((double) price));
        attributes.put("package_name", setUrl);
        // id is a String, so package_id holds whatever Convert.parseInt returns for it.
        attributes.put("package_id", Convert.parseInt(id));
        attributes.put("destination_id", Autils.firstDestinationId(destinations));
        attributes.put("destination_list", Autils.destinationNames(destinations));
        // Reads destinations.size() directly, so this call needs destinations to be non-null.
        attributes.put("num_destinations", destinations.size());
        return attributes;
    }
}
