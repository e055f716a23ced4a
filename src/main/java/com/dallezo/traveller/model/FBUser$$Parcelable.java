/*
 * Copies an FBUser and the objects it holds into an Android Parcel and builds them back out of
 * one. writeToParcel and the CREATOR each start a fresh IdentityCollection. The static write and
 * read then pass that same registry down to the Credentials, ExtraInfo and Info wrappers, so an
 * instance met twice in one pass is written only once. A Parcel holds no field names, so read must
 * take fields in exactly the order write put them.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class FBUser$$Parcelable
  implements Parcelable, ParcelWrapper<com.dallezo.traveller.model.FBUser>
{
  private com.dallezo.traveller.model.FBUser user$$0;
  public static final Parcelable.Creator<FBUser$$Parcelable> CREATOR = new Parcelable.Creator() {
    public FBUser$$Parcelable createFromParcel(Parcel parcel)
    {
      return new FBUser$$Parcelable(FBUser$$Parcelable.read(parcel, new IdentityCollection()));
    }

    public FBUser$$Parcelable[] newArray(int size)
    {
      return new FBUser$$Parcelable[size];
    }
  };

  public FBUser$$Parcelable(com.dallezo.traveller.model.FBUser user$$0)
  {
    this.user$$0 = user$$0;
  }

  public void writeToParcel(Parcel parcel$$0, int flags)
  {
    write(this.user$$0, parcel$$0, flags, new IdentityCollection());
  }

  /**
   * An instance already in the registry goes out as its earlier key and nothing more. Otherwise
   * the new key from put comes first, followed by uid, credentials, provider, authToken, extraInfo
   * and info.
   */
  public static void write(com.dallezo.traveller.model.FBUser user$$1, Parcel parcel$$1, int flags, org.parceler.IdentityCollection registry)
  {
    int temp$$0 = registry.getKey(user$$1);
    if (temp$$0 != -1)
    {
      parcel$$1.writeInt(temp$$0);
      return;
    }
    parcel$$1.writeInt(registry.put(user$$1));
    parcel$$1.writeString(user$$1.uid);
    FBUser$Credentials$$Parcelable.write(user$$1.credentials, parcel$$1, flags, registry);
    parcel$$1.writeString(user$$1.provider);
    parcel$$1.writeString(user$$1.authToken);
    FBUser$ExtraInfo$$Parcelable.write(user$$1.extraInfo, parcel$$1, flags, registry);
    FBUser$Info$$Parcelable.write(user$$1.info, parcel$$1, flags, registry);
  }

  public int describeContents()
  {
    return 0;
  }

  public com.dallezo.traveller.model.FBUser getParcel()
  {
    return this.user$$0;
  }

  /**
   * If the registry already holds the leading key, that earlier instance is returned, unless the
   * key is only reserved, which means the data refers back to an object still being built. The new
   * user is registered before its nested reads, then stored under the parcel's key at the end.
   */
  public static com.dallezo.traveller.model.FBUser read(Parcel parcel$$2, org.parceler.IdentityCollection registry)
  {
    int temp$$1 = parcel$$2.readInt();
    if (registry.containsKey(temp$$1))
    {
      if (registry.isReserved(temp$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.dallezo.traveller.model.FBUser)registry.get(temp$$1);
    }
    int id$$0 = registry.reserve();
    com.dallezo.traveller.model.FBUser user$$2 = new com.dallezo.traveller.model.FBUser();
    registry.put(id$$0, user$$2);
    user$$2.uid = parcel$$2.readString();
    user$$2.credentials = FBUser$Credentials$$Parcelable.read(parcel$$2, registry);
    user$$2.provider = parcel$$2.readString();
    user$$2.authToken = parcel$$2.readString();
    user$$2.extraInfo = FBUser$ExtraInfo$$Parcelable.read(parcel$$2, registry);
    user$$2.info = FBUser$Info$$Parcelable.read(parcel$$2, registry);
    registry.put(temp$$1, user$$2);
    return user$$2;
  }
}
