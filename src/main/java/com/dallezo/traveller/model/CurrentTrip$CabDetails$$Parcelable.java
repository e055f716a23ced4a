/*
 * Parcels a CurrentTrip.CabDetails, either on its own or nested inside a CurrentTrip record, using
 * the IdentityCollection id scheme. write emits an id and, on first occurrence, six strings
 * followed by the int id field. read consumes them in the same order and rebuilds one instance per
 * id.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CurrentTrip$CabDetails$$Parcelable
    implements Parcelable, ParcelWrapper<com.dallezo.traveller.model.CurrentTrip.CabDetails>
{

  private CurrentTrip.CabDetails cabDetails;

  public CurrentTrip$CabDetails$$Parcelable(CurrentTrip.CabDetails cabDetails) {
    this.cabDetails = cabDetails;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(cabDetails, parcel, flags, new IdentityCollection());
  }

  public static void write(CurrentTrip.CabDetails cabDetails, Parcel parcel, int flags, IdentityCollection map) {
    // Already-written cab details produce just their id, which read turns back into the earlier
    // instance.
    int existingId = map.getKey(cabDetails);
    if ((existingId != -1)) {
      parcel.writeInt (existingId);
    } else {
      int newId = map.put(cabDetails);
      parcel.writeInt (newId);
      // The sequence pickupPoint, lastUpdated, cabType, cabNo, driverPhoneNo, driverName, id is
      // the record layout read relies on. Reordering only one side shifts every later value into
      // the wrong field.
      parcel.writeString (cabDetails.pickupPoint);
      parcel.writeString (cabDetails.lastUpdated);
      parcel.writeString (cabDetails.cabType);
      parcel.writeString (cabDetails.cabNo);
      parcel.writeString (cabDetails.driverPhoneNo);
      parcel.writeString (cabDetails.driverName);
      parcel.writeInt (cabDetails.id);
    }
  }


  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public CurrentTrip.CabDetails getParcel() {
    return cabDetails;
  }

  public static final Parcelable.Creator<CurrentTrip$CabDetails$$Parcelable> CREATOR = new Parcelable.Creator<CurrentTrip$CabDetails$$Parcelable>() {
    @Override
    public CurrentTrip$CabDetails$$Parcelable createFromParcel(Parcel parcel) {
      // A standalone unparcel begins with an empty id map, as the write side does.
      return new CurrentTrip$CabDetails$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public CurrentTrip$CabDetails$$Parcelable[] newArray(int size) {
      return new CurrentTrip$CabDetails$$Parcelable[size];
    }
  };

  public static CurrentTrip.CabDetails read(Parcel parcel, IdentityCollection map) {
    int id = parcel.readInt();
    CurrentTrip.CabDetails cabDetails;
    // A known id returns the instance rebuilt earlier in this parcel, unless its slot is still
    // only reserved.
    if (map.containsKey(id)) {
      if (map.isReserved(id)) {
        throw new ParcelerRuntimeException ("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      cabDetails = (CurrentTrip.CabDetails) map.get(id);
    } else {
      int reservedId = map.reserve();
      // Entered into the map before its fields are filled, as the other readers in this tree do.
      cabDetails = new CurrentTrip.CabDetails();
      map.put(reservedId, cabDetails);
      cabDetails.pickupPoint = parcel.readString();
      cabDetails.lastUpdated = parcel.readString();
      cabDetails.cabType = parcel.readString();
      cabDetails.cabNo = parcel.readString();
      cabDetails.driverPhoneNo = parcel.readString();
      cabDetails.driverName = parcel.readString();
      cabDetails.id = parcel.readInt();
      // Records the object under the parcel's id so repeat references find it.
      map.put(id, cabDetails);
    }
    return cabDetails;
  }

}
