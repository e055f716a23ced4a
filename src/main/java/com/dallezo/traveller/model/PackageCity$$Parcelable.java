/*
 * Writes a PackageCity into a Parcel and reads it back, with an IdentityCollection making sure a
 * city met twice in one parcel is written once and restored as one object. The layout is key,
 * image, name, and read takes the values in exactly that order.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PackageCity$$Parcelable
		implements Parcelable, ParcelWrapper<PackageCity> {
	private PackageCity packageCity;

	public PackageCity$$Parcelable(PackageCity packageCity) {
		this.packageCity = packageCity;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		write(packageCity, parcel, flags, new IdentityCollection());
	}

	public static void write(PackageCity packageCity, Parcel parcel, int flags, IdentityCollection registry) {
		// -1 means this city has not been written with this registry, so a new key and both fields
		// follow; any other value is a back-reference.
		int existingKey = registry.getKey(packageCity);
		if (existingKey != -1) {
			// already written: only its key goes into the parcel
			parcel.writeInt(existingKey);
		} else {
			int key = registry.put(packageCity);
			parcel.writeInt(key);
			parcel.writeString(packageCity.image);
			parcel.writeString(packageCity.name);
		}
	}

	public int describeContents() {
		return 0;
	}

	public PackageCity getParcel() {
		return packageCity;
	}

	public static final Creator<PackageCity$$Parcelable> CREATOR
			= new Creator<PackageCity$$Parcelable>() {
		public PackageCity$$Parcelable createFromParcel(Parcel parcel) {
			return new PackageCity$$Parcelable(read(parcel, new IdentityCollection()));
		}

		public PackageCity$$Parcelable[] newArray(int size) {
			return new PackageCity$$Parcelable[size];
		}
	};

	public static PackageCity read(Parcel parcel, IdentityCollection registry) {
		int key = parcel.readInt();
		if (registry.containsKey(key)) {
			// a reserved key means the instance is still being built further up
			if (registry.isReserved(key)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (PackageCity) registry.get(key);
		} else {
			PackageCity packageCity = new PackageCity();
			// The city is stored under a reserved key before its fields are read, which marks it
			// as still being built.
			int reservedKey = registry.reserve();
			registry.put(reservedKey, packageCity);
			packageCity.image = parcel.readString();
			// A null name written out comes back as null, which replaces the empty default that
			// the constructor set.
			packageCity.name = parcel.readString();
			// The finished city is bound to the parcel's key, so any later repeat returns this
			// same object.
			registry.put(key, packageCity);
			return packageCity;
		}
	}
}
