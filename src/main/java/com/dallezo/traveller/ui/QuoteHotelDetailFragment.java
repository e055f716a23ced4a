/*
 * Shows one hotel from a quote. onCreate unwraps the hotel from the arguments, and onCreateView
 * fills the photo strip, name, star rating, address, city and description from it, hiding the
 * strip, address, city and description when they are empty. The strip's adapter gets
 * photoClickListener, which builds the gallery list again from the hotel's images and opens
 * ViewPhotosActivity at the tapped position. The hotel field is set in onCreate, and onCreateView
 * and the click listener read it without a null check, so it must be set first.
 */
package com.dallezo.traveller.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dallezo.traveller.R;
import com.dallezo.traveller.ViewPhotosActivity;
import com.dallezo.traveller.model.HotelImage;
import com.dallezo.traveller.model.HotelInfo;
import com.dallezo.traveller.model.Image;
import com.dallezo.traveller.model.QuoteHotelList;
import com.dallezo.traveller.ui.commons.JutsuPhotosAdapter;
import com.dallezo.traveller.utils.Convert;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * One hotel of a quote: its pictures, name, star category, address and description. Takes the
 * host screen's extras, with the hotel under "hotel".
 */
public class QuoteHotelDetailFragment extends BaseFragment {

    private QuoteHotelList.QuoteHotel hotel;

    /**
     * Uses the given bundle unchanged as the arguments; onCreate expects a Parcels-wrapped hotel
     * under "hotel" in it.
     */
    public static QuoteHotelDetailFragment newInstance(Bundle bundle) {
        QuoteHotelDetailFragment fragment = new QuoteHotelDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parcels.unwrap turns the parcelable back into the hotel model that every later method
        // reads.
        hotel = Parcels.unwrap(getArguments().getParcelable("hotel"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quote_hotel_detail, container, false);
        // A missing hotelInfo is swapped for an empty one, so the lines below can read its fields
        // without null checks.
        HotelInfo info = hotel.hotelInfo != null ? hotel.hotelInfo : new HotelInfo();

        // Collects each image's large URL in the order of hotelImages, the same order the click
        // listener uses, so a strip position and a gallery position point at the same picture.
        List<String> photos = new ArrayList<>();
        if (hotel.hotelImages != null) {
            for (HotelImage image : hotel.hotelImages) {
                photos.add(image.lImageUrl);
            }
        }
        RecyclerView photoList = (RecyclerView) view.findViewById(R.id.rv_images);
        photoList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        photoList.setAdapter(new JutsuPhotosAdapter(getContext(), photoClickListener, photos));
        // With no images the strip is removed from the layout rather than left as an empty
        // horizontal list.
        photoList.setVisibility(photos.isEmpty() ? View.GONE : View.VISIBLE);

        ((TextView) view.findViewById(R.id.hotelname)).setText(info.name);
        // As on the hotel cards: the category is a star count, a missing or odd one counts as 0.
        int stars = (int) Convert.parseFloatOr(info.category, 0);
        ((RatingBar) view.findViewById(R.id.ratingbar)).setRating(stars);
        ((TextView) view.findViewById(R.id.ratingtext)).setText(String.format("%s Star", stars));
        // The address and city rows take no space when their text is null or empty.
        setTextOrHide((TextView) view.findViewById(R.id.hotel_address), info.address);
        setTextOrHide((TextView) view.findViewById(R.id.location), hotel.cityName);
        // setTextOrHide first decides the visibility from the raw text; when there is text, it is
        // then replaced with its HTML-rendered form, so tags in desc show as formatting.
        TextView description = (TextView) view.findViewById(R.id.hotel_desc);
        setTextOrHide(description, info.desc);
        if (!TextUtils.isEmpty(info.desc)) {
            description.setText(Html.fromHtml(info.desc));
        }
        return view;
    }

    /**
     * Hides the view for null or empty text and sets VISIBLE otherwise, so the result does not
     * depend on the layout's starting visibility.
     */
    private static void setTextOrHide(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /** Opens the gallery at the tapped picture; JutsuPhotosAdapter tags each with its position. */
    private final View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Builds the list from hotel.hotelImages rather than the URL list, so each gallery
            // entry also carries its caption.
            ArrayList<Image> images = new ArrayList<>();
            for (HotelImage image : hotel.hotelImages) {
                images.add(new Image(image.lImageUrl, image.caption));
            }
            Intent intent = new Intent(getActivity(), ViewPhotosActivity.class);
            intent.putExtra("i am the parcel", Parcels.wrap(images));
            // The start index is the tag stored under R.id.position on the tapped view.
            intent.putExtra("imagePosition", (Integer) v.getTag(R.id.position));
            // The gallery title is the hotel name, or an empty string when the hotel has no info.
            intent.putExtra("destination_name", hotel.hotelInfo != null ? hotel.hotelInfo.name : "");
            startActivity(intent);
        }
    };
}
