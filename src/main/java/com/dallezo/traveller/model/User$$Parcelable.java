/*
 * Copies a User into an Android Parcel and back, and wraps one User so it can be passed as a
 * Parcelable. writeToParcel and CREATOR each start a fresh IdentityCollection. The static write
 * and read then walk the fields in one fixed order and pass nested objects, with that same
 * collection, to the matching *$$Parcelable classes. Each object is led by an int key, so an
 * object met twice in a parcel is written once and read back as the same instance. write and read
 * must keep identical field order and types, because a change on one side shifts every later
 * value.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class User$$Parcelable implements Parcelable, ParcelWrapper<User> {
    /**
     * The wrapped user: set by the constructor, written by writeToParcel and returned by
     * getParcel.
     */
    private User user;

    /**
     * Android uses this to rebuild the wrapper; each rebuild gets its own IdentityCollection, so
     * keys are matched only within that one parcel.
     */
    public static final Creator<User$$Parcelable> CREATOR = new Creator<User$$Parcelable>() {
        @Override
        public User$$Parcelable createFromParcel(Parcel parcel) {
            return new User$$Parcelable(User$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public User$$Parcelable[] newArray(int size) {
            return new User$$Parcelable[size];
        }
    };

    public User$$Parcelable(User parcel) {
        this.user = parcel;}

    /**
     * Zero, since nothing written here is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, int i) {
        // The flags in i are passed unchanged to every nested write, and the new collection means
        // no keys carry over from earlier writes.
        write(user, parcel, i, new IdentityCollection());}

    /**
     * Static and taking the collection from outside, so a caller writing a larger object can pass
     * its own collection and keep shared instances matched.
     */
    public static void write(final User model, final Parcel parcel, final int i, final IdentityCollection identities) {
        int index = identities.getKey(model);
        if (index != -1) {
            // already written once: only its key is stored
            parcel.writeInt(index);
        } else {
            // put gives the model the next key and records it before any field is written, so a
            // nested reference back to this same user is written as that key alone.
            parcel.writeInt(identities.put(model));
            User$LatestActiveTrip$$Parcelable.write(model.latestActiveTrip, parcel, i, identities);
            String lastName = model.lastName;
            parcel.writeString(lastName);
            String confirmAt = model.confirmAt;
            parcel.writeString(confirmAt);
            String gender = model.gender;
            parcel.writeString(gender);
            TravelerPhoneNumbers$$Parcelable.write(model.allPhoneNumbers, parcel, i, identities);
            String selectedCurrency = model.selectedCurrency;
            parcel.writeString(selectedCurrency);
            // -1 stands for a null list and keeps it apart from an empty one, which writes 0 and
            // no elements. Example: roles holding one Role object twice writes 2, then that Role
            // in full, then only its key.
            if (model.roles == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(model.roles.size());
                for (User.Role inner : model.roles) {
                    User$Role$$Parcelable.write(inner, parcel, i, identities);
                }
            }
            Rating$$Parcelable.write(model.rating, parcel, i, identities);
            String lastViewedAt = model.lastViewedAt;
            parcel.writeString(lastViewedAt);
            String password = model.password;
            parcel.writeString(password);
            int agentReviews = model.agentReviews;
            parcel.writeInt(agentReviews);
            String countryCode = model.countryCode;
            parcel.writeString(countryCode);
            int id = model.id;
            parcel.writeInt(id);
            User$AgentCompanyProfile$$Parcelable.write(model.companyProfile, parcel, i, identities);
            String email = model.email;
            parcel.writeString(email);
            User$RatingExtraInfo$$Parcelable.write(model.ratingExtraInfo, parcel, i, identities);
            int convertedTrips = model.convertedTrips;
            parcel.writeInt(convertedTrips);
            String newPassword = model.newPassword;
            parcel.writeString(newPassword);
            String agentPhoneNum = model.agentPhoneNum;
            parcel.writeString(agentPhoneNum);
            String firstName = model.firstName;
            parcel.writeString(firstName);
            String passwordConfirmation = model.passwordConfirmation;
            parcel.writeString(passwordConfirmation);
            String referrer = model.referrer;
            parcel.writeString(referrer);
            String phoneNumber = model.phoneNumber;
            parcel.writeString(phoneNumber);
            String picFileName = model.picFileName;
            parcel.writeString(picFileName);
            String dob = model.dob;
            parcel.writeString(dob);
            PubNubInfo$$Parcelable.write(model.pubNubInfo, parcel, i, identities);
            String loginSource = model.loginSource;
            parcel.writeString(loginSource);
            String anniversary = model.anniversary;
            parcel.writeString(anniversary);
            String username = model.username;
            parcel.writeString(username);
            String agentChannelName = model.agentChannelName;
            parcel.writeString(agentChannelName);
        }
    }

    @Override
    public User getParcel() {
        return this.user;
    }

    /**
     * Reads the leading key; a known key returns the instance already built for it, otherwise a
     * new User is filled in the exact order write used.
     */
    public static User read(Parcel parcel, final IdentityCollection identities) {
        User admin;
        int i = parcel.readInt();
        if (identities.containsKey(i)) {
            // A reserved key belongs to an object whose read has not finished; returning it would
            // hand out a half-filled instance, so reading stops with an exception.
            if (identities.isReserved(i)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            admin = (User) identities.get(i);
        } else {
            // The empty user is stored under a reserved slot before any field is read, and under
            // the key from the parcel only once all fields are in.
            int reservedIndex = identities.reserve();
            // new User() starts roles as an empty list, but the read below always replaces it,
            // with null when -1 was written.
            admin = new User();
            identities.put(reservedIndex, admin);
            admin.latestActiveTrip = User$LatestActiveTrip$$Parcelable.read(parcel, identities);
            String lastName = parcel.readString();
            admin.lastName = lastName;
            String confirmAt = parcel.readString();
            admin.confirmAt = confirmAt;
            String gender = parcel.readString();
            admin.gender = gender;
            admin.allPhoneNumbers = TravelerPhoneNumbers$$Parcelable.read(parcel, identities);
            String selectedCurrency = parcel.readString();
            admin.selectedCurrency = selectedCurrency;
            ArrayList<User.Role> roles = null;
            int roleCount = parcel.readInt();
            // Any negative count gives null and 0 gives an empty list; the result is an ArrayList
            // whatever List type was written.
            if (roleCount < 0) {
                roles = null;
            } else {
                roles = new ArrayList<>(roleCount);
                for (int position = 0; position < roleCount; position++) {
                    roles.add(User$Role$$Parcelable.read(parcel, identities));
                }
            }
            admin.roles = roles;
            admin.rating = Rating$$Parcelable.read(parcel, identities);
            String lastViewedAt = parcel.readString();
            admin.lastViewedAt = lastViewedAt;
            String password = parcel.readString();
            admin.password = password;
            int agentReviews = parcel.readInt();
            admin.agentReviews = agentReviews;
            String countryCode = parcel.readString();
            admin.countryCode = countryCode;
            int id = parcel.readInt();
            admin.id = id;
            admin.companyProfile = User$AgentCompanyProfile$$Parcelable.read(parcel, identities);
            String email = parcel.readString();
            admin.email = email;
            admin.ratingExtraInfo = User$RatingExtraInfo$$Parcelable.read(parcel, identities);
            int convertedTrips = parcel.readInt();
            admin.convertedTrips = convertedTrips;
            String newPassword = parcel.readString();
            admin.newPassword = newPassword;
            String agentPhoneNum = parcel.readString();
            admin.agentPhoneNum = agentPhoneNum;
            String firstName = parcel.readString();
            admin.firstName = firstName;
            String passwordConfirmation = parcel.readString();
            admin.passwordConfirmation = passwordConfirmation;
            String referrer = parcel.readString();
            admin.referrer = referrer;
            String phoneNumber = parcel.readString();
            admin.phoneNumber = phoneNumber;
            String picFileName = parcel.readString();
            admin.picFileName = picFileName;
            String dob = parcel.readString();
            admin.dob = dob;
            admin.pubNubInfo = PubNubInfo$$Parcelable.read(parcel, identities);
            String loginSource = parcel.readString();
            admin.loginSource = loginSource;
            String anniversary = parcel.readString();
            admin.anniversary = anniversary;
            String username = parcel.readString();
            admin.username = username;
            String agentChannelName = parcel.readString();
            admin.agentChannelName = agentChannelName;
            // Storing the user under the parcel's key lets a later key-only entry for it resolve
            // to this object, so shared references survive the round trip.
            identities.put(i, admin);
        }
        return admin;
    }
}
