/*
 * RecyclerView adapter that shows a list of photo URLs, one per row, loading each with Glide and
 * putting a divider between rows. All rows use one layout and one holder type. Each row's position
 * is stored as a view tag, so a single shared click listener can tell which photo was tapped.
 */
package com.dallezo.traveller.ui.commons;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dallezo.traveller.R;
import com.dallezo.traveller.utils.Analytics;

import java.util.List;

import com.bumptech.glide.Glide;

public class JutsuPhotosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        Analytics {
    private List<String> photos;
    private Context context;
    private View.OnClickListener clickListener;

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {

        private ImageView photoView;
        private View divider;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.photo_view);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates a PhotoViewHolder.
        bindPhoto((PhotoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /** The caller's list is kept by reference, as JutsuPicturesAdapter keeps its own. */
    public JutsuPhotosAdapter(Context context, View.OnClickListener clickListener, List<String> photos) {
        this.photos = photos;
        this.context = context;
        this.clickListener = clickListener;
    }

    public PhotoViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_jutsu_photo,
                parent, false);
        return new PhotoViewHolder(itemView);
    }

    public void bindPhoto(PhotoViewHolder holder, int position) {
        // The divider is hidden only on the last row; for example, with three photos, row 2 has
        // none.
        holder.divider.setVisibility(position == photos.size() - 1 ? View.GONE : View.VISIBLE);
        String url = photos.get(position);
        // The grey background shows while the image loads and stays if loading fails.
        Glide.with(context).load(url).error(R.drawable.grey_background)
                .placeholder(R.drawable.grey_background).into(holder.photoView);
        // The shared listener reads this tag under R.id.position to find the tapped index; it is
        // refreshed on every bind, because holders are reused.
        holder.photoView.setTag(R.id.position, position);
        holder.photoView.setOnClickListener(clickListener);

    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows.
        return photos.size();
    }
}
