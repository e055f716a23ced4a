package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Labels that tracked events carry in place of raw codes.
 */
public final class AppConstants {

    /** trip_stage of a request, as the request form offers it. */
    public static final Map<Integer, String> TRIP_STAGE_NAMES = new HashMap<>();
    /** RequestedTrip.status. */
    public static final Map<String, String> tripStatusMap = new HashMap<>();
    /** Quote.status. */
    public static final Map<Integer, String> QUOTE_STATUS_NAMES = new HashMap<>();

    static {
        TRIP_STAGE_NAMES.put(0, "Still Dreaming");
        TRIP_STAGE_NAMES.put(1, "Planning");
        TRIP_STAGE_NAMES.put(2, "Ready to Book");

        tripStatusMap.put("Active", "Active");
        tripStatusMap.put("Cold", "Inactive");
        tripStatusMap.put("Dormant", "Inactive");
        tripStatusMap.put("Postponed", "Postponed");
        tripStatusMap.put("Cancelled", "Cancelled");
        tripStatusMap.put("Converted", "Booked");
        tripStatusMap.put("Dropped after booking", "Dropped");

        QUOTE_STATUS_NAMES.put(1, "Active");
        QUOTE_STATUS_NAMES.put(2, "Accepted");
        QUOTE_STATUS_NAMES.put(3, "Declined");
        QUOTE_STATUS_NAMES.put(4, "Booked");
        QUOTE_STATUS_NAMES.put(5, "Pending");
        QUOTE_STATUS_NAMES.put(6, "Expired");
        QUOTE_STATUS_NAMES.put(8, "Modification Requested");
    }

    private AppConstants() {
    }
}
