/*
 * Moves a QuoteHotelList.QuoteHotel through an Android Parcel: its own review fields first, then
 * inherited hotel data. hotelInfo and each image are delegated to their own wrappers. An object
 * seen earlier in the same graph is written as a bare key and resolved back to the same instance
 * on read, using the IdentityCollection handed down by the caller. read must mirror the field
 * order of write exactly.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class QuoteHotelList$QuoteHotel$$Parcelable
    implements Parcelable, ParcelWrapper<QuoteHotelList.QuoteHotel> {
  private QuoteHotelList.QuoteHotel quoteHotel;

  public QuoteHotelList$QuoteHotel$$Parcelable(QuoteHotelList.QuoteHotel quoteHotel) {
    this.quoteHotel = quoteHotel;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // A new identity map for each top-level parcel.
    write(quoteHotel, parcel, flags, new IdentityCollection());
  }

  public static void write(QuoteHotelList.QuoteHotel quoteHotel, Parcel parcel, int flags, IdentityCollection identities) {
    int key = identities.getKey(quoteHotel);
    // Second sighting in this graph, so only the key is written.
    if (key != -1) {
      parcel.writeInt(key);
    } else {
      parcel.writeInt(identities.put(quoteHotel));
      // The hotel's own fields come before those inherited from its parent type. This sequence is
      // the format that read depends on.
      parcel.writeInt(quoteHotel.quoteCityId);
      parcel.writeString(quoteHotel.rejectReason);
      parcel.writeString(quoteHotel.otherRejectReason);
      parcel.writeString(quoteHotel.roomType);
      parcel.writeInt(quoteHotel.status);
      HotelInfo$$Parcelable.write(quoteHotel.hotelInfo, parcel, flags, identities);
      parcel.writeString(quoteHotel.cityName);
      // A null image list writes -1 and reads back as null; otherwise the count comes before the
      // images.
      if (quoteHotel.hotelImages == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(quoteHotel.hotelImages.size());
        for (HotelImage hotelImage : quoteHotel.hotelImages) {
          HotelImage$$Parcelable.write(hotelImage, parcel, flags, identities);
        }
      }
    }
  }

  @Override
  public QuoteHotelList.QuoteHotel getParcel() {
    return quoteHotel;
  }

  public static final Parcelable.Creator<QuoteHotelList$QuoteHotel$$Parcelable> CREATOR = new Parcelable.Creator<QuoteHotelList$QuoteHotel$$Parcelable>() {
    @Override
    public QuoteHotelList$QuoteHotel$$Parcelable createFromParcel(Parcel parcel) {
      return new QuoteHotelList$QuoteHotel$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public QuoteHotelList$QuoteHotel$$Parcelable[] newArray(int size) {
      return new QuoteHotelList$QuoteHotel$$Parcelable[size];
    }
  };

  public static QuoteHotelList.QuoteHotel read(Parcel parcel, IdentityCollection identities) {
    int key = parcel.readInt();
    if (identities.containsKey(key)) {
      // A reserved key means this hotel is still mid-read higher up, and the exception prevents an
      // endless loop.
      if (identities.isReserved(key)) {throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");}
      return (QuoteHotelList.QuoteHotel) identities.get(key);
    }
    int reservedKey = identities.reserve();
    QuoteHotelList.QuoteHotel quoteHotel = new QuoteHotelList.QuoteHotel();
    // Registered before its fields are read, so nested references back to it resolve here.
    identities.put(reservedKey, quoteHotel);
    quoteHotel.quoteCityId = parcel.readInt();
    quoteHotel.rejectReason = parcel.readString();
    quoteHotel.otherRejectReason = parcel.readString();
    quoteHotel.roomType = parcel.readString();
    quoteHotel.status = parcel.readInt();
    quoteHotel.hotelInfo = HotelInfo$$Parcelable.read(parcel, identities);
    quoteHotel.cityName = parcel.readString();
    int size = parcel.readInt();
    java.util.ArrayList<com.dallezo.traveller.model.HotelImage> list;
    // A negative count restores null rather than an empty list.
    if (size < 0) {
      list = null;
    } else {
      list = new ArrayList<com.dallezo.traveller.model.HotelImage>(size);
      for (int i = 0; i < size; i++) {
        list.add(HotelImage$$Parcelable.read(parcel, identities));
      }
    }
    quoteHotel.hotelImages = list;
    // Registers the completed hotel under the key the writer assigned.
    identities.put(key, quoteHotel);
    return quoteHotel;
  }
}
