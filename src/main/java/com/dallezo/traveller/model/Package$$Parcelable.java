/*
 * Wraps a Package so it can pass through an Android Parcel by writing every field in a fixed order
 * and reading them back in that same order. writeToParcel and CREATOR.createFromParcel each start
 * a fresh IdentityCollection and pass it to the static write and read. Those methods hand the same
 * collection to the TripDay, Destination, Hotel, Flight and Inclusion wrappers, so an object
 * shared between lists is written once and comes back as one instance. The read order must match
 * the write order field for field; a change to one method must be mirrored in the other, or every
 * later value is taken from the wrong position.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class Package$$Parcelable implements Parcelable, ParcelWrapper<Package> {
  /**
   * The wrapped instance, serialized by writeToParcel and returned unchanged by getParcel.
   */
  private Package pkg;

  /**
   * Android finds this static field by name to rebuild the wrapper on the receiving side; newArray
   * only allocates an empty array of the requested size.
   */
  public static final Parcelable.Creator<Package$$Parcelable> CREATOR = new Creator<Package$$Parcelable>() {


    @Override
    public Package$$Parcelable createFromParcel(Parcel parcel) {
      // A new collection per top-level read means keys only have meaning within one parcel, which
      // matches the fresh collection that writeToParcel starts.
      return new Package$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public Package$$Parcelable[] newArray(int i) {
      return new Package$$Parcelable[i];
    }
  };

  public Package$$Parcelable(Package pkg) {
    this.pkg = pkg;

  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // Keys are counted from an empty collection here, so the reading side must also start empty
    // for the keys to line up.
    write(pkg, parcel, flags, new IdentityCollection());
  }

  /**
   * The IdentityCollection makes each object go into the parcel once. If the instance was already
   * written, only its key is emitted. Otherwise, a new key is emitted followed by all fields.
   */
  public static void write(Package pkg, Parcel parcel, int flags, IdentityCollection identityCollection) {
    // Any value other than -1 means this exact instance was already written in this parcel, so
    // only a back-reference is needed.
    int key = identityCollection.getKey(pkg);
    if(key != -1) {
      parcel.writeInt(key);
    } else {
      // put registers the package and returns its new key. The key goes out before the fields so
      // that read can register the object under it.
      parcel.writeInt(identityCollection.put(pkg));
      parcel.writeInt(pkg.perPerson?1:0);
      parcel.writeString(pkg.inclusionsText);
      parcel.writeFloat(pkg.discount);
      // A null list is written as length -1, so read can restore null instead of an empty list. An
      // empty list writes 0 and reads back empty.
      if(pkg.itinerary == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(pkg.itinerary.size());
        Iterator iterator = pkg.itinerary.iterator();

        while(iterator.hasNext()) {
          Package.TripDay tripDay = (Package.TripDay)iterator.next();
          // Each day goes through its own wrapper with the shared collection, so a day, benefits
          // or inclusion object reached twice is stored once.
          Package$TripDay$$Parcelable.write(tripDay, parcel, flags, identityCollection);
        }
      }

      parcel.writeFloat(pkg.price);
      parcel.writeString(pkg.imageUrl);
      parcel.writeString(pkg.destinationName);
      parcel.writeString(pkg.currency);
      parcel.writeString(pkg.id);
      parcel.writeString(pkg.overview);
      if(pkg.images == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(pkg.images.size());
        Iterator iterator = pkg.images.iterator();

        while(iterator.hasNext()) {
          String string = (String)iterator.next();
          parcel.writeString(string);
        }
      }

      parcel.writeString(pkg.miniDesc);
      parcel.writeString(pkg.cities);
      if(pkg.destinations == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(pkg.destinations.size());
        Iterator iterator = pkg.destinations.iterator();

        while(iterator.hasNext()) {
          Destination destination = (Destination)iterator.next();
          Destination$$Parcelable.write(destination, parcel, flags, identityCollection);
        }
      }

      parcel.writeString(pkg.tnc);
      // isWished, isAddedToCompare and _id carry no JSON annotations but are still written, so
      // state set on the client survives the round trip.
      parcel.writeInt(pkg.isWished?1:0);
      parcel.writeString(pkg.setUrl);
      if(pkg.hotels == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(pkg.hotels.size());
        Iterator iterator = pkg.hotels.iterator();

        while(iterator.hasNext()) {
          Package.Hotel hotel = (Package.Hotel)iterator.next();
          Package$Hotel$$Parcelable.write(hotel, parcel, flags, identityCollection);
        }
      }

      parcel.writeInt(pkg.nights);
      parcel.writeString(pkg.name);
      parcel.writeInt(pkg.days);
      parcel.writeString(pkg.formattedCities);
      parcel.writeString(pkg.shareUrl);
      parcel.writeString(pkg.exclusionsText);
      parcel.writeInt(pkg._id);
      if(pkg.flights == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(pkg.flights.size());
        Iterator iterator = pkg.flights.iterator();

        while(iterator.hasNext()) {
          Package.Flight flight = (Package.Flight)iterator.next();
          Package$Flight$$Parcelable.write(flight, parcel, flags, identityCollection);
        }
      }

      parcel.writeInt(pkg.adult);
      parcel.writeInt(pkg.isAddedToCompare?1:0);
      if(pkg.inclusions == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(pkg.inclusions.size());
        Iterator iterator = pkg.inclusions.iterator();

        while(iterator.hasNext()) {
          Package.Inclusion inclusion = (Package.Inclusion)iterator.next();
          Package$Inclusion$$Parcelable.write(inclusion, parcel, flags, identityCollection);
        }
      }

      parcel.writeInt(pkg.child);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public Package getParcel() {
    return pkg;
  }

  /**
   * The first int is the identity key. A known key returns the instance already built. A key that
   * is only reserved means the object is still under construction, and reading fails with
   * ParcelerRuntimeException.
   */
  public static Package read(Parcel parcel, IdentityCollection identityCollection) {
    Package pkg;
    // i is the key the writer emitted: either a back-reference to an object already read or the
    // key of a new one whose fields follow.
    int i = parcel.readInt();
    if(identityCollection.containsKey(i)) {
      if(identityCollection.isReserved(i)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }

      pkg = (Package)identityCollection.get(i);
    } else {
      // The new package is registered under a reserved token before any field is read, so a nested
      // reference back to it resolves to this instance.
      int token = identityCollection.reserve();

      pkg = new Package();

      identityCollection.put(token, pkg);
      pkg.perPerson = parcel.readInt() == 1;

      pkg.inclusionsText = parcel.readString();

      pkg.discount = parcel.readFloat();

      int len0 = parcel.readInt();
      // A len0 of -1 restores null; otherwise the list is presized and filled with exactly len0
      // reads. For example, len0 = 3 reads three TripDay records, and each may be a full record or
      // just a key.
      ArrayList<Package.TripDay> tripDays = len0 < 0? null : new ArrayList<>(len0);
      for (int j = 0; j < len0; ++j) {
        tripDays.add(Package$TripDay$$Parcelable.read(parcel, identityCollection));
      }
      pkg.itinerary = tripDays;
      pkg.price = parcel.readFloat();
      pkg.imageUrl = parcel.readString();
      pkg.destinationName = parcel.readString();
      pkg.currency = parcel.readString();
      pkg.id = parcel.readString();
      pkg.overview = parcel.readString();

      int len2 = parcel.readInt();
      ArrayList<String> images = null;
      if (len2 >= 0) {
        images =  new ArrayList<>(len2);
        for (int i2 = 0; i2 < len2; ++i2) {
          images.add(parcel.readString());
        }
      }
      pkg.images = images;

      pkg.miniDesc = parcel.readString();

      pkg.cities = parcel.readString();
      int len3 = parcel.readInt();
      ArrayList<Destination> arrayList = len3 < 0?null : new ArrayList<>(len3);

      for(int j = 0; j < len3; ++j) {
        arrayList.add(Destination$$Parcelable.read(parcel, identityCollection));
      }

      pkg.destinations = arrayList;

      pkg.tnc = parcel.readString();
      pkg.isWished = parcel.readInt() == 1;
      pkg.setUrl = parcel.readString();
      int len5 = parcel.readInt();
      ArrayList<Package.Hotel> hotels = len5 < 0?null : new ArrayList<>(len5);

      for(int j = 0; j < len5; ++j) {
        hotels.add(Package$Hotel$$Parcelable.read(parcel, identityCollection));
      }

      pkg.hotels = hotels;
      pkg.nights = parcel.readInt();
      pkg.name = parcel.readString();
      pkg.days = parcel.readInt();
      pkg.formattedCities = parcel.readString();
      pkg.shareUrl = parcel.readString();
      pkg.exclusionsText = parcel.readString();
      pkg._id = parcel.readInt();
      int len7 = parcel.readInt();
      ArrayList<Package.Flight> flights = len7 < 0?null:new ArrayList<>(len7);
      for (int j = 0; j < len7; ++j) {
        flights.add(Package$Flight$$Parcelable.read(parcel, identityCollection));
      }
      pkg.flights = flights;
      pkg.adult = parcel.readInt();
      pkg.isAddedToCompare = parcel.readInt() == 1;
      int len8 = parcel.readInt();
      ArrayList<Package.Inclusion> inclusions = len8 < 0?null: new ArrayList<>(len8);

      for(int j = 0; j < len8; ++j) {
        inclusions.add(Package$Inclusion$$Parcelable.read(parcel, identityCollection));
      }

      pkg.inclusions = inclusions;
      pkg.child = parcel.readInt();
      // Stores the finished package under the key taken from the parcel, so a later back-reference
      // to i returns this object.
      identityCollection.put(i, pkg);
    }
    return pkg;
  }
}
