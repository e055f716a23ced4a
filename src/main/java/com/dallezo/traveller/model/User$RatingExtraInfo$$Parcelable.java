/*
 * Copies a User.RatingExtraInfo, the per-star rating counts and a positive-rating percentage, into
 * a Parcel and back, alone or as part of a User. After its int key, a first-seen object writes
 * five ints and one float, which read takes back in the same order. An object already in the
 * shared IdentityCollection is written as its key alone.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class User$RatingExtraInfo$$Parcelable implements Parcelable, ParcelWrapper<User.RatingExtraInfo> {
    private User.RatingExtraInfo ratingExtraInfo;

    public static final Creator<User$RatingExtraInfo$$Parcelable> CREATOR = new Creator<User$RatingExtraInfo$$Parcelable>() {
        @Override
        public User$RatingExtraInfo$$Parcelable createFromParcel(Parcel parcel) {
            // Each rebuild starts its own collection, so keys match only within this parcel.
            return new User$RatingExtraInfo$$Parcelable(User$RatingExtraInfo$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public User$RatingExtraInfo$$Parcelable[] newArray(int size) {
            return new User$RatingExtraInfo$$Parcelable[size];
        }
    };

    public User$RatingExtraInfo$$Parcelable(User.RatingExtraInfo parcel) {
        this.ratingExtraInfo = parcel;}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, int i) {
        write(ratingExtraInfo, parcel, i, new IdentityCollection());}

    public static void write(final User.RatingExtraInfo model, final Parcel parcel, final int i, final IdentityCollection identities) {
        int index = identities.getKey(model);
        if (index != -1) {
            parcel.writeInt(index);
        } else {
            parcel.writeInt(identities.put(model));
            // Counts go out as star_5, star_2, star_1, star_4, star_3, not by star number, and
            // read follows the same order. Example: 1 to 5 star counts of 3, 0, 1, 4, 10 are
            // written as 10, 0, 3, 4, 1.
            int star_5 = model.star_5;
            parcel.writeInt(star_5);
            int star_2 = model.star_2;
            parcel.writeInt(star_2);
            int star_1 = model.star_1;
            parcel.writeInt(star_1);
            int star_4 = model.star_4;
            parcel.writeInt(star_4);
            int star_3 = model.star_3;
            parcel.writeInt(star_3);
            float positiveRatingPercentage = model.positiveRatingPercentage;
            // writeFloat here pairs with readFloat in read; swapping either for an int call would
            // misread this value.
            parcel.writeFloat(positiveRatingPercentage);
        }
    }

    @Override
    public User.RatingExtraInfo getParcel() {
        return this.ratingExtraInfo;
    }

    public static User.RatingExtraInfo read(Parcel parcel, final IdentityCollection identities) {
        User.RatingExtraInfo admin;
        int i = parcel.readInt();
        if (identities.containsKey(i)) {
            // A reserved key means this object's read has not finished, so the exception stops a
            // half-built instance from being returned.
            if (identities.isReserved(i)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            admin = (User.RatingExtraInfo) identities.get(i);
        } else {
            int reservedIndex = identities.reserve();
            admin = new User.RatingExtraInfo();
            identities.put(reservedIndex, admin);
            int star_5 = parcel.readInt();
            admin.star_5 = star_5;
            int star_2 = parcel.readInt();
            admin.star_2 = star_2;
            int star_1 = parcel.readInt();
            admin.star_1 = star_1;
            int star_4 = parcel.readInt();
            admin.star_4 = star_4;
            int star_3 = parcel.readInt();
            admin.star_3 = star_3;
            float positiveRatingPercentage = parcel.readFloat();
            admin.positiveRatingPercentage = positiveRatingPercentage;
            // Recorded under the parcel's key so a later key-only entry returns this same object.
            identities.put(i, admin);
        }
        return admin;
    }
}
