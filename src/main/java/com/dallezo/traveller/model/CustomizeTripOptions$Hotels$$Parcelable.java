/*
 * Parcels a CustomizeTripOptions.Hotels as an identity int, its budgets list and days. Each Budget
 * goes through the Budget wrapper with the shared IdentityCollection. This wrapper is itself
 * called from the PreferencesBudgets wrapper, so one context runs through the whole
 * CustomizeTripOptions tree.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CustomizeTripOptions$Hotels$$Parcelable implements Parcelable, ParcelWrapper<CustomizeTripOptions.Hotels> {

  private CustomizeTripOptions.Hotels hotels;

  public CustomizeTripOptions$Hotels$$Parcelable(CustomizeTripOptions.Hotels value) {
    hotels = value;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(hotels, parcel, flags, new IdentityCollection());
  }

  public static void write(CustomizeTripOptions.Hotels hotels, Parcel parcel, int flags, IdentityCollection context) {
    int identity = context.getKey(hotels);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      identity = context.put(hotels);
      parcel.writeInt(identity);
      // Writes -1 for a null list, otherwise the count followed by each Budget. For example, two
      // budgets write 2 and then both Budget records.
      if (hotels.budgets == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(hotels.budgets.size());
        for (CustomizeTripOptions.Budget budget : hotels.budgets) {
          CustomizeTripOptions$Budget$$Parcelable.write(budget, parcel, flags, context);
        }
      }
      parcel.writeInt(hotels.days);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public CustomizeTripOptions.Hotels getParcel() {
    return hotels;
  }

  /**
   * The budgets list is read before days, matching write.
   */
  public static CustomizeTripOptions.Hotels read(Parcel parcel, IdentityCollection context) {
    int identity = parcel.readInt();
    CustomizeTripOptions.Hotels hotels;
    if (context.containsKey(identity)) {
      if (context.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      hotels = (CustomizeTripOptions.Hotels) context.get(identity);
    } else {
      int reservedIdentity = context.reserve();
      hotels = new CustomizeTripOptions.Hotels();
      context.put(reservedIdentity, hotels);
      int size = parcel.readInt();
      java.util.ArrayList<CustomizeTripOptions.Budget> list;
      // A negative size gives null, which replaces the empty list the budgets field starts with.
      if (size < 0) {
        list = null;
      } else {
        list = new java.util.ArrayList<CustomizeTripOptions.Budget>(size);
        for (int i = 0; i < size; i++) {
          list.add(CustomizeTripOptions$Budget$$Parcelable.read(parcel, context));
        }
      }
      hotels.budgets = list;
      hotels.days = parcel.readInt();
      context.put(identity, hotels);
    }
    return hotels;
  }

  public static final Parcelable.Creator<CustomizeTripOptions$Hotels$$Parcelable> CREATOR = new Parcelable.Creator<CustomizeTripOptions$Hotels$$Parcelable>() {
    @Override
    public CustomizeTripOptions$Hotels$$Parcelable[] newArray(int size) {
      return new CustomizeTripOptions$Hotels$$Parcelable[size];
    }

    @Override
    public CustomizeTripOptions$Hotels$$Parcelable createFromParcel(Parcel parcel) {
      return new CustomizeTripOptions$Hotels$$Parcelable(read(parcel, new IdentityCollection()));
    }
  };
}
