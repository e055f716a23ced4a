/*
 * Parcels a PackageDetail.TripDay as an identity int followed by images, cities, description,
 * categories, title, tips and inclusions, and reads them back in that order. Picture and
 * Package.Inclusion elements go through their own $$Parcelable classes with the shared
 * IdentityCollection. An image or inclusion also held by the package or a hotel is therefore
 * stored once per parcel and restored as one instance. All five lists use a length prefix, with -1
 * for a null list.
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

public class PackageDetail$TripDay$$Parcelable implements Parcelable, ParcelWrapper<PackageDetail.TripDay> {
private PackageDetail.TripDay tripDay$$0;
public static final Parcelable.Creator<PackageDetail$TripDay$$Parcelable> CREATOR = new Creator<PackageDetail$TripDay$$Parcelable>() {
@Override
public PackageDetail$TripDay$$Parcelable createFromParcel(Parcel parcel) {
return new PackageDetail$TripDay$$Parcelable(read(parcel, new IdentityCollection()));
}

@Override
public PackageDetail$TripDay$$Parcelable[] newArray(int size) {
return new PackageDetail$TripDay$$Parcelable[size];
}
};

public PackageDetail$TripDay$$Parcelable(PackageDetail.TripDay tripDay$$1) {
tripDay$$0 = tripDay$$1;
}

@Override
public void writeToParcel(Parcel parcel$$0, int flags) {
write(tripDay$$0, parcel$$0, flags, new IdentityCollection());
}

/**
 * PackageDetail$$Parcelable.write calls this for each trip day with the package's identity map, so
 * the numbering continues across the whole package.
 */
public static void write(PackageDetail.TripDay tripDay$$1, Parcel parcel$$0, int flags, IdentityCollection identityMap$$0) {
int identity$$0 = identityMap$$0.getKey(tripDay$$1);
if (identity$$0 != -1) {
// There is already an instance of this object being written, use that
parcel$$0.writeInt(identity$$0);
} else {
// Create a unique ID for deduping
identity$$0 = identityMap$$0.put(tripDay$$1);
parcel$$0.writeInt(identity$$0);



// images is written first, and its Pictures may appear again in hotels or sliderPic, which are
// written later and would then carry only identities.
List images$$4 = tripDay$$1.images;
if (images$$4 == null) {
parcel$$0.writeInt(-1);
} else {
parcel$$0.writeInt(images$$4.size());
Iterator items = images$$4.iterator();
while (items.hasNext()) {
PackageDetail.Picture picture$$3 = (PackageDetail.Picture) items.next();
PackageDetail$Picture$$Parcelable.write(picture$$3, parcel$$0, flags, identityMap$$0);
}
}
List cities$$2 = tripDay$$1.cities;
if (cities$$2 == null) {
parcel$$0.writeInt(-1);
} else {
parcel$$0.writeInt(cities$$2.size());
Iterator items2 = cities$$2.iterator();
while (items2.hasNext()) {
java.lang.String string = (java.lang.String) items2.next();
if (string == null) {
parcel$$0.writeString(null);
} else {
parcel$$0.writeString(string);
}
}
}
// Strings and lists alternate in this order, which is not the declaration order, so read must
// follow this sequence and not the declarations.
parcel$$0.writeString(tripDay$$1.description);
List categories$$0 = tripDay$$1.categories;
if (categories$$0 == null) {
parcel$$0.writeInt(-1);
} else {
parcel$$0.writeInt(categories$$0.size());
Iterator items3 = categories$$0.iterator();
while (items3.hasNext()) {
java.lang.String string = (java.lang.String) items3.next();
if (string == null) {
parcel$$0.writeString(null);
} else {
parcel$$0.writeString(string);
}
}
}
parcel$$0.writeString(tripDay$$1.title);
List tips$$0 = tripDay$$1.tips;
if (tips$$0 == null) {
parcel$$0.writeInt(-1);
} else {
parcel$$0.writeInt(tips$$0.size());
Iterator items4 = tips$$0.iterator();
while (items4.hasNext()) {
java.lang.String string = (java.lang.String) items4.next();
if (string == null) {
parcel$$0.writeString(null);
} else {
parcel$$0.writeString(string);
}
}
}
// Inclusions come last, each written through Package$Inclusion$$Parcelable with the same identity
// map.
List inclusions$$3 = tripDay$$1.inclusions;
if (inclusions$$3 == null) {
parcel$$0.writeInt(-1);
} else {
parcel$$0.writeInt(inclusions$$3.size());
Iterator items5 = inclusions$$3.iterator();
while (items5.hasNext()) {
Package.Inclusion inclusion$$1 = (Package.Inclusion) items5.next();
Package$Inclusion$$Parcelable.write(inclusion$$1, parcel$$0, flags, identityMap$$0);
}
}
}
}
@Override
public int describeContents() {
return 0;
}

