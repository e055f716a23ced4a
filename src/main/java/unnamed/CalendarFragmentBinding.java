/*
 * Finds the date picker screen's views once, in the constructor, and exposes them as public final
 * fields. The calendar is the custom RangeCalendarView, so the layout must hold that class for the
 * cast to succeed.
 */
package unnamed;

import android.databinding.DataBindingComponent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dallezo.traveller.R;

/**
 * Binding of the full-screen date range picker: its toolbar, the arriving and leaving tabs, the
 * month list, the day count and the done button.
 */
public class CalendarFragmentBinding extends StaticBinding {

    /**
     * LAYOUT names the layout this binding expects as its root; a root from another layout leaves
     * fields null when an id is missing, or fails a cast when a view has another type.
     */
    public static final int LAYOUT = R.layout.calendar_fragment;

    public final Toolbar toolbar;
    public final View contentView;
    public final TabLayout tabLayout;
    public final RangeCalendarView calendarView;
    public final TextView dayCountView;
    public final Button doneButton;
    public final View focusCatcher;

    public CalendarFragmentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        contentView = root.findViewById(R.id.content_view);
        tabLayout = (TabLayout) root.findViewById(R.id.tab_layout);
        calendarView = (RangeCalendarView) root.findViewById(R.id.calendar_view);
        dayCountView = (TextView) root.findViewById(R.id.day_count_view);
        doneButton = (Button) root.findViewById(R.id.done_button);
        focusCatcher = root.findViewById(R.id.focus_catcher);
    }
}
