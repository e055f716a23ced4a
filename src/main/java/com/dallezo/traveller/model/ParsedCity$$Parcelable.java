/*
 * Wraps a ParsedCity so Android can pass it through a Parcel, using Parceler's IdentityCollection
 * to track which objects are already in the stream. CREATOR feeds read with a fresh collection,
 * and writeToParcel does the same for write. write hands that collection down to
 * ParsedAttractionList$$Parcelable, so the whole graph shares one set of keys. Every object is
 * preceded by an int key, and read must consume fields in exactly the order write emitted them, or
 * later values land in the wrong fields.
 */
package com.dallezo.traveller.model;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ParsedCity$$Parcelable implements android.os.Parcelable, ParcelWrapper<ParsedCity> {

    public static final android.os.Parcelable.Creator<ParsedCity$$Parcelable> CREATOR = new android.os.Parcelable.Creator<ParsedCity$$Parcelable>() {

        @Override
        public ParsedCity$$Parcelable[] newArray(int size) {
            return new ParsedCity$$Parcelable[size];
        }

        @Override
        public ParsedCity$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new ParsedCity$$Parcelable(ParsedCity$$Parcelable.read(parcel, new IdentityCollection()));
        }

    };

    private ParsedCity parsedCity$$0;

    public ParsedCity$$Parcelable(ParsedCity parcelable$$0) {
        parsedCity$$0 = parcelable$$0;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        // A fresh IdentityCollection per top-level write, just as createFromParcel passes a fresh one to read.
        write(parsedCity$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * A city whose key is already in the collection is written as that key alone. Otherwise put
     * assigns a key, the key is written, and then the seven fields follow. So a city referenced
     * twice in one write is copied in full once, and read returns the same instance for the second
     * reference.
     */
    public static void write(ParsedCity parcelable$$0, android.os.Parcel parcel, int flags, IdentityCollection identity$$0) {
        int parcelable$$0$$2 = identity$$0.getKey(parcelable$$0);
        if (parcelable$$0$$2 != -1) {
            parcel.writeInt(parcelable$$0$$2);
        } else {
            parcelable$$0$$2 = identity$$0.put(parcelable$$0);
            parcel.writeInt(parcelable$$0$$2);
            // The order here is country, latitude, name, description, id, longitude, attractions.
            // read below mirrors it field by field, so a change in one place needs the same change
            // in the other.
            parcel.writeString(parcelable$$0.country);
            parcel.writeDouble(parcelable$$0.latitude);
            parcel.writeString(parcelable$$0.name);
            parcel.writeString(parcelable$$0.description);
            parcel.writeInt(parcelable$$0.id);
            parcel.writeDouble(parcelable$$0.longitude);
            // The same IdentityCollection instance is passed on to the nested list write.
            ParsedAttractionList$$Parcelable.write(parcelable$$0.parsedAttractions, parcel, flags, identity$$0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ParsedCity getParcel() {
        return parsedCity$$0;
    }

    /**
     * Reads the leading key first. A key seen before returns the object already built for it,
     * while a new key builds a ParsedCity from the values that follow.
     */
    public static ParsedCity read(android.os.Parcel parcel, IdentityCollection identity$$1) {
        ParsedCity parcelable$$4;
        int parcelable$$0$$2 = parcel.readInt();
        if (identity$$1.containsKey(parcelable$$0$$2)) {
            // A key still marked reserved belongs to an object that is still being built, so
            // continuing would return an unfinished instance; the read stops with an exception
            // instead.
            if (identity$$1.isReserved(parcelable$$0$$2)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            parcelable$$4 = (ParsedCity) identity$$1.get(parcelable$$0$$2);
        } else {
            // The new city is handed to IdentityCollection before its fields are read, and again under the
            // parcel's int once they are filled.
            parcelable$$4 = new ParsedCity();
            int parcelable$$2 = identity$$1.reserve();
            identity$$1.put(parcelable$$2, parcelable$$4);
            parcelable$$4.country = parcel.readString();
            parcelable$$4.latitude = parcel.readDouble();
            parcelable$$4.name = parcel.readString();
            parcelable$$4.description = parcel.readString();
            parcelable$$4.id = parcel.readInt();
            parcelable$$4.longitude = parcel.readDouble();
            parcelable$$4.parsedAttractions = ParsedAttractionList$$Parcelable.read(parcel, identity$$1);
            identity$$1.put(parcelable$$0$$2, parcelable$$4);
        }
        return parcelable$$4;
    }
}
