/*
 * Converts a PackageDetail, with all its nested lists and child objects, to and from an Android
 * Parcel using the Parceler runtime. write emits an identity int and then each field in a fixed
 * order, and read consumes them in exactly that order, so the two methods must change together.
 * Child objects go to the matching $$Parcelable classes' static write and read along with the same
 * IdentityCollection. That lets an object reached twice in one graph be stored once and restored
 * as one shared instance. CREATOR and writeToParcel each start a fresh IdentityCollection for
 * every top-level parcel.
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

/**
 * Holds one PackageDetail so it can travel as a Parcelable, and getParcel hands back the wrapped
 * object after unparcelling.
 */
public class PackageDetail$$Parcelable implements Parcelable, ParcelWrapper<PackageDetail> {
private PackageDetail packageDetail$$0;
public static final Parcelable.Creator<PackageDetail$$Parcelable> CREATOR = new Creator<PackageDetail$$Parcelable>() {
@Override
public PackageDetail$$Parcelable createFromParcel(Parcel parcel) {
// Each top-level unparcel gets its own identity map, so identity ints only have meaning within the
// one parcel written by a single writeToParcel call.
return new PackageDetail$$Parcelable(read(parcel, new IdentityCollection()));
}

@Override
public PackageDetail$$Parcelable[] newArray(int size) {
return new PackageDetail$$Parcelable[size];
}
};

/**
 * Keeps the given reference as is, and getParcel returns that same object.
 */
public PackageDetail$$Parcelable(PackageDetail packageDetail$$1) {
packageDetail$$0 = packageDetail$$1;
}

@Override
public void writeToParcel(Parcel parcel$$0, int flags) {
// Starts a new identity map for this object graph, and every nested write below receives it as a
// parameter so they share one numbering.
write(packageDetail$$0, parcel$$0, flags, new IdentityCollection());
}

/**
 * Writes one PackageDetail and shares identityMap$$0 with the caller, so repeated references are
 * deduplicated across the whole graph. For example, if one Picture object sits both in a hotel's
 * pictures and in sliderPic, the first occurrence writes its identity and fields. The second
 * writes only the identity int, which read resolves back to the same instance.
 */
public static void write(PackageDetail packageDetail$$1, Parcel parcel$$0, int flags, IdentityCollection identityMap$$0) {
// getKey gives -1 when this object has not yet been written with this map, and otherwise the
// identity it was given earlier.
int identity$$0 = identityMap$$0.getKey(packageDetail$$1);
if (identity$$0 != -1) {
// There is already an instance of this object being written, use that
parcel$$0.writeInt(identity$$0);
} else {
// Create a unique ID for deduping
identity$$0 = identityMap$$0.put(packageDetail$$1);
// The identity comes first on both branches, so read can tell a back-reference from a new object
// before it touches any field.
parcel$$0.writeInt(identity$$0);



// Lists use a length prefix: -1 marks a null list, and otherwise the size is followed by each
// element. For example, null writes just -1, an empty list writes 0, and ["a", null] writes 2,
// "a", null. read turns these back into null, an empty ArrayList and a two-element list.
List exclusionText$$5 = packageDetail$$1.exclusionText;
if (exclusionText$$5 == null) {
parcel$$0.writeInt(-1);
} else {
parcel$$0.writeInt(exclusionText$$5.size());
Iterator items = exclusionText$$5.iterator();
while (items.hasNext()) {
java.lang.String string = (java.lang.String) items.next();
if (string == null) {
parcel$$0.writeString(null);
} else {
parcel$$0.writeString(string);
}
}
}
parcel$$0.writeInt(packageDetail$$1.travelersCount);
List inclusionText$$5 = packageDetail$$1.inclusionText;
if (inclusionText$$5 == null) {
parcel$$0.writeInt(-1);
} else {
parcel$$0.writeInt(inclusionText$$5.size());
Iterator items2 = inclusionText$$5.iterator();
while (items2.hasNext()) {
java.lang.String string = (java.lang.String) items2.next();
if (string == null) {
parcel$$0.writeString(null);
} else {
parcel$$0.writeString(string);
}
}
}
// Booleans are stored as the ints 1 or 0, and read treats only 1 as true.
parcel$$0.writeInt(packageDetail$$1.isFlightIncluded ? 1 : 0);
parcel$$0.writeInt(packageDetail$$1.price);
parcel$$0.writeString(packageDetail$$1.imageUrl);
parcel$$0.writeString(packageDetail$$1.destinationName);
parcel$$0.writeString(packageDetail$$1.currency);
// Each TripDay goes through its own write with the shared identity map, so its pictures and
// inclusions join the same deduplication.
List tripDays$$9 = packageDetail$$1.tripDays;
if (tripDays$$9 == null) {
parcel$$0.writeInt(-1);
} else {
parcel$$0.writeInt(tripDays$$9.size());
Iterator items3 = tripDays$$9.iterator();
while (items3.hasNext()) {
PackageDetail.TripDay tripDay$$0 = (PackageDetail.TripDay) items3.next();
PackageDetail$TripDay$$Parcelable.write(tripDay$$0, parcel$$0, flags, identityMap$$0);
}
}
parcel$$0.writeString(packageDetail$$1.id);
parcel$$0.writeString(packageDetail$$1.overview);
parcel$$0.writeInt(packageDetail$$1.maxHotelCategory);
parcel$$0.writeString(packageDetail$$1.miniDesc);
// cities is a list of lists, so each inner list gets its own length prefix, with -1 for a null
// inner list. For example, [["A","B"], null] writes 2, then 2, "A", "B", then -1.
List cities$$7 = packageDetail$$1.cities;
if (cities$$7 == null) {
parcel$$0.writeInt(-1);
} else {
parcel$$0.writeInt(cities$$7.size());
Iterator items4 = cities$$7.iterator();
while (items4.hasNext()) {
java.util.List string = (java.util.List) items4.next();
if (string == null) {
parcel$$0.writeInt(-1);
} else {
parcel$$0.writeInt(string.size());
Iterator items5 = ((java.util.List) string).iterator();
while (items5.hasNext()) {
java.lang.String string1 = (java.lang.String) items5.next();
if (string1 == null) {
parcel$$0.writeString(null);
} else {
parcel$$0.writeString(string1);
}
}
}
}
}
parcel$$0.writeString(packageDetail$$1.heading);
List destinations$$5 = packageDetail$$1.destinations;
if (destinations$$5 == null) {
parcel$$0.writeInt(-1);
} else {
parcel$$0.writeInt(destinations$$5.size());
Iterator items6 = destinations$$5.iterator();
while (items6.hasNext()) {
Destination destination$$0 = (Destination) items6.next();
Destination$$Parcelable.write(destination$$0, parcel$$0, flags, identityMap$$0);
}
}
parcel$$0.writeString(packageDetail$$1.tnc);
parcel$$0.writeInt(packageDetail$$1.isWished ? 1 : 0);
parcel$$0.writeString(packageDetail$$1.setUrl);
List testimonials$$5 = packageDetail$$1.testimonials;
if (testimonials$$5 == null) {
parcel$$0.writeInt(-1);
} else {
parcel$$0.writeInt(testimonials$$5.size());
Iterator items7 = testimonials$$5.iterator();
while (items7.hasNext()) {
PackageTestimonial packageTestimonial$$0 = (PackageTestimonial) items7.next();
PackageTestimonial$$Parcelable.write(packageTestimonial$$0, parcel$$0, flags, identityMap$$0);
}
}
List faqs$$5 = packageDetail$$1.faqs;
if (faqs$$5 == null) {
parcel$$0.writeInt(-1);
} else {
parcel$$0.writeInt(faqs$$5.size());
Iterator items8 = faqs$$5.iterator();
while (items8.hasNext()) {
Package.Faq faq$$0 = (Package.Faq) items8.next();
Package$Faq$$Parcelable.write(faq$$0, parcel$$0, flags, identityMap$$0);
}
}
// discountedPrice is the one float in this record and is read back with readFloat at the same
// position.
parcel$$0.writeFloat(packageDetail$$1.discountedPrice);
List hotels$$5 = packageDetail$$1.hotels;
if (hotels$$5 == null) {
parcel$$0.writeInt(-1);
} else {
parcel$$0.writeInt(hotels$$5.size());
Iterator items9 = hotels$$5.iterator();
while (items9.hasNext()) {
PackageDetail.Hotel hotel$$0 = (PackageDetail.Hotel) items9.next();
PackageDetail$Hotel$$Parcelable.write(hotel$$0, parcel$$0, flags, identityMap$$0);
}
}
parcel$$0.writeInt(packageDetail$$1.nights);
parcel$$0.writeInt(packageDetail$$1.days);
// formattedCities, _id, destinationName, isWished and isAddedToCompare have no JSON mapping on
// PackageDetail, but they still travel through the parcel.
parcel$$0.writeString(packageDetail$$1.formattedCities);
parcel$$0.writeString(packageDetail$$1.shareUrl);
parcel$$0.writeInt(packageDetail$$1._id);
List sliderPic$$5 = packageDetail$$1.sliderPic;
if (sliderPic$$5 == null) {
parcel$$0.writeInt(-1);
} else {
parcel$$0.writeInt(sliderPic$$5.size());
Iterator items10 = sliderPic$$5.iterator();
while (items10.hasNext()) {
PackageDetail.Picture picture$$0 = (PackageDetail.Picture) items10.next();
PackageDetail$Picture$$Parcelable.write(picture$$0, parcel$$0, flags, identityMap$$0);
}
}
parcel$$0.writeInt(packageDetail$$1.isAddedToCompare ? 1 : 0);
List inclusions$$1 = packageDetail$$1.inclusions;
if (inclusions$$1 == null) {
parcel$$0.writeInt(-1);
} else {
parcel$$0.writeInt(inclusions$$1.size());
Iterator items11 = inclusions$$1.iterator();
while (items11.hasNext()) {
Package.Inclusion inclusion$$0 = (Package.Inclusion) items11.next();
Package$Inclusion$$Parcelable.write(inclusion$$0, parcel$$0, flags, identityMap$$0);
}
}
}
}
/**
 * Returns 0 because nothing written here is a file descriptor.
 */
@Override
public int describeContents() {
return 0;
}

@Override
public PackageDetail getParcel() {
return packageDetail$$0;
}

/**
 * Rebuilds a PackageDetail from where the matching write began, reading fields in the order write
 * emitted them. Nested reads receive identityMap$$0, so an identity already seen in this parcel
 * yields the existing object and no new fields are read.
 */
public static PackageDetail read(Parcel parcel$$0, IdentityCollection identityMap$$0) {
int identity$$0 = parcel$$0.readInt();
// A known identity means write emitted only the int for a repeated reference, so no fields follow
// and the stored instance is returned.
if (identityMap$$0.containsKey(identity$$0)) {
// A key that is still reserved has no object to share, so reading cannot continue and an exception
// is thrown.
if (identityMap$$0.isReserved(identity$$0)) {
throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
}
return (PackageDetail) identityMap$$0.get(identity$$0);
}
// Use empty constructor
int reservation$$0 = identityMap$$0.reserve();
// The empty instance is put under the reserved key before any field is read, so that key already
// holds an object while nested children are read.
PackageDetail packageDetail$$5 = new PackageDetail();
identityMap$$0.put(reservation$$0, packageDetail$$5);
ArrayList<java.lang.String> list$$276 = null;
// Any negative size is the null marker from write, and any other value is both the element count
// and the initial ArrayList capacity.
int size = parcel$$0.readInt();
if (size < 0) {
list$$276 = null;
} else {
// Lists always come back as ArrayList, whatever List type was written.
list$$276 = new ArrayList<java.lang.String>(size);
int i$$0 = 0;
while (i$$0 < size) {
java.lang.String string$$24 = null;
string$$24 = parcel$$0.readString();
list$$276.add(string$$24);
i$$0++;
}
}
packageDetail$$5.exclusionText = list$$276;
packageDetail$$5.travelersCount = parcel$$0.readInt();
ArrayList<java.lang.String> list$$277 = null;
int size0 = parcel$$0.readInt();
if (size0 < 0) {
list$$277 = null;
} else {
list$$277 = new ArrayList<java.lang.String>(size0);
int i$$1 = 0;
while (i$$1 < size0) {
java.lang.String string$$25 = null;
string$$25 = parcel$$0.readString();
list$$277.add(string$$25);
i$$1++;
}
}
packageDetail$$5.inclusionText = list$$277;
packageDetail$$5.isFlightIncluded = parcel$$0.readInt() == 1;
packageDetail$$5.price = parcel$$0.readInt();
packageDetail$$5.imageUrl = parcel$$0.readString();
packageDetail$$5.destinationName = parcel$$0.readString();
packageDetail$$5.currency = parcel$$0.readString();
ArrayList<PackageDetail.TripDay> list$$278 = null;
int size1 = parcel$$0.readInt();
if (size1 < 0) {
list$$278 = null;
} else {
list$$278 = new ArrayList<PackageDetail.TripDay>(size1);
int i$$2 = 0;
while (i$$2 < size1) {
PackageDetail.TripDay tripDay$$1 = null;
// A TripDay may come back as an instance built earlier in this parcel when write emitted only its
// identity.
tripDay$$1 = (PackageDetail$TripDay$$Parcelable.read(parcel$$0, identityMap$$0));
list$$278.add(tripDay$$1);
i$$2++;
}
}
packageDetail$$5.tripDays = list$$278;
packageDetail$$5.id = parcel$$0.readString();
packageDetail$$5.overview = parcel$$0.readString();
packageDetail$$5.maxHotelCategory = parcel$$0.readInt();
packageDetail$$5.miniDesc = parcel$$0.readString();
ArrayList<List<java.lang.String>> list$$279 = null;
int size2 = parcel$$0.readInt();
if (size2 < 0) {
list$$279 = null;
} else {
list$$279 = new ArrayList<List<java.lang.String>>(size2);
int i$$3 = 0;
while (i$$3 < size2) {
ArrayList<java.lang.String> list$$280 = null;
// Each inner cities list has its own size prefix, and a negative prefix adds a null entry to the
// outer list rather than skipping it.
int size3 = parcel$$0.readInt();
if (size3 < 0) {
list$$280 = null;
} else {
list$$280 = new ArrayList<java.lang.String>(size3);
int i$$4 = 0;
while (i$$4 < size3) {
java.lang.String string$$26 = null;
string$$26 = parcel$$0.readString();
list$$280.add(string$$26);
i$$4++;
}
}
list$$279.add(list$$280);
i$$3++;
}
}
packageDetail$$5.cities = list$$279;
packageDetail$$5.heading = parcel$$0.readString();
ArrayList<Destination> list$$281 = null;
int size4 = parcel$$0.readInt();
if (size4 < 0) {
list$$281 = null;
} else {
list$$281 = new ArrayList<Destination>(size4);
int i$$5 = 0;
while (i$$5 < size4) {
Destination destination$$7 = null;
destination$$7 = (Destination$$Parcelable.read(parcel$$0, identityMap$$0));
list$$281.add(destination$$7);
i$$5++;
}
}
packageDetail$$5.destinations = list$$281;
packageDetail$$5.tnc = parcel$$0.readString();
packageDetail$$5.isWished = parcel$$0.readInt() == 1;
packageDetail$$5.setUrl = parcel$$0.readString();
ArrayList<PackageTestimonial> list$$282 = null;
int size5 = parcel$$0.readInt();
if (size5 < 0) {
list$$282 = null;
} else {
list$$282 = new ArrayList<PackageTestimonial>(size5);
int i$$6 = 0;
while (i$$6 < size5) {
PackageTestimonial packageTestimonial$$1 = null;
packageTestimonial$$1 = (PackageTestimonial$$Parcelable.read(parcel$$0, identityMap$$0));
list$$282.add(packageTestimonial$$1);
i$$6++;
}
}
packageDetail$$5.testimonials = list$$282;
ArrayList<Package.Faq> list$$283 = null;
int size6 = parcel$$0.readInt();
if (size6 < 0) {
list$$283 = null;
} else {
list$$283 = new ArrayList<Package.Faq>(size6);
int i$$7 = 0;
while (i$$7 < size6) {
Package.Faq faq$$1 = null;
faq$$1 = (Package$Faq$$Parcelable.read(parcel$$0, identityMap$$0));
list$$283.add(faq$$1);
i$$7++;
}
}
packageDetail$$5.faqs = list$$283;
packageDetail$$5.discountedPrice = parcel$$0.readFloat();
ArrayList<PackageDetail.Hotel> list$$284 = null;
int size7 = parcel$$0.readInt();
if (size7 < 0) {
list$$284 = null;
} else {
list$$284 = new ArrayList<PackageDetail.Hotel>(size7);
int i$$8 = 0;
while (i$$8 < size7) {
PackageDetail.Hotel hotel$$1 = null;
hotel$$1 = (PackageDetail$Hotel$$Parcelable.read(parcel$$0, identityMap$$0));
list$$284.add(hotel$$1);
i$$8++;
}
}
packageDetail$$5.hotels = list$$284;
packageDetail$$5.nights = parcel$$0.readInt();
packageDetail$$5.days = parcel$$0.readInt();
packageDetail$$5.formattedCities = parcel$$0.readString();
packageDetail$$5.shareUrl = parcel$$0.readString();
packageDetail$$5._id = parcel$$0.readInt();
ArrayList<PackageDetail.Picture> list$$285 = null;
int size8 = parcel$$0.readInt();
if (size8 < 0) {
list$$285 = null;
} else {
list$$285 = new ArrayList<PackageDetail.Picture>(size8);
int i$$9 = 0;
while (i$$9 < size8) {
PackageDetail.Picture picture$$1 = null;
picture$$1 = (PackageDetail$Picture$$Parcelable.read(parcel$$0, identityMap$$0));
list$$285.add(picture$$1);
i$$9++;
}
}
packageDetail$$5.sliderPic = list$$285;
packageDetail$$5.isAddedToCompare = parcel$$0.readInt() == 1;
ArrayList<Package.Inclusion> list$$286 = null;
int size9 = parcel$$0.readInt();
if (size9 < 0) {
list$$286 = null;
} else {
list$$286 = new ArrayList<Package.Inclusion>(size9);
int i$$10 = 0;
while (i$$10 < size9) {
Package.Inclusion inclusion$$1 = null;
inclusion$$1 = (Package$Inclusion$$Parcelable.read(parcel$$0, identityMap$$0));
list$$286.add(inclusion$$1);
i$$10++;
}
}
packageDetail$$5.inclusions = list$$286;
// The finished object is stored under the identity taken from the parcel, so later back-references
// with that int resolve to it.
identityMap$$0.put(identity$$0, packageDetail$$5);
PackageDetail packageDetail$$6 = packageDetail$$5;
return packageDetail$$6;
}
}
