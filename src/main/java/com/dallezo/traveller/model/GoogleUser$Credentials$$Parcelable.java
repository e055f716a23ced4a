/*
 * Lets a GoogleUser.Credentials, which holds one token string, be written to or rebuilt from an
 * Android Parcel. It can travel alone through CREATOR and writeToParcel, or nested inside a
 * GoogleUser through the static write and read, which share the caller's IdentityCollection. The
 * stream is an int identity and, on first appearance only, the token.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class GoogleUser$Credentials$$Parcelable implements Parcelable, ParcelWrapper<GoogleUser.Credentials> {
  private GoogleUser.Credentials credentials;
  public static final Parcelable.Creator<GoogleUser$Credentials$$Parcelable> CREATOR = new Parcelable.Creator<GoogleUser$Credentials$$Parcelable>() {
    @Override
    public GoogleUser$Credentials$$Parcelable createFromParcel(Parcel parcel) {
      return new GoogleUser$Credentials$$Parcelable(GoogleUser$Credentials$$Parcelable.read(parcel, new IdentityCollection()));
    }

    @Override
    public GoogleUser$Credentials$$Parcelable[] newArray(int size) {
      return new GoogleUser$Credentials$$Parcelable[size];
    }
  };

  public GoogleUser$Credentials$$Parcelable(GoogleUser.Credentials value) {
    credentials = value;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // Writing alone starts a fresh identity table, while GoogleUser's write calls the static write
    // with its shared table instead.
    write(credentials, parcel, flags, new IdentityCollection());
  }

  public static void write(GoogleUser.Credentials value, Parcel parcel, int flags, IdentityCollection identities) {
    int identity = identities.getKey(value);
    // an instance already written is referenced by its identity only
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identities.put(value));
      // This single string is the whole body, and read takes exactly one string back after the
      // identity.
      parcel.writeString(value.token);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public GoogleUser.Credentials getParcel() {
    return credentials;
  }

  public static GoogleUser.Credentials read(Parcel parcel, IdentityCollection identities) {
    GoogleUser.Credentials value;
    int identity = parcel.readInt();
    // A known identity yields the instance already rebuilt. If that identity is still only
    // reserved, its object is half-built and reading cannot go on.
    if (identities.containsKey(identity)) {
      if (identities.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      value = (GoogleUser.Credentials) identities.get(identity);
    } else {
      // The reserve step registers the empty object before its token is read, and the final put
      // ties it to the written identity.
      int key = identities.reserve();
      value = new GoogleUser.Credentials();
      identities.put(key, value);
      value.token = parcel.readString();
      identities.put(identity, value);
    }
    return value;
  }
}
