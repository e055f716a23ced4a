/*
 * setQuestions inflates three horizontal RecyclerViews and wires each one to a NumberAdapter
 * through setupRecycler. One picker covers 1 to 150 for the value of sliderQuestion, and two cover
 * 0 to 150 for the options with ids "31" and "29" inside optionsQuestion. Each item carries its
 * position as a tag, and the matching click listener reads it, highlights the item through
 * selectItem and stores the chosen number as a string. setQuestions must run before any click,
 * because the listeners read the recyclers and questions it assigns.
 */
package com.dallezo.traveller.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallezo.traveller.R;
import com.dallezo.traveller.model.slider.Option;
import com.dallezo.traveller.model.slider.Question;
import com.dallezo.traveller.utils.Convert;
import com.dallezo.traveller.utils.UtilFunctions;

import unnamed.ItemSpacingDecoration;

/**
 * Card with horizontal number pickers whose selections are written back into the given questions.
 */
public class TravelersQuestionView extends CardView {

    LayoutInflater inflater;
    private Question sliderQuestion;
    private Question questionTwo;
    private Question optionsQuestion;

    private RecyclerView sliderRecycler;
    private RecyclerView option29Recycler;
    private RecyclerView option31Recycler;

    public TravelersQuestionView(Context context) {
        this(context, null);
    }

    public TravelersQuestionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TravelersQuestionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initInflater(context);
    }

    private void initInflater(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Builds one horizontal picker with endValue - startValue + 1 items, so 1 to 150 gives 150
     * items and 0 to 150 gives 151. selectedValue is an adapter position, not a displayed number;
     * the item at that position shows startValue + selectedValue.
     */
    public void setupRecycler(RecyclerView sliderRecycler, int startValue, int endValue,
                              int selectedValue, View.OnClickListener clickListener) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        sliderRecycler.setLayoutManager(linearLayoutManager);
        int spacing = UtilFunctions.dpToPx(getContext(), 5.0F);
        sliderRecycler.addItemDecoration(new ItemSpacingDecoration(spacing, 0, 0, 0));
        sliderRecycler.setAdapter(new NumberAdapter(getContext(), startValue, endValue - startValue + 1, clickListener));
        selectItem(sliderRecycler, selectedValue);
    }

    public void setQuestions(Question sliderQuestion, Question questionTwo, Question optionsQuestion) {
        this.sliderQuestion = sliderQuestion;
        this.questionTwo = questionTwo;
        this.optionsQuestion = optionsQuestion;
        View view = inflater.inflate(R.layout.view_question, this, false);
        sliderRecycler = (RecyclerView) view.findViewById(R.id.trips_slider);
        option29Recycler = (RecyclerView) view.findViewById(R.id.trips_option29);
        option31Recycler = (RecyclerView) view.findViewById(R.id.trips_option31);
        // set sliders;
        int sliderValue = Convert.parseIntOr(sliderQuestion.value, 2);
        sliderQuestion.value = String.valueOf(sliderValue);
        // Slider positions are one below their values: value 2 is position 1, and that item
        // displays 1 + 1 = 2.
        setupRecycler(sliderRecycler, 1, 150, sliderValue - 1, sliderClickListener);
        // set options;
        Option temp = new Option();
        temp.id = "31";
        int options31 = optionsQuestion.options.indexOf(temp);
        int option31Value = options31 > -1 ? Convert.parseIntOr(optionsQuestion.options.get(options31).value, 0) : 0;
        // This picker starts at 0, so each position equals the value it stores.
        setupRecycler(option31Recycler, 0, 150, option31Value, option31ClickListener);

        temp = new Option();
        temp.id = "29";
        int options29 = optionsQuestion.options.indexOf(temp);
        int option29Value = options29 > -1 ? Convert.parseIntOr(optionsQuestion.options.get(options29).value, 0) : 0;
        setupRecycler(option29Recycler, 0, 150, option29Value, option29ClickListener);

        addView(view);
    }

    /**
     * The tag is the adapter position set in bindNumber, and the clicked item view is that same
     * TextView. Position 4 is therefore stored as value 5.
     */
    private View.OnClickListener sliderClickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            selectItem(sliderRecycler, position);
            sliderQuestion.value = String.valueOf(position + 1);
        }
    };

    private View.OnClickListener option31ClickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // If optionsQuestion has no option "31", the highlight still moves but nothing is
            // stored.
            int position = (int) v.getTag();
            selectItem(option31Recycler, position);
            Option temp = new Option();
            temp.id = "31";
            int options31 = optionsQuestion.options.indexOf(temp);
            if (options31 > -1) {
                optionsQuestion.options.get(options31).value =  String.valueOf(position);
            }
        }
    };




    private View.OnClickListener option29ClickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same flow as the "31" picker: position equals value, and a missing option "29" only
            // moves the highlight.
            int position = (int) v.getTag();
            selectItem(option29Recycler, position);
            Option temp = new Option();
            temp.id = "29";
            int options29 = optionsQuestion.options.indexOf(temp);
            if (options29 > -1) {
                optionsQuestion.options.get(options29).value =  String.valueOf(position);
            }
        }
    };

    /**
     * Records the new position, scrolls it into view and rebinds every item, so the previous
     * highlight returns to the border style.
     */
    private void selectItem(RecyclerView recyclerView, int position) {
        NumberAdapter adapter = (NumberAdapter) recyclerView.getAdapter();
        adapter.setSelectedPosition(position);
        recyclerView.scrollToPosition(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * Adapter over a run of consecutive numbers, each computed as startValue + position, with at
     * most one highlighted position; -1 means none is highlighted.
     */
    static class NumberAdapter extends RecyclerView.Adapter {

        private Context context;
        private int selectedPosition = -1;
        private final int itemCount;
        private final int startValue;
        private View.OnClickListener clickListener;


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindNumber((NumberViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createNumberViewHolder(parent, viewType);
        }

        public NumberAdapter(Context context, int startNumber, int count,
                             View.OnClickListener clickListener) {
            this.context = context;
            this.startValue = startNumber;
            this.itemCount = count;
            this.clickListener = clickListener;
        }

        public NumberViewHolder createNumberViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_number, parent, false);
            // The shared listener is attached when a view is created, so recycled views keep it
            // and only their tag changes on rebinding.
            view.setOnClickListener(clickListener);
            return new NumberViewHolder(view);
        }

        public void bindNumber(NumberViewHolder holder, int position) {
            int number = startValue + position;
            holder.numberView.setText(number + "");
            // The position, not the displayed number, is stored as the tag, and the listeners
            // convert it back to a value.
            holder.numberView.setTag(position);
            if (selectedPosition != position) {
                holder.numberView.setTextColor(context.getResources().getColor(R.color.colorButtonStart));
                holder.numberView.setBackgroundResource(R.drawable.bg_number_border);
            } else {
                holder.numberView.setBackgroundResource(R.drawable.bg_number);
                holder.numberView.setTextColor(Color.WHITE);
            }
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;

        }

        public static class NumberViewHolder extends RecyclerView.ViewHolder {

            protected TextView numberView;

            public NumberViewHolder(View itemView) {
                super(itemView);
                // The root of the item layout must be a TextView, since it is cast directly and
                // also receives the tag and the clicks.
                this.numberView = (TextView) itemView;
            }
        }
    }
}
