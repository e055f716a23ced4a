/*
 * Carries a ParsedAttractionList through an Android Parcel: an identity id, baseUrl, then the
 * attraction list as a count and one record per attraction. Each attraction goes through its own
 * wrapper, which in turn writes its ImageInfo. All three share a single IdentityCollection per
 * pass, so an object reachable twice is written once and restored as one shared instance. read
 * consumes values in the writer's order and always builds an ArrayList for the list.
 */
package com.dallezo.traveller.model;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class ParsedAttractionList$$Parcelable implements Parcelable, ParcelWrapper<com.dallezo.traveller.model.ParsedAttractionList> {

  /**
   * The wrapped list object, handed back unchanged by getParcel.
   */
  private com.dallezo.traveller.model.ParsedAttractionList parsedAttractionList;

  public ParsedAttractionList$$Parcelable(com.dallezo.traveller.model.ParsedAttractionList parsedAttractionList) {
    this.parsedAttractionList = parsedAttractionList;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel, int flags) {
    write(parsedAttractionList, parcel, flags, new IdentityCollection());
  }

  public static void write(com.dallezo.traveller.model.ParsedAttractionList parsedAttractionList, android.os.Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
    // getKey returns -1 for a list not yet written in this pass; otherwise only its id is emitted.
    int identity = identityMap.getKey(parsedAttractionList);
    if (identity != -1) {
      parcel.writeInt(identity);
      return;
    }
    // put registers the object and returns the id that leads its record.
    parcel.writeInt(identityMap.put(parsedAttractionList));
    parcel.writeString(parsedAttractionList.baseUrl);
    // Null is encoded as count -1 and an empty list as 0. For example, three attractions write 3
    // followed by three attraction records.
    if (parsedAttractionList.parsedAttractions == null) {
      parcel.writeInt(-1);
    } else {
      parcel.writeInt(parsedAttractionList.parsedAttractions.size());
      for (int index = 0; index < parsedAttractionList.parsedAttractions.size(); index++) {
        // The shared identity map lets an attraction object listed twice be written in full only
        // once.
        com.dallezo.traveller.model.ParsedAttractionList$ParsedAttraction$$Parcelable.write(parsedAttractionList.parsedAttractions.get(index), parcel, flags, identityMap);
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.dallezo.traveller.model.ParsedAttractionList getParcel() {
    return parsedAttractionList;
  }

  public static com.dallezo.traveller.model.ParsedAttractionList read(android.os.Parcel parcel, org.parceler.IdentityCollection identityMap) {
    int id = parcel.readInt();
    // An id already mapped was read earlier in this pass, and the same instance is returned.
    if (identityMap.containsKey(id)) {
      if (identityMap.isReserved(id)) {
        throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.dallezo.traveller.model.ParsedAttractionList) identityMap.get(id);
    }
    int reservedId;
    reservedId = identityMap.reserve();
    com.dallezo.traveller.model.ParsedAttractionList parsedAttractionList = new com.dallezo.traveller.model.ParsedAttractionList();
    // The new object is put under a reserved id before its fields and list are read.
    identityMap.put(reservedId, parsedAttractionList);
    parsedAttractionList.baseUrl = parcel.readString();
    int count = parcel.readInt();
    java.util.ArrayList<com.dallezo.traveller.model.ParsedAttractionList.ParsedAttraction> list;
    // A negative count restores null. A count of zero or more gives an ArrayList sized to that
    // count and filled by the attraction reader.
    if (count < 0) {
      list = null;
    } else {
      list = new java.util.ArrayList<com.dallezo.traveller.model.ParsedAttractionList.ParsedAttraction>(count);
      for (int index = 0; index < count; index++) {
        com.dallezo.traveller.model.ParsedAttractionList.ParsedAttraction parsedAttraction;
        parsedAttraction = com.dallezo.traveller.model.ParsedAttractionList$ParsedAttraction$$Parcelable.read(parcel, identityMap);
        list.add(parsedAttraction);
      }
    }
    // The read list replaces the field's default empty list, so a parceled null stays null.
    parsedAttractionList.parsedAttractions = list;
    // Maps the parcel's id to the finished object for any later back-reference.
    identityMap.put(id, parsedAttractionList);
    return parsedAttractionList;
  }

  public static final Parcelable.Creator<com.dallezo.traveller.model.ParsedAttractionList$$Parcelable> CREATOR = new Parcelable.Creator<com.dallezo.traveller.model.ParsedAttractionList$$Parcelable>() {
    @Override
    public com.dallezo.traveller.model.ParsedAttractionList$$Parcelable createFromParcel(android.os.Parcel parcel) {
      // A fresh IdentityCollection starts each top-level read, matching the fresh one in
      // writeToParcel.
      return new com.dallezo.traveller.model.ParsedAttractionList$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public com.dallezo.traveller.model.ParsedAttractionList$$Parcelable[] newArray(int size) {
      return new com.dallezo.traveller.model.ParsedAttractionList$$Parcelable[size];
    }
  };
}
