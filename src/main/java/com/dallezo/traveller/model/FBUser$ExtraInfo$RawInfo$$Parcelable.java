/*
 * Writes a FBUser.ExtraInfo.RawInfo, made of six strings, into an Android Parcel and reads it
 * back. Writing and reading work through an IdentityCollection, either a new one from
 * writeToParcel and CREATOR or one shared with an enclosing ExtraInfo pass. Each object starts
 * with its registry key. When the instance is new, the key is followed by the strings in a fixed
 * order: firstName, lastName, gender, name, id, email.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class FBUser$ExtraInfo$RawInfo$$Parcelable
  implements Parcelable, ParcelWrapper<com.dallezo.traveller.model.FBUser.ExtraInfo.RawInfo>
{
  private com.dallezo.traveller.model.FBUser.ExtraInfo.RawInfo rawInfo$$0;
  public static final Parcelable.Creator<FBUser$ExtraInfo$RawInfo$$Parcelable> CREATOR = new Parcelable.Creator() {
    public FBUser$ExtraInfo$RawInfo$$Parcelable createFromParcel(Parcel parcel)
    {
      return new FBUser$ExtraInfo$RawInfo$$Parcelable(FBUser$ExtraInfo$RawInfo$$Parcelable.read(parcel, new IdentityCollection()));
    }

    public FBUser$ExtraInfo$RawInfo$$Parcelable[] newArray(int size)
    {
      return new FBUser$ExtraInfo$RawInfo$$Parcelable[size];
    }
  };

  public FBUser$ExtraInfo$RawInfo$$Parcelable(com.dallezo.traveller.model.FBUser.ExtraInfo.RawInfo rawInfo$$2)
  {
    this.rawInfo$$0 = rawInfo$$2;
  }

  public void writeToParcel(Parcel parcel$$0, int flags)
  {
    write(this.rawInfo$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(com.dallezo.traveller.model.FBUser.ExtraInfo.RawInfo rawInfo$$3, Parcel parcel$$1, int flags, org.parceler.IdentityCollection registry)
  {
    int temp$$0 = registry.getKey(rawInfo$$3);
    if (temp$$0 != -1)
    {
      parcel$$1.writeInt(temp$$0);
      return;
    }
    // This order differs from how the fields are declared on the model, with name before id here.
    // Only this order and the matching one in read matter.
    parcel$$1.writeInt(registry.put(rawInfo$$3));
    parcel$$1.writeString(rawInfo$$3.firstName);
    parcel$$1.writeString(rawInfo$$3.lastName);
    parcel$$1.writeString(rawInfo$$3.gender);
    parcel$$1.writeString(rawInfo$$3.name);
    parcel$$1.writeString(rawInfo$$3.id);
    parcel$$1.writeString(rawInfo$$3.email);
  }

  public int describeContents()
  {
    return 0;
  }

  public com.dallezo.traveller.model.FBUser.ExtraInfo.RawInfo getParcel()
  {
    return this.rawInfo$$0;
  }

  /**
   * Each readString must line up with its writeString. If only one side were reordered, every
   * later value would land in the wrong field, for example the id string would fill name.
   */
  public static com.dallezo.traveller.model.FBUser.ExtraInfo.RawInfo read(Parcel parcel$$2, org.parceler.IdentityCollection registry)
  {
    int temp$$1 = parcel$$2.readInt();
    if (registry.containsKey(temp$$1))
    {
      if (registry.isReserved(temp$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.dallezo.traveller.model.FBUser.ExtraInfo.RawInfo)registry.get(temp$$1);
    }
    int id$$0 = registry.reserve();
    com.dallezo.traveller.model.FBUser.ExtraInfo.RawInfo rawInfo$$4 = new com.dallezo.traveller.model.FBUser.ExtraInfo.RawInfo();
    registry.put(id$$0, rawInfo$$4);
    rawInfo$$4.firstName = parcel$$2.readString();
    rawInfo$$4.lastName = parcel$$2.readString();
    rawInfo$$4.gender = parcel$$2.readString();
    rawInfo$$4.name = parcel$$2.readString();
    rawInfo$$4.id = parcel$$2.readString();
    rawInfo$$4.email = parcel$$2.readString();
    // Storing the object under the parcel's key lets any later reference to that key in the same
    // pass resolve to this instance.
    registry.put(temp$$1, rawInfo$$4);
    return rawInfo$$4;
  }
}
