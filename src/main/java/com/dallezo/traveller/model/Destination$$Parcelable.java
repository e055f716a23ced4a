/*
 * Converts a Destination to and from an Android Parcel, field by field, and wraps it so it can be
 * passed as a Parcelable. Writing and reading share an IdentityCollection that maps each instance
 * to an integer key. An instance already seen is written as just its key. A new one is written as
 * its key followed by every field in a fixed order. read must consume values in exactly the order
 * write produced them, including the nested HowToReach record, or every later field is misread.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class Destination$$Parcelable
    implements Parcelable, ParcelWrapper<com.dallezo.traveller.model.Destination>
{

  private com.dallezo.traveller.model.Destination destination;

  public Destination$$Parcelable(com.dallezo.traveller.model.Destination destination) {
    this.destination = destination;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // Each top-level write starts a fresh registry, so keys are shared only within one parcel and
    // its nested records.
    write(destination, parcel, flags, new IdentityCollection());
  }

  public static void write(com.dallezo.traveller.model.Destination destination, Parcel parcel, int flags, IdentityCollection parcelRegistry) {
    int identity = parcelRegistry.getKey(destination);
    // getKey gives -1 for an instance not yet written. Any other value means this same object was
    // already written earlier in this parcel, so only its key goes out. Example: a Destination
    // appearing twice is written in full once, then as a single int.
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      // put registers the instance and returns its new key. The key is written first so read can
      // tell a new record from a back-reference.
      parcel.writeInt(parcelRegistry.put(destination));
      parcel.writeString(destination.largeImage);
      parcel.writeFloat(destination.latitude);
      parcel.writeInt(destination.agentsCount);
      parcel.writeInt(destination.maxBudget);
      parcel.writeString(destination.description);
      parcel.writeInt(destination.minDays);
      // Booleans are written as ints, 1 for true and 0 for false; read turns only 1 back into
      // true.
      parcel.writeInt(destination.isWished ? 1 : 0);
      parcel.writeInt(destination.isVisaRequired ? 1 : 0);
      parcel.writeInt(destination.maxDays);
      parcel.writeInt(destination.recentSearchType);
      parcel.writeString(destination.name);
      parcel.writeString(destination.currency);
      parcel.writeInt(destination.id);
      parcel.writeInt(destination.minBudget);
      parcel.writeInt(destination.bookings);
      // The nested record shares this registry, so an object reachable from both places is still
      // written once.
      com.dallezo.traveller.model.HowToReach$$Parcelable.write(destination.howToReach, parcel, flags, parcelRegistry);
      parcel.writeString(destination.best_time_to_visit);
      parcel.writeFloat(destination.longitude);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.dallezo.traveller.model.Destination getParcel() {
    return destination;
  }

  public static final Parcelable.Creator<Destination$$Parcelable> CREATOR = new Parcelable.Creator<Destination$$Parcelable>() {
    @Override
    public Destination$$Parcelable createFromParcel(Parcel parcel) {
      return new Destination$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public Destination$$Parcelable[] newArray(int size) {
      return new Destination$$Parcelable[size];
    }
  };

  /**
   * Mirrors write: reads the leading key, then either resolves it to an instance already rebuilt
   * or builds a new one.
   */
  public static com.dallezo.traveller.model.Destination read(Parcel parcel, IdentityCollection parcelRegistry) {
    com.dallezo.traveller.model.Destination destination;
    int identity = parcel.readInt();
    if (parcelRegistry.containsKey(identity)) {
      // A reserved key belongs to an instance still under construction. Reaching it again means
      // rebuilding would loop, so reading stops with an exception.
      if (parcelRegistry.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      } else {
        destination = (com.dallezo.traveller.model.Destination)parcelRegistry.get(identity);
      }
    } else {
      // The instance is registered under a reserved key before any field is read, so a nested
      // record pointing back to it finds this object.
      int key = parcelRegistry.reserve();
      destination = new com.dallezo.traveller.model.Destination();
      parcelRegistry.put(key, destination);
      destination.largeImage = parcel.readString();
      destination.latitude = parcel.readFloat();
      destination.agentsCount = parcel.readInt();
      destination.maxBudget = parcel.readInt();
      destination.description = parcel.readString();
      destination.minDays = parcel.readInt();
      destination.isWished = parcel.readInt() == 1;
      destination.isVisaRequired = parcel.readInt() == 1;
      destination.maxDays = parcel.readInt();
      destination.recentSearchType = parcel.readInt();
      destination.name = parcel.readString();
      destination.currency = parcel.readString();
      destination.id = parcel.readInt();
      destination.minBudget = parcel.readInt();
      destination.bookings = parcel.readInt();
      destination.howToReach = com.dallezo.traveller.model.HowToReach$$Parcelable.read(parcel, parcelRegistry);
      destination.best_time_to_visit = parcel.readString();
      destination.longitude = parcel.readFloat();
      // Also stores the finished instance under the key read from the parcel, which later
      // back-references in the same parcel use.
      parcelRegistry.put(identity, destination);
    }
    return destination;
  }

}
