/*
 * Moves a Page.Item through an Android Parcel as an identity id, displayName, value and the
 * enabled flag encoded as an int. The static write and read are called by the Page wrapper for
 * each list element with its shared IdentityCollection. writeToParcel and CREATOR start a new
 * collection for a standalone item.
 */
package com.dallezo.traveller.model;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class Page$Item$$Parcelable implements Parcelable, ParcelWrapper<com.dallezo.traveller.model.Page.Item> {

  private com.dallezo.traveller.model.Page.Item item;

  public Page$Item$$Parcelable(com.dallezo.traveller.model.Page.Item item) {
    this.item = item;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel, int flags) {
    write(item, parcel, flags, new IdentityCollection());
  }

  public static void write(com.dallezo.traveller.model.Page.Item item, android.os.Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
    // A known item emits only its earlier id; -1 means it is written in full here.
    int identity = identityMap.getKey(item);
    if (identity != -1) {
      parcel.writeInt(identity);
      return;
    }
    // The new id precedes the fields, matching the first readInt in read.
    parcel.writeInt(identityMap.put(item));
    parcel.writeString(item.displayName);
    parcel.writeString(item.value);
    // Parcel has no boolean writer here, so true is stored as 1 and false as 0.
    if (item.enabled == true) {
      parcel.writeInt(1);
    } else if (item.enabled == false) {
      parcel.writeInt(0);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.dallezo.traveller.model.Page.Item getParcel() {
    return item;
  }

  public static com.dallezo.traveller.model.Page.Item read(android.os.Parcel parcel, org.parceler.IdentityCollection identityMap) {
    int id = parcel.readInt();
    // A repeated id returns the already built item, so duplicates in a list come back as one
    // shared object.
    if (identityMap.containsKey(id)) {
      if (identityMap.isReserved(id)) {
        throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.dallezo.traveller.model.Page.Item) identityMap.get(id);
    }
    int reservedId;
    reservedId = identityMap.reserve();
    com.dallezo.traveller.model.Page.Item item = new com.dallezo.traveller.model.Page.Item();
    // The blank item is registered before its fields are filled.
    identityMap.put(reservedId, item);
    item.displayName = parcel.readString();
    item.value = parcel.readString();
    // Only 1 reads as true; 0 or any other int gives false.
    if (parcel.readInt() == 1) {
      item.enabled = true;
    } else {
      item.enabled = false;
    }
    // The id from the parcel is bound to the finished item for later references.
    identityMap.put(id, item);
    return item;
  }

  public static final Parcelable.Creator<com.dallezo.traveller.model.Page$Item$$Parcelable> CREATOR = new Parcelable.Creator<com.dallezo.traveller.model.Page$Item$$Parcelable>() {
    @Override
    public com.dallezo.traveller.model.Page$Item$$Parcelable createFromParcel(android.os.Parcel parcel) {
      return new com.dallezo.traveller.model.Page$Item$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public com.dallezo.traveller.model.Page$Item$$Parcelable[] newArray(int size) {
      return new com.dallezo.traveller.model.Page$Item$$Parcelable[size];
    }
  };
}
