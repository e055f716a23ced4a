/*
 * Epoxy section that fills a LinearLayout with one inflated row per FAQ, up to three, and shows a
 * view all link only when more exist. FaqModel_ adds chained setters for its public fields.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.Package;

import java.util.List;

/**
 * Quote section with the first few frequently asked questions and a link to all of them.
 */
public class FaqModel extends EpoxyModelWithHolder<FaqModel.Holder> {

    private static final int SHOWN_FAQS = 3;

    public List<Package.Faq> faqs;
    /** Where a click on the section comes from, for its event. */
    public String eventOriginUri;
    public String pageFullName;
    /** Gets the "view all" clicks. */
    public View.OnClickListener clickListener;

    @Override
    protected int getDefaultLayout() {
        return R.layout.section_faq;
    }

    @Override
    protected Holder createNewHolder() {
        return new Holder();
    }

    @Override
    public void bind(Holder holder) {
        // The holder may be recycled from another section, so old rows are removed before new ones
        // are added.
        holder.faqContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(holder.faqContainer.getContext());
        // A null list counts as empty; for example 5 FAQs give 3 rows and a visible view all link,
        // while exactly 3 give 3 rows and no link.
        int count = faqs == null ? 0 : Math.min(faqs.size(), SHOWN_FAQS);
        for (int i = 0; i < count; i++) {
            addFaqRow(inflater, holder.faqContainer, faqs.get(i));
        }
        holder.viewAll.setVisibility(faqs != null && faqs.size() > SHOWN_FAQS ? View.VISIBLE : View.GONE);
        holder.viewAll.setOnClickListener(clickListener);
    }

    private void addFaqRow(LayoutInflater inflater, LinearLayout container, Package.Faq faq) {
        // Inflated against the container for its layout params but not attached, then added once
        // with addView.
        View row = inflater.inflate(R.layout.item_faq, container, false);
        ((TextView) row.findViewById(R.id.faq_question)).setText(faq.question);
        ((TextView) row.findViewById(R.id.faq_answer)).setText(faq.answer);
        container.addView(row);
    }

    static class Holder extends EpoxyHolder {
        LinearLayout faqContainer;
        View viewAll;

        @Override
        protected void bindView(View itemView) {
            faqContainer = (LinearLayout) itemView.findViewById(R.id.faq_container);
            viewAll = itemView.findViewById(R.id.view_all_faqs);
        }
    }
}
