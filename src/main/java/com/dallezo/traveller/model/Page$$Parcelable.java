/*
 * Carries a Page through an Android Parcel: an identity id, the title, then the item list as a
 * count followed by one record per item. Each item goes through the Page.Item wrapper with the
 * same IdentityCollection, so items repeated in the list are written once. read mirrors write
 * field for field and rebuilds a new Page and a new ArrayList.
 */
package com.dallezo.traveller.model;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class Page$$Parcelable implements Parcelable, ParcelWrapper<com.dallezo.traveller.model.Page> {

  private com.dallezo.traveller.model.Page page;

  public Page$$Parcelable(com.dallezo.traveller.model.Page page) {
    this.page = page;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel, int flags) {
    write(page, parcel, flags, new IdentityCollection());
  }

  public static void write(com.dallezo.traveller.model.Page page, android.os.Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
    // -1 means the page is new to this pass; any other value is emitted alone as a back-reference.
    int identity = identityMap.getKey(page);
    if (identity != -1) {
      parcel.writeInt(identity);
      return;
    }
    parcel.writeInt(identityMap.put(page));
    parcel.writeString(page.title);
    // A null list is written as count -1, while an empty list writes 0. This lets read restore
    // null and empty distinctly.
    if (page.items == null) {
      parcel.writeInt(-1);
    } else {
      parcel.writeInt(page.items.size());
      for (int index = 0; index < page.items.size(); index++) {
        // Passing the shared identity map means that if items holds one Item object twice, the
        // second entry is written as just its id.
        com.dallezo.traveller.model.Page$Item$$Parcelable.write(page.items.get(index), parcel, flags, identityMap);
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.dallezo.traveller.model.Page getParcel() {
    return page;
  }

  public static com.dallezo.traveller.model.Page read(android.os.Parcel parcel, org.parceler.IdentityCollection identityMap) {
    int id = parcel.readInt();
    if (identityMap.containsKey(id)) {
      if (identityMap.isReserved(id)) {
        throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.dallezo.traveller.model.Page) identityMap.get(id);
    }
    int reservedId;
    reservedId = identityMap.reserve();
    com.dallezo.traveller.model.Page page = new com.dallezo.traveller.model.Page();
    // Registering the page before reading items lets a nested reference to it resolve to this
    // instance.
    identityMap.put(reservedId, page);
    page.title = parcel.readString();
    // The count is read exactly where write put it, after the title. For example, 2 is followed by
    // two item records, and -1 by none.
    int count = parcel.readInt();
    java.util.ArrayList<com.dallezo.traveller.model.Page.Item> list;
    // Any negative count gives a null list. The field default, an empty list, is replaced either
    // way.
    if (count < 0) {
      list = null;
    } else {
      list = new java.util.ArrayList<com.dallezo.traveller.model.Page.Item>(count);
      for (int index = 0; index < count; index++) {
        com.dallezo.traveller.model.Page.Item item;
        item = com.dallezo.traveller.model.Page$Item$$Parcelable.read(parcel, identityMap);
        list.add(item);
      }
    }
    page.items = list;
    // The page is stored under the parcel's id only after its whole list has been read.
    identityMap.put(id, page);
    return page;
  }

  public static final Parcelable.Creator<com.dallezo.traveller.model.Page$$Parcelable> CREATOR = new Parcelable.Creator<com.dallezo.traveller.model.Page$$Parcelable>() {
    @Override
    public com.dallezo.traveller.model.Page$$Parcelable createFromParcel(android.os.Parcel parcel) {
      return new com.dallezo.traveller.model.Page$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public com.dallezo.traveller.model.Page$$Parcelable[] newArray(int size) {
      return new com.dallezo.traveller.model.Page$$Parcelable[size];
    }
  };
}
