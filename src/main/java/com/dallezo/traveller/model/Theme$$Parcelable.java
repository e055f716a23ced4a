/*
 * Carries a Theme through an Android Parcel as an integer key followed by its five fields,
 * including recentSearchType and isWeekendGetaway. writeToParcel and the CREATOR each create a
 * fresh IdentityCollection. A Theme written twice in one pass is stored the second time as its key
 * only, and read returns the first instance for it.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Theme$$Parcelable
    implements Parcelable, ParcelWrapper<Theme>
{
    private Theme theme$$0;
    public static final Parcelable.Creator<Theme$$Parcelable> CREATOR = new Parcelable.Creator() {
        public Theme$$Parcelable createFromParcel(Parcel parcel)
        {
            return new Theme$$Parcelable(Theme$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public Theme$$Parcelable[] newArray(int size)
        {
            return new Theme$$Parcelable[size];
        }

    };

    public Theme$$Parcelable(Theme theme)
    {
        theme$$0 = theme;
    }

    public int describeContents()
    {
        return 0;
    }

    public Theme getParcel()
    {
        return theme$$0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(theme$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(Theme theme, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        // -1 means this Theme has not yet been written in the pass; any other value replaces the
        // full record with the key.
        int existing = identityMap.getKey(theme);
        if(existing != -1)
        {
            parcel.writeInt(existing);
        } else
        {
            parcel.writeInt(identityMap.put(theme));
            parcel.writeString(theme.largeImage);
            // Strings and ints alternate here, so read must mirror each type at each position
            // exactly.
            parcel.writeInt(theme.recentSearchType);
            parcel.writeString(theme.name);
            // The boolean is written as 1 or 0, and read treats only 1 as true.
            parcel.writeInt(theme.isWeekendGetaway ? 1 : 0);
            parcel.writeInt(theme.id);
        }
    }

    public static Theme read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity))
        {
            if(identityMap.isReserved(identity))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (Theme)identityMap.get(identity);
            }
        } else
        {
            // The Theme is registered before its fields are read, so a lookup of the same key
            // during the read finds it.
            int reservation = identityMap.reserve();
            Theme theme = new Theme();
            identityMap.put(reservation, theme);
            theme.largeImage = parcel.readString();
            theme.recentSearchType = parcel.readInt();
            theme.name = parcel.readString();
            theme.isWeekendGetaway = parcel.readInt() == 1;
            theme.id = parcel.readInt();
            identityMap.put(identity, theme);
            return theme;
        }
    }
}
