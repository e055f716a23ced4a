/*
 * Draws each month as a custom-painted view in a vertical RecyclerView, and every month view
 * paints from one shared range object. setController must run first: until then the adapter has no
 * items and taps are ignored. A tap in a month view becomes a day bound and goes to onDayPicked,
 * which tells the controller, updates the range by the tab rule and repaints all months. Row 0 is
 * the month that was current when setController last ran.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dallezo.traveller.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Scrolling list of months, from the current one to December of the controller's last year, on
 * which a start and an end day are picked. The selected tab decides which bound a tap sets. Days
 * before today cannot be picked.
 */
public class RangeCalendarView extends RecyclerView {

    /**
     * Null until setController; getItemCount and onDayPicked both check for it.
     */
    private CalendarController controller;
    /**
     * The one selection that every MonthView paints from; either bound may be null.
     */
    private final DateRange.Result<DateRange.Bound> range = new DateRange.Result<>();
    private int selectedTab;
    /**
     * Reset in setController; days that compare below it are drawn in the disabled colour and
     * ignored on tap.
     */
    private DateRange.Bound today = new DateRange.Bound();
    /**
     * With firstMonth, the year and month of row 0, taken from today at the last setController
     * call.
     */
    private int firstYear;
    private int firstMonth;
    private final MonthAdapter adapter = new MonthAdapter();

    public RangeCalendarView(Context context) {
        this(context, null);
    }

