/*
 * Writes a DestinationBlogs into an Android Parcel and reads it back. The order is the identity
 * key, then the three Blog.BlogsData sections (travelogue, things to do, places to visit) each
 * through Blog$BlogsData$$Parcelable, then title and the fetch count. All nested writes and reads
 * share one IdentityCollection, so a BlogsData object used for two sections is written once and
 * comes back as one shared object. read must use the identical order, since the parcel carries no
 * field names.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class DestinationBlogs$$Parcelable
    implements Parcelable, ParcelWrapper<com.dallezo.traveller.model.DestinationBlogs>
{

  private com.dallezo.traveller.model.DestinationBlogs destinationBlogs;

  public DestinationBlogs$$Parcelable(com.dallezo.traveller.model.DestinationBlogs destinationBlogs) {
    this.destinationBlogs = destinationBlogs;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // Each top-level write gets a fresh registry, so keys never carry over between parcels.
    write(destinationBlogs, parcel, flags, new IdentityCollection());
  }

  public static void write(com.dallezo.traveller.model.DestinationBlogs destinationBlogs, Parcel parcel, int flags, IdentityCollection parcelRegistry) {
    int identity = parcelRegistry.getKey(destinationBlogs);
    // Any key other than -1 means this object was already written earlier in the parcel, so only
    // the key is emitted.
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(parcelRegistry.put(destinationBlogs));
      // The three sections are written before title and numResultsFetched. Changing this order
      // here without changing it in read would shift every later value.
      com.dallezo.traveller.model.Blog$BlogsData$$Parcelable.write(destinationBlogs.travelogue, parcel, flags, parcelRegistry);
      com.dallezo.traveller.model.Blog$BlogsData$$Parcelable.write(destinationBlogs.thingsToDo, parcel, flags, parcelRegistry);
      com.dallezo.traveller.model.Blog$BlogsData$$Parcelable.write(destinationBlogs.placesToVisit, parcel, flags, parcelRegistry);
      parcel.writeString(destinationBlogs.title);
      parcel.writeInt(destinationBlogs.numResultsFetched);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.dallezo.traveller.model.DestinationBlogs getParcel() {
    return destinationBlogs;
  }

  public static final Parcelable.Creator<DestinationBlogs$$Parcelable> CREATOR = new Parcelable.Creator<DestinationBlogs$$Parcelable>() {
    @Override
    public DestinationBlogs$$Parcelable createFromParcel(Parcel parcel) {
      return new DestinationBlogs$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public DestinationBlogs$$Parcelable[] newArray(int size) {
      return new DestinationBlogs$$Parcelable[size];
    }
  };

  public static com.dallezo.traveller.model.DestinationBlogs read(Parcel parcel, IdentityCollection parcelRegistry) {
    com.dallezo.traveller.model.DestinationBlogs destinationBlogs;
    int identity = parcel.readInt();
    if (parcelRegistry.containsKey(identity)) {
      // Reserved means this object is still being built. Hitting it again means a loop that
      // deserialization cannot resolve, so it throws.
      if (parcelRegistry.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      } else {
        destinationBlogs = (com.dallezo.traveller.model.DestinationBlogs)parcelRegistry.get(identity);
      }
    } else {
      int key = parcelRegistry.reserve();
      destinationBlogs = new com.dallezo.traveller.model.DestinationBlogs();
      // Registering the bare object before its sections are read lets a nested back-reference
      // reach it.
      parcelRegistry.put(key, destinationBlogs);
      destinationBlogs.travelogue = com.dallezo.traveller.model.Blog$BlogsData$$Parcelable.read(parcel, parcelRegistry);
      destinationBlogs.thingsToDo = com.dallezo.traveller.model.Blog$BlogsData$$Parcelable.read(parcel, parcelRegistry);
      destinationBlogs.placesToVisit = com.dallezo.traveller.model.Blog$BlogsData$$Parcelable.read(parcel, parcelRegistry);
      destinationBlogs.title = parcel.readString();
      destinationBlogs.numResultsFetched = parcel.readInt();
      // Also files the finished object under the key read from the parcel.
      parcelRegistry.put(identity, destinationBlogs);
    }
    return destinationBlogs;
  }

}
