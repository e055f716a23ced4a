/*
 * Flattens an RTripInputs into an Android Parcel and rebuilds it, wrapping the object so it can
 * travel as a Parcelable. writeToParcel and CREATOR.createFromParcel each start a fresh
 * IdentityCollection and hand off to the static write and read. These two must visit fields in the
 * same order. Nested Destination and User objects go through their own write and read with the
 * same collection, so an instance seen twice within one parcel is written once and referenced by
 * its identity after that.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class RTripInputs$$Parcelable
    implements Parcelable, ParcelWrapper<com.dallezo.traveller.model.RTripInputs>
{

  /**
   * The wrapped model as passed to the constructor; getParcel returns this same reference.
   */
  private com.dallezo.traveller.model.RTripInputs rTripInputs;

  public RTripInputs$$Parcelable(com.dallezo.traveller.model.RTripInputs rTripInputs) {
    this.rTripInputs = rTripInputs;
  }

  public void writeToParcel(android.os.Parcel parcel, int flags) {
    // Each top-level write starts with a new IdentityCollection, so identities are not shared between separate
    // parcels.
    write(rTripInputs, parcel, flags, new IdentityCollection());
  }

  /**
   * Writes an identity int first, and only a first-seen instance is followed by its fields. Nested
   * writes share parcelIdentity, which is what lets a repeated Destination or User collapse to a
   * single identity int.
   */
  public static void write(com.dallezo.traveller.model.RTripInputs rTripInputs, android.os.Parcel parcel, int flags, IdentityCollection parcelIdentity) {
    // an instance already written is referenced by its identity only
    int identity = parcelIdentity.getKey(rTripInputs);
    if (identity != -1) {
      parcel .writeInt(identity);
    } else {
      identity = parcelIdentity.put(rTripInputs);
      parcel .writeInt(identity);
      parcel .writeInt(rTripInputs.flight);
      parcel .writeInt(rTripInputs.hotelNotRequired);
      parcel .writeString(rTripInputs.perperson);
      parcel .writeInt(rTripInputs.cab);
      parcel .writeString(rTripInputs.hotelCategory);
      parcel .writeString(rTripInputs.cabDetails);
      // A null list is written as count -1 so read can restore null rather than an empty list; an
      // empty list writes 0.
      if (rTripInputs.destinations == null) {
        parcel .writeInt(-1);
      } else {
        parcel .writeInt(rTripInputs.destinations.size());
        for (com.dallezo.traveller.model.Destination destination : rTripInputs.destinations) {
          com.dallezo.traveller.model.Destination$$Parcelable.write(destination, parcel, flags, parcelIdentity);
        }
      }
      parcel .writeString(rTripInputs.packageId);
      parcel .writeString(rTripInputs.budgetRange);
      parcel .writeString(rTripInputs.additional_info);
      parcel .writeInt(rTripInputs.price);
      parcel .writeString(rTripInputs.additionalUserPref);
      parcel .writeInt(rTripInputs.days);
      parcel .writeString(rTripInputs.currency);
      parcel .writeInt(rTripInputs.id);
      parcel .writeString(rTripInputs.packageName);
      parcel .writeInt(rTripInputs.adult);
      // The User is written inline through its own writer with the shared collection, so a User
      // already written earlier in this parcel costs only its identity int.
      com.dallezo.traveller.model.User$$Parcelable.write(rTripInputs.user, parcel, flags, parcelIdentity);
      parcel .writeString(rTripInputs.startDate);
      parcel .writeInt(rTripInputs.child);
    }
  }

  public int describeContents() {
    return 0;
  }

  public com.dallezo.traveller.model.RTripInputs getParcel() {
    return rTripInputs;
  }

  public static final Creator<com.dallezo.traveller.model.RTripInputs$$Parcelable> CREATOR = new Creator<com.dallezo.traveller.model.RTripInputs$$Parcelable>() {
    @Override
    public com.dallezo.traveller.model.RTripInputs$$Parcelable createFromParcel(final android.os.Parcel parcel) {
      return new com.dallezo.traveller.model.RTripInputs$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public com.dallezo.traveller.model.RTripInputs$$Parcelable[] newArray(final int size) {
      return new RTripInputs$$Parcelable[size];
    }
  };

  /**
   * Reads the identity int, then either returns the instance already built for it or builds a new
   * one. A new instance is filled by reading fields in exactly the order write emitted them. Any
   * change to one order must be mirrored in the other, or every later field shifts.
   */
  public static com.dallezo.traveller.model.RTripInputs read(android.os.Parcel parcel, IdentityCollection parcelIdentity) {
    int identity = parcel.readInt();
    com.dallezo.traveller.model.RTripInputs rTripInputs;
    // The identity is already known: it belongs either to a finished object that can be shared or
    // to one still being built.
    if (parcelIdentity.containsKey(identity)) {
      // A reserved identity means its object is still being read higher up the call chain, so a
      // reference back to it cannot be resolved here.
      if (parcelIdentity.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      rTripInputs = (com.dallezo.traveller.model.RTripInputs)parcelIdentity.get(identity);
    } else {
      // A slot is reserved and filled with the empty instance before any field is read, so nested
      // reads that point back to this object find it.
      int realIdentity = parcelIdentity.reserve();
      rTripInputs  = new com.dallezo.traveller.model.RTripInputs();
      parcelIdentity.put(realIdentity, rTripInputs);
      rTripInputs .flight = parcel.readInt();
      rTripInputs .hotelNotRequired = parcel.readInt();
      rTripInputs .perperson = parcel .readString();
      rTripInputs .cab = parcel.readInt();
      rTripInputs .hotelCategory = parcel .readString();
      rTripInputs .cabDetails = parcel .readString();
      java.util.ArrayList<com.dallezo.traveller.model.Destination> list;
      int count = parcel.readInt();
      // Any negative count, such as the -1 written for a null list, becomes null again; 0 gives an
      // empty list.
      if (count < 0) {
        list = null;
      } else {
        list = new ArrayList<com.dallezo.traveller.model.Destination>(count);
        for (int i = 0; i < count; i++) {
          com.dallezo.traveller.model.Destination destination = com.dallezo.traveller.model.Destination$$Parcelable.read(parcel, parcelIdentity);
          list .add(destination);
        }
      }
      rTripInputs .destinations = list;
      rTripInputs .packageId = parcel .readString();
      rTripInputs .budgetRange = parcel .readString();
      rTripInputs .additional_info = parcel .readString();
      rTripInputs .price = parcel.readInt();
      rTripInputs .additionalUserPref = parcel .readString();
      rTripInputs .days = parcel.readInt();
      rTripInputs .currency = parcel .readString();
      rTripInputs .id = parcel.readInt();
      rTripInputs .packageName = parcel .readString();
      rTripInputs .adult = parcel.readInt();
      rTripInputs .user = com.dallezo.traveller.model.User$$Parcelable.read(parcel, parcelIdentity);
      rTripInputs .startDate = parcel .readString();
      rTripInputs .child = parcel.readInt();
      // Registers the finished object under the identity read from the parcel, so later references
      // to that identity resolve to it.
      parcelIdentity.put(identity, rTripInputs);
    }
    return rTripInputs;
  }

}
