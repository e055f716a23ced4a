/*
 * Flattens a Category into an Android Parcel and rebuilds it, handing each CloudImage in its list
 * to CloudImage$$Parcelable along with the same IdentityCollection. The parcel holds no field
 * names, so write and read must keep exactly the same field order. Each object starts with an
 * identity int. An object already written in the same pass is written as that int alone, and read
 * resolves it back to the one instance. writeToParcel and CREATOR each start a fresh
 * IdentityCollection, so identities are shared only within one top-level pass.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Category$$Parcelable
    implements Parcelable, ParcelWrapper<Category>
{

    /**
     * Category held by this wrapper; writeToParcel writes it and getParcel returns it.
     */
    private Category category$$0;

    public Category$$Parcelable(Category category) {
        category$$0 = category;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(category$$0, parcel, flags, new IdentityCollection ());
    }

    /**
     * A Category not yet in identityMap is given a new identity, which is written first, followed
     * by its fields in the order read expects. One already present is written as its identity
     * only, so a second reference to it in the same pass costs one int.
     */
    public static void write(Category category, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(category);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(category));
            parcel.writeInt(category.recentSearchType);
            parcel.writeString(category.name);
            // The boolean is stored as 1 or 0, and read treats only 1 as true.
            parcel.writeInt((category.isWeekendGetaway)?1:0);
            parcel.writeInt(category.id);
            if (category.cloudImages == null) {
                // -1 marks a null list so that read can restore null rather than an empty list; a
                // count of 0 stands for an empty list.
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(category.cloudImages.size());
                for (CloudImage cloudImage$element: category.cloudImages) {
                    CloudImage$$Parcelable.write(cloudImage$element, parcel, flags, identityMap);
                }
            }
            parcel.writeInt(category.destinationCount);
            parcel.writeInt(category.agents);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Category getParcel() {
        return category$$0;
    }

    public static final Parcelable.Creator<Category$$Parcelable> CREATOR = new Parcelable.Creator<Category$$Parcelable>() {


        @Override
        public Category$$Parcelable createFromParcel(Parcel parcel) {
            // Each top-level unparcel starts with an empty identity table, matching the fresh one
            // made in writeToParcel.
            return new Category$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public Category$$Parcelable[] newArray(int size) {
            return new Category$$Parcelable[size];
        }

    }
    ;

    /**
     * If an identity is met again while its object is still being built, reading stops with
     * ParcelerRuntimeException. A finished object is returned as the same instance.
     */
    public static Category read(Parcel parcel, IdentityCollection identityMap) {
        Category category;
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            category = (Category) identityMap.get(identity);
        } else {
            int val = identityMap.reserve();
            // The object is created through the no-argument constructor and filled by assigning
            // its public fields, so Category must keep both.
            category = new Category();
            identityMap.put(val, category);
            category.recentSearchType = parcel.readInt();
            category.name = parcel.readString();
            category.isWeekendGetaway = ((parcel.readInt() == 1) ? true : false);
            category.id = parcel.readInt();
            // A count of -1 leaves cloudImages0 null, which overwrites the constructor's default
            // empty list.
            int cloudImagescount0 = parcel.readInt();
            List<CloudImage> cloudImages0 = null;
            if (cloudImagescount0 >= 0) {
                cloudImages0 = new ArrayList<CloudImage>(cloudImagescount0);
                for (int i = 0; i < cloudImagescount0; i++) {
                    CloudImage cloudImage$element = CloudImage$$Parcelable.read(parcel, identityMap);
                    cloudImages0.add(cloudImage$element);
                }
            } 
            category.cloudImages = cloudImages0;
            category.destinationCount = parcel.readInt();
            category.agents = parcel.readInt();
            // The object is put under the stream identity only after all its fields are read, so
            // later references in this pass resolve to this instance.
            identityMap.put(identity, category);
        }
        return category;
    }

}
