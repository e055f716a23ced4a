/*
 * Moves a Package.Faq question and answer pair through a Parcel. write emits an identity key and,
 * the first time it sees an instance, the two strings. read consumes the key and, for a new key,
 * the same two strings in the same order.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class Package$Faq$$Parcelable implements Parcelable, ParcelWrapper<Package.Faq> {
  private Package.Faq faq;

  public static final Parcelable.Creator<Package$Faq$$Parcelable> CREATOR = new Creator<Package$Faq$$Parcelable>() {


    @Override
    public Package$Faq$$Parcelable createFromParcel(Parcel parcel) {
      return new Package$Faq$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public Package$Faq$$Parcelable[] newArray(int i) {
      return new Package$Faq$$Parcelable[i];
    }
  };

  public Package$Faq$$Parcelable(Package.Faq faq) {
    this.faq = faq;

  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(faq, parcel, flags, new IdentityCollection());
  }

  public static void write(Package.Faq faq, Parcel parcel, int flags, IdentityCollection identityCollection) {
    int key = identityCollection.getKey(faq);
    if(key != -1) {
      parcel.writeInt(key);
    } else {
      // The question comes before the answer. read must keep that order or the two would swap.
      parcel.writeInt(identityCollection.put(faq));
      parcel.writeString(faq.question);
      parcel.writeString(faq.answer);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public Package.Faq getParcel() {
    return faq;
  }

  /**
   * A known key returns the existing instance, while a key still reserved raises ParcelerRuntimeException.
   * The object is registered before its strings are read.
   */
  public static Package.Faq read(Parcel parcel, IdentityCollection identityCollection) {
    Package.Faq faq;
    int i = parcel.readInt();
    if(identityCollection.containsKey(i)) {
      if(identityCollection.isReserved(i)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }

      faq = (Package.Faq)identityCollection.get(i);
    } else {
      // The object is registered under a reserved token before its strings are read, matching the
      // pattern the other wrappers share.
      int token = identityCollection.reserve();

      faq = new Package.Faq();

      identityCollection.put(token, faq);
      faq.question = parcel.readString();
      faq.answer = parcel.readString();
      // Stores the finished object under the parcel key, so a repeated key elsewhere in this
      // parcel returns this same instance.
      identityCollection.put(i, faq);
    }
    return faq;
  }
}
