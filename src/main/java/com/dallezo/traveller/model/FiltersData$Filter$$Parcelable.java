/*
 * Writes a FiltersData.Filter and its options into a Parcel and reads them back in the same field
 * order. Each option goes to the Option wrapper with the same IdentityCollection, so a repeated
 * reference is written once and restored as one object. The instance-level writeToParcel and
 * CREATOR entry points each begin with an empty collection.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class FiltersData$Filter$$Parcelable implements Parcelable, ParcelWrapper<FiltersData.Filter> {
  private FiltersData.Filter filter;

  public FiltersData$Filter$$Parcelable(FiltersData.Filter filter) {
    this.filter = filter;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flag) {
    write(filter, parcel, flag, new IdentityCollection());
  }

  /**
   * For a filter seen for the first time, the layout is: key, display_type, orientation,
   * isSingleChoice as 1 or 0, column_count, option count or -1 for a null array, each option,
   * title, param_name. A filter seen before emits only its key.
   */
  public static void write(FiltersData.Filter filter, Parcel parcel, int flags, IdentityCollection map) {
    int location = map.getKey(filter);
    if (location != -1) {
      parcel.writeInt(location);
    } else {
      int index = map.put(filter);
      parcel.writeInt(index);
      parcel.writeString(filter.display_type);
      parcel.writeString(filter.orientation);
      parcel.writeInt(filter.isSingleChoice ? 1 : 0);
      parcel.writeInt(filter.column_count);
      if (filter.options == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(filter.options.length);
        for (FiltersData.Option option : filter.options) {
          FiltersData$Option$$Parcelable.write(option, parcel, flags, map);
        }
      }
      parcel.writeString(filter.title);
      parcel.writeString(filter.param_name);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public FiltersData.Filter getParcel() {
    return filter;
  }

  public static final Creator<FiltersData$Filter$$Parcelable> CREATOR
      = new Creator<FiltersData$Filter$$Parcelable>() {
    public FiltersData$Filter$$Parcelable createFromParcel(Parcel parcel) {
      return new FiltersData$Filter$$Parcelable(read(parcel, new IdentityCollection()));
    }

    public FiltersData$Filter$$Parcelable[] newArray(int size) {
      return new FiltersData$Filter$$Parcelable[size];
    }
  };

  public static FiltersData.Filter read(Parcel parcel, IdentityCollection map) {
    int id = parcel.readInt();
    if (map.containsKey(id)) {
      if (map.isReserved(id)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (FiltersData.Filter) map.get(id);
    }
    FiltersData.Filter filter = null;
    // The fresh object is registered under a reserved key before its options are read, so later
    // stream entries with that key resolve to this same instance.
    int index = map.reserve();
    filter = new FiltersData.Filter();
    map.put(index, filter);
    filter.display_type = parcel.readString();
    filter.orientation = parcel.readString();
    // Any stored value other than 1 reads back as false, and write only ever emits 1 or 0.
    filter.isSingleChoice = parcel.readInt() == 1;
    filter.column_count = parcel.readInt();
    FiltersData.Option[] opts;
    int length0 = parcel.readInt();
    // A negative count marks a null array, matching the -1 written for null options. A count of
    // zero gives an empty array rather than null.
    if (length0 < 0) {
      opts = null;
    } else {
      opts = new FiltersData.Option[length0];
      for (int i0 = 0; i0 < length0; i0++) {
        opts[i0] = FiltersData$Option$$Parcelable.read(parcel, map);
      }
    }
    filter.options = opts;
    filter.title = parcel.readString();
    filter.param_name = parcel.readString();
    map.put(id,filter);
    return filter;
  }
}
