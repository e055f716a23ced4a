/*
 * Moves a Package.Flight, three strings, through a Parcel. The Package wrapper calls write and
 * read for each element of a package's flights list with the shared IdentityCollection. A flight
 * object that appears twice is therefore written once and read back as one instance.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class Package$Flight$$Parcelable implements Parcelable, ParcelWrapper<Package.Flight> {
  private Package.Flight flight;

  public static final Parcelable.Creator<Package$Flight$$Parcelable> CREATOR = new Creator<Package$Flight$$Parcelable>() {


    @Override
    public Package$Flight$$Parcelable createFromParcel(Parcel parcel) {
      return new Package$Flight$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public Package$Flight$$Parcelable[] newArray(int i) {
      return new Package$Flight$$Parcelable[i];
    }
  };

  public Package$Flight$$Parcelable(Package.Flight flight) {
    this.flight = flight;

  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(flight, parcel, flags, new IdentityCollection());
  }

  public static void write(Package.Flight flight, Parcel parcel, int flags, IdentityCollection identityCollection) {
    int key = identityCollection.getKey(flight);
    if(key != -1) {
      parcel.writeInt(key);
    } else {
      // The order is from, to, title, and read uses the same order; the order the fields are
      // declared in Flight has no effect.
      parcel.writeInt(identityCollection.put(flight));
      parcel.writeString(flight.from);
      parcel.writeString(flight.to);
      parcel.writeString(flight.title);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public Package.Flight getParcel() {
    return flight;
  }

  /**
   * A known key returns the instance already built, and a reserved key raises ParcelerRuntimeException.
   * Strings are read in the write order.
   */
  public static Package.Flight read(Parcel parcel, IdentityCollection identityCollection) {
    Package.Flight flight;
    int i = parcel.readInt();
    if(identityCollection.containsKey(i)) {
      if(identityCollection.isReserved(i)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }

      flight = (Package.Flight)identityCollection.get(i);
    } else {
      int token = identityCollection.reserve();

      flight = new Package.Flight();

      identityCollection.put(token, flight);
      // Each readString here must line up with the matching writeString in write, since strings
      // carry no field names in the parcel.
      flight.from = parcel.readString();
      flight.to = parcel.readString();
      flight.title = parcel.readString();
      // Registering under the parcel key lets a later back-reference to this flight return this
      // instance.
      identityCollection.put(i, flight);
    }
    return flight;
  }
}
