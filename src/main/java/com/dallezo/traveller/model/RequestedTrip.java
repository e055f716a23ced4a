/*
 * RequestedTrip is a trip request whose fields Gson fills from the JSON keys named in
 * @SerializedName. It derives several views from that data: copies holding no quotes or just one
 * quote, a destination list with a fallback, a budget range, checks for whether the trip has
 * started or ended, and a RequestPreferences summary. The summary comes from parseAllPreferences,
 * which routes each Preferences by id or qtype to parseOptionPreferences or
 * parseSubOptionsPreferences. Both of those pair ";"-separated answers with ","-separated ids by
 * position. getDestinations may change the destinations list itself, and both the copy methods and
 * getTrackableAttributes rely on it.
 */
package com.dallezo.traveller.model;

import android.text.TextUtils;

import com.dallezo.traveller.utils.Analytics;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.DateTimeUtils;
import com.dallezo.traveller.utils.UtilFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import unnamed.AppConstants;
import unnamed.Trackable;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import android.support.v4.util.Pair;

public class RequestedTrip implements Trackable, Analytics {

    /**
     * Four int action codes, each with a distinct value from 1 to 4.
     */
    public static final int REACTIVATE_REQUEST = 3;
    public static final int CANCEL_REQUEST = 2;
    public static final int REQUEST_MORE_QUOTE = 4;
    public static final int REJECT_QUOTE = 1;

    public static final String LINK_CANCEL_REQUEST = "CancelRequest";

    public static final String LINK_CALL_US = "CallUs";
    public static final String LINK_EDIT_EMAIL = "EditEmail";
    public static final String LINK_EDIT_PREFS = "EditPrefs";

    public static final String LINK_CUSTOMER_CARE_EMAIL = "CustEmail";

    public static final String STATUS_COLD = "Cold";
    public static final String STATUS_CANCELED = "Cancelled";
    public static final String STATUS_DORMANT = "Dormant";
    public static final String STATUS_ACTIVE = "Active";
    public static final String LINK_DESTINATIONS = "LinkDestinations";
    public static final String LINK_RESEND_EMAIL = "ResendEmail";
    public static final String STATUS_CONVERTED = "Converted";
    public static final String STATUS_CANCEL_AFTER_CONVERTED = "Dropped after booking";
    public static final String STATUS_POSTPONED = "Postponed";

    public static final String DR_START_DATE_FAR = "#start_date_too_far-req-marked-dormant";
    public static final String DR_INCOMPLETE_DETAIL = "mark_dormant_all_stale_ones";
    public static final String DR_NOT_RESPONDED_BY_USER = "#not_responding_cold";
    public static final String DR_FAKE_EMAIL = "#fake_email";
    public static final String DR_DUPLICATE = "#duplicate";
    public static final String DR_BUDGET_LESS = "#budget_too_less-didnt_activate";
    public static final String DR_EXPIRE_WITHOUT_QUOTE = "#expired-without-quotes";
    public static final String DR_INCOMPLETE_CONTACT_DETAIL = "Sent Mail to Traveler asking contact number";

    @Expose
    @SerializedName(value = "info")
    public String addtlInfo;
    @Expose
    public int adult;
    @Expose
    public String budget;
    /**
     * Defaults to "Rupee" when the field is not set from JSON or the parcel.
     */
    @Expose
    public String currency = "Rupee";
    @Expose
    public int id;
    @Expose
    public int child;
    @Expose
    @SerializedName(value = "start_date")
    public String startDate;
    @Expose
    @SerializedName(value = "from_loc")
    public String fromLoc;
    @Expose
    @SerializedName(value = "to_loc")
    public String toLoc;
    @Expose
    public String status;
    @Expose
    public String email;
    @Expose
    public List<Destination> destinations;
    @Expose
    public List<Preferences> preferences;
    /**
     * Starts as an empty list, so a new trip or a copy from getRequestedTripWithoutQuote has no
     * quotes rather than null. The parcel read may still set it to null when the written size was
     * -1.
     */
    @Expose
    public List<Quote> quotes = new ArrayList<>();
    @SerializedName(value = "offer_msg")
    public String offerTitle;
    @SerializedName(value = "offer_code")
    public String offerCode;
    @SerializedName(value = "offer_expiry_msg")
    public String offerExpiryMsg;
    @SerializedName(value = "offer_type")
    public String offerType;
    @SerializedName(value = "offer_tnc")
    public String offerTnC;
    @Expose
    @SerializedName(value = "usr_location")
    public String userLocation;
    @Expose
    @SerializedName(value = "user_id")
    public int userId;
    @Expose
    @SerializedName(value = "trip_days")
    public int tripDays;
    @SerializedName(value = "trip_feedback_submitted")
    public boolean tripFeedbackSubmitted;
    @SerializedName(value = "show_offer")
    public boolean showOffer;
    @Expose
    @SerializedName(value = "dormant_trip_reason")
    public String dormantTripReason;
    @Expose
    @SerializedName(value = "trip_stage")
    public int tripStage = 0;
    @SerializedName(value = "advisor_phone_num")
    public String advisorPhoneNum;
    @SerializedName(value = "advisor_name")
    public String advisorName;
    @SerializedName(value = "offer_applied")
    public boolean offerApplied = false;
    @Expose
    @SerializedName(value =  "get_phone_nos_traveller")
    public TravelerPhoneNumbers phoneNumbers;
    /**
     * Not written to or read from the parcel, so a trip rebuilt from a parcel has null here.
     */
    public List<RecentActivity> recentActivityList;
    @SerializedName(value = "additional_note")
    public String additionalNote = null;

