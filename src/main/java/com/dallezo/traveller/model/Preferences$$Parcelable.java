/*
 * Carries a Preferences object through an Android Parcel with Parceler's IdentityCollection. Each
 * write gets a fresh collection from writeToParcel, and each read gets one from the CREATOR. write
 * and read then handle answer, question, qtype, answerIds and id in that order, behind a leading
 * int key. answerIds goes into the parcel although it carries no @Expose, so it survives a parcel
 * round trip regardless of how Gson treats it.
 */
package com.dallezo.traveller.model;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Preferences$$Parcelable implements android.os.Parcelable, ParcelWrapper<Preferences> {

    public static final android.os.Parcelable.Creator<Preferences$$Parcelable> CREATOR = new android.os.Parcelable.Creator<Preferences$$Parcelable>() {

        @Override
        public Preferences$$Parcelable[] newArray(int size) {
            return new Preferences$$Parcelable[size];
        }

        @Override
        public Preferences$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new Preferences$$Parcelable(Preferences$$Parcelable.read(parcel, new IdentityCollection()));
        }

    };

    private Preferences preferences$$0;

    public Preferences$$Parcelable(Preferences parcelable$$0) {
        preferences$$0 = parcelable$$0;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        // A fresh IdentityCollection per top-level write, as createFromParcel uses a fresh one per read.
        write(preferences$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(Preferences parcelable$$0, android.os.Parcel parcel, int flags, IdentityCollection identity$$0) {
        // A Preferences already put in this collection is written as its key alone. A new one gets
        // a key from put, and that key precedes its five fields.
        int parcelable$$0$$0 = identity$$0.getKey(parcelable$$0);
        if (parcelable$$0$$0 != -1) {
            parcel.writeInt(parcelable$$0$$0);
        } else {
            parcelable$$0$$0 = identity$$0.put(parcelable$$0);
            parcel.writeInt(parcelable$$0$$0);
            parcel.writeString(parcelable$$0.answer);
            parcel.writeString(parcelable$$0.question);
            parcel.writeString(parcelable$$0.qtype);
            parcel.writeString(parcelable$$0.answerIds);
            parcel.writeInt(parcelable$$0.id);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Preferences getParcel() {
        return preferences$$0;
    }

    public static Preferences read(android.os.Parcel parcel, IdentityCollection identity$$1) {
        Preferences parcelable$$3;
        // The leading int decides the path: a key already present returns the stored object, and
        // an unseen one builds a new Preferences from the next five values.
        int parcelable$$0$$0 = parcel.readInt();
        if (identity$$1.containsKey(parcelable$$0$$0)) {
            // A key that is present but still reserved means the object is mid-construction, so
            // the read ends with an exception instead of returning it half filled.
            if (identity$$1.isReserved(parcelable$$0$$0)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            parcelable$$3 = (Preferences) identity$$1.get(parcelable$$0$$0);
        } else {
            // The new object is handed to IdentityCollection before its fields are read, and again under the
            // parcel's int afterwards.
            parcelable$$3 = new Preferences();
            int parcelable$$1 = identity$$1.reserve();
            identity$$1.put(parcelable$$1, parcelable$$3);
            // Field reads mirror write exactly. Swapping two readString calls here would silently
            // exchange, say, answer and question.
            parcelable$$3.answer = parcel.readString();
            parcelable$$3.question = parcel.readString();
            parcelable$$3.qtype = parcel.readString();
            parcelable$$3.answerIds = parcel.readString();
            parcelable$$3.id = parcel.readInt();
            identity$$1.put(parcelable$$0$$0, parcelable$$3);
        }
        return parcelable$$3;
    }
}
