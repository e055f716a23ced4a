/*
 * Lets the user pick an arrival date and a leaving date on a calendar view, then returns the range
 * to the hosting activity. onCreateView reads the reveal centre, the target fragment, the start
 * date and the day count from the arguments, and builds the toolbar and the two tabs.
 * handleArguments then derives the end date and passes the range to the calendar view through
 * setController. The calendar view reports picks back through the CalendarController callbacks,
 * which rewrite the shared startDate, endDate and numOfDays fields and refresh the tab labels. The
 * done button checks those fields before sending them to the DatesListener.
 */
package com.dallezo.traveller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dallezo.traveller.ui.BaseFragment;
import com.dallezo.traveller.utils.DateTimeUtils;
import com.dallezo.traveller.utils.LogUtils;
import com.dallezo.traveller.view.CalendarTabLayoutCustomView;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import android.databinding.DataBindingUtil;
import unnamed.CalendarController;
import unnamed.CalendarFragmentBinding;
import unnamed.DateRange;

public class CalendarFragment extends BaseFragment implements View.OnClickListener, CalendarController {

    private CalendarFragmentBinding binding;
    private Calendar calendar;
    /**
     * Every date picked through onDateSelected is appended here as year-month-day followed by a
     * bar; the string is only written to the debug log.
     */
    private String selectedDates = "";
    /**
     * Start and end are epoch milliseconds, with 0 meaning no date picked; numOfDays counts both
     * ends, so a single picked day gives 1.
     */
    private long startDate;
    private long endDate;
    private long numOfDays;
    /**
     * Centre of the circular reveal, read from the ViewXPos and ViewYPos arguments.
     */
    private int revealX;
    private int revealY;
    /**
     * Held so onDestroy can cancel the reveal and fade sequence while it is still running.
     */
    private AnimatorSet animatorSet;
    private int tabPosition;
    /**
     * Set only when the attaching context implements DatesListener, so it can stay null.
     */
    private DatesListener listener;
    /**
     * Read from the arguments and sent back unchanged under the same key when the dates are
     * confirmed.
     */
    private int targetFragment;

