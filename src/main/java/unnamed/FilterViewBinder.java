/*
 * Builds the filter screen into a container from FiltersData and keeps views and data in step.
 * bindFilters creates the rows and tags each option button with its FiltersData.Option.
 * resetFilters walks the view tree and clears every tagged option. A per-filter
 * OptionClickListener writes each tap into the filter and then copies every option's selected flag
 * back into its button. resetFilters and the listeners rely on the tags, so bindFilters must run
 * first.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallezo.traveller.model.FiltersData;

/**
 * Fills the filter screen: one section per filter (sort and hidden filters excepted) with its title
 * and a check box per option, or a radio button for single-choice filters, laid out in the
 * filter's column count. A tap writes the choice straight into the FiltersData options.
 */
public final class FilterViewBinder {

    private FilterViewBinder() {
    }

    public static void bindFilters(LinearLayout container, FiltersData filters) {
        // Cleared first so a repeated call rebuilds the screen instead of adding a second copy;
        // with null data the container stays empty.
        container.removeAllViews();
        if (filters == null || filters.filters == null) {
            return;
        }
        Context context = container.getContext();
        // 16dp converted to pixels with the screen density; e.g. at density 2 a title gets 32px
        // above it and 16px below it.
        int spacing = (int) (16 * context.getResources().getDisplayMetrics().density);
        for (FiltersData.Filter filter : filters.filters) {
            // Sort and hidden filters are skipped, as is any filter without options, so none of
            // them gets a title or a section.
            if (FiltersData.Filter.DTYPE_SORT.equals(filter.display_type)
                    || FiltersData.Filter.DTYPE_NONE.equals(filter.display_type) || filter.options == null) {
                continue;
            }
            TextView title = new TextView(context);
            title.setText(filter.title);
            title.setPadding(0, spacing, 0, spacing / 2);
            container.addView(title);

            LinearLayout section = new LinearLayout(context);
            section.setOrientation(LinearLayout.VERTICAL);
            container.addView(section);
            OptionClickListener listener = new OptionClickListener(filter, section);
            // A column count of zero or less is treated as one column, which also keeps the modulo
            // below from dividing by zero.
            int columns = Math.max(1, filter.column_count);
            LinearLayout row = null;
            for (int i = 0; i < filter.options.length; i++) {
                // A new horizontal row starts at each multiple of columns; with 3 columns, options
                // 0, 3 and 6 open rows.
                if (i % columns == 0) {
                    row = new LinearLayout(context);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    section.addView(row);
                }
                FiltersData.Option option = filter.options[i];
                CompoundButton button = filter.isSingleChoice
                        ? new AppCompatRadioButton(context) : new AppCompatCheckBox(context);
                button.setText(option.title);
                button.setChecked(option.selected);
                // The tag links the button to its option; resetFilters and the click listener read
                // it back.
                button.setTag(option);
                button.setOnClickListener(listener);
                // Zero width with weight 1 shares the row's width equally among its slots.
                row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
            // Keeps the last row's buttons as wide as the others.
            for (int i = filter.options.length % columns; i > 0 && i < columns; i++) {
                // With 5 options in 3 columns, i starts at 2 and adds one empty weighted view, so
                // the row has 3 slots; when the options divide evenly, i starts at 0 and nothing
                // is added.
                row.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 1f));
            }
        }
    }

    /** Clears every option shown in the container. */
    public static void resetFilters(LinearLayout container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof CompoundButton && child.getTag() instanceof FiltersData.Option) {
                ((FiltersData.Option) child.getTag()).selected = false;
                ((CompoundButton) child).setChecked(false);
            } else if (child instanceof LinearLayout) {
                // Recurses into sections and rows, so buttons at any depth are reached.
                resetFilters((LinearLayout) child);
            }
        }
    }

    /**
     * One listener per filter, holding the section whose rows it refreshes after each tap.
     */
    private static class OptionClickListener implements View.OnClickListener {
        private final FiltersData.Filter filter;
        private final LinearLayout section;

        OptionClickListener(FiltersData.Filter filter, LinearLayout section) {
            this.filter = filter;
            this.section = section;
        }

        @Override
        public void onClick(View v) {
            // The button's checked state after the tap is passed on as the option's new selected
            // value.
            filter.setOptionSelected((FiltersData.Option) v.getTag(), ((CompoundButton) v).isChecked());
            // A single choice clears the others, so every button of the filter shows its option again.
            for (int i = 0; i < section.getChildCount(); i++) {
                // Each child of the section is a row LinearLayout, so the cast holds; spacer views
                // in a row fail the CompoundButton check and are skipped.
                ViewGroup row = (ViewGroup) section.getChildAt(i);
                for (int j = 0; j < row.getChildCount(); j++) {
                    View button = row.getChildAt(j);
                    if (button instanceof CompoundButton) {
                        ((CompoundButton) button).setChecked(((FiltersData.Option) button.getTag()).selected);
                    }
                }
            }
        }
    }
}
