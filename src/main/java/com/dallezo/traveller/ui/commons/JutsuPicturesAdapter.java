/*
 * RecyclerView adapter that shows package pictures, one per row, in the same row layout as
 * JutsuPhotosAdapter. Each Picture's pictureDetails.picture is loaded with Glide, and the last row
 * has no divider. The row position is kept as a tag on the image for the shared click listener.
 */
package com.dallezo.traveller.ui.commons;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dallezo.traveller.R;
import com.dallezo.traveller.model.PackageDetail;
import com.dallezo.traveller.utils.Analytics;

import java.util.List;

import com.bumptech.glide.Glide;

public class JutsuPicturesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Analytics {
    private List<PackageDetail.Picture> pictures;
    private Context context;
    private View.OnClickListener clickListener;

    public static class PictureViewHolder extends RecyclerView.ViewHolder {
        private ImageView photoView;
        private View divider;

        public PictureViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.photo_view);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates a PictureViewHolder.
        bindPicture((PictureViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public JutsuPicturesAdapter(Context context, View.OnClickListener clickListener, List<PackageDetail.Picture> pictures) {
        // The list is kept by reference, so changes the caller makes appear once the adapter is
        // notified of them.
        this.pictures = pictures;
        this.context = context;
        this.clickListener = clickListener;
    }

    public PictureViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_jutsu_photo,
                parent, false);
        return new PictureViewHolder(itemView);
    }

    public void bindPicture(PictureViewHolder holder, int position) {
        // The divider is hidden only on the last row; for example, with four pictures, row 3 has
        // none.
        holder.divider.setVisibility(position == pictures.size() - 1 ? View.GONE : View.VISIBLE);
        // Every Picture must carry non-null pictureDetails, otherwise this throws.
        PackageDetail.PictureDetails pictureDetails = pictures.get(position).pictureDetails;
        // The grey background shows while loading and when loading fails.
        Glide.with(context).load(pictureDetails.picture).error(R.drawable.grey_background)
                .placeholder(R.drawable.grey_background).into(holder.photoView);
        // The position is read back by the shared click listener and is rewritten on each bind,
        // because holders are reused.
        holder.photoView.setTag(R.id.position, position);
        holder.photoView.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return pictures.size();
    }
}
