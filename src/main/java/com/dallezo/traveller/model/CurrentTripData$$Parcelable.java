/*
 * Parcels a CurrentTripData envelope through the IdentityCollection id scheme: an id, then on
 * first occurrence the raw response, the change flag, the full nested CurrentTrip record, the
 * message and the response code. read replays exactly that order and hands the embedded trip to
 * CurrentTrip's reader with the same map.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CurrentTripData$$Parcelable
    implements Parcelable, ParcelWrapper<CurrentTripData>
{

  private CurrentTripData currentTripData;

  public CurrentTripData$$Parcelable(CurrentTripData currentTripData) {
    this.currentTripData = currentTripData;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(currentTripData, parcel, flags, new IdentityCollection());
  }

  public static void write(CurrentTripData currentTripData, Parcel parcel, int flags, IdentityCollection map) {
    // A second occurrence in this pass writes only its id.
    int existingId = map.getKey(currentTripData);
    if ((existingId != -1)) {
      parcel.writeInt (existingId);
    } else {
      int newId = map.put(currentTripData);
      parcel.writeInt (newId);
      parcel.writeString (currentTripData.rawResponse);
      // The boolean travels as int 1 or 0; read treats only 1 as true.
      parcel.writeInt (currentTripData.isDataChanged ? 1 : 0);
      // The whole trip record sits between isDataChanged and message, so message can only be read
      // after every trip field is consumed.
      CurrentTrip$$Parcelable.write(currentTripData.currentTrip, parcel, flags, map);
      parcel.writeString (currentTripData.message);
      parcel.writeInt (currentTripData.responseCode);
    }
  }


  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public CurrentTripData getParcel() {
    return currentTripData;
  }

  public static final Parcelable.Creator<CurrentTripData$$Parcelable> CREATOR = new Parcelable.Creator<CurrentTripData$$Parcelable>() {
    @Override
    public CurrentTripData$$Parcelable createFromParcel(Parcel parcel) {
      // A fresh map per unparcel keeps ids scoped to this one parcel.
      return new CurrentTripData$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public CurrentTripData$$Parcelable[] newArray(int size) {
      return new CurrentTripData$$Parcelable[size];
    }
  };

  public static CurrentTripData read(Parcel parcel, IdentityCollection map) {
    int id = parcel.readInt();
    CurrentTripData currentTripData;
    if (map.containsKey(id)) {
      if (map.isReserved(id)) {
        throw new ParcelerRuntimeException ("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      currentTripData = (CurrentTripData) map.get(id);
    } else {
      int reservedId = map.reserve();
      currentTripData = new CurrentTripData();
      // Registered before the nested trip is read, so a reference back to the envelope resolves to
      // it.
      map.put(reservedId, currentTripData);
      currentTripData.rawResponse = parcel.readString();
      currentTripData.isDataChanged = (parcel.readInt() == 1);
      currentTripData.currentTrip = CurrentTrip$$Parcelable.read(parcel, map);
      currentTripData.message = parcel.readString();
      currentTripData.responseCode = parcel.readInt();
      // Files the envelope under the parcel's id for later repeat references.
      map.put(id, currentTripData);
    }
    return currentTripData;
  }

}
