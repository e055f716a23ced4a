/*
 * Moves a DestinationDetailResponse through an Android Parcel: identity key, then totalEntries,
 * then the package list as a count followed by each Package through Package$$Parcelable. The
 * IdentityCollection is shared with the nested Package calls, so a Package that appears twice in
 * the list is written in full once and comes back as one shared object. The list count
 * distinguishes null (-1, read back as null) from empty (0, read back as an empty ArrayList). read
 * consumes the values in exactly the same order.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class DestinationDetailResponse$$Parcelable
    implements Parcelable, ParcelWrapper<com.dallezo.traveller.model.DestinationDetailResponse>
{

  private com.dallezo.traveller.model.DestinationDetailResponse destinationDetailResponse;

  public DestinationDetailResponse$$Parcelable(com.dallezo.traveller.model.DestinationDetailResponse destinationDetailResponse) {
    this.destinationDetailResponse = destinationDetailResponse;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // Each top-level write begins with a new registry.
    write(destinationDetailResponse, parcel, flags, new IdentityCollection());
  }

  public static void write(com.dallezo.traveller.model.DestinationDetailResponse destinationDetailResponse, Parcel parcel, int flags, IdentityCollection parcelRegistry) {
    int identity = parcelRegistry.getKey(destinationDetailResponse);
    // -1 means the object has not been written yet; any other key is written alone as a
    // back-reference.
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(parcelRegistry.put(destinationDetailResponse));
      // totalEntries is written separately from the list, so it need not match the number of
      // packages written.
      parcel.writeInt(destinationDetailResponse.totalEntries);
      if (destinationDetailResponse.packageList == null) {
        parcel.writeInt(-1);
      } else {
        // Example: three packages write 3, followed by three Package records, or just keys for any
        // already written.
        parcel.writeInt(destinationDetailResponse.packageList.size());
        for (com.dallezo.traveller.model.Package packageList$collectionItem : destinationDetailResponse.packageList) {
          com.dallezo.traveller.model.Package$$Parcelable.write(packageList$collectionItem, parcel, flags, parcelRegistry);
        }
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.dallezo.traveller.model.DestinationDetailResponse getParcel() {
    return destinationDetailResponse;
  }

  public static final Parcelable.Creator<DestinationDetailResponse$$Parcelable> CREATOR = new Parcelable.Creator<DestinationDetailResponse$$Parcelable>() {
    @Override
    public DestinationDetailResponse$$Parcelable createFromParcel(Parcel parcel) {
      return new DestinationDetailResponse$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public DestinationDetailResponse$$Parcelable[] newArray(int size) {
      return new DestinationDetailResponse$$Parcelable[size];
    }
  };

  public static com.dallezo.traveller.model.DestinationDetailResponse read(Parcel parcel, IdentityCollection parcelRegistry) {
    com.dallezo.traveller.model.DestinationDetailResponse destinationDetailResponse;
    int identity = parcel.readInt();
    if (parcelRegistry.containsKey(identity)) {
      if (parcelRegistry.isReserved(identity)) {
        // A reserved key belongs to an object still under construction and signals an instance
        // loop, so it throws instead of recursing without end.
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      } else {
        destinationDetailResponse = (com.dallezo.traveller.model.DestinationDetailResponse)parcelRegistry.get(identity);
      }
    } else {
      int key = parcelRegistry.reserve();
      destinationDetailResponse = new com.dallezo.traveller.model.DestinationDetailResponse();
      // Registered before the packages are read, so any back-reference to this response inside
      // them resolves.
      parcelRegistry.put(key, destinationDetailResponse);
      destinationDetailResponse.totalEntries = parcel.readInt();
      int packageList$$packageListSize = parcel.readInt();
      ArrayList<com.dallezo.traveller.model.Package> packageList$$packageListCopy;
      // Any negative count, not only -1, gives a null list.
      if (packageList$$packageListSize < 0) {
        packageList$$packageListCopy = null;
      } else {
        packageList$$packageListCopy = new ArrayList<com.dallezo.traveller.model.Package>(packageList$$packageListSize);
        for (int i = 0; i < packageList$$packageListSize; i++) {
          packageList$$packageListCopy.add(com.dallezo.traveller.model.Package$$Parcelable.read(parcel, parcelRegistry));
        }
      }
      // Overwrites the default empty list from the field initializer; the result is null when -1
      // was written.
      destinationDetailResponse.packageList = packageList$$packageListCopy;
      parcelRegistry.put(identity, destinationDetailResponse);
    }
    return destinationDetailResponse;
  }

}
