/*
 * Lets a GoogleUser travel in an Android Parcel by flattening it, with its nested credentials,
 * extra info and info objects passed to the matching wrapper classes' static write and read. Each
 * object goes out as an int identity followed by its fields, and read consumes the same sequence
 * in the same order, so the two methods must change together. One IdentityCollection is threaded
 * through a whole write or read, so an object reachable twice is stored once and comes back as one
 * shared instance.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class GoogleUser$$Parcelable implements Parcelable, ParcelWrapper<GoogleUser> {
  private GoogleUser googleUser;
  public static final Parcelable.Creator<GoogleUser$$Parcelable> CREATOR = new Parcelable.Creator<GoogleUser$$Parcelable>() {
    @Override
    public GoogleUser$$Parcelable createFromParcel(Parcel parcel) {
      // Each top-level unparcel starts from an empty identity table.
      return new GoogleUser$$Parcelable(GoogleUser$$Parcelable.read(parcel, new IdentityCollection()));
    }

    @Override
    public GoogleUser$$Parcelable[] newArray(int size) {
      return new GoogleUser$$Parcelable[size];
    }
  };

  public GoogleUser$$Parcelable(GoogleUser user) {
    googleUser = user;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(googleUser, parcel, flags, new IdentityCollection());
  }

  /**
   * The field order here is the wire format: uid, credentials, provider, authToken, extraInfo,
   * info.
   */
  public static void write(GoogleUser user, Parcel parcel, int flags, IdentityCollection identities) {
    int identity = identities.getKey(user);
    // an instance already written is referenced by its identity only
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      // put registers the object and returns its new identity, which read later uses to register
      // the rebuilt copy.
      parcel.writeInt(identities.put(user));
      parcel.writeString(user.uid);
      GoogleUser$Credentials$$Parcelable.write(user.credentials, parcel, flags, identities);
      parcel.writeString(user.provider);
      parcel.writeString(user.authToken);
      GoogleUser$ExtraInfo$$Parcelable.write(user.extraInfo, parcel, flags, identities);
      GoogleUser$Info$$Parcelable.write(user.info, parcel, flags, identities);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public GoogleUser getParcel() {
    return googleUser;
  }

  public static GoogleUser read(Parcel parcel, IdentityCollection identities) {
    GoogleUser user;
    int identity = parcel.readInt();
    if (identities.containsKey(identity)) {
      if (identities.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      user = (GoogleUser) identities.get(identity);
    } else {
      // The new user is held under a reserved key while its fields are read, and is put under the
      // written identity after all six are filled.
      int key = identities.reserve();
      user = new GoogleUser();
      identities.put(key, user);
      user.uid = parcel.readString();
      user.credentials = GoogleUser$Credentials$$Parcelable.read(parcel, identities);
      user.provider = parcel.readString();
      user.authToken = parcel.readString();
      user.extraInfo = GoogleUser$ExtraInfo$$Parcelable.read(parcel, identities);
      user.info = GoogleUser$Info$$Parcelable.read(parcel, identities);
      identities.put(identity, user);
    }
    return user;
  }
}
