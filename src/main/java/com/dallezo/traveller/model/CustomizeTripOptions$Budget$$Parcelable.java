/*
 * Parcels a CustomizeTripOptions.Budget as an identity int followed by its four ints: min, max,
 * rating and perDay. write and read share an IdentityCollection, so a Budget appearing twice
 * within one parcel, for example in a Hotels budgets list, is written once and restored as one
 * instance.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CustomizeTripOptions$Budget$$Parcelable implements Parcelable, ParcelWrapper<CustomizeTripOptions.Budget> {

  private CustomizeTripOptions.Budget budget;

  public CustomizeTripOptions$Budget$$Parcelable(CustomizeTripOptions.Budget value) {
    budget = value;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(budget, parcel, flags, new IdentityCollection());
  }

  /**
   * An instance already in the context writes only its identity; the four ints follow only the
   * first time the instance is seen.
   */
  public static void write(CustomizeTripOptions.Budget budget, Parcel parcel, int flags, IdentityCollection context) {
    int identity = context.getKey(budget);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      identity = context.put(budget);
      parcel.writeInt(identity);
      parcel.writeInt(budget.min);
      parcel.writeInt(budget.max);
      parcel.writeInt(budget.rating);
      parcel.writeInt(budget.perDay);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public CustomizeTripOptions.Budget getParcel() {
    return budget;
  }

  /**
   * Reads the four ints in write's order. Because all four are plain ints, swapping any two reads
   * would silently exchange their values with no error.
   */
  public static CustomizeTripOptions.Budget read(Parcel parcel, IdentityCollection context) {
    int identity = parcel.readInt();
    CustomizeTripOptions.Budget budget;
    if (context.containsKey(identity)) {
      if (context.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      budget = (CustomizeTripOptions.Budget) context.get(identity);
    } else {
      int reservedIdentity = context.reserve();
      budget = new CustomizeTripOptions.Budget();
      context.put(reservedIdentity, budget);
      budget.min = parcel.readInt();
      budget.max = parcel.readInt();
      budget.rating = parcel.readInt();
      budget.perDay = parcel.readInt();
      context.put(identity, budget);
    }
    return budget;
  }

  public static final Parcelable.Creator<CustomizeTripOptions$Budget$$Parcelable> CREATOR = new Parcelable.Creator<CustomizeTripOptions$Budget$$Parcelable>() {
    @Override
    public CustomizeTripOptions$Budget$$Parcelable[] newArray(int size) {
      return new CustomizeTripOptions$Budget$$Parcelable[size];
    }

    @Override
    public CustomizeTripOptions$Budget$$Parcelable createFromParcel(Parcel parcel) {
      return new CustomizeTripOptions$Budget$$Parcelable(read(parcel, new IdentityCollection()));
    }
  };
}
