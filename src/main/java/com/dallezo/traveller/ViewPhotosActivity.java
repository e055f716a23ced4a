/*
 * A full-screen, swipeable photo gallery. The image list is unwrapped from the intent once in
 * onCreate and shared by the inner pager adapter, which builds one image view per page, and by the
 * activity itself. As the pager's page listener, the activity updates a "position/total" counter
 * and the image's caption on each page change. The current page is saved and restored across
 * recreation.
 */
package com.dallezo.traveller;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dallezo.traveller.model.Image;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * Full-screen gallery of the images in the extra "i am the parcel", opened at imagePosition, with
 * destination_name as title. Only "Orientation" true lets the gallery turn with the device.
 */
public class ViewPhotosActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private List<Image> images;
    private TextView counterView;
    private TextView captionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the flag, or with it false, the screen is locked to portrait before the layout
        // is set.
        if (!getIntent().getBooleanExtra("Orientation", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_view_photos);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String title = getIntent().getStringExtra("destination_name");
        setTitle(TextUtils.isEmpty(title) ? "" : title);

        List<Image> parcelled = Parcels.unwrap(getIntent().getParcelableExtra("i am the parcel"));
        // A missing parcel gives an empty list, so images is never null for the adapter or the
        // listener.
        images = parcelled != null ? parcelled : new ArrayList<Image>();
        counterView = (TextView) findViewById(R.id.photo_counter);
        captionView = (TextView) findViewById(R.id.photo_caption);

        ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
        pager.setAdapter(new PhotosAdapter());
        pager.addOnPageChangeListener(this);
        // A saved page takes priority over the intent's starting page, so a rotation keeps the
        // same photo on screen.
        int position = savedInstanceState != null ? savedInstanceState.getInt("imagePosition")
                : getIntent().getIntExtra("imagePosition", 0);
        // Clamps the position into the list's range. With 12 images, 20 becomes 11 and -3 becomes
        // 0. With no images, min gives -1 and max lifts it to 0.
        position = Math.max(0, Math.min(position, images.size() - 1));
        pager.setCurrentItem(position, false);
        // The counter and caption are filled directly, since the starting page need not raise a
        // selection event.
        onPageSelected(position);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("imagePosition", ((ViewPager) findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        // With no images the counter is blanked and the caption hidden, so images.get is never
        // called out of range.
        if (images.isEmpty()) {
            counterView.setText("");
            captionView.setVisibility(View.GONE);
            return;
        }
        // "3/12": the page shown and the number of images.
        counterView.setText((position + 1) + "/" + images.size());
        String caption = images.get(position).imageDescription;
        captionView.setText(caption);
        // A null or empty caption hides the caption view instead of leaving an empty strip.
        captionView.setVisibility(TextUtils.isEmpty(caption) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class PhotosAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = (ImageView) LayoutInflater.from(container.getContext())
                    .inflate(R.layout.item_view_photo, container, false);
            // Each page's image is loaded asynchronously, showing the placeholder meanwhile and
            // scaled to fit inside the view.
            Glide.with(ViewPhotosActivity.this).load(images.get(position).imageUrl)
                    .placeholder(R.drawable.image_placeholder)
                    .fitCenter()
                    .into(imageView);
            // The view itself is the page's key object. isViewFromObject matches it by identity,
            // and destroyItem removes this same view.
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
