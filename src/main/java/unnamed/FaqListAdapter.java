/*
 * Adapts a list of FAQs to an expandable list: group positions index straight into the list, and
 * each group has exactly one child, the answer rendered from HTML. A view is reused when the list
 * passes one back, otherwise it is inflated from a platform layout.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dallezo.traveller.model.Package;

import java.util.ArrayList;

/**
 * A package's FAQs: each question is a group whose one child is its answer (HTML). The list is the
 * screen's own, so items it appends show after notifyDataSetChanged.
 */
public class FaqListAdapter extends BaseExpandableListAdapter {

    private final Activity activity;
    private final ArrayList<Package.Faq> faqs;

    public FaqListAdapter(Activity activity, ArrayList<Package.Faq> faqs) {
        this.activity = activity;
        this.faqs = faqs;
    }

    @Override
    public int getGroupCount() {
        return faqs.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return faqs.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return faqs.get(groupPosition).answer;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, so they do not follow a FAQ if the list is reordered;
        // hasStableIds reports this.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Always 0, since every group has one child.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView question = textView(convertView, parent, android.R.layout.simple_expandable_list_item_1);
        question.setTypeface(Typeface.DEFAULT_BOLD);
        question.setText(faqs.get(groupPosition).question);
        return question;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView answer = textView(convertView, parent, android.R.layout.simple_list_item_1);
        String text = faqs.get(groupPosition).answer;
        // A null answer clears the text rather than passing null to Html.fromHtml.
        answer.setText(text != null ? Html.fromHtml(text) : null);
        return answer;
    }

    private TextView textView(View convertView, ViewGroup parent, int layout) {
        // A recycled view is returned as it is and cast, so it is assumed to be a TextView from
        // the same layout; both platform layouts used here have a TextView root.
        return (TextView) (convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(layout, parent, false));
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Answers are for display only; tapping one does nothing.
        return false;
    }
}
