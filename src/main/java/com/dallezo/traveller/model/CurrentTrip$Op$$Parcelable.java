/*
 * Parcels a CurrentTrip.Op through the shared IdentityCollection id scheme: an id, then on first
 * occurrence four strings. read rebuilds the object from the same sequence, and a repeated id
 * yields the instance built earlier.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CurrentTrip$Op$$Parcelable
    implements Parcelable, ParcelWrapper<com.dallezo.traveller.model.CurrentTrip.Op>
{

  private CurrentTrip.Op op;

  public CurrentTrip$Op$$Parcelable(CurrentTrip.Op op) {
    this.op = op;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(op, parcel, flags, new IdentityCollection());
  }

  public static void write(CurrentTrip.Op op, Parcel parcel, int flags, IdentityCollection map) {
    // -1 means not yet written, so the full record follows; otherwise only the id is stored.
    int existingId = map.getKey(op);
    if ((existingId != -1)) {
      parcel.writeInt (existingId);
    } else {
      int newId = map.put(op);
      parcel.writeInt (newId);
      // Layout is img, name, phoneNo, email; read must take them back in this order.
      parcel.writeString (op.img);
      parcel.writeString (op.name);
      parcel.writeString (op.phoneNo);
      parcel.writeString (op.email);
    }
  }


  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public CurrentTrip.Op getParcel() {
    return op;
  }

  public static final Parcelable.Creator<CurrentTrip$Op$$Parcelable> CREATOR = new Parcelable.Creator<CurrentTrip$Op$$Parcelable>() {
    @Override
    public CurrentTrip$Op$$Parcelable createFromParcel(Parcel parcel) {
      // Top-level unparcel with its own fresh id map.
      return new CurrentTrip$Op$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public CurrentTrip$Op$$Parcelable[] newArray(int size) {
      return new CurrentTrip$Op$$Parcelable[size];
    }
  };

  public static CurrentTrip.Op read(Parcel parcel, IdentityCollection map) {
    int id = parcel.readInt();
    CurrentTrip.Op op;
    if (map.containsKey(id)) {
      if (map.isReserved(id)) {
        throw new ParcelerRuntimeException ("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      op = (CurrentTrip.Op) map.get(id);
    } else {
      int reservedId = map.reserve();
      op = new CurrentTrip.Op();
      // Registered before its strings are read, so a back-reference during reading resolves to
      // this object.
      map.put(reservedId, op);
      op.img = parcel.readString();
      op.name = parcel.readString();
      op.phoneNo = parcel.readString();
      op.email = parcel.readString();
      map.put(id, op);
    }
    return op;
  }

}
