/*
 * Parcels a PackageDetail.Picture, which holds only a PictureDetails, as an identity int followed
 * by the PictureDetails record written through PackageDetail$PictureDetails$$Parcelable. Both
 * levels use the same IdentityCollection, so a Picture or PictureDetails met twice in one object
 * graph is written once and read back as a shared instance.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class PackageDetail$Picture$$Parcelable implements Parcelable, ParcelWrapper<PackageDetail.Picture> {
private PackageDetail.Picture picture$$0;
public static final Parcelable.Creator<PackageDetail$Picture$$Parcelable> CREATOR = new Creator<PackageDetail$Picture$$Parcelable>() {
@Override
public PackageDetail$Picture$$Parcelable createFromParcel(Parcel parcel) {
return new PackageDetail$Picture$$Parcelable(read(parcel, new IdentityCollection()));
}

@Override
public PackageDetail$Picture$$Parcelable[] newArray(int size) {
return new PackageDetail$Picture$$Parcelable[size];
}
};

public PackageDetail$Picture$$Parcelable(PackageDetail.Picture picture$$1) {
picture$$0 = picture$$1;
}

@Override
public void writeToParcel(Parcel parcel$$0, int flags) {
write(picture$$0, parcel$$0, flags, new IdentityCollection());
}

public static void write(PackageDetail.Picture picture$$1, Parcel parcel$$0, int flags, IdentityCollection identityMap$$0) {
int identity$$0 = identityMap$$0.getKey(picture$$1);
if (identity$$0 != -1) {
// There is already an instance of this object being written, use that
parcel$$0.writeInt(identity$$0);
} else {
// Create a unique ID for deduping
identity$$0 = identityMap$$0.put(picture$$1);
parcel$$0.writeInt(identity$$0);



// The only payload is the nested PictureDetails, which writes its own identity before its fields.
PackageDetail$PictureDetails$$Parcelable.write(picture$$1.pictureDetails, parcel$$0, flags, identityMap$$0);
}
}
@Override
public int describeContents() {
return 0;
}

@Override
public PackageDetail.Picture getParcel() {
return picture$$0;
}

public static PackageDetail.Picture read(Parcel parcel$$0, IdentityCollection identityMap$$0) {
int identity$$0 = parcel$$0.readInt();
// A known identity means the parcel holds no PictureDetails record at this point, and the stored
// Picture is returned.
if (identityMap$$0.containsKey(identity$$0)) {
if (identityMap$$0.isReserved(identity$$0)) {
throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
}
return (PackageDetail.Picture) identityMap$$0.get(identity$$0);
}
// Use empty constructor
int reservation$$0 = identityMap$$0.reserve();
PackageDetail.Picture picture$$5 = new PackageDetail.Picture();
identityMap$$0.put(reservation$$0, picture$$5);
// pictureDetails may come back as an object built earlier in this parcel, when write found it
// already in the identity map.
picture$$5.pictureDetails = (PackageDetail$PictureDetails$$Parcelable.read(parcel$$0, identityMap$$0));
// Stored under the parcel identity only after its details are set.
identityMap$$0.put(identity$$0, picture$$5);
PackageDetail.Picture picture$$6 = picture$$5;
return picture$$6;
}
}
