/*
 * Writes a FBUser.Info into an Android Parcel and reads it back. Writing and reading use an
 * IdentityCollection, either a new one or one passed down from an FBUser pass. An instance already
 * in the registry is written only as its key. A new instance writes its key and then five strings.
 * Read checks the key first, fails if it finds a reserved key that points back to an object still
 * being built, and otherwise builds and registers a new Info.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class FBUser$Info$$Parcelable
  implements Parcelable, ParcelWrapper<com.dallezo.traveller.model.FBUser.Info>
{
  private com.dallezo.traveller.model.FBUser.Info info$$0;
  public static final Parcelable.Creator<FBUser$Info$$Parcelable> CREATOR = new Parcelable.Creator() {
    public FBUser$Info$$Parcelable createFromParcel(Parcel parcel)
    {
      return new FBUser$Info$$Parcelable(FBUser$Info$$Parcelable.read(parcel, new IdentityCollection()));
    }

    public FBUser$Info$$Parcelable[] newArray(int size)
    {
      return new FBUser$Info$$Parcelable[size];
    }
  };

  public FBUser$Info$$Parcelable(com.dallezo.traveller.model.FBUser.Info info$$2)
  {
    this.info$$0 = info$$2;
  }

  public void writeToParcel(Parcel parcel$$0, int flags)
  {
    write(this.info$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(com.dallezo.traveller.model.FBUser.Info info$$3, Parcel parcel$$1, int flags, org.parceler.IdentityCollection registry)
  {
    int temp$$0 = registry.getKey(info$$3);
    if (temp$$0 != -1)
    {
      parcel$$1.writeInt(temp$$0);
      return;
    }
    // The field order here is firstName, image, lastName, name, email. The reads in read use the
    // same order, so the two must change together.
    parcel$$1.writeInt(registry.put(info$$3));
    parcel$$1.writeString(info$$3.firstName);
    parcel$$1.writeString(info$$3.image);
    parcel$$1.writeString(info$$3.lastName);
    parcel$$1.writeString(info$$3.name);
    parcel$$1.writeString(info$$3.email);
  }

  public int describeContents()
  {
    return 0;
  }

  public com.dallezo.traveller.model.FBUser.Info getParcel()
  {
    return this.info$$0;
  }

  public static com.dallezo.traveller.model.FBUser.Info read(Parcel parcel$$2, org.parceler.IdentityCollection registry)
  {
    int temp$$1 = parcel$$2.readInt();
    if (registry.containsKey(temp$$1))
    {
      if (registry.isReserved(temp$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.dallezo.traveller.model.FBUser.Info)registry.get(temp$$1);
    }
    // The reserved id is put in the registry before the strings are read, which lets a loop back
    // to this object be detected.
    int id$$0 = registry.reserve();
    com.dallezo.traveller.model.FBUser.Info info$$4 = new com.dallezo.traveller.model.FBUser.Info();
    registry.put(id$$0, info$$4);
    info$$4.firstName = parcel$$2.readString();
    info$$4.image = parcel$$2.readString();
    info$$4.lastName = parcel$$2.readString();
    info$$4.name = parcel$$2.readString();
    info$$4.email = parcel$$2.readString();
    // Storing the object under the key from the parcel is what later repeat references resolve to.
    registry.put(temp$$1, info$$4);
    return info$$4;
  }
}
