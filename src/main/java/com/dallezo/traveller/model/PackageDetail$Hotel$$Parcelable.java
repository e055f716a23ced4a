/*
 * Parcels a PackageDetail.Hotel as an identity int, its scalar fields, the facilities strings, the
 * pictures list and finally its TripAdvisorData, and reads them back in the same order. Pictures
 * and the TripAdvisorData are delegated to their own $$Parcelable classes with the shared
 * IdentityCollection. A Picture that also appears elsewhere in the package graph is therefore
 * written once and restored as one shared object.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class PackageDetail$Hotel$$Parcelable implements Parcelable, ParcelWrapper<PackageDetail.Hotel> {
private PackageDetail.Hotel hotel$$0;
public static final Parcelable.Creator<PackageDetail$Hotel$$Parcelable> CREATOR = new Creator<PackageDetail$Hotel$$Parcelable>() {
@Override
public PackageDetail$Hotel$$Parcelable createFromParcel(Parcel parcel) {
return new PackageDetail$Hotel$$Parcelable(read(parcel, new IdentityCollection()));
}

@Override
public PackageDetail$Hotel$$Parcelable[] newArray(int size) {
return new PackageDetail$Hotel$$Parcelable[size];
}
};

public PackageDetail$Hotel$$Parcelable(PackageDetail.Hotel hotel$$1) {
hotel$$0 = hotel$$1;
}

@Override
public void writeToParcel(Parcel parcel$$0, int flags) {
write(hotel$$0, parcel$$0, flags, new IdentityCollection());
}

public static void write(PackageDetail.Hotel hotel$$1, Parcel parcel$$0, int flags, IdentityCollection identityMap$$0) {
int identity$$0 = identityMap$$0.getKey(hotel$$1);
if (identity$$0 != -1) {
// There is already an instance of this object being written, use that
parcel$$0.writeInt(identity$$0);
} else {
// Create a unique ID for deduping
identity$$0 = identityMap$$0.put(hotel$$1);
parcel$$0.writeInt(identity$$0);



parcel$$0.writeString(hotel$$1.overview);
parcel$$0.writeInt(hotel$$1.tripAdvId);
parcel$$0.writeString(hotel$$1.address);
parcel$$0.writeString(hotel$$1.city);
// formatedFacilityCount is parcelled too, so a count set through onCountChanged survives, and so
// does its default of -1 when no count was set.
parcel$$0.writeInt(hotel$$1.formatedFacilityCount);
parcel$$0.writeString(hotel$$1.name);
parcel$$0.writeInt(hotel$$1.rating);
parcel$$0.writeString(hotel$$1.header);
parcel$$0.writeInt(hotel$$1.id);
// facilities uses the usual length prefix: -1 for null, and otherwise the size followed by each
// string.
List facilities$$1 = hotel$$1.facilities;
if (facilities$$1 == null) {
parcel$$0.writeInt(-1);
} else {
parcel$$0.writeInt(facilities$$1.size());
Iterator items = facilities$$1.iterator();
while (items.hasNext()) {
java.lang.String string = (java.lang.String) items.next();
if (string == null) {
parcel$$0.writeString(null);
} else {
parcel$$0.writeString(string);
}
}
}
List pictures$$0 = hotel$$1.pictures;
if (pictures$$0 == null) {
parcel$$0.writeInt(-1);
} else {
parcel$$0.writeInt(pictures$$0.size());
Iterator items2 = pictures$$0.iterator();
while (items2.hasNext()) {
PackageDetail.Picture picture$$1 = (PackageDetail.Picture) items2.next();
PackageDetail$Picture$$Parcelable.write(picture$$1, parcel$$0, flags, identityMap$$0);
}
}
// tripAdvisorData is written last with no list prefix, and read takes it as the final item for
// this hotel.
TripAdvisorData$$Parcelable.write(hotel$$1.tripAdvisorData, parcel$$0, flags, identityMap$$0);
}
}
@Override
public int describeContents() {
return 0;
}

@Override
public PackageDetail.Hotel getParcel() {
return hotel$$0;
}

public static PackageDetail.Hotel read(Parcel parcel$$0, IdentityCollection identityMap$$0) {
int identity$$0 = parcel$$0.readInt();
// A repeated Hotel was written as its identity only, so the instance already built from this
// parcel is returned.
if (identityMap$$0.containsKey(identity$$0)) {
if (identityMap$$0.isReserved(identity$$0)) {
throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
}
return (PackageDetail.Hotel) identityMap$$0.get(identity$$0);
}
// Use empty constructor
int reservation$$0 = identityMap$$0.reserve();
PackageDetail.Hotel hotel$$5 = new PackageDetail.Hotel();
identityMap$$0.put(reservation$$0, hotel$$5);
// Fields are read in exactly the order write emitted them, mixing strings and ints. Swapping any
// two would make readInt and readString consume the wrong values.
hotel$$5.overview = parcel$$0.readString();
hotel$$5.tripAdvId = parcel$$0.readInt();
hotel$$5.address = parcel$$0.readString();
hotel$$5.city = parcel$$0.readString();
hotel$$5.formatedFacilityCount = parcel$$0.readInt();
hotel$$5.name = parcel$$0.readString();
hotel$$5.rating = parcel$$0.readInt();
hotel$$5.header = parcel$$0.readString();
hotel$$5.id = parcel$$0.readInt();
ArrayList<java.lang.String> list$$327 = null;
int size = parcel$$0.readInt();
if (size < 0) {
list$$327 = null;
} else {
list$$327 = new ArrayList<java.lang.String>(size);
int i$$0 = 0;
while (i$$0 < size) {
java.lang.String string$$27 = null;
string$$27 = parcel$$0.readString();
list$$327.add(string$$27);
i$$0++;
}
}
hotel$$5.facilities = list$$327;
ArrayList<PackageDetail.Picture> list$$328 = null;
int size0 = parcel$$0.readInt();
if (size0 < 0) {
list$$328 = null;
} else {
// Because trip days are read before hotels, a picture shared with a trip day resolves here to the
// instance already created.
list$$328 = new ArrayList<PackageDetail.Picture>(size0);
int i$$1 = 0;
while (i$$1 < size0) {
PackageDetail.Picture picture$$2 = null;
picture$$2 = (PackageDetail$Picture$$Parcelable.read(parcel$$0, identityMap$$0));
list$$328.add(picture$$2);
i$$1++;
}
}
hotel$$5.pictures = list$$328;
// The hotel is complete after this call and is stored under its parcel identity for later
// back-references.
hotel$$5.tripAdvisorData = (TripAdvisorData$$Parcelable.read(parcel$$0, identityMap$$0));
identityMap$$0.put(identity$$0, hotel$$5);
PackageDetail.Hotel hotel$$6 = hotel$$5;
return hotel$$6;
}
}
