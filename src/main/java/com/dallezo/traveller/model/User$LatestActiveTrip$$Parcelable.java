/*
 * Copies a User.LatestActiveTrip into a Parcel and back, alone through writeToParcel and CREATOR
 * or inside a User through the static write and read. After its int key, a first-seen trip writes
 * four strings and then the int tripId, and read takes them in the same order. A key already in
 * the shared IdentityCollection stands for the whole object.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class User$LatestActiveTrip$$Parcelable implements Parcelable, ParcelWrapper<User.LatestActiveTrip> {
    private User.LatestActiveTrip latestActiveTrip;

    public static final Creator<User$LatestActiveTrip$$Parcelable> CREATOR = new Creator<User$LatestActiveTrip$$Parcelable>() {
        @Override
        public User$LatestActiveTrip$$Parcelable createFromParcel(Parcel parcel) {
            // A new collection per rebuild keeps key matching inside this one parcel.
            return new User$LatestActiveTrip$$Parcelable(User$LatestActiveTrip$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public User$LatestActiveTrip$$Parcelable[] newArray(int size) {
            return new User$LatestActiveTrip$$Parcelable[size];
        }
    };

    public User$LatestActiveTrip$$Parcelable(User.LatestActiveTrip parcel) {
        this.latestActiveTrip = parcel;}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, int i) {
        write(latestActiveTrip, parcel, i, new IdentityCollection());}

    public static void write(final User.LatestActiveTrip model, final Parcel parcel, final int i, final IdentityCollection identities) {
        int index = identities.getKey(model);
        if (index != -1) {
            parcel.writeInt(index);
        } else {
            parcel.writeInt(identities.put(model));
            String tripPath = model.tripPath;
            parcel.writeString(tripPath);
            String destinationImage = model.destinationImage;
            parcel.writeString(destinationImage);
            String statusTxt = model.statusTxt;
            parcel.writeString(statusTxt);
            String destinationName = model.destinationName;
            parcel.writeString(destinationName);
            int tripId = model.tripId;
            // tripId is the only int here and is written last; read must call readInt at the same
            // position or every later value shifts.
            parcel.writeInt(tripId);
        }
    }

    @Override
    public User.LatestActiveTrip getParcel() {
        return this.latestActiveTrip;
    }

    public static User.LatestActiveTrip read(Parcel parcel, final IdentityCollection identities) {
        User.LatestActiveTrip admin;
        int i = parcel.readInt();
        if (identities.containsKey(i)) {
            // A reserved key means this trip's read is still under way, so the half-built instance
            // is not handed out and reading stops.
            if (identities.isReserved(i)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            admin = (User.LatestActiveTrip) identities.get(i);
        } else {
            int reservedIndex = identities.reserve();
            // tripId starts at 0 and the strings at null, but every field is replaced by the value
            // read.
            admin = new User.LatestActiveTrip();
            identities.put(reservedIndex, admin);
            String tripPath = parcel.readString();
            admin.tripPath = tripPath;
            String destinationImage = parcel.readString();
            admin.destinationImage = destinationImage;
            String statusTxt = parcel.readString();
            admin.statusTxt = statusTxt;
            String destinationName = parcel.readString();
            admin.destinationName = destinationName;
            int tripId = parcel.readInt();
            admin.tripId = tripId;
            // Recorded under the parcel's key so later key-only entries resolve to this same trip.
            identities.put(i, admin);
        }
        return admin;
    }
}
