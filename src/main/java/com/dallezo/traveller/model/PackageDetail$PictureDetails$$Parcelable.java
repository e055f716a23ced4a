/*
 * Parcels a PackageDetail.PictureDetails as an identity int followed by pristinePicture, caption,
 * id and picture, and reads them back in that order. It calls no other $$Parcelable, but it still
 * uses the shared IdentityCollection, so details reached through several Pictures are written
 * once.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class PackageDetail$PictureDetails$$Parcelable implements Parcelable, ParcelWrapper<PackageDetail.PictureDetails> {
private PackageDetail.PictureDetails pictureDetails$$0;
public static final Parcelable.Creator<PackageDetail$PictureDetails$$Parcelable> CREATOR = new Creator<PackageDetail$PictureDetails$$Parcelable>() {
@Override
public PackageDetail$PictureDetails$$Parcelable createFromParcel(Parcel parcel) {
return new PackageDetail$PictureDetails$$Parcelable(read(parcel, new IdentityCollection()));
}

@Override
public PackageDetail$PictureDetails$$Parcelable[] newArray(int size) {
return new PackageDetail$PictureDetails$$Parcelable[size];
}
};

public PackageDetail$PictureDetails$$Parcelable(PackageDetail.PictureDetails pictureDetails$$1) {
pictureDetails$$0 = pictureDetails$$1;
}

@Override
public void writeToParcel(Parcel parcel$$0, int flags) {
write(pictureDetails$$0, parcel$$0, flags, new IdentityCollection());
}

public static void write(PackageDetail.PictureDetails pictureDetails$$1, Parcel parcel$$0, int flags, IdentityCollection identityMap$$0) {
int identity$$0 = identityMap$$0.getKey(pictureDetails$$1);
if (identity$$0 != -1) {
// There is already an instance of this object being written, use that
parcel$$0.writeInt(identity$$0);
} else {
// Create a unique ID for deduping
identity$$0 = identityMap$$0.put(pictureDetails$$1);
parcel$$0.writeInt(identity$$0);



// The order here is pristinePicture, caption, id, picture, and read follows it exactly. Because
// the int id sits between strings, reordering only one side would misread every field after it.
parcel$$0.writeString(pictureDetails$$1.pristinePicture);
parcel$$0.writeString(pictureDetails$$1.caption);
parcel$$0.writeInt(pictureDetails$$1.id);
parcel$$0.writeString(pictureDetails$$1.picture);
}
}
@Override
public int describeContents() {
return 0;
}

@Override
public PackageDetail.PictureDetails getParcel() {
return pictureDetails$$0;
}

public static PackageDetail.PictureDetails read(Parcel parcel$$0, IdentityCollection identityMap$$0) {
int identity$$0 = parcel$$0.readInt();
// A repeated PictureDetails was written as its identity alone, so nothing more is read and the
// earlier instance is returned.
if (identityMap$$0.containsKey(identity$$0)) {
if (identityMap$$0.isReserved(identity$$0)) {
throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
}
return (PackageDetail.PictureDetails) identityMap$$0.get(identity$$0);
}
// Use empty constructor
int reservation$$0 = identityMap$$0.reserve();
// The fresh object goes under the reserved key before its fields are filled.
PackageDetail.PictureDetails pictureDetails$$5 = new PackageDetail.PictureDetails();
identityMap$$0.put(reservation$$0, pictureDetails$$5);
pictureDetails$$5.pristinePicture = parcel$$0.readString();
pictureDetails$$5.caption = parcel$$0.readString();
pictureDetails$$5.id = parcel$$0.readInt();
pictureDetails$$5.picture = parcel$$0.readString();
// Putting it under the parcel identity lets later back-references with the same int resolve to
// this object.
identityMap$$0.put(identity$$0, pictureDetails$$5);
PackageDetail.PictureDetails pictureDetails$$6 = pictureDetails$$5;
return pictureDetails$$6;
}
}