    public List<Destination> getDestinations() {
        // falls back to a single destination named after toLoc
        if (destinations == null)
            destinations = new ArrayList<>();
        // Because the fallback Destination is added to the field itself, later calls return the
        // same one-element list instead of building a new one.
        if (destinations.size() == 0) {
            Destination d = new Destination();
            d.name = toLoc;
            destinations.add(d);
        }
        return destinations;
    }

    public void setDestinations(List<Destination> destinations) {
        this.destinations = destinations;
    }

    // create new requestedTrip object (without quote info) from this one.
    public RequestedTrip getRequestedTripWithoutQuote() {
        // Scalar and String fields are copied by value. phoneNumbers and preferences are copied as
        // references, so the copy shares those objects with this trip, and quotes keeps its fresh
        // empty list.
        RequestedTrip newRequestedTrip = new RequestedTrip();
        newRequestedTrip.id = id;
        newRequestedTrip.budget = budget;
        newRequestedTrip.adult = adult;
        newRequestedTrip.child = child;
        newRequestedTrip.currency = currency;
        newRequestedTrip.startDate = startDate;
        newRequestedTrip.tripDays = tripDays;
        newRequestedTrip.tripStage = tripStage;
        newRequestedTrip.fromLoc = fromLoc;
        newRequestedTrip.userLocation = userLocation;
        newRequestedTrip.toLoc = toLoc;
        newRequestedTrip.status = status;
        newRequestedTrip.email = email;
        newRequestedTrip.phoneNumbers = phoneNumbers;
        newRequestedTrip.preferences = preferences;
        newRequestedTrip.tripStage = tripStage;
        newRequestedTrip.addtlInfo = addtlInfo;
        newRequestedTrip.offerApplied = offerApplied;
        newRequestedTrip.offerTitle = offerTitle;
        newRequestedTrip.offerCode = offerCode;
        newRequestedTrip.offerType = offerType;
        newRequestedTrip.offerTnC = offerTnC;
        newRequestedTrip.showOffer = showOffer;
        newRequestedTrip.offerExpiryMsg = offerExpiryMsg;
        newRequestedTrip.tripFeedbackSubmitted = tripFeedbackSubmitted;
        newRequestedTrip.advisorName = advisorName;
        newRequestedTrip.advisorPhoneNum = advisorPhoneNum;
        newRequestedTrip.userId = userId;
        newRequestedTrip.dormantTripReason = dormantTripReason;
        newRequestedTrip.additionalNote = additionalNote;

        // getDestinations runs first, so the copy always gets a non-empty list. This is the same
        // list object as this trip's, not a new one.
        newRequestedTrip.setDestinations(this.getDestinations());

        return newRequestedTrip;
    }


    // make new requestedTrip object holding only the quote with the given id
    public RequestedTrip getRequestedTripWithSingleQuote(int quoteId) {
        // If no quote has the given id, the loop finds nothing and the copy keeps its empty quote
        // list. If several match, only the first is kept.
        RequestedTrip newRequestedTrip = getRequestedTripWithoutQuote();
        for (Quote quote : this.quotes) {
            if (quote.id == quoteId) {
                List<Quote> newQuoteList = new ArrayList<>(1);
                newQuoteList.add(quote);
                newRequestedTrip.quotes = newQuoteList;
                break;
            }
        }
        return newRequestedTrip;
    }

