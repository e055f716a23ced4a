/*
 * Writes a PackageDetail.Flight to a Parcel as an identity int followed by from, to and title, and
 * reads it back in that order. A Flight already written with the same IdentityCollection is
 * emitted as its identity alone, and read returns the instance stored under that int.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class PackageDetail$Flight$$Parcelable implements Parcelable, ParcelWrapper<PackageDetail.Flight> {
private PackageDetail.Flight flight$$0;
public static final Parcelable.Creator<PackageDetail$Flight$$Parcelable> CREATOR = new Creator<PackageDetail$Flight$$Parcelable>() {
@Override
public PackageDetail$Flight$$Parcelable createFromParcel(Parcel parcel) {
return new PackageDetail$Flight$$Parcelable(read(parcel, new IdentityCollection()));
}

@Override
public PackageDetail$Flight$$Parcelable[] newArray(int size) {
return new PackageDetail$Flight$$Parcelable[size];
}
};

public PackageDetail$Flight$$Parcelable(PackageDetail.Flight flight$$1) {
flight$$0 = flight$$1;
}

@Override
public void writeToParcel(Parcel parcel$$0, int flags) {
write(flight$$0, parcel$$0, flags, new IdentityCollection());
}

public static void write(PackageDetail.Flight flight$$1, Parcel parcel$$0, int flags, IdentityCollection identityMap$$0) {
int identity$$0 = identityMap$$0.getKey(flight$$1);
if (identity$$0 != -1) {
// There is already an instance of this object being written, use that
parcel$$0.writeInt(identity$$0);
} else {
// Create a unique ID for deduping
identity$$0 = identityMap$$0.put(flight$$1);
parcel$$0.writeInt(identity$$0);



// The strings go out in the order from, to, title, which differs from the declaration order. read
// must consume them in this same order, or the values shift between fields.
parcel$$0.writeString(flight$$1.from);
parcel$$0.writeString(flight$$1.to);
parcel$$0.writeString(flight$$1.title);
}
}
@Override
public int describeContents() {
return 0;
}

@Override
public PackageDetail.Flight getParcel() {
return flight$$0;
}

public static PackageDetail.Flight read(Parcel parcel$$0, IdentityCollection identityMap$$0) {
int identity$$0 = parcel$$0.readInt();
// An identity already in the map means no strings follow for this Flight, so nothing more is read.
if (identityMap$$0.containsKey(identity$$0)) {
if (identityMap$$0.isReserved(identity$$0)) {
throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
}
return (PackageDetail.Flight) identityMap$$0.get(identity$$0);
}
// Use empty constructor
int reservation$$0 = identityMap$$0.reserve();
PackageDetail.Flight flight$$5 = new PackageDetail.Flight();
// Registered under the reserved key before its strings are read, as in every read here.
identityMap$$0.put(reservation$$0, flight$$5);
flight$$5.from = parcel$$0.readString();
flight$$5.to = parcel$$0.readString();
flight$$5.title = parcel$$0.readString();
// Storing the Flight under the parcel identity lets later repeats of that int return it.
identityMap$$0.put(identity$$0, flight$$5);
PackageDetail.Flight flight$$6 = flight$$5;
return flight$$6;
}
}
