/*
 * Moves a Package.Inclusion through a Parcel: its icon resource id, availability flag, text and
 * key. Inclusions are reached both from a package's inclusions list and from each day's benefits.
 * The shared IdentityCollection lets one instance referenced from both places be written once and
 * read back as the same object.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class Package$Inclusion$$Parcelable implements Parcelable, ParcelWrapper<Package.Inclusion> {
  private Package.Inclusion inclusion;

  public static final Parcelable.Creator<Package$Inclusion$$Parcelable> CREATOR = new Creator<Package$Inclusion$$Parcelable>() {


    @Override
    public Package$Inclusion$$Parcelable createFromParcel(Parcel parcel) {
      return new Package$Inclusion$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public Package$Inclusion$$Parcelable[] newArray(int i) {
      return new Package$Inclusion$$Parcelable[i];
    }
  };

  public Package$Inclusion$$Parcelable(Package.Inclusion inclusion) {
    this.inclusion = inclusion;

  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(inclusion, parcel, flags, new IdentityCollection());
  }

  public static void write(Package.Inclusion inclusion, Parcel parcel, int flags, IdentityCollection identityCollection) {
    int key = identityCollection.getKey(inclusion);
    if(key != -1) {
      parcel.writeInt(key);
    } else {
      parcel.writeInt(identityCollection.put(inclusion));
      // Fields go out in the order iconResId, available, text, key, and read must use the same
      // order.
      parcel.writeInt(inclusion.iconResId);
      // The boolean is stored as 1 or 0, and read treats only 1 as true.
      parcel.writeInt(inclusion.available?1:0);
      parcel.writeString(inclusion.text);
      parcel.writeString(inclusion.key);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public Package.Inclusion getParcel() {
    return inclusion;
  }

  /**
   * A known key returns the existing instance, and a reserved key raises ParcelerRuntimeException. key is
   * read last, so it is unset until the read completes. equals depends on key.
   */
  public static Package.Inclusion read(Parcel parcel, IdentityCollection identityCollection) {
    Package.Inclusion inclusion;
    int i = parcel.readInt();
    if(identityCollection.containsKey(i)) {
      if(identityCollection.isReserved(i)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }

      inclusion = (Package.Inclusion)identityCollection.get(i);
    } else {
      int token = identityCollection.reserve();

      // Registered under a reserved token before any field is read, like the other wrappers'
      // objects.
      inclusion = new Package.Inclusion();

      identityCollection.put(token, inclusion);
      inclusion.iconResId = parcel.readInt();
      inclusion.available = parcel.readInt() == 1;
      inclusion.text = parcel.readString();
      inclusion.key = parcel.readString();
      identityCollection.put(i, inclusion);
    }
    return inclusion;
  }
}
