package unnamed;

import java.util.Calendar;
import java.util.Date;

/**
 * The days of a range picked on the calendar.
 */
public final class DateRange {

    private DateRange() {
    }

    /** One calendar day, at local midnight. */
    public static class Bound {
        private final int year;
        private final int month;
        private final int day;

        /** Today. */
        public Bound() {
            this(System.currentTimeMillis());
        }

        public Bound(long millis) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(millis);
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        /** month is zero-based. */
        public Bound(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        public int getYear() {
            return year;
        }

        public int getMonth() {
            return month;
        }

        public int getDay() {
            return day;
        }

        public Date getDate() {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(year, month, day);
            return calendar.getTime();
        }

        /** Negative, zero or positive as this day is before, on or after the other. */
        public int compareTo(Bound other) {
            return (year * 12 + month) * 32 + day - ((other.year * 12 + other.month) * 32 + other.day);
        }
    }

    /** A range whose start and end may each be missing while it is being picked. */
    public static class Result<T> {
        private T start;
        private T end;

        public T getStart() {
            return start;
        }

        public void setStart(T start) {
            this.start = start;
        }

        public T getEnd() {
            return end;
        }

        public void setEnd(T end) {
            this.end = end;
        }
    }
}