    public RangeCalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeCalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * Shows the months again with the given range selected; 0 leaves a bound empty. The day count
     * follows from the two dates. The list opens at the month of the start date.
     */
    public void setController(CalendarController controller, long startDate, long endDate, long numOfDays) {
        this.controller = controller;
        // Today and the first month are reset only here, so a calendar kept open past midnight or
        // a month's end moves on only at the next call.
        today = new DateRange.Bound();
        firstYear = today.getYear();
        firstMonth = today.getMonth();
        // Example: startDate 0 with a nonzero endDate leaves only the end set.
        range.setStart(startDate != 0 ? new DateRange.Bound(startDate) : null);
        range.setEnd(endDate != 0 ? new DateRange.Bound(endDate) : null);
        // The adapter is attached once; later calls only refresh the months, which also picks up a
        // changed max year from the new controller.
        if (getAdapter() == null) {
            setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (range.getStart() != null) {
            // Example: first month March (2) and a start in January (0) of the next year give 1 *
            // 12 + 0 - 2 = 10, the eleventh row.
            scrollToPosition(monthsFromFirst(range.getStart().getYear(), range.getStart().getMonth()));
        }
    }

    /** 0 makes the next tap set the start date, 1 the end date. */
    public void setSelectedTab(int position) {
        selectedTab = position;
    }

    /**
     * Counts the rows from the first month to the given one; earlier months clamp to 0, so a start
     * in the past opens the list at the top.
     */
    private int monthsFromFirst(int year, int month) {
        return Math.max(0, (year - firstYear) * 12 + month - firstMonth);
    }

    private void onDayPicked(DateRange.Bound day) {
        // Past days and taps made before setController are dropped without telling the controller.
        if (day.compareTo(today) < 0 || controller == null) {
            return;
        }
        // The controller hears of the raw tap before the range changes; onDatesLoaded below
        // reports the updated range.
        controller.onDateSelected(day.getDay(), day.getMonth(), day.getYear(), selectedTab);
        DateRange.Bound start = range.getStart();
        DateRange.Bound end = range.getEnd();
        // Example with start on the 10th and end on the 20th: on tab 0 a tap on the 25th moves the
        // start there and clears the end; on tab 1 a tap on the 5th restarts the range at the 5th
        // with no end.
        if (selectedTab == 0) {
            range.setStart(day);
            // An end before the new start no longer makes a range.
            if (end != null && end.compareTo(day) < 0) {
                range.setEnd(null);
            }
        } else if (start != null && day.compareTo(start) < 0) {
            // A second date before the first one starts the range again from there.
            range.setStart(day);
            range.setEnd(null);
        } else {
            // With no start yet, tab 1 sets only the end.
            range.setEnd(day);
        }
        // Every month repaints, since the old and new bounds may lie in different months.
        adapter.notifyDataSetChanged();
        controller.onDatesLoaded(range, selectedTab);
    }

    private class MonthAdapter extends RecyclerView.Adapter<MonthHolder> {

        @Override
        public MonthHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MonthView view = new MonthView(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new MonthHolder(view);
        }

        @Override
        public void onBindViewHolder(MonthHolder holder, int position) {
            // Example: firstMonth 10 (November) and position 3 give 13, so the row shows year
            // firstYear + 1, month 1 (February).
            int months = firstMonth + position;
            ((MonthView) holder.itemView).setMonth(firstYear + months / 12, months % 12);
        }

        @Override
        public int getItemCount() {
            if (controller == null) {
                return 0;
            }
            // Counts through December of the max year: first month 10 and a max year one after
            // firstYear give 1 * 12 + 11 - 10 + 1 = 14 rows. A max year before firstYear clamps to
            // a single row.
            return monthsFromFirst(controller.getMaxYear(), Calendar.DECEMBER) + 1;
        }
    }

    private static class MonthHolder extends RecyclerView.ViewHolder {
        MonthHolder(View itemView) {
            super(itemView);
        }
    }

    /** One month: its title, the weekday initials and up to six weeks of days. */
    private class MonthView extends View {
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int rowHeight;
        private final int primaryColor;
        private final int textColor;
        private final int disabledColor;
        private final int selectedTextColor;
        /**
         * Indexed 1 to 7 by Calendar.SUNDAY through SATURDAY; index 0 is not used.
         */
        private final String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        private int year;
        private int month;
        private int firstColumn;
        private int daysInMonth;
        private float downX;
        private float downY;

        MonthView(Context context) {
            super(context);
            // One row height, 44dp, serves the title row, the weekday row and each week row alike.
            rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
                    getResources().getDisplayMetrics());
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.calendar_day_text_size));
            primaryColor = ContextCompat.getColor(context, R.color.color_primary);
            textColor = ContextCompat.getColor(context, R.color.primary_text);
            disabledColor = ContextCompat.getColor(context, R.color.color_secondary_text);
            selectedTextColor = ContextCompat.getColor(context, R.color.white);
        }

        void setMonth(int year, int month) {
            this.year = year;
            this.month = month;
            Calendar calendar = Calendar.getInstance();
            // clear drops the time fields, so the calendar stands exactly on day 1 of the month.
            calendar.clear();
            calendar.set(year, month, 1);
            // Column of day 1, counted from the locale's first weekday: a month that starts on
            // Sunday (1) where weeks start on Monday (2) gives (1 - 2 + 7) % 7 = 6, the last
            // column.
            firstColumn = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;
            daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            // The week count can change the height, so layout is requested as well as a redraw.
            requestLayout();
            invalidate();
        }

        private int weeks() {
            // Rounds up the used cells to whole weeks: column 6 and 31 days give (6 + 31 + 6) / 7
            // = 6 weeks.
            return (firstColumn + daysInMonth + 6) / 7;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // A title row and a weekday row above the weeks.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rowHeight * (weeks() + 2));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cellWidth = getWidth() / 7f;
            // Puts the middle of the text at half the row height; ascent is negative, so
            // subtracting it moves the baseline down.
            float baseline = (rowHeight - textPaint.descent() - textPaint.ascent()) / 2f;

            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(year, month, 1);
            textPaint.setFakeBoldText(true);
            textPaint.setColor(textColor);
            canvas.drawText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(calendar.getTime()),
                    getWidth() / 2f, baseline, textPaint);
            textPaint.setFakeBoldText(false);
            textPaint.setColor(disabledColor);
            int firstDayOfWeek = calendar.getFirstDayOfWeek();
            for (int column = 0; column < 7; column++) {
                // Maps a column to weekday index 1 to 7 starting at the locale's first day: Monday
                // (2) and column 6 give (2 - 1 + 6) % 7 + 1 = 1, Sunday.
                String name = weekdays[(firstDayOfWeek - 1 + column) % 7 + 1];
                canvas.drawText(name.substring(0, 1), cellWidth * (column + 0.5f), rowHeight + baseline, textPaint);
            }

            DateRange.Bound start = range.getStart();
            DateRange.Bound end = range.getEnd();
            // 45% of the smaller cell side, so adjacent circles and range bands never touch.
            float radius = Math.min(cellWidth, rowHeight) * 0.45f;
            for (int day = 1; day <= daysInMonth; day++) {
                int cell = firstColumn + day - 1;
                float centerX = cellWidth * (cell % 7 + 0.5f);
                // The +2 skips the title row and the weekday row.
                float top = rowHeight * (cell / 7 + 2);
                DateRange.Bound bound = new DateRange.Bound(year, month, day);
                // When start and end fall on the same day, a single circle marks both bounds.
                boolean isBound = (start != null && bound.compareTo(start) == 0)
                        || (end != null && bound.compareTo(end) == 0);
                boolean inside = start != null && end != null
                        && bound.compareTo(start) > 0 && bound.compareTo(end) < 0;
                if (isBound) {
                    fillPaint.setColor(primaryColor);
                    canvas.drawCircle(centerX, top + rowHeight / 2f, radius, fillPaint);
                    textPaint.setColor(selectedTextColor);
                } else if (inside) {
                    // Masks the alpha: an opaque primary colour gets alpha 0x33, about 20%, so
                    // days inside the range sit on a faint band of the same hue.
                    fillPaint.setColor(primaryColor & 0x33FFFFFF);
                    canvas.drawRect(centerX - cellWidth / 2f, top + rowHeight / 2f - radius,
                            centerX + cellWidth / 2f, top + rowHeight / 2f + radius, fillPaint);
                    textPaint.setColor(textColor);
                } else {
                    // Only unselected days are greyed when past; bounds and in-range days keep
                    // their colours.
                    textPaint.setColor(bound.compareTo(today) < 0 ? disabledColor : textColor);
                }
                canvas.drawText(String.valueOf(day), centerX, top + baseline, textPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    // Returning true on down is what makes the view receive the matching up event.
                    return true;
                case MotionEvent.ACTION_UP:
                    // A scroll of the list cancels the tap, so only a tap in place picks a day.
                    if (Math.abs(event.getX() - downX) < rowHeight / 2f
                            && Math.abs(event.getY() - downY) < rowHeight / 2f) {
                        // Example: a tap at 3.5 row heights down, in the third seventh of the
                        // width, gives row 1 and column 2; with firstColumn 6 that is day 1 * 7 +
                        // 2 - 6 + 1 = 4.
                        int row = (int) (event.getY() / rowHeight) - 2;
                        int column = (int) (event.getX() / (getWidth() / 7f));
                        int day = row * 7 + column - firstColumn + 1;
                        // Blank cells before day 1 or after the last day fall outside 1 to
                        // daysInMonth, and column < 7 rejects a tap on the right edge.
                        if (row >= 0 && column < 7 && day >= 1 && day <= daysInMonth) {
                            onDayPicked(new DateRange.Bound(year, month, day));
                        }
                    }
                    return true;
                default:
                    return true;
            }
        }
    }
}
