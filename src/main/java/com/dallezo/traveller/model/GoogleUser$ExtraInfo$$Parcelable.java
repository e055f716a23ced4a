/*
 * Moves a GoogleUser.ExtraInfo into and out of an Android Parcel. Its only field, rawInfo, is
 * handed to the RawInfo wrapper's static write and read with the same IdentityCollection. So the
 * stream for one ExtraInfo is its own identity and then, on first appearance, the RawInfo's
 * identity and fields.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class GoogleUser$ExtraInfo$$Parcelable implements Parcelable, ParcelWrapper<GoogleUser.ExtraInfo> {
  private GoogleUser.ExtraInfo extraInfo;
  public static final Parcelable.Creator<GoogleUser$ExtraInfo$$Parcelable> CREATOR = new Parcelable.Creator<GoogleUser$ExtraInfo$$Parcelable>() {
    @Override
    public GoogleUser$ExtraInfo$$Parcelable createFromParcel(Parcel parcel) {
      return new GoogleUser$ExtraInfo$$Parcelable(GoogleUser$ExtraInfo$$Parcelable.read(parcel, new IdentityCollection()));
    }

    @Override
    public GoogleUser$ExtraInfo$$Parcelable[] newArray(int size) {
      return new GoogleUser$ExtraInfo$$Parcelable[size];
    }
  };

  public GoogleUser$ExtraInfo$$Parcelable(GoogleUser.ExtraInfo info) {
    extraInfo = info;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // A standalone write gets its own identity table, so identities never carry over between
    // separate parcel writes.
    write(extraInfo, parcel, flags, new IdentityCollection());
  }

  public static void write(GoogleUser.ExtraInfo info, Parcel parcel, int flags, IdentityCollection identities) {
    int identity = identities.getKey(info);
    // an instance already written is referenced by its identity only
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identities.put(info));
      // The nested RawInfo is written right after this object's identity, with nothing between
      // them, and read expects the same layout.
      GoogleUser$ExtraInfo$RawInfo$$Parcelable.write(info.rawInfo, parcel, flags, identities);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public GoogleUser.ExtraInfo getParcel() {
    return extraInfo;
  }

  public static GoogleUser.ExtraInfo read(Parcel parcel, IdentityCollection identities) {
    GoogleUser.ExtraInfo info;
    int identity = parcel.readInt();
    // An identity seen before returns the shared instance. A reserved one means the object is
    // still being built, and reading throws.
    if (identities.containsKey(identity)) {
      if (identities.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      info = (GoogleUser.ExtraInfo) identities.get(identity);
    } else {
      int key = identities.reserve();
      info = new GoogleUser.ExtraInfo();
      identities.put(key, info);
      // Reading recurses into RawInfo while this ExtraInfo sits under its reserved key. It is put
      // under its real identity only once rawInfo is set.
      info.rawInfo = GoogleUser$ExtraInfo$RawInfo$$Parcelable.read(parcel, identities);
      identities.put(identity, info);
    }
    return info;
  }
}
