/*
 * Writes a RequestedTripCreateData into a Parcel and reads it back, using the same identity scheme
 * as the other wrappers: first an identity int, then its one field, requestedTripOptions, handled
 * through RequestedTripOptions$$Parcelable with the shared IdentityCollection. Read must consume
 * exactly what write produced, in the same order.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class RequestedTripCreateData$$Parcelable implements Parcelable, ParcelWrapper<RequestedTripCreateData> {
  private RequestedTripCreateData requestedTripCreateData;
  public static final Parcelable.Creator<RequestedTripCreateData$$Parcelable> CREATOR = new Parcelable.Creator<RequestedTripCreateData$$Parcelable>() {
    public RequestedTripCreateData$$Parcelable createFromParcel(Parcel parcel) {
      // A fresh IdentityCollection per top-level parcel limits identity sharing to that one write or read.
      return new RequestedTripCreateData$$Parcelable(RequestedTripCreateData$$Parcelable.read(parcel, new IdentityCollection()));
    }

    public RequestedTripCreateData$$Parcelable[] newArray(int size) {
      return new RequestedTripCreateData$$Parcelable[size];
    }
  };

  public RequestedTripCreateData$$Parcelable(RequestedTripCreateData requestedTripCreateData) {
    this.requestedTripCreateData = requestedTripCreateData;
  }

  @Override public void writeToParcel(Parcel parcel, int flags) {
    RequestedTripCreateData$$Parcelable.write(requestedTripCreateData, parcel, flags, new IdentityCollection());
  }

  /**
   * A repeated instance writes only its existing identity. A new one is registered first, so a
   * nested reference back to it writes just that identity.
   */
  public static void write(RequestedTripCreateData requestedTripCreateData, Parcel parcel, int flags, IdentityCollection identityMap) {
    int identity = identityMap.getKey(requestedTripCreateData);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.put(requestedTripCreateData));
      // The nested options object carries the same identityMap, so objects shared between it and
      // the rest of the pass are written once.
      RequestedTripOptions$$Parcelable.write(requestedTripCreateData.requestedTripOptions, parcel, flags, identityMap);
    }
  }

  @Override public int describeContents() {
    return 0;
  }

  public RequestedTripCreateData getParcel() {
    return requestedTripCreateData;
  }

  public static RequestedTripCreateData read(Parcel parcel, IdentityCollection identityMap) {
    RequestedTripCreateData requestedTripCreateData;
    int identity = parcel.readInt();
    // A known identity returns the earlier instance instead of reading fields. ParcelerRuntimeException is thrown for
    // the instance loop its message reports.
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      requestedTripCreateData = (RequestedTripCreateData) identityMap.get(identity);
    } else {
      // The instance is placed under a reserved key before its options are read, so a reference
      // back to it from inside them resolves to this object.
      int reservedIdentity = identityMap.reserve();
      requestedTripCreateData = new RequestedTripCreateData();
      identityMap.put(reservedIdentity, requestedTripCreateData);
      requestedTripCreateData.requestedTripOptions = RequestedTripOptions$$Parcelable.read(parcel, identityMap);
      // Registers the completed instance under the identity read first, for later repeats in the
      // same pass.
      identityMap.put(identity, requestedTripCreateData);
    }
    return requestedTripCreateData;
  }
}
