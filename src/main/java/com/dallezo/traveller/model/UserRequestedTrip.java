/*
 * A trip the user requested, read from JSON. It reports its destination name and analytics
 * attributes from the nested trip data when present, and falls back to the plain toLoc string
 * otherwise.
 */
package com.dallezo.traveller.model;

import com.dallezo.traveller.utils.Analytics;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.UtilFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.Trackable;
import com.google.gson.annotations.SerializedName;

public class UserRequestedTrip implements Trackable, Analytics {

    public int id;
    @SerializedName(value = "to_loc")
    public String toLoc;
    @SerializedName(value = "trip_data")
    public RequestedTrip requestedTrip;

    @Override
    public Map<String, Object> getTrackableAttributes() {
        HashMap<String, Object> attribs = new HashMap<>();
        if (requestedTrip != null) {
            attribs.putAll(requestedTrip.getTrackableAttributes());
        } else {
            attribs.put("trip_id", id);
            attribs.put("category", Autils.firstDestinationLabelFromCsv(toLoc));
        }
        return attribs;
    }

    public String getDestinationName() {
        if (requestedTrip == null) {
            return toLoc;
        } else {
            return UtilFunctions.joinDestinationNamesComma(requestedTrip.getDestinations());
        }
    }

    /**
     * A concrete list class keeps its element type, so it can be handed to Gson as a plain Class;
     * inside this class, List means this type, not java.util.List.
     */
    public static class List extends ArrayList<UserRequestedTrip> {}

}
