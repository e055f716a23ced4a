/*
 * Parcels a Blog.ThumbnailImage and its srcLink and altText in the same way as the LargeImage
 * helper: an int id, then the two strings only the first time that object is seen in the shared
 * registry. Blog$$Parcelable calls write and read directly, passing its own registry.
 * writeToParcel and the CREATOR start a new registry for a standalone parcel.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Blog$ThumbnailImage$$Parcelable implements Parcelable, ParcelWrapper<com.dallezo.traveller.model.Blog.ThumbnailImage> {

	/**
	 * The wrapped image, returned by getParcel.
	 */
	private com.dallezo.traveller.model.Blog.ThumbnailImage thumbnailImage;
	public Blog$ThumbnailImage$$Parcelable(com.dallezo.traveller.model.Blog.ThumbnailImage thumbnailImage) { this.thumbnailImage = thumbnailImage; }

	@Override public void writeToParcel(Parcel parcel, int flags) { write(thumbnailImage, parcel, flags, new IdentityCollection()); }

	/**
	 * getKey returns -1 for an image not yet registered; put then assigns the id that is written
	 * before the strings.
	 */
	public static void write(com.dallezo.traveller.model.Blog.ThumbnailImage thumbnailImage, Parcel parcel, int flags, IdentityCollection identityRegistry) {
		int id = identityRegistry.getKey(thumbnailImage);
		if (id != -1) {
			parcel.writeInt(id);
		} else {
			id = identityRegistry.put(thumbnailImage);
			parcel.writeInt(id);
			parcel.writeString(thumbnailImage.srcLink);
			parcel.writeString(thumbnailImage.altText);
		}
	}

	@Override public int describeContents() { return 0; }

	@Override public com.dallezo.traveller.model.Blog.ThumbnailImage getParcel() { return thumbnailImage; }

	public static final Parcelable.Creator<Blog$ThumbnailImage$$Parcelable> CREATOR = new Creator<Blog$ThumbnailImage$$Parcelable>() {
		@Override public Blog$ThumbnailImage$$Parcelable[] newArray(int size) { return new Blog$ThumbnailImage$$Parcelable[size]; }

		@Override public Blog$ThumbnailImage$$Parcelable createFromParcel(Parcel parcel) { return new Blog$ThumbnailImage$$Parcelable(read(parcel, new IdentityCollection())); }
	};

	/**
	 * Registers an empty image under a reserved id and fills srcLink then altText in write's
	 * order. Only then is it stored under the parcel id, so a later bare id resolves to it.
	 */
	public static com.dallezo.traveller.model.Blog.ThumbnailImage read(Parcel parcel, IdentityCollection identityRegistry) {
		int id = parcel.readInt();
		if (identityRegistry.containsKey(id)) {
			if (identityRegistry.isReserved(id)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (com.dallezo.traveller.model.Blog.ThumbnailImage) identityRegistry.get(id);
		}
		int reservedId = identityRegistry.reserve();
		com.dallezo.traveller.model.Blog.ThumbnailImage thumbnailImage = new com.dallezo.traveller.model.Blog.ThumbnailImage();
		identityRegistry.put(reservedId, thumbnailImage);
		thumbnailImage.srcLink = parcel.readString();
		thumbnailImage.altText = parcel.readString();
		identityRegistry.put(id, thumbnailImage);
		return thumbnailImage;
	}
}
