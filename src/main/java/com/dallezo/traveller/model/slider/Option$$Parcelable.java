/*
 * Moves Option objects through an Android Parcel via Parceler's ParcelWrapper contract. The
 * CREATOR and writeToParcel handle a single top-level Option with a fresh IdentityCollection. The
 * static read and write are also called by Question$$Parcelable for each entry of a question's
 * option list, sharing that question's collection, so one Option referenced twice comes back as
 * one instance.
 */
package com.dallezo.traveller.model.slider;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Option$$Parcelable
  implements Parcelable, ParcelWrapper<Option>
{
  public static final Parcelable.Creator<Option$$Parcelable> CREATOR = new Parcelable.Creator()
  {
    @Override
    public Object createFromParcel(Parcel parcel)
    {
      return createWrapper(parcel);
    }

    @Override
    public Object[] newArray(int size)
    {
      return newWrapperArray(size);
    }

    public Option$$Parcelable createWrapper(Parcel parcel)
    {
      return new Option$$Parcelable(Option$$Parcelable.read(parcel, new IdentityCollection()));
    }
    
    public Option$$Parcelable[] newWrapperArray(int size)
    {
      return new Option$$Parcelable[size];
    }
  };
  private Option option$$0;
  
  public Option$$Parcelable(Option option)
  {
    this.option$$0 = option;
  }
  
  public static Option read(Parcel parcel, IdentityCollection identityMap)
  {
    // An id already in the collection yields the instance read before. A reserved id is the
    // exception: it means the object is still under construction and a loop exists.
    int i = parcel.readInt();
    Option option;
    if (identityMap.containsKey(i))
    {
      if (identityMap.isReserved(i)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      option = (Option)identityMap.get(i);
      return option;
    }
    int j = identityMap.reserve();
    // The object is registered in the reserved slot before any field is read, and stored under the
    // read id once it is complete.
    option = new Option();
    identityMap.put(j, option);
    option.name = parcel.readString();
    option.id = parcel.readString();
    option.value = parcel.readString();
    option.url = parcel.readString();
    // selected travels as an int, written as 1 or 0. Only 1 reads back as true.
    option.selected = parcel.readInt() == 1;
    option.misc = parcel.readString();
    option.tags = parcel.readString();
    identityMap.put(i, option);
    return option;
  }
  
  public static void write(Option option, Parcel parcel, int flags, IdentityCollection identityMap)
  {
    // -1 means this Option has not yet been written with this collection. Otherwise only its id is
    // written.
    int i = identityMap.getKey(option);
    if (i != -1)
    {
      parcel.writeInt(i);
      return;
    }
    parcel.writeInt(identityMap.put(option));
    // The field order must match read: name, id, value, url, selected, misc, tags.
    parcel.writeString(option.name);
    parcel.writeString(option.id);
    parcel.writeString(option.value);
    parcel.writeString(option.url);
    parcel.writeInt(option.selected ? 1 : 0);
    parcel.writeString(option.misc);
    parcel.writeString(option.tags);
  }
  
  @Override
  public int describeContents()
  {
    return 0;
  }
  
  @Override
  public Option getParcel()
  {
    return this.option$$0;
  }
  
  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    // Each top-level write gets a new IdentityCollection, as each read in createWrapper does.
    write(this.option$$0, parcel, flags, new IdentityCollection());
  }
}
