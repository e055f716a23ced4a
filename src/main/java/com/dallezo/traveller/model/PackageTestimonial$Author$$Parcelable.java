/*
 * Moves a PackageTestimonial.Author through an Android Parcel as five strings behind an identity
 * id, and builds a fresh Author back from them. The static write and read are called directly by
 * the testimonial wrapper with its shared IdentityCollection. writeToParcel and CREATOR start a
 * new collection when an Author is parceled on its own. Read order must match write order.
 */
package com.dallezo.traveller.model;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class PackageTestimonial$Author$$Parcelable implements Parcelable, ParcelWrapper<com.dallezo.traveller.model.PackageTestimonial.Author> {

  /**
   * The wrapped author returned by getParcel.
   */
  private com.dallezo.traveller.model.PackageTestimonial.Author author;

  public PackageTestimonial$Author$$Parcelable(com.dallezo.traveller.model.PackageTestimonial.Author author) {
    this.author = author;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel, int flags) {
    write(author, parcel, flags, new IdentityCollection());
  }

  public static void write(com.dallezo.traveller.model.PackageTestimonial.Author author, android.os.Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
    // -1 means this author has not been written yet in the current pass. Any other value is the id
    // it got earlier, and only that int is emitted.
    int identity = identityMap.getKey(author);
    if (identity != -1) {
      parcel.writeInt(identity);
      return;
    }
    // put assigns the next id, which is written before the fields so read can tell a full record
    // from a back-reference.
    parcel.writeInt(identityMap.put(author));
    // Order is authorName, userLocation, designation, message, authorPic, and read follows it
    // exactly.
    parcel.writeString(author.authorName);
    parcel.writeString(author.userLocation);
    parcel.writeString(author.designation);
    parcel.writeString(author.message);
    parcel.writeString(author.authorPic);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.dallezo.traveller.model.PackageTestimonial.Author getParcel() {
    return author;
  }

  public static com.dallezo.traveller.model.PackageTestimonial.Author read(android.os.Parcel parcel, org.parceler.IdentityCollection identityMap) {
    int id = parcel.readInt();
    // A known id returns the instance built earlier. So two testimonials holding one Author object
    // come back sharing one Author.
    if (identityMap.containsKey(id)) {
      if (identityMap.isReserved(id)) {
        throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.dallezo.traveller.model.PackageTestimonial.Author) identityMap.get(id);
    }
    int reservedId;
    // The reserved slot is filled with the new instance at once, before any field is read.
    reservedId = identityMap.reserve();
    com.dallezo.traveller.model.PackageTestimonial.Author author = new com.dallezo.traveller.model.PackageTestimonial.Author();
    identityMap.put(reservedId, author);
    author.authorName = parcel.readString();
    author.userLocation = parcel.readString();
    author.designation = parcel.readString();
    author.message = parcel.readString();
    author.authorPic = parcel.readString();
    // Stores the author under the id read from the parcel, for later back-references.
    identityMap.put(id, author);
    return author;
  }

  public static final Parcelable.Creator<com.dallezo.traveller.model.PackageTestimonial$Author$$Parcelable> CREATOR = new Parcelable.Creator<com.dallezo.traveller.model.PackageTestimonial$Author$$Parcelable>() {
    @Override
    public com.dallezo.traveller.model.PackageTestimonial$Author$$Parcelable createFromParcel(android.os.Parcel parcel) {
      // A fresh collection is used because a standalone Author parcel has no outer pass to share
      // ids with.
      return new com.dallezo.traveller.model.PackageTestimonial$Author$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public com.dallezo.traveller.model.PackageTestimonial$Author$$Parcelable[] newArray(int size) {
      return new com.dallezo.traveller.model.PackageTestimonial$Author$$Parcelable[size];
    }
  };
}
