/*
 * Writes an Image to a Parcel as a key, imageUrl, then imageDescription, and rebuilds it through
 * Image's two-argument constructor because Image declares no no-argument constructor. With a
 * shared IdentityCollection, an instance written again is reduced to its key and restored as the
 * same object.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Image$$Parcelable implements Parcelable, ParcelWrapper<Image> {
    private Image image;

    public static final Parcelable.Creator<Image$$Parcelable> CREATOR = new Parcelable.Creator<Image$$Parcelable>() {
        @Override
        public Image$$Parcelable createFromParcel(Parcel parcel) {
            return new Image$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public Image$$Parcelable[] newArray(int i) {
            return new Image$$Parcelable[i];
        }
    };

    public Image$$Parcelable(Image image) {
        this.image = image;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A new collection per top-level write limits repeat detection to this one call.
        write(image, parcel, i, new IdentityCollection());
    }

    public static void write(Image image, Parcel parcel, int i, IdentityCollection identitycollection) {
        int identity = identitycollection.getKey(image);
        // an instance already written is stored only by its key
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // The key goes first so read can spot repeats; the URL must precede the description
            // because read passes them to the constructor in that order.
            parcel.writeInt(identitycollection.put(image));
            parcel.writeString(image.imageUrl);
            parcel.writeString(image.imageDescription);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Image getParcel() {
        return image;
    }

    public static Image read(Parcel parcel, IdentityCollection identitycollection) {
        Image image;
        int identity = parcel.readInt();
        // a known key refers to an instance that was already read
        if (identitycollection.containsKey(identity)) {
            // A key still reserved means the instance is referenced before it was built, so read
            // throws instead of returning nothing.
            if (identitycollection.isReserved(identity))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            image = (Image) identitycollection.get(identity);
        } else {
            int reservedKey = identitycollection.reserve();
            // Java evaluates arguments left to right, so the first string read becomes imageUrl
            // and the second imageDescription, matching write.
            image = new Image(
                    parcel.readString()
                    , parcel.readString()
            );
            // The instance can only be registered once its constructor arguments have been read,
            // so between reserve and this put nothing is stored under the reserved key.
            identitycollection.put(reservedKey, image);
            identitycollection.put(identity, image);
        }
        return image;
    }
}
