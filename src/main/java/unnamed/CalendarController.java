package unnamed;

/**
 * What the range calendar asks of its host: how far ahead it may show, and where picks go.
 * position is the tab being picked: 0 for the start date, 1 for the end date.
 */
public interface CalendarController {

    int getMaxYear();

    /** month is zero-based, as in java.util.Calendar. */
    void onDateSelected(int day, int month, int year, int position);

    /** Called after every pick with the whole range; either bound may still be null. */
    void onDatesLoaded(DateRange.Result<DateRange.Bound> range, int position);
}
