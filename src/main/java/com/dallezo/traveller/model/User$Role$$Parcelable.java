/*
 * Copies a User.Role into a Parcel and back, alone through writeToParcel and CREATOR or as an
 * element of User.roles through the static write and read. After its int key, a first-seen role
 * writes name then id. A role already in the shared IdentityCollection is written as its key, so
 * one Role listed twice comes back as one object.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class User$Role$$Parcelable implements Parcelable, ParcelWrapper<User.Role> {
    private User.Role role;

    public static final Creator<User$Role$$Parcelable> CREATOR = new Creator<User$Role$$Parcelable>() {
        @Override
        public User$Role$$Parcelable createFromParcel(Parcel parcel) {
            // A new collection per rebuild matches keys only inside this parcel.
            return new User$Role$$Parcelable(User$Role$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public User$Role$$Parcelable[] newArray(int size) {
            return new User$Role$$Parcelable[size];
        }
    };

    public User$Role$$Parcelable(User.Role parcel) {
        this.role = parcel;}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, int i) {
        write(role, parcel, i, new IdentityCollection());}

    public static void write(final User.Role model, final Parcel parcel, final int i, final IdentityCollection identities) {
        int index = identities.getKey(model);
        if (index != -1) {
            parcel.writeInt(index);
        } else {
            parcel.writeInt(identities.put(model));
            String name = model.name;
            parcel.writeString(name);
            int id = model.id;
            // read takes name and then id in this same order, so reordering one side only misreads
            // both values.
            parcel.writeInt(id);
        }
    }

    @Override
    public User.Role getParcel() {
        return this.role;
    }

    public static User.Role read(Parcel parcel, final IdentityCollection identities) {
        User.Role admin;
        int i = parcel.readInt();
        if (identities.containsKey(i)) {
            // A reserved key means this role's own read is unfinished, so reading stops rather
            // than return it half-built.
            if (identities.isReserved(i)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            admin = (User.Role) identities.get(i);
        } else {
            int reservedIndex = identities.reserve();
            admin = new User.Role();
            identities.put(reservedIndex, admin);
            String name = parcel.readString();
            admin.name = name;
            int id = parcel.readInt();
            admin.id = id;
            // Stored under the parcel's key so later key-only entries return this role.
            identities.put(i, admin);
        }
        return admin;
    }
}
