/*
 * Copies a User.AgentCompanyProfile into a Parcel and back, either alone through writeToParcel and
 * CREATOR or as part of a User through the static write and read. Each profile is led by an int
 * key from the IdentityCollection in use. A repeat writes only that key, and a first write adds
 * seven strings in a fixed order that read consumes in the same order.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class User$AgentCompanyProfile$$Parcelable implements Parcelable, ParcelWrapper<User.AgentCompanyProfile> {
    private User.AgentCompanyProfile companyProfile;

    public static final Creator<User$AgentCompanyProfile$$Parcelable> CREATOR = new Creator<User$AgentCompanyProfile$$Parcelable>() {
        @Override
        public User$AgentCompanyProfile$$Parcelable createFromParcel(Parcel parcel) {
            // Each standalone rebuild starts its own collection, so keys are matched only within
            // this parcel.
            return new User$AgentCompanyProfile$$Parcelable(User$AgentCompanyProfile$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public User$AgentCompanyProfile$$Parcelable[] newArray(int size) {
            return new User$AgentCompanyProfile$$Parcelable[size];
        }
    };

    public User$AgentCompanyProfile$$Parcelable(User.AgentCompanyProfile parcel) {
        this.companyProfile = parcel;}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, int i) {
        // A fresh collection per top-level write, so keys restart for each parcel.
        write(companyProfile, parcel, i, new IdentityCollection());}

    public static void write(final User.AgentCompanyProfile model, final Parcel parcel, final int i, final IdentityCollection identities) {
        int index = identities.getKey(model);
        if (index != -1) {
            parcel.writeInt(index);
        } else {
            // Strings go thumbImage, address, phoneNumber, mediumImage, name, description, email;
            // nothing in the stream names a field, so read must use this same order.
            parcel.writeInt(identities.put(model));
            String thumbImage = model.thumbImage;
            parcel.writeString(thumbImage);
            String address = model.address;
            parcel.writeString(address);
            String phoneNumber = model.phoneNumber;
            parcel.writeString(phoneNumber);
            String mediumImage = model.mediumImage;
            parcel.writeString(mediumImage);
            String name = model.name;
            parcel.writeString(name);
            String description = model.description;
            parcel.writeString(description);
            String email = model.email;
            parcel.writeString(email);
        }
    }

    @Override
    public User.AgentCompanyProfile getParcel() {
        return this.companyProfile;
    }

    public static User.AgentCompanyProfile read(Parcel parcel, final IdentityCollection identities) {
        User.AgentCompanyProfile admin;
        int i = parcel.readInt();
        if (identities.containsKey(i)) {
            // A reserved key means this profile's own read has not finished, and the exception
            // stops the half-built object from being returned.
            if (identities.isReserved(i)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            admin = (User.AgentCompanyProfile) identities.get(i);
        } else {
            int reservedIndex = identities.reserve();
            // The constructor's empty-string defaults are all replaced by the values read, which
            // may be null.
            admin = new User.AgentCompanyProfile();
            identities.put(reservedIndex, admin);
            String thumbImage = parcel.readString();
            admin.thumbImage = thumbImage;
            String address = parcel.readString();
            admin.address = address;
            String phoneNumber = parcel.readString();
            admin.phoneNumber = phoneNumber;
            String mediumImage = parcel.readString();
            admin.mediumImage = mediumImage;
            String name = parcel.readString();
            admin.name = name;
            String description = parcel.readString();
            admin.description = description;
            String email = parcel.readString();
            admin.email = email;
            // Stored under the parcel's key so a later key-only entry in the same parcel returns
            // this same profile.
            identities.put(i, admin);
        }
        return admin;
    }
}