    public static CalendarFragment newInstance(Bundle bundle) {
        CalendarFragment fragment = new CalendarFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof DatesListener) {
            listener = (DatesListener) context;
        }
    }

    @Override
    public void onDestroy() {
        // Stops the reveal and fade sequence so it does not keep running once the fragment is
        // gone.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = (CalendarFragmentBinding) DataBindingUtil.inflate(inflater, R.layout.calendar_fragment, container, false);

        // calendar is reused for the end-date arithmetic in setDateRange and is created only once
        // per fragment instance.
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        if (getArguments()!= null) {
            revealX = getArguments().getInt("ViewXPos");
            revealY = getArguments().getInt("ViewYPos");
            targetFragment = getArguments().getInt("target_fragment");

        }

        // Tabs must exist before handleArguments runs, because it ends in createTabView and
        // getTabAt for positions 0 and 1.
        setupToolbar();
        setupTabs();
        Bundle extras = getArguments();
        handleArguments(extras);
        binding.doneButton.setOnClickListener(this);

        // Below Lollipop there is no reveal, and the content keeps full opacity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            binding.getRoot().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(final View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The listener removes itself on the first layout so the animation runs once;
                    // the root's final size is only known after layout.
                    v.removeOnLayoutChangeListener(this);
                    // get the center of the clipping circle
                    int cx = revealX;
                    int cy = revealY;

                    // get the views final dimensions
                    int width = binding.getRoot().getWidth();
                    int height = binding.getRoot().getHeight();

                    // calculate the final radius for the clipping circle
                    int finalRadius = (int) Math.ceil(Math.hypot(Math.max(cx, width - cx), Math.max(cy, height - cy)));

                    // create the animator for this view (the start radius is zero)
                    Animator anim = ViewAnimationUtils.createCircularReveal(v, cx, cy, 0, finalRadius);
                    // With a 1080x1920 root and the reveal centred at (540, 960), the radius above
                    // is about 1102. That reaches the farthest corner at about 1101, so the
                    // circle uncovers the whole view.
                    anim.setDuration(300);

                    // Add a fade-in animation for all the items in the content view
                    View contentView = binding.contentView;
                    // Content starts invisible so it only appears through the fade that follows
                    // the reveal.
                    contentView.setAlpha(0F);
                    ObjectAnimator itemsAlphaAnim = ObjectAnimator.ofFloat(contentView, "alpha", 0F, 1F);
                    itemsAlphaAnim.setStartDelay(50);
                    itemsAlphaAnim.setDuration(300);


                    // Combine the circular reveal and the content view fade-in
                    animatorSet = new AnimatorSet();
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // After the animation, an empty range prompts the user to choose
                            // travel dates.
                            if (numOfDays == 0 ) {
                                Toast.makeText(getContext(), R.string.select_travel_dates , Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                    // The fade starts when the reveal ends and then waits its own 50 ms, so the
                    // whole entry takes about 650 ms.
                    animatorSet.playSequentially(anim, itemsAlphaAnim);
                    animatorSet.start();
                }
            });
        }

        binding.focusCatcher.setFocusableInTouchMode(true);

        return binding.getRoot();
    }

    /**
     * Sets a tab's heading size, date weight and colour from two things: whether the tab is
     * selected (1) and whether it already shows a date. That second value is the tag stored by
     * createTabView, where 0 means no date.
     */
    public void updateTabStyle(CalendarTabLayoutCustomView tabView , int selected) {

        switch (selected) {
            case 1 : // When its Tab is Selected with Bold Font
                // with no date set yet the heading uses the bigger size, otherwise the smaller one
                if((int)tabView.getTagDateHeadingView() == 0) {
                    tabView.setDateHeadingViewTextSize(R.dimen.tab_arriving_on_date_heading);
                } else {
                    tabView.setDateHeadingViewTextSize(R.dimen.small_text);
                }
                tabView.setDateViewTextFontStyle(Typeface.BOLD);
                tabView.setTabLayoutViewColor(R.color.color_primary);

                break;
            // Unselected tabs are grey. A tab that shows a date keeps the date in bold with the
            // small heading, while an empty tab uses the larger heading and normal weight.
            default:
                if((int)tabView.getTagDateHeadingView() == 0) {
                    tabView.setDateHeadingViewTextSize(R.dimen.tab_arriving_on_date_heading);
                    tabView.setDateViewTextFontStyle(Typeface.NORMAL);

                } else {
                    tabView.setDateHeadingViewTextSize(R.dimen.small_text);
                    tabView.setDateViewTextFontStyle(Typeface.BOLD);

                }
                tabView.setTabLayoutViewColor(R.color.color_secondary_text);
        }
    }


    private void setupTabs() {
        // Both tabs start with the add-dates placeholder. The arriving tab is added first, so it
        // sits at position 0 and the leaving tab at 1, matching the positions used by
        // createTabView and the calendar view.
        TabLayout.Tab leavingTab = createTab(getString(R.string.add_dates), getString(R.string.leaving_on), 0, 0, 0);
        TabLayout.Tab arrivingTab = createTab(getString(R.string.add_dates),getString(R.string.arriving_on), R.color.color_primary, 0, 1);
        binding.tabLayout.addTab(arrivingTab);
        binding.tabLayout.addTab(leavingTab);
        binding.dayCountView.setText(R.string.add_2nd_date);

        binding.tabLayout.addOnTabSelectedListener(tabSelectedListener);
    }


    /**
     * Custom tab view create method for Arriving and Leaving card
     */
    private TabLayout.Tab createTab(String tabTopText, String tabBottomText, int tabTopTextFontSize, int tabBottomTextFonttSize, int tabBottomTextHeadingView) {
        // Builds a fresh custom view for a tab that is not yet in the layout; createTabView is the
        // method that rewrites a tab already added.
        CalendarTabLayoutCustomView tabView = new CalendarTabLayoutCustomView(getActivity());
        tabView.setTabLayoutCustomViewFields(tabTopText, tabBottomText, tabTopTextFontSize, tabBottomTextFonttSize, tabBottomTextHeadingView);
        TabLayout.Tab tab = binding.tabLayout.newTab().setCustomView(tabView);
        return tab;
    }

    /**
     * Rewrites the custom view of the tab at tabPosition in place, so the tab must already have
     * been added by setupTabs. The heading tag passed here is what updateTabStyle later reads: 0
     * for a placeholder, 1 for a shown date.
     */
    public CalendarTabLayoutCustomView createTabView(int tabPosition,int tabBottomTextHeadingView, String tabTopText, String tabBottomText, int tabTopTextFontSize, int tabBottomTextFonttSize, int tabBottomTextHeadingViewSizeIncr ) {
        TabLayout.Tab tabItem = binding.tabLayout.getTabAt(tabPosition);
        CalendarTabLayoutCustomView tabView = (CalendarTabLayoutCustomView)tabItem.getCustomView();
        tabView.setTagDateHeadingView(tabBottomTextHeadingView);
        tabView.setTabLayoutCustomViewFields(tabTopText, tabBottomText, tabTopTextFontSize, tabBottomTextFonttSize, tabBottomTextHeadingViewSizeIncr);
        return tabView;
    }

    /**
     * Keeps the calendar view's selected tab in step with the tab layout, and restyles both the
     * tab being entered and the tab being left.
     */
    TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            tabPosition = tab.getPosition();
            binding.calendarView.setSelectedTab(tabPosition);
            updateTabStyle((CalendarTabLayoutCustomView) tab.getCustomView(), 1);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            updateTabStyle((CalendarTabLayoutCustomView) tab.getCustomView(), 0);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Receives and handles the fragment arguments
     * */
    private void handleArguments( Bundle extras) {
        // A day count of 0 means there is no saved range, so the calendar view starts empty.
        numOfDays = extras.getInt("num_of_days");
        startDate = extras.getLong("start_date");
        if (numOfDays ==0) {
            binding.calendarView.setController(CalendarFragment.this,0,0, 0);
        } else {
            // Derives endDate from the start and the count before the range is checked against
            // today.
            setDateRange(startDate, numOfDays);
            DateRange.Bound bound = new DateRange.Bound();
            // The time of a newly built DateRange.Bound is taken as today; a saved start before it
            // clears the whole selection.
            long today = bound.getDate().getTime();

            if (startDate < today) {  // reset date selection if the start date lies before today
                startDate = 0;
                endDate = 0;
                numOfDays = 0;
                binding.calendarView.setController(CalendarFragment.this, startDate, endDate, numOfDays);
                resetSelection();
            }
            binding.calendarView.setController(CalendarFragment.this, startDate, endDate, numOfDays);
        }

        // The leaving tab is restored only when the arguments ask for tab 1 and at least one date
        // is set.
        if (extras.getInt("calendar_tab_selection") == 1 && (startDate!=0 || endDate!=0)) {
            binding.calendarView.setSelectedTab(extras.getInt("calendar_tab_selection"));
            binding.tabLayout.getTabAt(1).select();
        }
    }

    /**
     * The range is inclusive: the end is the start plus numOfDays - 1 days, so a start on day 10
     * with 3 days gives day 12. With a start of 0 the end keeps its current value.
     */
    private void setDateRange(long startDateParam, long numOfDays) {
        if (startDateParam !=0) {
            calendar.setTimeInMillis(startDateParam);
            calendar.add(Calendar.DATE, (int) (numOfDays - 1L));
            long endDate = calendar.getTimeInMillis();
            calendar.setTimeInMillis(endDate);
            this.endDate = calendar.getTimeInMillis();
        }
        updateDateLabels(startDate, endDate, numOfDays);

    }


    private void setupToolbar() {
        final Toolbar toolbar = binding.toolbar;
        toolbar.setTitle(R.string.set_date);
        toolbar.setNavigationIcon(R.drawable.ic_close);
        // The close icon leaves the same way the system back does, through the activity's
        // onBackPressed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.calendar_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // Clear zeroes the range and returns the tabs and the calendar view to their
                    // empty state; returning false marks the click as not consumed.
                    case R.id.action_clear:
                        startDate = 0;
                        endDate = 0;
                        numOfDays = 0;
                        resetSelection();
                        break;
                }
                return false;
            }
        });
    }




    /** Required by CalendarController */
    @Override
    public int getMaxYear() {
        // Lets the calendar offer dates up to two years after the current year.
        return Calendar.getInstance().get(Calendar.YEAR) + 2;
    }

    /**
     * Required By CalendarController.
     * Called when a date is selected by the user.
     * */
    @Override
    public void onDateSelected(int day, int month, int year, int position) {
        // Adds 1 to month when writing it, so a month value of 2 is logged as 3.
        String date = year + "-" + (month + 1) + "-" + day + "|";
        selectedDates = selectedDates.concat(date);
        LogUtils.debug("dates :", selectedDates);
    }

    /* Called when a range is selected by the user.*/
    @Override
    public void onDatesLoaded(DateRange.Result<DateRange.Bound> newDateRange, int position) {
        Date startDate = null;
        Date endDate = null;

        // A bound can be missing while only one date is picked; its time then becomes 0.
        if (newDateRange.getStart() != null) {
            startDate = newDateRange.getStart().getDate();
        }
        if (newDateRange.getEnd() != null) {
            endDate = newDateRange.getEnd().getDate();
        }

        this.startDate = startDate != null ? startDate.getTime() : 0;
        this.endDate = endDate !=null ? endDate.getTime() : 0;

        // Inclusive day count. abs keeps it positive if the bounds arrive reversed, and the
        // difference is rounded to whole days. A start at midnight of day 10 and an end at midnight of day 12 give
        // 2 + 1 = 3. With only one bound set, the difference is taken against 0, so the branches
        // below replace it with 1. With neither bound set, it comes out as 1.
        numOfDays = Math.round(Math.abs(this.endDate - this.startDate) / (double) TimeUnit.DAYS.toMillis(1)) + 1;

        /*show toast if end date is not selected*/
        if (startDate != null && endDate == null ) {
            // Only a start is picked: move to the leaving tab and prompt for the second date,
            // counting the one day chosen so far.
            binding.calendarView.setSelectedTab(1);
            binding.tabLayout.getTabAt(1).select();
            Toast.makeText(getActivity(), R.string.select_2nd_date , Toast.LENGTH_SHORT).show();
            numOfDays = 1;
        } else if (endDate != null && startDate == null) {
            // Only an end is picked: the calendar view switches to the leaving tab without
            // changing the tab layout's selection.
            binding.calendarView.setSelectedTab(1);
            numOfDays = 1;
        }
        // Only non-zero bounds rewrite a tab, so the tab for a missing bound keeps its previous
        // text.
        updateDateLabels(this.startDate, this.endDate, numOfDays);
    }

    private void resetSelection() {
        // Puts the tab layout and the calendar view back on the arriving tab and clears the range
        // the calendar view holds.
        binding.tabLayout.getTabAt(0).select();
        binding.calendarView.setSelectedTab(0);
        binding.calendarView.setController(this,0,0,0);

        // set tab view
        createTabView(0, 0, getString(R.string.add_dates), getString(R.string.arriving_on), 0, -1, -1);
        createTabView(1, 0, getString(R.string.add_dates), getString(R.string.leaving_on), 0, -1, -1);
        // Both callers zero numOfDays first, so this label shows the zero form of the days plural.
        binding.dayCountView.setText(""+ getResources().getQuantityString(R.plurals.days, (int)numOfDays, (int)numOfDays));
    }

    /**
     * Each non-zero time rewrites its tab with tag 1, shown as short weekday, day, short month and
     * two-digit year. The day-count label and the done button text are refreshed every time.
     */
    private void updateDateLabels(long startDate, long endDate, long numOfDays) {
        if (startDate != 0) {
            createTabView(0, 1, getString(R.string.arriving_on), DateTimeUtils.formatDateWithPattern(startDate, "E, d MMM yy"), 0, -1, 1);
        }
        if (endDate != 0) {
            createTabView(1, 1, getString(R.string.leaving_on), DateTimeUtils.formatDateWithPattern(endDate, "E, d MMM yy") , 0, -1, 1);
        }

        binding.dayCountView.setText("" + getResources().getQuantityString(R.plurals.days, (int) numOfDays, (int) numOfDays));
        binding.doneButton.setText(R.string.done);

    }

    @Override
    public void onClick(View v) {
        // Checks run in order: no days, then no arrival date, then no leaving date; only a full
        // range is sent.
        if (numOfDays == 0) {
            Toast.makeText(getContext(), R.string.can_not_book_for_zero_days , Toast.LENGTH_SHORT).show();

        }
        else if (startDate == 0 ) {
            Toast.makeText(getContext(), R.string.select_arrival_date , Toast.LENGTH_SHORT).show();
        } else if (endDate == 0) {
            Toast.makeText(getContext(), R.string.select_leaving_date , Toast.LENGTH_SHORT).show();
        }else {
            Bundle bundle=new Bundle();
            // The keys mirror the arguments that handleArguments reads, with end_date added and
            // target_fragment passed back unchanged.
            bundle.putLong("num_of_days",numOfDays);
            bundle.putLong("start_date",startDate);
            bundle.putLong("end_date",endDate);
            bundle.putInt("target_fragment",targetFragment);
            // Without a listener the dates are dropped, but the fragment still goes back.
            if (listener != null) {
                listener.onDatesSelected(bundle);
            }

            getActivity().onBackPressed();
            LogUtils.debug("CalendarFragment", "numDays" + numOfDays + "startdates" + startDate + "endDates" + endDate);
        }

    }

    /**
     * Implemented by the hosting activity to receive the bundle with the confirmed range.
     */
    public interface DatesListener {
        void onDatesSelected(Bundle bundle);
    }
}
