/*
 * Binds a list of categories to tiles: onCreateViewHolder inflates a tile and puts the one shared
 * click listener on it, and onBindViewHolder fills the name, count and picture for that position.
 * The list is the caller's own, so changes to it show only after the caller notifies the adapter.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.Category;

import java.util.List;

/**
 * Category tiles: the category's first picture with its name and destination count. A tap goes
 * to the click listener, which finds the category by the tile's adapter position.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private final Activity activity;
    private final List<Category> categories;
    private final View.OnClickListener clickListener;

    public CategoryAdapter(Activity activity, List<Category> categories, View.OnClickListener clickListener) {
        this.activity = activity;
        this.categories = categories;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        // The listener is set once for each created view, not on every bind, because it is the
        // same for every tile.
        view.setOnClickListener(clickListener);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        Category category = categories.get(position);
        holder.nameView.setText(category.name);
        // The weekend tile made by the list screen has no count.
        holder.countView.setVisibility(category.destinationCount > 0 ? View.VISIBLE : View.GONE);
        // The count text is set even when it is hidden; getQuantityString picks the plural form by
        // the count, so in English 1 takes the one form and 5 the other form, each with the number
        // filled in.
        holder.countView.setText(activity.getResources().getQuantityString(R.plurals.destinations_count,
                category.destinationCount, category.destinationCount));
        // A category with no pictures gives a null url, and Glide then shows
        // R.drawable.placeholder, which serves as both the loading image and the error image.
        String imageUrl = category.cloudImages != null && !category.cloudImages.isEmpty()
                ? category.cloudImages.get(0).url : null;
        Glide.with(activity)
                .load(imageUrl)
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .centerCrop()
                .into(holder.imageView);
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView nameView;
        final TextView countView;

        CategoryViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.category_image);
            nameView = (TextView) itemView.findViewById(R.id.category_name);
            countView = (TextView) itemView.findViewById(R.id.category_count);
        }
    }
}
