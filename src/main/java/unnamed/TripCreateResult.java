package unnamed;

/** The data of the envelope answering a trip submitted from saved slider data; no field is read. */
public class TripCreateResult {
}
