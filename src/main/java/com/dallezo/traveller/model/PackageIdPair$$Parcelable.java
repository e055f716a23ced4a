/*
 * Writes a PackageIdPair's id and URL into a Parcel and reads them back, using an
 * IdentityCollection so that a pair repeated in one parcel is written once. The layout is key, id,
 * setUrl, and read takes the values in that order. The read side uses the no-argument constructor
 * and then fills both fields.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PackageIdPair$$Parcelable
		implements Parcelable, ParcelWrapper<PackageIdPair> {
	private PackageIdPair packageIdPair;

	public PackageIdPair$$Parcelable(PackageIdPair packageIdPair) {
		this.packageIdPair = packageIdPair;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		write(packageIdPair, parcel, flags, new IdentityCollection());
	}

	public static void write(PackageIdPair packageIdPair, Parcel parcel, int flags, IdentityCollection registry) {
		// Any value other than -1 means this pair was already written, so only its key is sent.
		int existingKey = registry.getKey(packageIdPair);
		if (existingKey != -1) {
			// already written: only its key goes into the parcel
			parcel.writeInt(existingKey);
		} else {
			int key = registry.put(packageIdPair);
			parcel.writeInt(key);
			parcel.writeString(packageIdPair.id);
			parcel.writeString(packageIdPair.setUrl);
		}
	}

	public int describeContents() {
		return 0;
	}

	public PackageIdPair getParcel() {
		return packageIdPair;
	}

	public static final Creator<PackageIdPair$$Parcelable> CREATOR
			= new Creator<PackageIdPair$$Parcelable>() {
		public PackageIdPair$$Parcelable createFromParcel(Parcel parcel) {
			return new PackageIdPair$$Parcelable(read(parcel, new IdentityCollection()));
		}

		public PackageIdPair$$Parcelable[] newArray(int size) {
			return new PackageIdPair$$Parcelable[size];
		}
	};

	public static PackageIdPair read(Parcel parcel, IdentityCollection registry) {
		int key = parcel.readInt();
		if (registry.containsKey(key)) {
			// a reserved key means the instance is still being built further up
			if (registry.isReserved(key)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (PackageIdPair) registry.get(key);
		} else {
			PackageIdPair packageIdPair = new PackageIdPair();
			// The pair is stored under a reserved key before its fields are read, marking it as
			// still under construction.
			int reservedKey = registry.reserve();
			registry.put(reservedKey, packageIdPair);
			packageIdPair.id = parcel.readString();
			packageIdPair.setUrl = parcel.readString();
			// Binding the finished pair to the parcel's key lets later references to it resolve to
			// this object.
			registry.put(key, packageIdPair);
			return packageIdPair;
		}
	}
}
