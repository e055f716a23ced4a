/*
 * Parcels a PackageDetail.Benefits as an identity int, its title and a length-prefixed list of
 * inclusions, and rebuilds it in that same order. Each Package.Inclusion is passed to
 * Package$Inclusion$$Parcelable with the shared IdentityCollection. An inclusion already written
 * elsewhere in the same graph is therefore stored once and read back as the same instance.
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

public class PackageDetail$Benefits$$Parcelable implements Parcelable, ParcelWrapper<PackageDetail.Benefits> {
private PackageDetail.Benefits benefits$$0;
public static final Parcelable.Creator<PackageDetail$Benefits$$Parcelable> CREATOR = new Creator<PackageDetail$Benefits$$Parcelable>() {
@Override
public PackageDetail$Benefits$$Parcelable createFromParcel(Parcel parcel) {
return new PackageDetail$Benefits$$Parcelable(read(parcel, new IdentityCollection()));
}

@Override
public PackageDetail$Benefits$$Parcelable[] newArray(int size) {
return new PackageDetail$Benefits$$Parcelable[size];
}
};

public PackageDetail$Benefits$$Parcelable(PackageDetail.Benefits benefits$$1) {
benefits$$0 = benefits$$1;
}

@Override
public void writeToParcel(Parcel parcel$$0, int flags) {
write(benefits$$0, parcel$$0, flags, new IdentityCollection());
}

public static void write(PackageDetail.Benefits benefits$$1, Parcel parcel$$0, int flags, IdentityCollection identityMap$$0) {
int identity$$0 = identityMap$$0.getKey(benefits$$1);
if (identity$$0 != -1) {
// There is already an instance of this object being written, use that
parcel$$0.writeInt(identity$$0);
} else {
// Create a unique ID for deduping
identity$$0 = identityMap$$0.put(benefits$$1);
parcel$$0.writeInt(identity$$0);



// title comes first after the identity, and read expects it there, so write and read must keep the
// same order.
parcel$$0.writeString(benefits$$1.title);
// A null inclusions list is written as -1 and comes back as null, while an empty one writes 0 and
// comes back as an empty ArrayList.
List inclusions$$4 = benefits$$1.inclusions;
if (inclusions$$4 == null) {
parcel$$0.writeInt(-1);
} else {
parcel$$0.writeInt(inclusions$$4.size());
Iterator items = inclusions$$4.iterator();
while (items.hasNext()) {
Package.Inclusion inclusion$$2 = (Package.Inclusion) items.next();
Package$Inclusion$$Parcelable.write(inclusion$$2, parcel$$0, flags, identityMap$$0);
}
}
}
}
@Override
public int describeContents() {
return 0;
}

@Override
public PackageDetail.Benefits getParcel() {
return benefits$$0;
}

public static PackageDetail.Benefits read(Parcel parcel$$0, IdentityCollection identityMap$$0) {
int identity$$0 = parcel$$0.readInt();
// A known identity means only the int was written for a repeated Benefits, so the stored object is
// returned and no fields are consumed.
if (identityMap$$0.containsKey(identity$$0)) {
if (identityMap$$0.isReserved(identity$$0)) {
throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
}
return (PackageDetail.Benefits) identityMap$$0.get(identity$$0);
}
// Use empty constructor
int reservation$$0 = identityMap$$0.reserve();
PackageDetail.Benefits benefits$$5 = new PackageDetail.Benefits();
// The new object takes its reserved key before the inclusions are read, so nested reads find an
// object there rather than a reserved slot.
identityMap$$0.put(reservation$$0, benefits$$5);
benefits$$5.title = parcel$$0.readString();
ArrayList<Package.Inclusion> list$$325 = null;
int size = parcel$$0.readInt();
if (size < 0) {
list$$325 = null;
} else {
list$$325 = new ArrayList<Package.Inclusion>(size);
int i$$0 = 0;
while (i$$0 < size) {
Package.Inclusion inclusion$$3 = null;
inclusion$$3 = (Package$Inclusion$$Parcelable.read(parcel$$0, identityMap$$0));
list$$325.add(inclusion$$3);
i$$0++;
}
}
benefits$$5.inclusions = list$$325;
// Stored under the parcel identity once both fields are set, so later repeats of that int resolve
// here.
identityMap$$0.put(identity$$0, benefits$$5);
PackageDetail.Benefits benefits$$6 = benefits$$5;
return benefits$$6;
}
}
