/*
 * Moves a ParsedAttractionList.ParsedAttraction through an Android Parcel as an identity id,
 * cityName, name, a nested ImageInfo record, cityId, cityRanking and the included flag as an int.
 * The static write and read are driven by the list wrapper for each element. They pass the shared
 * IdentityCollection down to the ImageInfo wrapper, so image info objects shared between
 * attractions are written once. Read takes the values in the same order write puts them.
 */
package com.dallezo.traveller.model;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class ParsedAttractionList$ParsedAttraction$$Parcelable implements Parcelable, ParcelWrapper<com.dallezo.traveller.model.ParsedAttractionList.ParsedAttraction> {

  /**
   * The wrapped attraction, returned by getParcel.
   */
  private com.dallezo.traveller.model.ParsedAttractionList.ParsedAttraction parsedAttraction;

  public ParsedAttractionList$ParsedAttraction$$Parcelable(com.dallezo.traveller.model.ParsedAttractionList.ParsedAttraction parsedAttraction) {
    this.parsedAttraction = parsedAttraction;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel, int flags) {
    write(parsedAttraction, parcel, flags, new IdentityCollection());
  }

  public static void write(com.dallezo.traveller.model.ParsedAttractionList.ParsedAttraction parsedAttraction, android.os.Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
    // A -1 key means the attraction is written in full. Any other key is written alone as a
    // reference to the earlier copy.
    int identity = identityMap.getKey(parsedAttraction);
    if (identity != -1) {
      parcel.writeInt(identity);
      return;
    }
    // The new id is written before the fields, where read expects it.
    parcel.writeInt(identityMap.put(parsedAttraction));
    parcel.writeString(parsedAttraction.cityName);
    parcel.writeString(parsedAttraction.name);
    // If two attractions hold the same ImageInfo object, the first writes its full record and the
    // second writes only its id. After reading, both point to one instance.
    com.dallezo.traveller.model.ParsedAttractionList$ImageInfo$$Parcelable.write(parsedAttraction.imageInfo, parcel, flags, identityMap);
    parcel.writeInt(parsedAttraction.cityId);
    parcel.writeInt(parsedAttraction.cityRanking);
    // included becomes 1 for true and 0 for false, written last.
    if (parsedAttraction.included == true) {
      parcel.writeInt(1);
    } else if (parsedAttraction.included == false) {
      parcel.writeInt(0);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.dallezo.traveller.model.ParsedAttractionList.ParsedAttraction getParcel() {
    return parsedAttraction;
  }

  public static com.dallezo.traveller.model.ParsedAttractionList.ParsedAttraction read(android.os.Parcel parcel, org.parceler.IdentityCollection identityMap) {
    int id = parcel.readInt();
    // A repeated id returns the attraction already built in this pass.
    if (identityMap.containsKey(id)) {
      if (identityMap.isReserved(id)) {
        throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.dallezo.traveller.model.ParsedAttractionList.ParsedAttraction) identityMap.get(id);
    }
    int reservedId;
    reservedId = identityMap.reserve();
    com.dallezo.traveller.model.ParsedAttractionList.ParsedAttraction parsedAttraction = new com.dallezo.traveller.model.ParsedAttractionList.ParsedAttraction();
    // The blank attraction is stored under a reserved id before the nested ImageInfo and other
    // fields are read.
    identityMap.put(reservedId, parsedAttraction);
    parsedAttraction.cityName = parcel.readString();
    parsedAttraction.name = parcel.readString();
    // The nested record is read between name and cityId, exactly where write placed it.
    parsedAttraction.imageInfo = com.dallezo.traveller.model.ParsedAttractionList$ImageInfo$$Parcelable.read(parcel, identityMap);
    parsedAttraction.cityId = parcel.readInt();
    parsedAttraction.cityRanking = parcel.readInt();
    // Only 1 restores true; every other int restores false.
    if (parcel.readInt() == 1) {
      parsedAttraction.included = true;
    } else {
      parsedAttraction.included = false;
    }
    // Maps the parcel's id to the finished attraction.
    identityMap.put(id, parsedAttraction);
    return parsedAttraction;
  }

  public static final Parcelable.Creator<com.dallezo.traveller.model.ParsedAttractionList$ParsedAttraction$$Parcelable> CREATOR = new Parcelable.Creator<com.dallezo.traveller.model.ParsedAttractionList$ParsedAttraction$$Parcelable>() {
    @Override
    public com.dallezo.traveller.model.ParsedAttractionList$ParsedAttraction$$Parcelable createFromParcel(android.os.Parcel parcel) {
      return new com.dallezo.traveller.model.ParsedAttractionList$ParsedAttraction$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public com.dallezo.traveller.model.ParsedAttractionList$ParsedAttraction$$Parcelable[] newArray(int size) {
      return new com.dallezo.traveller.model.ParsedAttractionList$ParsedAttraction$$Parcelable[size];
    }
  };
}
