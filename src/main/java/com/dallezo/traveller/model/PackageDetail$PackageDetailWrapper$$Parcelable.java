/*
 * Parcels a PackageDetail.PackageDetailWrapper as an identity int, its testimonials list, its faqs
 * list and then the wrapped PackageDetail, and reads them back in that order. All three parts
 * share one IdentityCollection. A testimonial or faq object that both the wrapper and its package
 * hold is written in full once, in the wrapper's list, which comes first, and is read back as one
 * shared instance.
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

public class PackageDetail$PackageDetailWrapper$$Parcelable implements Parcelable, ParcelWrapper<PackageDetail.PackageDetailWrapper> {
private PackageDetail.PackageDetailWrapper packageDetailWrapper$$0;
public static final Parcelable.Creator<PackageDetail$PackageDetailWrapper$$Parcelable> CREATOR = new Creator<PackageDetail$PackageDetailWrapper$$Parcelable>() {
@Override
public PackageDetail$PackageDetailWrapper$$Parcelable createFromParcel(Parcel parcel) {
return new PackageDetail$PackageDetailWrapper$$Parcelable(read(parcel, new IdentityCollection()));
}

@Override
public PackageDetail$PackageDetailWrapper$$Parcelable[] newArray(int size) {
return new PackageDetail$PackageDetailWrapper$$Parcelable[size];
}
};

public PackageDetail$PackageDetailWrapper$$Parcelable(PackageDetail.PackageDetailWrapper packageDetailWrapper$$1) {
packageDetailWrapper$$0 = packageDetailWrapper$$1;
}

@Override
public void writeToParcel(Parcel parcel$$0, int flags) {
write(packageDetailWrapper$$0, parcel$$0, flags, new IdentityCollection());
}

public static void write(PackageDetail.PackageDetailWrapper packageDetailWrapper$$1, Parcel parcel$$0, int flags, IdentityCollection identityMap$$0) {
int identity$$0 = identityMap$$0.getKey(packageDetailWrapper$$1);
if (identity$$0 != -1) {
// There is already an instance of this object being written, use that
parcel$$0.writeInt(identity$$0);
} else {
// Create a unique ID for deduping
identity$$0 = identityMap$$0.put(packageDetailWrapper$$1);
parcel$$0.writeInt(identity$$0);



// Testimonials are written before the package, so a PackageTestimonial the package also references
// is emitted in full here and only as an identity inside the package's own list.
List testimonials$$3 = packageDetailWrapper$$1.testimonials;
if (testimonials$$3 == null) {
parcel$$0.writeInt(-1);
} else {
parcel$$0.writeInt(testimonials$$3.size());
Iterator items = testimonials$$3.iterator();
while (items.hasNext()) {
PackageTestimonial packageTestimonial$$2 = (PackageTestimonial) items.next();
PackageTestimonial$$Parcelable.write(packageTestimonial$$2, parcel$$0, flags, identityMap$$0);
}
}
// A null faqs list writes -1 and reads back as null, and a list of size n writes n followed by n
// Package.Faq records.
List faqs$$3 = packageDetailWrapper$$1.faqs;
if (faqs$$3 == null) {
parcel$$0.writeInt(-1);
} else {
parcel$$0.writeInt(faqs$$3.size());
Iterator items2 = faqs$$3.iterator();
while (items2.hasNext()) {
Package.Faq faq$$2 = (Package.Faq) items2.next();
Package$Faq$$Parcelable.write(faq$$2, parcel$$0, flags, identityMap$$0);
}
}
// The whole PackageDetail graph is written inline after the two lists, and its identities continue
// the same numbering.
PackageDetail$$Parcelable.write(packageDetailWrapper$$1.packageDetail, parcel$$0, flags, identityMap$$0);
}
}
@Override
public int describeContents() {
return 0;
}

@Override
public PackageDetail.PackageDetailWrapper getParcel() {
return packageDetailWrapper$$0;
}

public static PackageDetail.PackageDetailWrapper read(Parcel parcel$$0, IdentityCollection identityMap$$0) {
int identity$$0 = parcel$$0.readInt();
// If this wrapper's identity is already known, the parcel holds only that int for it and the
// stored wrapper is returned.
if (identityMap$$0.containsKey(identity$$0)) {
if (identityMap$$0.isReserved(identity$$0)) {
throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
}
return (PackageDetail.PackageDetailWrapper) identityMap$$0.get(identity$$0);
}
// Use empty constructor
int reservation$$0 = identityMap$$0.reserve();
PackageDetail.PackageDetailWrapper packageDetailWrapper$$5 = new PackageDetail.PackageDetailWrapper();
// Registered before any child is read, so the key holds an object while the lists and the nested
// package are being read.
identityMap$$0.put(reservation$$0, packageDetailWrapper$$5);
ArrayList<PackageTestimonial> list$$338 = null;
int size = parcel$$0.readInt();
if (size < 0) {
list$$338 = null;
} else {
list$$338 = new ArrayList<PackageTestimonial>(size);
int i$$0 = 0;
while (i$$0 < size) {
PackageTestimonial packageTestimonial$$3 = null;
packageTestimonial$$3 = (PackageTestimonial$$Parcelable.read(parcel$$0, identityMap$$0));
list$$338.add(packageTestimonial$$3);
i$$0++;
}
}
packageDetailWrapper$$5.testimonials = list$$338;
ArrayList<Package.Faq> list$$339 = null;
int size0 = parcel$$0.readInt();
if (size0 < 0) {
list$$339 = null;
} else {
list$$339 = new ArrayList<Package.Faq>(size0);
int i$$1 = 0;
while (i$$1 < size0) {
Package.Faq faq$$3 = null;
faq$$3 = (Package$Faq$$Parcelable.read(parcel$$0, identityMap$$0));
list$$339.add(faq$$3);
i$$1++;
}
}
packageDetailWrapper$$5.faqs = list$$339;
// The nested package is read last, mirroring write, and it can return objects already created for
// the wrapper's testimonials and faqs.
packageDetailWrapper$$5.packageDetail = (PackageDetail$$Parcelable.read(parcel$$0, identityMap$$0));
identityMap$$0.put(identity$$0, packageDetailWrapper$$5);
PackageDetail.PackageDetailWrapper packageDetailWrapper$$6 = packageDetailWrapper$$5;
return packageDetailWrapper$$6;
}
}
