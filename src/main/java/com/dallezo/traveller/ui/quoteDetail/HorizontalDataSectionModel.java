/*
 * Renders a row of tappable tabs, one per SectionHeading in headings. Each bind rebuilds the row
 * from scratch: it empties the holder's container, then inflates one tab per heading, labels it
 * with the heading's title, tags it with the heading and gives it the shared clickListener.
 * Because the listener is shared, it tells the tabs apart by their tag.
 */
package com.dallezo.traveller.ui.quoteDetail;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.SectionHeading;

import java.util.List;

import unnamed.LifecycleAwareModel;

/**
 * Horizontal strip with one tab per quote section. A tab carries its SectionHeading as tag, and a
 * tap goes to clickListener, which scrolls to the section.
 */
public class HorizontalDataSectionModel extends EpoxyModelWithHolder<HorizontalDataSectionModel.Holder>
        implements LifecycleAwareModel {

    public List<SectionHeading> headings;
    public View.OnClickListener clickListener;

    @Override
    protected int getDefaultLayout() {
        return R.layout.section_horizontal_data;
    }

    @Override
    protected Holder createNewHolder() {
        return new Holder();
    }

    @Override
    public void bind(Holder holder) {
        // Holder views are reused, so without this the tabs of an earlier bind would stay and the
        // new ones would be appended after them.
        holder.tabsContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(holder.tabsContainer.getContext());
        for (SectionHeading heading : headings) {
            addTab(inflater, holder.tabsContainer, heading);
        }
    }

    private void addTab(LayoutInflater inflater, LinearLayout container, SectionHeading heading) {
        // Inflating with attachToRoot false applies the container's layout params to the tab but
        // leaves the adding to the addView below.
        View tab = inflater.inflate(R.layout.section_heading, container, false);
        ((TextView) tab.findViewById(R.id.section_heading_name)).setText(heading.getTitle());
        tab.setTag(heading);
        tab.setOnClickListener(clickListener);
        container.addView(tab);
    }

    static class Holder extends EpoxyHolder {
        LinearLayout tabsContainer;

        @Override
        protected void bindView(View itemView) {
            tabsContainer = (LinearLayout) itemView.findViewById(R.id.headings_container);
        }
    }
}
