/*
 * Writes a CloudImage to an Android Parcel as an identity int followed by id and url, and reads it
 * back in the same order. Category$$Parcelable calls the static write and read with its own
 * IdentityCollection, so an image referenced twice within one pass is written only once.
 * writeToParcel and CREATOR start a fresh collection when a CloudImage is parceled on its own.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CloudImage$$Parcelable
    implements Parcelable, ParcelWrapper<CloudImage>
{

    private CloudImage cloudImage$$0;

    public CloudImage$$Parcelable(CloudImage cloudImage) {
        cloudImage$$0 = cloudImage;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(cloudImage$$0, parcel, flags, new IdentityCollection ());
    }

    /**
     * An image already registered in identityMap is written as its identity alone. Otherwise a new
     * identity is written, then id, then url.
     */
    public static void write(CloudImage cloudImage, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(cloudImage);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(cloudImage));
            parcel.writeInt(cloudImage.id);
            // url may be null; Parcel.writeString encodes null and readString returns it as null.
            parcel.writeString(cloudImage.url);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public CloudImage getParcel() {
        return cloudImage$$0;
    }

    public static final Parcelable.Creator<CloudImage$$Parcelable> CREATOR = new Parcelable.Creator<CloudImage$$Parcelable>() {


        @Override
        public CloudImage$$Parcelable createFromParcel(Parcel parcel) {
            // A new IdentityCollection per top-level unparcel mirrors the one made in
            // writeToParcel.
            return new CloudImage$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public CloudImage$$Parcelable[] newArray(int size) {
            return new CloudImage$$Parcelable[size];
        }

    }
    ;

    /**
     * An identity still in progress throws ParcelerRuntimeException. A completed identity returns the
     * earlier instance instead of reading fields again.
     */
    public static CloudImage read(Parcel parcel, IdentityCollection identityMap) {
        CloudImage cloudImage;
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            cloudImage = (CloudImage) identityMap.get(identity);
        } else {
            int val = identityMap.reserve();
            // Built through the no-argument constructor and filled by assigning public fields.
            // Reading id before url must match the write order.
            cloudImage = new CloudImage();
            identityMap.put(val, cloudImage);
            cloudImage.id = parcel.readInt();
            cloudImage.url = parcel.readString();
            // The object is registered under the stream identity only once it is complete, so
            // later references in this pass return this instance.
            identityMap.put(identity, cloudImage);
        }
        return cloudImage;
    }

}
