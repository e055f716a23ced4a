/*
 * Card listing the first questions and answers of a package, with a link for the rest. bind
 * rebuilds the rows on each call from the current PackageDetail, so setPackageDetail must come
 * before binding.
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
import com.dallezo.traveller.model.PackageDetail;

/**
 * The package's first few questions and answers, with a link to all of them. The link
 * (R.id.view_all_faqs) goes to the listener; the card is hidden when there are no FAQs.
 */
public class PackageFaqsModel extends EpoxyModelWithHolder<PackageFaqsModel.Holder> {

    /**
     * Caps the rows shown. Five FAQs give 2 rows, and one FAQ gives 1.
     */
    private static final int SHOWN_FAQS = 2;

    private PackageDetail packageDetail;
    private View.OnClickListener clickListener;

    public PackageFaqsModel setPackageDetail(PackageDetail packageDetail) {
        this.packageDetail = packageDetail;
        return this;
    }

    public PackageFaqsModel setHotelClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.card_package_faqs;
    }

    @Override
    protected Holder createNewHolder() {
        return new Holder();
    }

    @Override
    public void bind(Holder holder) {
        // With no FAQs the card is hidden, and the loop below then adds no rows.
        holder.itemView.setVisibility(packageDetail.faqs.isEmpty() ? View.GONE : View.VISIBLE);
        // Holders are reused, so old rows are removed first. Without this, rows would pile up on
        // each bind.
        holder.faqContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(holder.faqContainer.getContext());
        for (int i = 0; i < Math.min(packageDetail.faqs.size(), SHOWN_FAQS); i++) {
            addFaqRow(inflater, holder.faqContainer, packageDetail.faqs.get(i));
        }
        // Set on every bind, so a reused view gets this model's listener and not a previous one's.
        holder.viewAll.setOnClickListener(clickListener);
    }

    private void addFaqRow(LayoutInflater inflater, LinearLayout container, Package.Faq faq) {
        // Inflated without attaching so the container's layout params apply, then added once
        // below.
        View row = inflater.inflate(R.layout.item_faq, container, false);
        ((TextView) row.findViewById(R.id.faq_question)).setText(faq.question);
        ((TextView) row.findViewById(R.id.faq_answer)).setText(faq.answer);
        container.addView(row);
    }

    static class Holder extends EpoxyHolder {
        View itemView;
        LinearLayout faqContainer;
        View viewAll;

        /**
         * Runs once per holder, so the lookups are kept for every later bind.
         */
        @Override
        protected void bindView(View itemView) {
            this.itemView = itemView;
            faqContainer = (LinearLayout) itemView.findViewById(R.id.faq_container);
            viewAll = itemView.findViewById(R.id.view_all_faqs);
        }
    }
}
