/*
 * Moves a QuoteHotelList through an Android Parcel as a key, then the hotel count (or -1 for null)
 * with each hotel encoded by the QuoteHotel wrapper, then the title. It uses the same identity
 * scheme as the other wrappers: write and read share the IdentityCollection passed down from the
 * enclosing call. read must consume fields in exactly the order write produces them.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class QuoteHotelList$$Parcelable
    implements Parcelable, ParcelWrapper<QuoteHotelList> {
  private QuoteHotelList quoteHotelList;

  public QuoteHotelList$$Parcelable(QuoteHotelList quoteHotelList) {
    this.quoteHotelList = quoteHotelList;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(quoteHotelList, parcel, flags, new IdentityCollection());
  }

  public static void write(QuoteHotelList quoteHotelList, Parcel parcel, int flags, IdentityCollection identities) {
    int key = identities.getKey(quoteHotelList);
    // Repeat occurrence within the same graph, so only the key goes out.
    if (key != -1) {
      parcel.writeInt(key);
    } else {
      parcel.writeInt(identities.put(quoteHotelList));
      if (quoteHotelList.hotels == null) {
        // -1 encodes a null hotel list and 0 an empty one.
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(quoteHotelList.hotels.size());
        for (QuoteHotelList.QuoteHotel quoteHotel : quoteHotelList.hotels) {
          QuoteHotelList$QuoteHotel$$Parcelable.write(quoteHotel, parcel, flags, identities);
        }
      }
      // The title comes after the hotels, so read takes it last.
      parcel.writeString(quoteHotelList.title);
    }
  }

  @Override
  public QuoteHotelList getParcel() {
    return quoteHotelList;
  }

  public static final Parcelable.Creator<QuoteHotelList$$Parcelable> CREATOR = new Parcelable.Creator<QuoteHotelList$$Parcelable>() {
    @Override
    public QuoteHotelList$$Parcelable createFromParcel(Parcel parcel) {
      return new QuoteHotelList$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public QuoteHotelList$$Parcelable[] newArray(int size) {
      return new QuoteHotelList$$Parcelable[size];
    }
  };

  public static QuoteHotelList read(Parcel parcel, IdentityCollection identities) {
    int key = parcel.readInt();
    if (identities.containsKey(key)) {
      // A reserved key means this list is still being rebuilt further up the stack, and the
      // exception stops the cycle.
      if (identities.isReserved(key)) {throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");}
      return (QuoteHotelList) identities.get(key);
    }
    int reservedKey = identities.reserve();
    QuoteHotelList quoteHotelList = new QuoteHotelList();
    // Registered before its hotels are read, so back-references from them find this instance.
    identities.put(reservedKey, quoteHotelList);
    int size = parcel.readInt();
    java.util.ArrayList<com.dallezo.traveller.model.QuoteHotelList.QuoteHotel> list;
    if (size < 0) {
      list = null;
    } else {
      list = new ArrayList<com.dallezo.traveller.model.QuoteHotelList.QuoteHotel>(size);
      for (int i = 0; i < size; i++) {
        list.add(QuoteHotelList$QuoteHotel$$Parcelable.read(parcel, identities));
      }
    }
    quoteHotelList.hotels = list;
    quoteHotelList.title = parcel.readString();
    // Final registration under the writer's key.
    identities.put(key, quoteHotelList);
    return quoteHotelList;
  }
}
