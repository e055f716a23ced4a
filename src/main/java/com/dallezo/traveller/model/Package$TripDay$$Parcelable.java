/*
 * Moves one itinerary day, a Package.TripDay, through a Parcel: its Benefits object, four string
 * lists and two strings. Benefits goes through Package$Benefits$$Parcelable with the same
 * IdentityCollection, and that wrapper writes Inclusion objects in turn, so the nesting runs
 * package, day, benefits, inclusion. Each list is prefixed by its size, or by -1 for null, and
 * read consumes the values in the identical order.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class Package$TripDay$$Parcelable implements Parcelable, ParcelWrapper<Package.TripDay> {
  private Package.TripDay tripDay;

  public static final Parcelable.Creator<Package$TripDay$$Parcelable> CREATOR = new Creator<Package$TripDay$$Parcelable>() {


    @Override
    public Package$TripDay$$Parcelable createFromParcel(Parcel parcel) {
      return new Package$TripDay$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public Package$TripDay$$Parcelable[] newArray(int i) {
      return new Package$TripDay$$Parcelable[i];
    }
  };

  public Package$TripDay$$Parcelable(Package.TripDay tripDay) {
    this.tripDay = tripDay;

  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(tripDay, parcel, flags, new IdentityCollection());
  }

  public static void write(Package.TripDay tripDay, Parcel parcel, int flags, IdentityCollection identityCollection) {
    int key = identityCollection.getKey(tripDay);
    if(key != -1) {
      parcel.writeInt(key);
    } else {
      parcel.writeInt(identityCollection.put(tripDay));
      // Benefits goes out first, right after the day's key, and read takes it first as well.
      Package$Benefits$$Parcelable.write(tripDay.benefits, parcel, flags, identityCollection);
      // All four string lists use the same encoding: the size, then each string, or -1 for null.
      // For images = ["a", "b"] the parcel gets 2, "a", "b".
      if(tripDay.images == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(tripDay.images.size());
        Iterator iterator = tripDay.images.iterator();

        while(iterator.hasNext()) {
          String string = (String)iterator.next();
          parcel.writeString(string);
        }
      }

      parcel.writeString(tripDay.dayDetail);
      if(tripDay.cities == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(tripDay.cities.size());
        Iterator iterator = tripDay.cities.iterator();

        while(iterator.hasNext()) {
          String string = (String)iterator.next();
          parcel.writeString(string);
        }
      }

      if(tripDay.categories == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(tripDay.categories.size());
        Iterator iterator = tripDay.categories.iterator();

        while(iterator.hasNext()) {
          String string = (String)iterator.next();
          parcel.writeString(string);
        }
      }

      // title sits between categories and tips; moving it in one method but not the other shifts
      // every value after it.
      parcel.writeString(tripDay.title);
      if(tripDay.tips == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(tripDay.tips.size());
        Iterator iterator = tripDay.tips.iterator();

        while(iterator.hasNext()) {
          String string = (String)iterator.next();
          parcel.writeString(string);
        }
      }

    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public Package.TripDay getParcel() {
    return tripDay;
  }

  /**
   * A reserved but unfinished key raises ParcelerRuntimeException. The day is registered before benefits is
   * read, so a back-reference to it resolves to this instance.
   */
  public static Package.TripDay read(Parcel parcel, IdentityCollection identityCollection) {
    Package.TripDay tripDay;
    int i = parcel.readInt();
    if(identityCollection.containsKey(i)) {
      if(identityCollection.isReserved(i)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }

      tripDay = (Package.TripDay)identityCollection.get(i);
    } else {
      int token = identityCollection.reserve();

      tripDay = new Package.TripDay();

      identityCollection.put(token, tripDay);
      tripDay.benefits = Package$Benefits$$Parcelable.read(parcel, identityCollection);
      // A negative len0 keeps images null, while len0 = 0 gives an empty list.
      int len0 = parcel.readInt();
      ArrayList<String> images = len0 < 0?null:new ArrayList<>(len0);

      for(int j = 0; j < len0; ++j) {
        images.add(parcel.readString());
      }

      tripDay.images = images;
      tripDay.dayDetail = parcel.readString();
      int len2 = parcel.readInt();
      ArrayList<String> cities = len2 < 0?null: new ArrayList<>(len2);

      for(int j = 0; j < len2; ++j) {
        cities.add(parcel.readString());
      }

      tripDay.cities = cities;
      int len3 = parcel.readInt();
      ArrayList<String> categories = len3 < 0?null: new ArrayList<>(len3);

      for(int j = 0; j < len3; ++j) {
        categories.add(parcel.readString());
      }

      tripDay.categories = categories;
      // title is read after categories and before tips, mirroring the write side.
      tripDay.title = parcel.readString();
      int len5 = parcel.readInt();
      ArrayList<String> tips = len5 < 0?null: new ArrayList<>(len5);

      for(int j = 0; j < len5; ++j) {
        tips.add(parcel.readString());
      }

      tripDay.tips = tips;
      // Registering under the parcel key makes a later back-reference to this day return this
      // instance.
      identityCollection.put(i, tripDay);
    }
    return tripDay;
  }
}
