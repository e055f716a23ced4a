/*
 * Moves a ParsedAttractionList.ImageInfo through an Android Parcel: an identity id, imageId, the
 * two image strings, then two string lists. Each list is written as a count and its elements. The
 * static write and read are called by the ParsedAttraction wrapper with its shared
 * IdentityCollection. writeToParcel and CREATOR start a fresh collection for a standalone image
 * info. Both sides walk the fields in the same fixed order, so a change to one side needs the same
 * change on the other.
 */
package com.dallezo.traveller.model;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class ParsedAttractionList$ImageInfo$$Parcelable implements Parcelable, ParcelWrapper<com.dallezo.traveller.model.ParsedAttractionList.ImageInfo> {

  /**
   * The wrapped image info, returned by getParcel.
   */
  private com.dallezo.traveller.model.ParsedAttractionList.ImageInfo imageInfo;

  public ParsedAttractionList$ImageInfo$$Parcelable(com.dallezo.traveller.model.ParsedAttractionList.ImageInfo imageInfo) {
    this.imageInfo = imageInfo;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel, int flags) {
    write(imageInfo, parcel, flags, new IdentityCollection());
  }

  public static void write(com.dallezo.traveller.model.ParsedAttractionList.ImageInfo imageInfo, android.os.Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
    // A -1 key means this ImageInfo is new to the pass. Otherwise only its earlier id is written,
    // and the fields are skipped.
    int identity = identityMap.getKey(imageInfo);
    if (identity != -1) {
      parcel.writeInt(identity);
      return;
    }
    // The id leads the record, so read can tell a full record from a reference.
    parcel.writeInt(identityMap.put(imageInfo));
    // Field order is imageId, mImg, lImg, largeImgs, largeImgIds, and read must follow it.
    parcel.writeInt(imageInfo.imageId);
    parcel.writeString(imageInfo.mImg);
    parcel.writeString(imageInfo.lImg);
    // Count -1 marks a null list. Otherwise the size comes first and each string follows; for
    // example, two URLs write 2 and then both strings.
    if (imageInfo.largeImgs == null) {
      parcel.writeInt(-1);
    } else {
      parcel.writeInt(imageInfo.largeImgs.size());
      for (int index = 0; index < imageInfo.largeImgs.size(); index++) {
        String value = imageInfo.largeImgs.get(index);
        parcel.writeString(value);
      }
    }
    // The second list uses the same count-then-elements layout, right after the last element of
    // largeImgs.
    if (imageInfo.largeImgIds == null) {
      parcel.writeInt(-1);
    } else {
      parcel.writeInt(imageInfo.largeImgIds.size());
      for (int index = 0; index < imageInfo.largeImgIds.size(); index++) {
        String value = imageInfo.largeImgIds.get(index);
        parcel.writeString(value);
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.dallezo.traveller.model.ParsedAttractionList.ImageInfo getParcel() {
    return imageInfo;
  }

  public static com.dallezo.traveller.model.ParsedAttractionList.ImageInfo read(android.os.Parcel parcel, org.parceler.IdentityCollection identityMap) {
    int id = parcel.readInt();
    // A known id returns the ImageInfo built earlier in this pass, keeping shared references
    // shared.
    if (identityMap.containsKey(id)) {
      if (identityMap.isReserved(id)) {
        throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.dallezo.traveller.model.ParsedAttractionList.ImageInfo) identityMap.get(id);
    }
    int reservedId;
    reservedId = identityMap.reserve();
    com.dallezo.traveller.model.ParsedAttractionList.ImageInfo imageInfo = new com.dallezo.traveller.model.ParsedAttractionList.ImageInfo();
    // The new instance is registered before any field is read.
    identityMap.put(reservedId, imageInfo);
    imageInfo.imageId = parcel.readInt();
    imageInfo.mImg = parcel.readString();
    imageInfo.lImg = parcel.readString();
    // A negative count gives null; otherwise an ArrayList of that capacity is filled by reading
    // that many strings.
    int largeImgsCount = parcel.readInt();
    java.util.ArrayList<java.lang.String> largeImgs;
    if (largeImgsCount < 0) {
      largeImgs = null;
    } else {
      largeImgs = new java.util.ArrayList<java.lang.String>(largeImgsCount);
      for (int index = 0; index < largeImgsCount; index++) {
        java.lang.String element;
        element = parcel.readString();
        largeImgs.add(element);
      }
    }
    imageInfo.largeImgs = largeImgs;
    // This count can only be found after every largeImgs element has been read.
    int largeImgIdsCount = parcel.readInt();
    java.util.ArrayList<java.lang.String> largeImgIds;
    if (largeImgIdsCount < 0) {
      largeImgIds = null;
    } else {
      largeImgIds = new java.util.ArrayList<java.lang.String>(largeImgIdsCount);
      for (int index = 0; index < largeImgIdsCount; index++) {
        java.lang.String element;
        element = parcel.readString();
        largeImgIds.add(element);
      }
    }
    imageInfo.largeImgIds = largeImgIds;
    // The finished instance is bound to the id from the parcel.
    identityMap.put(id, imageInfo);
    return imageInfo;
  }

  public static final Parcelable.Creator<com.dallezo.traveller.model.ParsedAttractionList$ImageInfo$$Parcelable> CREATOR = new Parcelable.Creator<com.dallezo.traveller.model.ParsedAttractionList$ImageInfo$$Parcelable>() {
    @Override
    public com.dallezo.traveller.model.ParsedAttractionList$ImageInfo$$Parcelable createFromParcel(android.os.Parcel parcel) {
      return new com.dallezo.traveller.model.ParsedAttractionList$ImageInfo$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public com.dallezo.traveller.model.ParsedAttractionList$ImageInfo$$Parcelable[] newArray(int size) {
      return new com.dallezo.traveller.model.ParsedAttractionList$ImageInfo$$Parcelable[size];
    }
  };
}
