package unnamed;

/**
 * Contract of the app's content provider, authority com.dallezo.traveller.database.
 */
public final class TravellerContract {

    private TravellerContract() {
    }

    /**
     * Delivery state of a comment; stored by ordinal in the status column.
     */
    public enum Status {
        SENT, PENDING, WAITING;

        public static final Status[] VALUES = values();
    }
}
