/*
 * Shows one hotel of a package. onCreate reads the hotel and destination name from the arguments,
 * and onCreateView builds a JutsuView holding a list of header, facilities and overview models
 * plus an image strip. The toolbar's alpha and shadow are recomputed from two offsets.
 * toolbarOffset is reported once through onOffsetChanged and kept across recreation in the saved
 * state, and scrollOffset is updated by the list's scroll listener. Tapping a picture opens
 * ViewPhotosActivity with all of the hotel's pictures and the tapped position.
 */
package com.dallezo.traveller.ui.hoteldetail;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallezo.traveller.R;
import com.dallezo.traveller.ViewPhotosActivity;
import com.dallezo.traveller.model.Image;
import com.dallezo.traveller.model.PackageDetail;
import com.dallezo.traveller.ui.BaseFragment;
import com.dallezo.traveller.ui.commons.JutsuPicturesAdapter;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.JutsuView;

import java.util.ArrayList;
import java.util.List;

import unnamed.FacilitiesModel;
import unnamed.HotelHeaderModel;
import unnamed.ModelAdapter;
import unnamed.OverviewModel;
import org.parceler.Parcels;
import android.support.v4.content.ContextCompat;
import unnamed.TitleOffsetChangeListener;

public class HotelDetailFragment
                         extends BaseFragment
                         implements TitleOffsetChangeListener {

    private int initialOffset = 0;
    /**
     * Toolbar threshold distance; zero means not yet measured, and onOffsetChanged only fills it
     * while it is zero.
     */
    private int toolbarOffset;
    private int scrollOffset = 0;
    /**
     * Last value returned by computeWithToolbar, passed back in on the next scroll so each
     * computation starts from the previous alpha.
     */
    private int toolbarScrollAlpha;

    private PackageDetail.Hotel hotel;
    private String destinationName;
    private JutsuView jutsuView;

    public static HotelDetailFragment newInstance(Bundle bundle) {
       HotelDetailFragment fragment = new HotelDetailFragment();
       fragment.setArguments(bundle);
       return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       // Without arguments hotel stays null, yet onCreateView reads its fields, so the fragment
       // has to be built through newInstance with a bundle holding "HotelObject".
       if(getArguments() != null) {
           hotel = (PackageDetail.Hotel) Parcels.unwrap(getArguments().getParcelable("HotelObject"));
           destinationName = getArguments().getString("destination_name");
       }
       // Restoring the saved offset keeps onOffsetChanged from measuring again after recreation,
       // because it only measures while the value is zero.
       if(savedInstanceState != null)
           toolbarOffset = savedInstanceState.getInt("ToolbarOffsetTitle");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("ToolbarOffsetTitle", toolbarOffset);
    }

    @Override
    public void onResume() {
       super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hotel_detail, container, false);

        jutsuView = (JutsuView) view.findViewById(R.id.jutsuView);
        jutsuView.setToolbarNavigationIcon(R.drawable.abc_ic_ab_back_material);
        jutsuView.setToolbarNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        final float shadowRadius = UtilFunctions.dpToPx(getContext(), 2.0F);
        // The first call passes 1 as the previous alpha with the current scrollOffset; the shadow
        // radius is 2dp converted to pixels, and the same radius and colours are reused on every
        // scroll.
        toolbarScrollAlpha = jutsuView.computeWithToolbar(toolbarOffset, scrollOffset, 1, shadowRadius,
                ContextCompat.getColor(getContext(), R.color.transparent), Color.WHITE);


        final ModelAdapter adapter = new ModelAdapter();

        int imagecount;
        List models = new ArrayList<>();
        // The header always comes first and gets this fragment as its TitleOffsetChangeListener.
        // Facilities and overview are added only when they have content, so the list holds one to
        // three models.
        models.add(new HotelHeaderModel().setHotel(hotel).setListener(this));
        if (!hotel.facilities.isEmpty()) {
            models.add(new FacilitiesModel().setHotel(hotel));
        }
        if (!TextUtils.isEmpty(hotel.overview)) {
            models.add(new OverviewModel()
                    .setTitle(getString(R.string.overview))
                    .setDescription(hotel.overview)
                    .setExpanded(true));
        }
        // Both branches give the picture count. For example, 5 pictures give the label "5 Images",
        // while 0 gives a null label.
        if(hotel.pictures.size()>0)
            imagecount= (hotel.pictures.size());
        else
            imagecount=0;
        adapter.clear();
        adapter.setModels(models);
        String hc = imagecount>0?imagecount+" Images" : null;
        jutsuView.setCustomRecyclerViewAdapter(adapter,hc,R.drawable.ic_info_green);

        // With no pictures the empty view replaces the adapter, so photoClickListener can only
        // fire when pictures exist.
        if (hotel.pictures.size() == 0) {
            jutsuView.showImagesEmptyView();
        } else {
            jutsuView.setImagesRecyclerAdapter(new JutsuPicturesAdapter(getContext(), photoClickListener, hotel.pictures));
        }

        jutsuView.setCustomRecyclerScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The absolute offset is read from the list on each scroll event, then the title
                // is set and the alpha recomputed from the previous one.
                scrollOffset = recyclerView.computeVerticalScrollOffset();
                jutsuView.setToolbarTitle(hotel.name);
                toolbarScrollAlpha = jutsuView.computeWithToolbar(toolbarOffset, scrollOffset, toolbarScrollAlpha,
                        shadowRadius, ContextCompat.getColor(getContext(), R.color.transparent), Color.WHITE);
            }
        });

        jutsuView.setOnGalleryOpenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        jutsuView.setOnGalleryCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return view;
    }

    @Override
    public void onOffsetChanged(int[] location) {
        // Only the first report is used. For example, a header at window y 600 with a 168px
        // toolbar gives 432. Later reports, and any report after a restored non-zero value, are
        // ignored.
        if (toolbarOffset == 0) {
            toolbarOffset = location[1] - jutsuView.getToolbarHeight();
        }
    }

    /**
     * Calling this can change the view, since it returns the result of collapseGalleryIfOpen.
     */
    public boolean isToolbarCollapsed() {
        return jutsuView.collapseGalleryIfOpen();
    }

    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Each picture becomes an Image of its picture value and an empty second field, in the
            // same order as hotel.pictures, so the tapped position points at the same picture.
            List<Image> pictures = new ArrayList<>();
            for (PackageDetail.Picture picture : hotel.pictures) {
                pictures.add(new Image(picture.pictureDetails.picture, ""));
            }

            Intent intent = new Intent(getContext(), ViewPhotosActivity.class);
            Parcelable parcelable = Parcels.wrap(pictures);
            // The clicked view must carry an Integer tag under R.id.position. A missing tag
            // throws when it is unboxed.
            intent.putExtra("imagePosition",((Integer)v.getTag(R.id.position)).intValue());
            // The receiving activity has to read the same extra keys, including "i am the parcel"
            // for the wrapped list.
            intent.putExtra("i am the parcel", parcelable);
            intent.putExtra("destination_name", destinationName);
            intent.putExtra("Orientation",true);
            startActivity(intent);
        }
    };
}
