/*
 * Writes a GoogleUser.Info into an Android Parcel and rebuilds it, as five strings behind an int
 * identity. It is reached nested from the GoogleUser wrapper, which passes its shared
 * IdentityCollection, or alone through CREATOR. The identity lets an Info referenced twice in one
 * write be stored once and shared after reading.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class GoogleUser$Info$$Parcelable implements Parcelable, ParcelWrapper<GoogleUser.Info> {
  private GoogleUser.Info userInfo;
  public static final Parcelable.Creator<GoogleUser$Info$$Parcelable> CREATOR = new Parcelable.Creator<GoogleUser$Info$$Parcelable>() {
    @Override
    public GoogleUser$Info$$Parcelable createFromParcel(Parcel parcel) {
      return new GoogleUser$Info$$Parcelable(GoogleUser$Info$$Parcelable.read(parcel, new IdentityCollection()));
    }

    @Override
    public GoogleUser$Info$$Parcelable[] newArray(int size) {
      return new GoogleUser$Info$$Parcelable[size];
    }
  };

  public GoogleUser$Info$$Parcelable(GoogleUser.Info info) {
    userInfo = info;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // A standalone write begins with an empty identity table, so this Info always gets a fresh
    // identity.
    write(userInfo, parcel, flags, new IdentityCollection());
  }

  public static void write(GoogleUser.Info info, Parcel parcel, int flags, IdentityCollection identities) {
    int identity = identities.getKey(info);
    // an instance already written is referenced by its identity only
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      // The wire order is firstName, image, lastName, name, email. It differs from the field order
      // in the class, and only this sequence matters to read.
      parcel.writeInt(identities.put(info));
      parcel.writeString(info.firstName);
      parcel.writeString(info.image);
      parcel.writeString(info.lastName);
      parcel.writeString(info.name);
      parcel.writeString(info.email);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public GoogleUser.Info getParcel() {
    return userInfo;
  }

  public static GoogleUser.Info read(Parcel parcel, IdentityCollection identities) {
    GoogleUser.Info info;
    int identity = parcel.readInt();
    // A repeated identity returns the existing instance, and one still reserved throws because the
    // object is not yet complete.
    if (identities.containsKey(identity)) {
      if (identities.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      info = (GoogleUser.Info) identities.get(identity);
    } else {
      int key = identities.reserve();
      info = new GoogleUser.Info();
      identities.put(key, info);
      // These five reads must stay in the same order as the writes above, since a Parcel holds no
      // field names.
      info.firstName = parcel.readString();
      info.image = parcel.readString();
      info.lastName = parcel.readString();
      info.name = parcel.readString();
      info.email = parcel.readString();
      identities.put(identity, info);
    }
    return info;
  }
}
