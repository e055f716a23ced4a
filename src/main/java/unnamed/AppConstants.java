package unnamed;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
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
    /**
     * Reasons offered when a trip is cancelled. Entry 0 is the generic reason; the requested-trip
     * page skips it, since its dialog lists only the specific ones.
     */
    public static final List<String> cancelReasons = Arrays.asList(
            "Other", "Plans changed", "Booked elsewhere", "Quotes too expensive",
            "Not happy with the agents", "Just exploring");
    /** Reasons offered when more quotes are asked for; entry 0 is the generic one, as above. */
    public static final List<String> moreQuoteReasons = Arrays.asList(
            "Other", "Quotes too expensive", "Want more options", "Hotels not as preferred",
            "Itinerary not as preferred");
    /** Reasons a quote is declined for, by the reason code the decline sends (1 to 6). */
    public static final Map<Integer, String> QUOTE_REJECT_REASONS = new HashMap<>();
    /** Chat message templates, by title. */
    public static final Map<String, String> TEMPLATE_LABELS = new HashMap<>();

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

        // The codes are Quote's STATUS_ constants.
        QUOTE_REJECT_REASONS.put(1, "Price too high");
        QUOTE_REJECT_REASONS.put(2, "Hotels not as preferred");
        QUOTE_REJECT_REASONS.put(3, "Agent not responsive");
        QUOTE_REJECT_REASONS.put(4, "Booked elsewhere");
        QUOTE_REJECT_REASONS.put(5, "Other");
        QUOTE_REJECT_REASONS.put(6, "Itinerary not as preferred");

        QUOTE_STATUS_NAMES.put(1, "Active");
        QUOTE_STATUS_NAMES.put(2, "Accepted");
        QUOTE_STATUS_NAMES.put(3, "Invoice Generated");
        QUOTE_STATUS_NAMES.put(4, "Booked");
        QUOTE_STATUS_NAMES.put(5, "Cancelled");
        QUOTE_STATUS_NAMES.put(6, "Invoice Payment");
        QUOTE_STATUS_NAMES.put(8, "Declined");

        TEMPLATE_LABELS.put("Call me", "Call Request");
        TEMPLATE_LABELS.put("Send itinerary", "Itinerary Request");
        TEMPLATE_LABELS.put("Reduce price", "Price Negotiation");
        TEMPLATE_LABELS.put("Change hotel", "Hotel Change");
    }

    private AppConstants() {
    }
}
