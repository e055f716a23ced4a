/*
 * Moves a Package.Benefits, a title plus a list of inclusions, through a Parcel. It is used on its
 * own through CREATOR and is also called from the TripDay wrapper. write emits an identity key,
 * then the title, then each inclusion through the Inclusion wrapper with the same
 * IdentityCollection, and read takes them back in that order. An Inclusion shared by several
 * benefits objects therefore arrives as a single instance after reading.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class Package$Benefits$$Parcelable implements Parcelable, ParcelWrapper<Package.Benefits> {
  private Package.Benefits benefits;

  public static final Parcelable.Creator<Package$Benefits$$Parcelable> CREATOR = new Creator<Package$Benefits$$Parcelable>() {


    @Override
    public Package$Benefits$$Parcelable createFromParcel(Parcel parcel) {
      return new Package$Benefits$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public Package$Benefits$$Parcelable[] newArray(int i) {
      return new Package$Benefits$$Parcelable[i];
    }
  };

  public Package$Benefits$$Parcelable(Package.Benefits benefits) {
    this.benefits = benefits;

  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(benefits, parcel, flags, new IdentityCollection());
  }

  public static void write(Package.Benefits benefits, Parcel parcel, int flags, IdentityCollection identityCollection) {
    int key = identityCollection.getKey(benefits);
    if(key != -1) {
      parcel.writeInt(key);
    } else {
      // The new key comes first, then the fields. A benefits object already written earlier in the
      // same parcel costs only its key.
      parcel.writeInt(identityCollection.put(benefits));
      parcel.writeString(benefits.title);
      // -1 marks a null inclusions list and 0 an empty one; read tells them apart by the sign.
      if(benefits.inclusions == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(benefits.inclusions.size());
        Iterator iterator = benefits.inclusions.iterator();

        while(iterator.hasNext()) {
          Package.Inclusion inclusion = (Package.Inclusion)iterator.next();
          Package$Inclusion$$Parcelable.write(inclusion, parcel, flags, identityCollection);
        }
      }

    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public Package.Benefits getParcel() {
    return benefits;
  }

  /**
   * A reserved but unfinished key raises ParcelerRuntimeException. The object is registered before its
   * fields are read, then stored again under the parcel key.
   */
  public static Package.Benefits read(Parcel parcel, IdentityCollection identityCollection) {
    Package.Benefits benefits;
    int i = parcel.readInt();
    if(identityCollection.containsKey(i)) {
      if(identityCollection.isReserved(i)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }

      benefits = (Package.Benefits)identityCollection.get(i);
    } else {
      int token = identityCollection.reserve();

      benefits = new Package.Benefits();

      identityCollection.put(token, benefits);
      benefits.title = parcel.readString();
      int len0 = parcel.readInt();
      // For len0 = 2, two Inclusion records follow, each either its full fields or a key pointing
      // at an inclusion read earlier.
      ArrayList<Package.Inclusion> inclusions = len0 < 0?null:new ArrayList<>(len0);

      for(int j = 0; j < len0; ++j) {
        inclusions.add(Package$Inclusion$$Parcelable.read(parcel, identityCollection));
      }

      benefits.inclusions = inclusions;
      // Registering under the parcel key i makes later back-references to this benefits object
      // resolve to it.
      identityCollection.put(i, benefits);
    }
    return benefits;
  }
}