@Override
public PackageDetail.TripDay getParcel() {
return tripDay$$0;
}

public static PackageDetail.TripDay read(Parcel parcel$$0, IdentityCollection identityMap$$0) {
int identity$$0 = parcel$$0.readInt();
// A known identity means this TripDay was already written in the same parcel, so only its int is
// here.
if (identityMap$$0.containsKey(identity$$0)) {
if (identityMap$$0.isReserved(identity$$0)) {
throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
}
return (PackageDetail.TripDay) identityMap$$0.get(identity$$0);
}
// Use empty constructor
int reservation$$0 = identityMap$$0.reserve();
PackageDetail.TripDay tripDay$$5 = new PackageDetail.TripDay();
// Registered under the reserved key before images and inclusions are read, so that key already
// holds an object during those nested reads.
identityMap$$0.put(reservation$$0, tripDay$$5);
ArrayList<PackageDetail.Picture> list$$320 = null;
int size = parcel$$0.readInt();
// A negative size restores a null images list, and zero gives an empty ArrayList. For example, a
// day with two pictures reads 2 and then two Picture records or identity ints.
if (size < 0) {
list$$320 = null;
} else {
list$$320 = new ArrayList<PackageDetail.Picture>(size);
int i$$0 = 0;
while (i$$0 < size) {
PackageDetail.Picture picture$$4 = null;
picture$$4 = (PackageDetail$Picture$$Parcelable.read(parcel$$0, identityMap$$0));
list$$320.add(picture$$4);
i$$0++;
}
}
tripDay$$5.images = list$$320;
ArrayList<java.lang.String> list$$321 = null;
int size0 = parcel$$0.readInt();
if (size0 < 0) {
list$$321 = null;
} else {
list$$321 = new ArrayList<java.lang.String>(size0);
int i$$1 = 0;
while (i$$1 < size0) {
java.lang.String string$$34 = null;
string$$34 = parcel$$0.readString();
list$$321.add(string$$34);
i$$1++;
}
}
tripDay$$5.cities = list$$321;
// description is read between the cities and categories lists, matching its position in write.
tripDay$$5.description = parcel$$0.readString();
ArrayList<java.lang.String> list$$322 = null;
int size1 = parcel$$0.readInt();
if (size1 < 0) {
list$$322 = null;
} else {
list$$322 = new ArrayList<java.lang.String>(size1);
int i$$2 = 0;
while (i$$2 < size1) {
java.lang.String string$$35 = null;
string$$35 = parcel$$0.readString();
list$$322.add(string$$35);
i$$2++;
}
}
tripDay$$5.categories = list$$322;
// title follows categories here, not description, as write placed it.
tripDay$$5.title = parcel$$0.readString();
ArrayList<java.lang.String> list$$323 = null;
int size2 = parcel$$0.readInt();
if (size2 < 0) {
list$$323 = null;
} else {
list$$323 = new ArrayList<java.lang.String>(size2);
int i$$3 = 0;
while (i$$3 < size2) {
java.lang.String string$$36 = null;
string$$36 = parcel$$0.readString();
list$$323.add(string$$36);
i$$3++;
}
}
tripDay$$5.tips = list$$323;
ArrayList<Package.Inclusion> list$$324 = null;
int size3 = parcel$$0.readInt();
if (size3 < 0) {
list$$324 = null;
} else {
list$$324 = new ArrayList<Package.Inclusion>(size3);
int i$$4 = 0;
while (i$$4 < size3) {
Package.Inclusion inclusion$$2 = null;
inclusion$$2 = (Package$Inclusion$$Parcelable.read(parcel$$0, identityMap$$0));
list$$324.add(inclusion$$2);
i$$4++;
}
}
tripDay$$5.inclusions = list$$324;
// The finished day is stored under its parcel identity for any later repeat.
identityMap$$0.put(identity$$0, tripDay$$5);
PackageDetail.TripDay tripDay$$6 = tripDay$$5;
return tripDay$$6;
}
}
