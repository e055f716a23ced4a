/*
 * Flattens a FiltersData tree into an Android Parcel and rebuilds it, handing each nested filter
 * to the Filter wrapper so one IdentityCollection spans the whole tree. writeToParcel and CREATOR
 * each start with a fresh collection, while the static write and read pass it through nested
 * calls. The order in which write emits values must match the order in which read consumes them.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class FiltersData$$Parcelable implements Parcelable, ParcelWrapper<FiltersData> {
  private FiltersData data;

  public FiltersData$$Parcelable(FiltersData data) {
    this.data = data;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flag) {
    write(data, parcel, flag, new IdentityCollection());
  }

  /**
   * An instance the map already holds is written only as its integer key. Otherwise its new key is
   * written, then filter_type, then the filters array as its length (or -1 for null) followed by
   * each element.
   */
  public static void write(FiltersData data, Parcel parcel, int flags, IdentityCollection map) {
    int location = map.getKey(data);
    if (location != -1) {
      parcel.writeInt(location);
    } else {
      int index = map.put(data);
      parcel.writeInt(index);
      parcel.writeString(data.filter_type);
      if (data.filters == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(data.filters.length);
        for (FiltersData.Filter filter : data.filters) {
          FiltersData$Filter$$Parcelable.write(filter, parcel, flags, map);
        }
      }

    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public FiltersData getParcel() {
    return data;
  }

  public static final Creator<FiltersData$$Parcelable> CREATOR
      = new Creator<FiltersData$$Parcelable>() {
    public FiltersData$$Parcelable createFromParcel(Parcel parcel) {
      return new FiltersData$$Parcelable(read(parcel, new IdentityCollection()));
    }

    public FiltersData$$Parcelable[] newArray(int size) {
      return new FiltersData$$Parcelable[size];
    }
  };

  public static FiltersData read(Parcel parcel, IdentityCollection map) {
    int id = parcel.readInt();
    if (map.containsKey(id)) {
      if (map.isReserved(id)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (FiltersData) map.get(id);
    }
    FiltersData data = null;
    // The new object is stored under a reserved key before its filters are read, so later entries
    // carrying that key resolve to it rather than building a second copy.
    int index = map.reserve();
    data = new FiltersData();
    map.put(index, data);
    data.filter_type = parcel.readString();
    FiltersData.Filter[] filters;
    int length0 = parcel.readInt();
    if (length0 < 0) {
      filters = null;
    } else {
      filters = new FiltersData.Filter[length0];
      for (int i0 = 0; i0 < length0; i0++) {
        filters[i0] = FiltersData$Filter$$Parcelable.read(parcel, map);
      }
    }
    data.filters = filters;
    map.put(id,data);
    return data;
  }
}
