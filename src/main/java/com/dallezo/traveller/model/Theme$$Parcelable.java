package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.dde;
import unnamed.ddg;
import unnamed.ddh;

/**
 * Parcels every Theme field, including recentSearchType and isWeekendGetaway, which have no
 * mapping annotations.
 */
public class Theme$$Parcelable
    implements Parcelable, ddg<Theme>
{
    private Theme theme$$0;
    public static final Parcelable.Creator<Theme$$Parcelable> CREATOR = new Parcelable.Creator() {
        public Theme$$Parcelable createFromParcel(Parcel parcel)
        {
            return new Theme$$Parcelable(Theme$$Parcelable.read(parcel, new dde()));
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

    /**
     * No file descriptors are written, so no content flags are reported.
     */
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
        // A fresh map per call; createFromParcel likewise starts from a fresh map, so ids never
        // cross calls.
        write(theme$$0, parcel, flags, new dde());
    }

    public static void write(Theme theme, Parcel parcel, int flags, dde identityMap)
    {
        int existing = identityMap.b(theme);
        if(existing != -1)
        {
            parcel.writeInt(existing);
        } else
        {
            parcel.writeInt(identityMap.a(theme));
            parcel.writeString(theme.largeImage);
            parcel.writeInt(theme.recentSearchType);
            parcel.writeString(theme.name);
            // Sent as 1 or 0; read maps anything but 1 to false.
            parcel.writeInt(theme.isWeekendGetaway ? 1 : 0);
            parcel.writeInt(theme.id);
        }
    }

    public static Theme read(Parcel parcel, dde identityMap)
    {
        int identity = parcel.readInt();
        if(identityMap.a(identity))
        {
            if(identityMap.b(identity))
            {
                throw new ddh("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (Theme)identityMap.c(identity);
            }
        } else
        {
            int reservation = identityMap.a();
            Theme theme = new Theme();
            identityMap.a(reservation, theme);
            // Must stay in the write order above: largeImage, recentSearchType, name,
            // isWeekendGetaway, id.
            theme.largeImage = parcel.readString();
            theme.recentSearchType = parcel.readInt();
            theme.name = parcel.readString();
            theme.isWeekendGetaway = parcel.readInt() == 1;
            theme.id = parcel.readInt();
            identityMap.a(identity, theme);
            return theme;
        }
    }
}
