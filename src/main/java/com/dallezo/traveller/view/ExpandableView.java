/*
 * Shows one trip day as a row whose description expands and collapses by animating the TextView's
 * maxLines. On the first pre-draw, the description is measured at full width to find how many
 * lines it needs. The result is cached in the TripDay as maxLinesCalculated, and heightCalculated
 * tracks the state: -1 while measuring, 1 with no arrow, 2 with an arrow. Because of this cache, a
 * recycled row skips the measurement. A click animates maxLines between 0 and the cached count,
 * and the TripDay's isCollapsed flag flips only when the animation ends.
 */
package com.dallezo.traveller.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallezo.traveller.R;
import com.dallezo.traveller.model.TripDay;

public class ExpandableView extends FrameLayout implements View.OnClickListener {


    private TextView descriptionView;
    private ImageView arrowIcon;
    private TripDay tripDay;
    private TextView sourceView;
    private TextView dayLabel;
    private String sourceText;
    private int position;

    private ListView listView;
    private ObjectAnimator currentAnimator;
    public static String TRAVEL_KIT_SOURCE = "FromTravelKit";
    public static String QUOTE_ITINERARY_SOURCE = "FromQuoteItineary";
    private String pageName;


    /**
     * The list and position are kept so that expanding can scroll the surrounding ListView.
     */
    public ExpandableView(Context context, String page_name, TripDay tripDay, String sourceText, ListView list, int position) {
        super(context);
        this.tripDay = tripDay;
        this.sourceText = sourceText;
        this.pageName = page_name;
        this.listView = list;
        this.position = position;
        initViews();
    }

