/*
 * Writes and rebuilds GoogleUser.ExtraInfo.RawInfo, a record of six strings, for Android Parcels.
 * It is reached nested from the ExtraInfo wrapper, sharing its IdentityCollection, or alone
 * through CREATOR and writeToParcel with a fresh one. The layout is an int identity and then, the
 * first time the object is met, the six strings in a fixed order.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class GoogleUser$ExtraInfo$RawInfo$$Parcelable implements Parcelable, ParcelWrapper<GoogleUser.ExtraInfo.RawInfo> {
  private GoogleUser.ExtraInfo.RawInfo rawInfo;
  public static final Parcelable.Creator<GoogleUser$ExtraInfo$RawInfo$$Parcelable> CREATOR = new Parcelable.Creator<GoogleUser$ExtraInfo$RawInfo$$Parcelable>() {
    @Override
    public GoogleUser$ExtraInfo$RawInfo$$Parcelable createFromParcel(Parcel parcel) {
      return new GoogleUser$ExtraInfo$RawInfo$$Parcelable(GoogleUser$ExtraInfo$RawInfo$$Parcelable.read(parcel, new IdentityCollection()));
    }

    @Override
    public GoogleUser$ExtraInfo$RawInfo$$Parcelable[] newArray(int size) {
      return new GoogleUser$ExtraInfo$RawInfo$$Parcelable[size];
    }
  };

  public GoogleUser$ExtraInfo$RawInfo$$Parcelable(GoogleUser.ExtraInfo.RawInfo info) {
    rawInfo = info;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // A new identity table per top-level write means a RawInfo written twice in separate parcels
    // is stored in full each time.
    write(rawInfo, parcel, flags, new IdentityCollection());
  }

  public static void write(GoogleUser.ExtraInfo.RawInfo info, Parcel parcel, int flags, IdentityCollection identities) {
    // getKey returns -1 for an object not yet written in this pass. Any other value means only
    // that number is written.
    int identity = identities.getKey(info);
    // an instance already written is referenced by its identity only
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identities.put(info));
      // String order is the contract with read: gender, familyName, givenName, name, email,
      // picture. Adding or moving a field needs the same change in both places.
      parcel.writeString(info.gender);
      parcel.writeString(info.familyName);
      parcel.writeString(info.givenName);
      parcel.writeString(info.name);
      parcel.writeString(info.email);
      parcel.writeString(info.picture);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public GoogleUser.ExtraInfo.RawInfo getParcel() {
    return rawInfo;
  }

  public static GoogleUser.ExtraInfo.RawInfo read(Parcel parcel, IdentityCollection identities) {
    GoogleUser.ExtraInfo.RawInfo info;
    int identity = parcel.readInt();
    // An identity already in the table returns the same object, so two references written once
    // come back as one instance.
    if (identities.containsKey(identity)) {
      if (identities.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      info = (GoogleUser.ExtraInfo.RawInfo) identities.get(identity);
    } else {
      int key = identities.reserve();
      info = new GoogleUser.ExtraInfo.RawInfo();
      identities.put(key, info);
      // The strings are read in exactly the order write emitted them. Swapping two lines would
      // silently put each value into the wrong field.
      info.gender = parcel.readString();
      info.familyName = parcel.readString();
      info.givenName = parcel.readString();
      info.name = parcel.readString();
      info.email = parcel.readString();
      info.picture = parcel.readString();
      identities.put(identity, info);
    }
    return info;
  }
}