    /**
     * Returns the position of the first quote with this id, or -1 when none matches.
     */
    public int findQuoteIndexFromId(int quoteId) {
        for (int i = 0; i < quotes.size(); i++) {
            if (quotes.get(i).id == quoteId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Pairs each ";"-separated answer with the ","-separated id at the same position. For example,
     * answer "3 star; 4 star" with ids "11,12" adds ("3 star", 11) and ("4 star", 12). Nothing is
     * added when the two counts differ, and an id that is not an integer throws
     * NumberFormatException.
     */
    public void parseOptionPreferences(Preferences pref,
                                       ArrayList<CustomizeTripOptions.Option> options) {
        if (pref == null || TextUtils.isEmpty(pref.answer) || pref.answerIds == null) return;
        String[] ans = pref.answer.trim().split(";");
        String[] ansIds = pref.answerIds.trim().split(",");

        if (ans.length == ansIds.length) {
            for (int i = 0; i < ans.length; ++i) {
                String val = ans[i];
                CustomizeTripOptions.Option option = new CustomizeTripOptions.Option();
                option.name = val.trim();
                option.optionId = Integer.parseInt(ansIds[i].trim());
                options.add(option);
            }
        }
    }

    /**
     * Each answer must be "name:value". For example, "Sedan:2;SUV:1" with ids "5,6" adds Sedan
     * with id 5 and val ["2"], and SUV with id 6 and val ["1"]. An answer without exactly one
     * colon is skipped, but ids stay aligned by position. Nothing is added when the two counts
     * differ.
     */
    public void parseSubOptionsPreferences(Preferences pref,
                                           ArrayList<CustomizeTripOptions.Option> options) {
        String[] ans = pref.answer.trim().split(";");
        String[] ansIds = pref.answerIds.trim().split(",");

        if (ans.length == ansIds.length) {
            for (int i = 0; i < ans.length; ++i) {
                String val = ans[i];
                String[] result = val.trim().split(":");
                if (result.length == 2) {
                    CustomizeTripOptions.Option option = new CustomizeTripOptions.Option();
                    option.name = result[0].trim();
                    option.optionId = Integer.parseInt(ansIds[i].trim());
                    option.val.add(result[1].trim());
                    options.add(option);
                }
            }
        }
    }

    /**
     * Walks every preference, checking fixed ids before qtype. Each branch ends with continue, so
     * a preference is handled at most once. A preference with id 2, 3 or 7 but an empty answer or
     * empty answerIds falls through to the later checks. Later preferences overwrite fields set by
     * earlier ones.
     */
    public RequestPreferences parseAllPreferences() {
        int id;
        RequestPreferences requestPreferences = new RequestPreferences();

        for (Preferences pref : preferences) {
            id = pref.id;
            if (id == 2 && !TextUtils.isEmpty(pref.answerIds)
                    && !TextUtils.isEmpty(pref.answer)) {
                requestPreferences.mHotelPref = new CustomizeTripOptions.Customization();
                requestPreferences.mHotelPref.id = id;
                parseOptionPreferences(pref, requestPreferences.mHotelPref.options);
                continue;
            }
            // Any answer other than "NO", including an empty one, marks flights as available.
            if (id == 23) {
                if ("NO".equalsIgnoreCase(pref.answer)) {
                    requestPreferences.isFlightAvailable = false;
                } else {
                    requestPreferences.isFlightAvailable = true;
                }
                continue;
            }
            // Only an explicit YES or NO sets the cab flag. Any other answer leaves it as it was,
            // possibly null.
            if (id == 24) {
                if ("NO".equalsIgnoreCase(pref.answer)) {
                    requestPreferences.isCabAvailable = false;
                } else if ("YES".equalsIgnoreCase(pref.answer)) {
                    requestPreferences.isCabAvailable = true;
                }
                continue;
            }
            if (id == 22) {
                if ("NO".equalsIgnoreCase(pref.answer)) {
                    requestPreferences.isHotelNotRequired = true;
                }
                continue;
            }
            // These question types become generic customizations. A NumberFormatException from a
            // bad id skips only that preference.
            if (pref.qtype.equals("attractions") || pref.qtype.equals("cities")
                    || pref.qtype.equals("other") || pref.qtype.equals("time")) {
                try {
                    CustomizeTripOptions.Customization generic = new CustomizeTripOptions.Customization();
                    generic.id = id;
                    // Id 49 gets the fixed title "Pick up point " instead of the question text.
                    generic.title = (id == 49) ? "Pick up point " : pref.question;
                    parseOptionPreferences(pref, generic.options);
                    requestPreferences.mOtherPrefs.add(generic);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                continue;
            }
            if (pref.id == 3 && !TextUtils.isEmpty(pref.answerIds)
                    && !TextUtils.isEmpty(pref.answer)) {
                // An id 3 preference with answers marks cabs as available, whatever id 24 said
                // earlier in the list.
                requestPreferences.isCabAvailable = true;
                requestPreferences.mCabPref = new CustomizeTripOptions.Customization();
                requestPreferences.mCabPref.id = id;
                parseSubOptionsPreferences(pref, requestPreferences.mCabPref.options);
            } else if (id == 7 && !TextUtils.isEmpty(pref.answerIds)
                    && !TextUtils.isEmpty(pref.answer)) {
                requestPreferences.mAgeGroupPref = new CustomizeTripOptions.Customization();
                requestPreferences.mAgeGroupPref.id = id;
                parseSubOptionsPreferences(pref, requestPreferences.mAgeGroupPref.options);
                if (requestPreferences.mAgeGroupPref != null
                        && requestPreferences.mAgeGroupPref.options != null) {
                    // Each age-group option's parsed value is replaced by the count from
                    // UtilFunctions.parseChildCount, so val ends up holding just that count as a
                    // String.
                    for (CustomizeTripOptions.Option option : requestPreferences.mAgeGroupPref.options) {
                        int count = UtilFunctions.parseChildCount(option);
                        option.val.clear();
                        option.val.add("" + count);
                    }
                }
            }
        }
        return requestPreferences;
    }

    // budget is either "low..high" or a single value
    public Pair<Integer, Integer> getBudgetRanges() {
        int lowest = 0, highest = 0;
        try {
            if (budget != null) {
                StringTokenizer st = new StringTokenizer(budget, "..");
                if (st.countTokens() == 2) {
                    lowest = Integer.parseInt(st.nextToken().trim());
                    highest = Integer.parseInt(st.nextToken().trim());
                } else {
                    lowest = Integer.parseInt(budget);
                    highest = Integer.parseInt(budget);
                }
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return new Pair<>(lowest, highest);
    }

    public boolean checkIfTripEnded() {
        // The last day is DateTimeUtils.parseIsoDay(startDate) plus tripDays - 1 days; with
        // tripDays 3 that is two days after the start. The trip counts as ended only once more
        // than 24 hours (86,400,000 ms) have passed beyond that point.
        long tripEndTime = DateTimeUtils.parseIsoDay(startDate) + DateTimeUtils.daysToMillis(tripDays - 1);
        return (System.currentTimeMillis() -  tripEndTime) > 24* 60* 60* 1000;
    }

    public boolean checkIfTripStarted() {
        long tripStartTime = DateTimeUtils.parseIsoDay(startDate);
        // True as soon as the current time is past the value parseIsoDay returns for startDate.
        return (System.currentTimeMillis() >  tripStartTime);

    }

    @Override
    public Map<String, Object> getTrackableAttributes() {
        Map<String, Object> map = new HashMap<>();
        // getDestinations fills the fallback destination first, so destinations is non-null by the
        // time its size is read below and the count is at least 1.
        map.put("category", Autils.firstDestinationLabel(getDestinations()));
        map.put("destination_id", Autils.firstDestinationId(getDestinations()));
        map.put("destination_list", Autils.destinationNames(getDestinations()));
        map.put("num_destinations", destinations.size());
        // Stores whatever AppConstants.tripStatusMap holds for the raw status string.
        map.put("trip_status", AppConstants.tripStatusMap.get(status));
        map.put("trip_id", id);
        return map;
    }

    /**
     * Result of parseAllPreferences. isCabAvailable is a Boolean and stays null when no preference
     * set it, while the plain boolean flags default to false.
     */
    public static class RequestPreferences {
        public CustomizeTripOptions.Customization mHotelPref;
        public CustomizeTripOptions.Customization mCabPref;
        public Boolean isCabAvailable;
        public boolean isHotelNotRequired;
        public boolean isFlightAvailable;
        public CustomizeTripOptions.Customization mAgeGroupPref;
        public List<CustomizeTripOptions.Customization> mOtherPrefs = new ArrayList<>();
    }
}