    public void initViews() {

        // Inflating with this as root attaches the layout and returns this FrameLayout, so the
        // click listener covers the whole row.
        View view = inflate(getContext(), R.layout.expandable_layout, this);
        view.setOnClickListener(this);
        descriptionView = (TextView) view.findViewById(R.id.description);
        arrowIcon = (ImageView) view.findViewById(R.id.arrowIcon);
        dayLabel = (TextView) view.findViewById(R.id.dayCount);
        sourceView = (TextView) view.findViewById(R.id.tv_source);

        descriptionView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    // A positive heightCalculated means the lines are already known, so the frame
                    // draws. -1 means measuring is in progress, so the frame is cancelled. Any
                    // other value starts the measurement.
                    @Override
                    public boolean onPreDraw() {
                        //this part is executed right before the view is drawn

                        if(tripDay != null && tripDay.heightCalculated > 0)
                            return true;

                        else if(tripDay != null && tripDay.heightCalculated == -1)
                            return false;


                        int maxLinesCount = 0;
                        if(tripDay != null) {
                            // Marked before measuring, so pre-draw passes triggered by the measure
                            // and maxLines changes below cancel their frames instead of measuring
                            // again.
                            tripDay.heightCalculated = -1;
                            // Lifted to 100 so the forced measure reflects the whole text, up to
                            // 100 lines.
                            descriptionView.setMaxLines(100);

                            View parentView = (View) descriptionView.getParent();

                            //forcing measure of descriptionview to calculate the height
                            int widthSpec = MeasureSpec.makeMeasureSpec(
                                    parentView.getMeasuredWidth() - parentView.getPaddingLeft()
                                            - parentView.getPaddingRight(), MeasureSpec.AT_MOST);
                            int heightSpec = MeasureSpec.makeMeasureSpec(0,
                                    MeasureSpec.UNSPECIFIED);
                            // For example, a measured height of 180px with a 45px line height
                            // gives 4 lines.
                            descriptionView.measure(widthSpec, heightSpec);

                            // get the maxLinesCount by dividing description view height by its line height

                            maxLinesCount = descriptionView.getMeasuredHeight()
                                    / descriptionView.getLineHeight();

                            if (TextUtils.isEmpty(descriptionView.getText())) {
                                // if description is empty set maxLines to 0
                                maxLinesCount = 0;
                            }

                            // store the calculated line count in the model so we dont have to calculate again
                            tripDay.maxLinesCalculated = maxLinesCount;

                            if (maxLinesCount <= 0) {
                                // if maxLines are 0 or less then ellipsize text wont be shown so hide arrow
                                // and set height calculated to 1-- intstead of 2
                                tripDay.heightCalculated = 1;
                                arrowIcon.setVisibility(View.GONE);
                                descriptionView.setMaxLines(maxLinesCount);
                            } else {
                                // make sure to set height calculated to 2 when you want to show arrow icon
                                tripDay.heightCalculated = 2;
                                // else we have atleast one line of text to be displayed so show arrow
                                arrowIcon.setVisibility(View.VISIBLE);
                                // set maxLines to 0 , so we can animate it after user clicks
                                descriptionView.setMaxLines(0);
                            }

                            // Rebinds text and arrow from the freshly cached values. If
                            // isCollapsed is already true, setData replaces the 0 maxLines with
                            // the full count.
                            setData(sourceText, tripDay, position);
                            return true;
                        }

                        // With no TripDay nothing can be measured, so every frame is cancelled.
                        return false;
                    }
                });

    }

    @Override
    public void onClick(View view) {
        if (currentAnimator != null && currentAnimator.isRunning()) {
            return;
        }
        // Runs after the animation: when expanding it scrolls the list, then it swaps the arrow
        // and flips the flag. The flag therefore still describes the starting state while the
        // animation runs.
        AnimatorListenerAdapter adapter = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listView != null && ! tripDay.isCollapsed) {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted so the scroll runs after the current frame, bringing the row
                            // below this one into view as the text grows.
                            listView.smoothScrollToPosition(position + 1);
                        }
                    });
                }
                if (!tripDay.isCollapsed) {
                    arrowIcon.setImageResource(R.drawable.inverted_up_arrow);
                } else {
                    arrowIcon.setImageResource(R.drawable.down_arrow);
                }
                tripDay.isCollapsed = ! tripDay.isCollapsed;
            }
        };

        ObjectAnimator objectAnimator;
        if (!tripDay.isCollapsed) {
            // A click during a running animation is ignored, so the flag matches the text.
            objectAnimator = ObjectAnimator.ofInt(descriptionView, "maxLines", 0, tripDay.maxLinesCalculated);
        } else {
            // Reverse direction: from the cached line count back to 0, which hides the text.
            objectAnimator = ObjectAnimator.ofInt(descriptionView, "maxLines", tripDay.maxLinesCalculated, 0);

        }
        objectAnimator.setDuration(200);
        objectAnimator.addListener(adapter);
        // Kept so the guard at the top of onClick can see an animation still in progress.
        currentAnimator = objectAnimator;
        objectAnimator.start();
    }


    /**
     * Can be called again with another TripDay to rebind a reused row; it relies on that TripDay's
     * cached line count.
     */
    public void setData(String sourceText, TripDay tripDay, int position) {

        this.tripDay = tripDay;
        this.position = position;
        descriptionView.setText(tripDay.description);
        dayLabel.setText("Day " + tripDay.dayOfItinerary);
        if (!TextUtils.isEmpty(sourceText)) {
            sourceView.setVisibility(View.VISIBLE);
            sourceView.setText(sourceText);
        } else {
            sourceView.setVisibility(View.GONE);
        }




        // isCollapsed true means the text is shown at its full cached line count with the up
        // arrow.
        if (tripDay.isCollapsed) {
            descriptionView.setMaxLines(tripDay.maxLinesCalculated);
            arrowIcon.setImageResource(R.drawable.inverted_up_arrow);
        } else {
            arrowIcon.setImageResource(R.drawable.down_arrow);
            descriptionView.setMaxLines(0);
        }

        // The arrow shows only in state 2; state 1, and a TripDay not yet measured (0), hide it.
        arrowIcon.setVisibility(tripDay.heightCalculated == 2 ? VISIBLE : GONE);
    }
}
