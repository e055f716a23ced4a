package unnamed;

/**
 * A section of the quote page whose coming into view is tracked, under its name.
 */
public interface TrackableSection {
    String getSectionName();
}
