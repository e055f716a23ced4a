/*
 * Adapter that lists a sort filter's options as single-choice rows, each checked according to its
 * option's selected flag when the row binds. A null filter or a null options array gives an empty
 * adapter.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.dallezo.traveller.model.FiltersData;

/**
 * The options of a list's sort filter, for the sort dialog: one single-choice row per option,
 * checked where the option is selected. getItem gives the FiltersData.Option.
 */
public class SortOptionsAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final FiltersData.Option[] options;

    public SortOptionsAdapter(Activity activity, FiltersData.Filter sortFilter) {
        inflater = LayoutInflater.from(activity);
        // Falls back to an empty array, so getCount returns 0 and no option is ever read.
        options = sortFilter != null && sortFilter.options != null ? sortFilter.options : new FiltersData.Option[0];
    }

    @Override
    public int getCount() {
        return options.length;
    }

    @Override
    public Object getItem(int position) {
        return options[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows come from the same single-choice layout, whose root is a CheckedTextView.
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        FiltersData.Option option = options[position];
        row.setText(option.title);
        row.setChecked(option.selected);
        return row;
    }
}
