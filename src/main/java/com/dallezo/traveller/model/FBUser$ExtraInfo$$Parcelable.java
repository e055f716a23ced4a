/*
 * Writes a FBUser.ExtraInfo into an Android Parcel and reads it back. The object has only its
 * rawInfo reference, so almost all the work is handed to the RawInfo wrapper with the same
 * IdentityCollection. Because the registry is shared, a RawInfo instance already written in this
 * pass goes out only as its key. Reading follows the same order: first the key, then the nested
 * RawInfo read, which consumes all of that object's own data from the parcel.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class FBUser$ExtraInfo$$Parcelable
  implements Parcelable, ParcelWrapper<com.dallezo.traveller.model.FBUser.ExtraInfo>
{
  private com.dallezo.traveller.model.FBUser.ExtraInfo extraInfo$$0;
  public static final Parcelable.Creator<FBUser$ExtraInfo$$Parcelable> CREATOR = new Parcelable.Creator() {
    public FBUser$ExtraInfo$$Parcelable createFromParcel(Parcel parcel)
    {
      return new FBUser$ExtraInfo$$Parcelable(FBUser$ExtraInfo$$Parcelable.read(parcel, new IdentityCollection()));
    }

    public FBUser$ExtraInfo$$Parcelable[] newArray(int size)
    {
      return new FBUser$ExtraInfo$$Parcelable[size];
    }
  };

  public FBUser$ExtraInfo$$Parcelable(com.dallezo.traveller.model.FBUser.ExtraInfo extraInfo$$2)
  {
    this.extraInfo$$0 = extraInfo$$2;
  }

  public void writeToParcel(Parcel parcel$$0, int flags)
  {
    write(this.extraInfo$$0, parcel$$0, flags, new IdentityCollection());
  }

  /**
   * A repeat instance writes just its existing key. A new one writes its key and then hands
   * rawInfo to the nested writer.
   */
  public static void write(com.dallezo.traveller.model.FBUser.ExtraInfo extraInfo$$3, Parcel parcel$$1, int flags, org.parceler.IdentityCollection registry)
  {
    int temp$$0 = registry.getKey(extraInfo$$3);
    if (temp$$0 != -1)
    {
      parcel$$1.writeInt(temp$$0);
      return;
    }
    parcel$$1.writeInt(registry.put(extraInfo$$3));
    FBUser$ExtraInfo$RawInfo$$Parcelable.write(extraInfo$$3.rawInfo, parcel$$1, flags, registry);
  }

  public int describeContents()
  {
    return 0;
  }

  public com.dallezo.traveller.model.FBUser.ExtraInfo getParcel()
  {
    return this.extraInfo$$0;
  }

  /**
   * A known, fully built key returns the stored instance. A key that is still only reserved means
   * a reference loop and stops with an exception. A new ExtraInfo is registered before rawInfo is
   * read.
   */
  public static com.dallezo.traveller.model.FBUser.ExtraInfo read(Parcel parcel$$2, org.parceler.IdentityCollection registry)
  {
    int temp$$1 = parcel$$2.readInt();
    if (registry.containsKey(temp$$1))
    {
      if (registry.isReserved(temp$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.dallezo.traveller.model.FBUser.ExtraInfo)registry.get(temp$$1);
    }
    int id$$0 = registry.reserve();
    com.dallezo.traveller.model.FBUser.ExtraInfo extraInfo$$4 = new com.dallezo.traveller.model.FBUser.ExtraInfo();
    registry.put(id$$0, extraInfo$$4);
    extraInfo$$4.rawInfo = FBUser$ExtraInfo$RawInfo$$Parcelable.read(parcel$$2, registry);
    registry.put(temp$$1, extraInfo$$4);
    return extraInfo$$4;
  }
}
