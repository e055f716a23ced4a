/*
 * Wraps a PackageTestimonial so it can pass through an Android Parcel: write flattens its fields
 * into the parcel, and read builds a new instance from one. writeToParcel and CREATOR each start a
 * fresh IdentityCollection and pass it down through the static write and read, which share it with
 * the nested Author wrapper. An object seen a second time in one pass is written as its integer id
 * alone. Read must consume values in exactly the order write emits them.
 */
package com.dallezo.traveller.model;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class PackageTestimonial$$Parcelable implements Parcelable, ParcelWrapper<com.dallezo.traveller.model.PackageTestimonial> {

  /**
   * The wrapped testimonial, kept as given to the constructor and returned by getParcel.
   */
  private com.dallezo.traveller.model.PackageTestimonial packageTestimonial;

  public PackageTestimonial$$Parcelable(com.dallezo.traveller.model.PackageTestimonial packageTestimonial) {
    this.packageTestimonial = packageTestimonial;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel, int flags) {
    // A new IdentityCollection per top-level write means ids start fresh for every parcel.
    write(packageTestimonial, parcel, flags, new IdentityCollection());
  }

  public static void write(com.dallezo.traveller.model.PackageTestimonial packageTestimonial, android.os.Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
    // getKey gives -1 for an object not yet written in this pass; otherwise only its earlier id is
    // written, so a shared reference costs one int.
    int identity = identityMap.getKey(packageTestimonial);
    if (identity != -1) {
      parcel.writeInt(identity);
      return;
    }
    // The object's new id goes ahead of its fields, and read depends on finding this leading int
    // first.
    parcel.writeInt(identityMap.put(packageTestimonial));
    parcel.writeString(packageTestimonial.lastUpdated);
    // The author is written inline with the same identity collection, so its record sits between
    // lastUpdated and destinationName in the stream.
    com.dallezo.traveller.model.PackageTestimonial$Author$$Parcelable.write(packageTestimonial.author, parcel, flags, identityMap);
    parcel.writeString(packageTestimonial.destinationName);
    parcel.writeFloat(packageTestimonial.rating);
    parcel.writeInt(packageTestimonial.id);
    parcel.writeString(packageTestimonial.title);
    parcel.writeString(packageTestimonial.body);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.dallezo.traveller.model.PackageTestimonial getParcel() {
    return packageTestimonial;
  }

  public static com.dallezo.traveller.model.PackageTestimonial read(android.os.Parcel parcel, org.parceler.IdentityCollection identityMap) {
    int id = parcel.readInt();
    // An id already in the map was read earlier in this pass, so the stored instance is returned
    // and shared references stay shared.
    if (identityMap.containsKey(id)) {
      if (identityMap.isReserved(id)) {
        throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.dallezo.traveller.model.PackageTestimonial) identityMap.get(id);
    }
    int reservedId;
    // The empty instance is registered before its fields are read, so a nested read that meets its
    // id can be resolved.
    reservedId = identityMap.reserve();
    com.dallezo.traveller.model.PackageTestimonial packageTestimonial = new com.dallezo.traveller.model.PackageTestimonial();
    identityMap.put(reservedId, packageTestimonial);
    // Fields are read in the writer's order: lastUpdated, author, destinationName, rating, id,
    // title, body. Moving one on either side shifts every later value.
    packageTestimonial.lastUpdated = parcel.readString();
    packageTestimonial.author = com.dallezo.traveller.model.PackageTestimonial$Author$$Parcelable.read(parcel, identityMap);
    packageTestimonial.destinationName = parcel.readString();
    packageTestimonial.rating = parcel.readFloat();
    packageTestimonial.id = parcel.readInt();
    packageTestimonial.title = parcel.readString();
    packageTestimonial.body = parcel.readString();
    // Records the finished instance under the id taken from the parcel.
    identityMap.put(id, packageTestimonial);
    return packageTestimonial;
  }

  public static final Parcelable.Creator<com.dallezo.traveller.model.PackageTestimonial$$Parcelable> CREATOR = new Parcelable.Creator<com.dallezo.traveller.model.PackageTestimonial$$Parcelable>() {
    @Override
    public com.dallezo.traveller.model.PackageTestimonial$$Parcelable createFromParcel(android.os.Parcel parcel) {
      return new com.dallezo.traveller.model.PackageTestimonial$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public com.dallezo.traveller.model.PackageTestimonial$$Parcelable[] newArray(int size) {
      return new com.dallezo.traveller.model.PackageTestimonial$$Parcelable[size];
    }
  };
}
