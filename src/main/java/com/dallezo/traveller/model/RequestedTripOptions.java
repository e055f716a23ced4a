/*
 * Extends CustomizeTripOptions with the fields of a trip request and turns its string fields into
 * property maps for analytics events. The copying constructor indexes another options object's
 * customizations in customizationHashMap, which populatePrefrencesProperties reads when
 * getSegForm2Props names the selected options. getSegForm1Props, getRequiredProps and
 * getTrackableAttributes share the destination handling built on formatMultiValueString.
 */
package com.dallezo.traveller.model;

import android.text.TextUtils;

import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.Convert;
import com.dallezo.traveller.utils.UtilFunctions;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppConstants;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestedTripOptions extends CustomizeTripOptions {
	public String deviceId;
	/**
	 * Transient, and the parcel wrapper does not write it either, so an instance read back from a
	 * parcel has an empty map and its preferences fall back to their own customization.
	 */
	public transient HashMap<Integer, Customization> customizationHashMap = new HashMap<Integer, Customization>();

	public RequestedTripOptions() {

	}

	/**
	 * Copies only the customizations, keyed by customization id, from ct's preferences; no other
	 * field of ct is taken over, and a null ct leaves the map empty.
	 */
	public RequestedTripOptions(CustomizeTripOptions ct) {
        if(ct != null) {
            for (Preference p : ct.preferences) {
                this.customizationHashMap.put(p.customization.id, p.customization);
            }
        }
	}

	@Expose
	@SerializedName("redis_key")
	public String redisKey;

	@SerializedName("package_id")
	public String packageId;

	/**
	 * Held under the JSON key adminComments rather than under its field name.
	 */
	@SerializedName("adminComments")
	public String formFilledOn;

    public String referer;

    // Sorts the comma separated values and joins them with "::"
    public static String formatMultiValueString(String value){
        List<String> multiValues = Arrays.asList(value.split(","));
        Collections.sort(multiValues);

        return UtilFunctions.joinNonEmpty("::", multiValues);
    }

	public Map<String,Object> getSegForm1Props(){
		Map<String, Object> eventParams = new HashMap<>();

		eventParams.put("from_location", fromLoc);

		// Stays empty when no destination is set, and "".split("::") still has one element, so
		// num_destinations is then 1.
		String toLocation ="";
		if(!TextUtils.isEmpty(toLoc)){
			toLocation = formatMultiValueString(toLoc);
			eventParams.put("destination_name", toLocation);
		}
		eventParams.put("destination_id", toLocId);
		eventParams.put("start_date", startDate);
		eventParams.put("trip_days", Convert.parseInt(tripDays));
        eventParams.put("trip_stage", AppConstants.TRIP_STAGE_NAMES.get(Convert.parseInt(tripStage)));

        // The list is sorted, so the category comes from the alphabetically first destination, not
        // the one entered first.
        String category = toLocation.split("::")[0];
        String firstDestination = Autils.firstDestinationLabelFromCsv(category);
        eventParams.put("category", firstDestination);
		eventParams.put("destination_list", toLocation);
		eventParams.put("num_destinations", toLocation.split("::").length);

		return eventParams;
	}
	public Map<String,Object> getSegForm2Props(){
		Map<String, Object> eventParams = new HashMap<>();
		eventParams.put("adult", Convert.parseInt(adult));
		eventParams.put("child", Convert.parseInt(child));
		eventParams.put("budget", budget);
		populatePrefrencesProperties(eventParams);
		return eventParams;
	}

    /**
     * Unlike getSegForm1Props, it leaves out an empty destination, a zero destination id and empty
     * counts or budget instead of always putting them, and it adds no trip stage.
     */
    public Map<String, Object> getRequiredProps() {
        Map<String, Object> eventParams = new HashMap<String, Object>();
        eventParams.put("from_location", fromLoc);
        String toLocation = "";
        if (!TextUtils.isEmpty(toLoc)) {
            toLocation = formatMultiValueString(toLoc);
            eventParams.put("destination_name", toLocation);
        }
        if(toLocId != 0) {
            eventParams.put("destination_id", toLocId);
        }
        eventParams.put("start_date", startDate);
        if(!TextUtils.isEmpty(tripDays))eventParams.put("trip_days", Convert.parseInt(tripDays));

        String firstDestination = Autils.firstDestinationLabelFromCsv(toLocation.split("::")[0]);
        eventParams.put("category", firstDestination);

        eventParams.put("destination_list", toLocation);
        eventParams.put("num_destinations", toLocation.split("::").length);
        if(!TextUtils.isEmpty(adult))eventParams.put("adult", Convert.parseInt(adult));
        if(!TextUtils.isEmpty(child))eventParams.put("child", Convert.parseInt(child));
        if(!TextUtils.isEmpty(budget))eventParams.put("budget", budget);
        return eventParams;
    }

    @Override
    public Map<String, Object> getTrackableAttributes() {
        // Starts from the parent's attributes; putAll then lets the form-one values replace any
        // parent entry with the same key.
        Map<String, Object> eventParams = super.getTrackableAttributes();
        eventParams.putAll(getSegForm1Props());
        return eventParams;
    }

	/**
	 * For each preference, maps the customization's metaName to a comma-joined list of its
	 * selected options' metaNames. Each selected option is located in the customization's own
	 * option list with indexOf, so Option's equals decides the match. Example: selected metaNames
	 * beach and blank give "beach,".
	 */
	private void populatePrefrencesProperties(Map<String, Object> eventParams) {
		for(Preference pf : this.preferences){
			// A pf.customizationId missing from customizationHashMap falls back to
			// pf.customization; with neither, the preference is skipped.
			Customization c = this.customizationHashMap.get(pf.customizationId);
			if (c == null) c = pf.customization;
			if (c == null) continue;
			String metaName  = c.metaName;
			String selected = "";
			for(int i=0; i<pf.options.size(); i++){
				if(i != 0){
					selected += ",";
				}
				Option o = pf.options.get(i);
				int indx = c.options.indexOf(o);
				String optionMetaName =c.options.get(indx).metaName;
				if(!TextUtils.isEmpty(optionMetaName)){
					selected += optionMetaName;
				}

			}
            if(!TextUtils.isEmpty(selected) && !TextUtils.isEmpty(metaName))eventParams.put(metaName,selected);
		}

	}
}
