/*
 * Parcels a Blog.LargeImage and its srcLink and altText strings, either inside a Blog's parcel or
 * as a standalone Parcelable. write and read take the registry the caller passes in. An image
 * object reached twice is therefore written in full once and afterwards only as its id.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Blog$LargeImage$$Parcelable implements Parcelable, ParcelWrapper<com.dallezo.traveller.model.Blog.LargeImage> {

	private com.dallezo.traveller.model.Blog.LargeImage largeImage;
	public Blog$LargeImage$$Parcelable(com.dallezo.traveller.model.Blog.LargeImage largeImage) { this.largeImage = largeImage; }

	@Override public void writeToParcel(Parcel parcel, int flags) { write(largeImage, parcel, flags, new IdentityCollection()); }

	/**
	 * Writes the id, then srcLink before altText, on the first visit only. read expects the
	 * strings in this same order, so swapping them on one side only would exchange the two values.
	 */
	public static void write(com.dallezo.traveller.model.Blog.LargeImage largeImage, Parcel parcel, int flags, IdentityCollection identityRegistry) {
		int id = identityRegistry.getKey(largeImage);
		if (id != -1) {
			parcel.writeInt(id);
		} else {
			id = identityRegistry.put(largeImage);
			parcel.writeInt(id);
			parcel.writeString(largeImage.srcLink);
			parcel.writeString(largeImage.altText);
		}
	}

	@Override public int describeContents() { return 0; }

	/**
	 * Returns the wrapped image reference held since construction.
	 */
	@Override public com.dallezo.traveller.model.Blog.LargeImage getParcel() { return largeImage; }

	public static final Parcelable.Creator<Blog$LargeImage$$Parcelable> CREATOR = new Creator<Blog$LargeImage$$Parcelable>() {
		@Override public Blog$LargeImage$$Parcelable[] newArray(int size) { return new Blog$LargeImage$$Parcelable[size]; }

		// Starts its own registry, so ids here are independent of any Blog parcel.
		@Override public Blog$LargeImage$$Parcelable createFromParcel(Parcel parcel) { return new Blog$LargeImage$$Parcelable(read(parcel, new IdentityCollection())); }
	};

	/**
	 * An id already in the registry returns the stored image with no strings read, matching
	 * write's bare-id case.
	 */
	public static com.dallezo.traveller.model.Blog.LargeImage read(Parcel parcel, IdentityCollection identityRegistry) {
		int id = parcel.readInt();
		if (identityRegistry.containsKey(id)) {
			if (identityRegistry.isReserved(id)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (com.dallezo.traveller.model.Blog.LargeImage) identityRegistry.get(id);
		}
		// Registered empty first, and under the parcel id only after both strings are read. An id
		// still in progress raises ParcelerRuntimeException.
		int reservedId = identityRegistry.reserve();
		com.dallezo.traveller.model.Blog.LargeImage largeImage = new com.dallezo.traveller.model.Blog.LargeImage();
		identityRegistry.put(reservedId, largeImage);
		largeImage.srcLink = parcel.readString();
		largeImage.altText = parcel.readString();
		identityRegistry.put(id, largeImage);
		return largeImage;
	}
}
