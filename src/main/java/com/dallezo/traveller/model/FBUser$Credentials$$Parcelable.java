/*
 * Writes a FBUser.Credentials, which is just a token string, into an Android Parcel and reads it
 * back. Writing and reading happen either alone through writeToParcel and CREATOR, each with a new
 * IdentityCollection, or inside an FBUser pass that shares one registry. That sharing lets one
 * Credentials instance reached twice be written once. For example, its second visit writes only
 * its key, say 3, and read hands back the object already built under key 3.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class FBUser$Credentials$$Parcelable
  implements Parcelable, ParcelWrapper<com.dallezo.traveller.model.FBUser.Credentials>
{
  private com.dallezo.traveller.model.FBUser.Credentials credentials$$0;
  public static final Parcelable.Creator<FBUser$Credentials$$Parcelable> CREATOR = new Parcelable.Creator() {
    public FBUser$Credentials$$Parcelable createFromParcel(Parcel parcel)
    {
      return new FBUser$Credentials$$Parcelable(FBUser$Credentials$$Parcelable.read(parcel, new IdentityCollection()));
    }

    public FBUser$Credentials$$Parcelable[] newArray(int size)
    {
      return new FBUser$Credentials$$Parcelable[size];
    }
  };

  public FBUser$Credentials$$Parcelable(com.dallezo.traveller.model.FBUser.Credentials credentials$$2)
  {
    this.credentials$$0 = credentials$$2;
  }

  public void writeToParcel(Parcel parcel$$0, int flags)
  {
    write(this.credentials$$0, parcel$$0, flags, new IdentityCollection());
  }

  /**
   * The key written first is the one read later uses to decide between returning a known instance
   * and building a new one. A new instance writes its key and then the token.
   */
  public static void write(com.dallezo.traveller.model.FBUser.Credentials credentials$$3, Parcel parcel$$1, int flags, org.parceler.IdentityCollection registry)
  {
    int temp$$0 = registry.getKey(credentials$$3);
    if (temp$$0 != -1)
    {
      parcel$$1.writeInt(temp$$0);
      return;
    }
    parcel$$1.writeInt(registry.put(credentials$$3));
    parcel$$1.writeString(credentials$$3.token);
  }

  public int describeContents()
  {
    return 0;
  }

  public com.dallezo.traveller.model.FBUser.Credentials getParcel()
  {
    return this.credentials$$0;
  }

  /**
   * The new object is registered under a reserved id before the token is read. It is stored again
   * under the key from the parcel, so later references to that key resolve to it.
   */
  public static com.dallezo.traveller.model.FBUser.Credentials read(Parcel parcel$$2, org.parceler.IdentityCollection registry)
  {
    int temp$$1 = parcel$$2.readInt();
    if (registry.containsKey(temp$$1))
    {
      if (registry.isReserved(temp$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.dallezo.traveller.model.FBUser.Credentials)registry.get(temp$$1);
    }
    int id$$0 = registry.reserve();
    com.dallezo.traveller.model.FBUser.Credentials credentials$$4 = new com.dallezo.traveller.model.FBUser.Credentials();
    registry.put(id$$0, credentials$$4);
    credentials$$4.token = parcel$$2.readString();
    registry.put(temp$$1, credentials$$4);
    return credentials$$4;
  }
}
