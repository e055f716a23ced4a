/*
 * Epoxy model for a card holding a horizontal RecyclerView of packages. On bind it hides the whole
 * card when the list is empty. Otherwise it gives the RecyclerView a horizontal layout manager and
 * a new adapter that reads the model's packages list live, so setPackages must come before bind
 * and the list must not be null. boundHolder is kept from bind to unbind so that refreshPackages
 * can redraw the rows after wish flags change on the listed Package objects. Card and check box
 * clicks go to one shared listener, which receives the clicked view with its Package tag.
 */
package unnamed;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.bumptech.glide.Glide;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.Package;

import java.util.ArrayList;

/**
 * Horizontal list of similar packages, hidden while the list is empty. A package card and its
 * wish check box carry the Package as tag and go to clickListener.
 */
public class SimilarPackagesModel extends EpoxyModelWithHolder<SimilarPackagesModel.Holder> {

    /**
     * Held by reference. The adapter reads it whenever a row binds, so changes to it show on the
     * next redraw.
     */
    private ArrayList<Package> packages;
    private View.OnClickListener clickListener;
    /**
     * Non-null only between bind and unbind, so refreshPackages does nothing while the model is
     * unbound.
     */
    private Holder boundHolder;

    public SimilarPackagesModel setPackages(ArrayList<Package> packages) {
        this.packages = packages;
        return this;
    }

    public SimilarPackagesModel setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    /**
     * Shows the packages' current wish flags in the bound list.
     */
    public void refreshPackages() {
        // Rebinds every row, which reapplies each package's isWished to its check box.
        if (boundHolder != null) boundHolder.listView.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.card_similar_packages;
    }

    @Override
    protected Holder createNewHolder() {
        return new Holder();
    }

    @Override
    public void bind(Holder holder) {
        boundHolder = holder;
        // Visibility is set both ways, since a previous bind may have hidden the view.
        holder.itemView.setVisibility(packages.isEmpty() ? View.GONE : View.VISIBLE);
        holder.listView.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // A new adapter on every bind, so the rows follow the list as it is now.
        holder.listView.setAdapter(new PackagesAdapter());
    }

    @Override
    public void unbind(Holder holder) {
        boundHolder = null;
    }

    static class Holder extends EpoxyHolder {
        View itemView;
        RecyclerView listView;

        @Override
        protected void bindView(View itemView) {
            this.itemView = itemView;
            listView = (RecyclerView) itemView.findViewById(R.id.similar_packages_list);
        }
    }

    private class PackagesAdapter extends RecyclerView.Adapter<PackageViewHolder> {

        @Override
        public int getItemCount() {
            return packages.size();
        }

        @Override
        public PackageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PackageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_similar_package, parent, false));
        }

        @Override
        public void onBindViewHolder(PackageViewHolder holder, int position) {
            Package aPackage = packages.get(position);
            holder.nameView.setText(aPackage.name);
            // The price is shown with no decimals after the currency: "INR" and 1499.6 give "INR
            // 1500".
            holder.priceView.setText(String.format("%s %.0f", aPackage.currency, aPackage.price));
            Glide.with(holder.itemView.getContext()).load(aPackage.imageUrl).into(holder.imageView);
            holder.wishCheck.setChecked(aPackage.isWished);
            // Tags and listeners are reset on every bind, because a recycled row would otherwise
            // still point at its previous package.
            holder.wishCheck.setTag(aPackage);
            holder.wishCheck.setOnClickListener(clickListener);
            holder.container.setTag(aPackage);
            holder.container.setOnClickListener(clickListener);
        }
    }

    static class PackageViewHolder extends RecyclerView.ViewHolder {
        final View container;
        final ImageView imageView;
        final TextView nameView;
        final TextView priceView;
        final CheckBox wishCheck;

        PackageViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.similar_package_item);
            imageView = (ImageView) itemView.findViewById(R.id.package_image);
            nameView = (TextView) itemView.findViewById(R.id.package_name);
            priceView = (TextView) itemView.findViewById(R.id.package_price);
            wishCheck = (CheckBox) itemView.findViewById(R.id.wish_check);
        }
    }
}
