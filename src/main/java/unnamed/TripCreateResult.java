package unnamed;

/** The data of the envelope answering a trip submitted from saved slider data. */
public class TripCreateResult {

    /** The new trip's id. */
    public int id;
}
