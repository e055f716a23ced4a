/*
 * Parcels a BookedQuoteResponse as an int id followed, on first sight, by its quote, its
 * destination list and its requested trip. Each part is handed to that type's own helper with the
 * one shared registry. writeToParcel and the CREATOR open a fresh registry per parcel, while
 * BookedQuoteList calls write and read directly for every element. read takes the three parts in
 * the order write emits them.
 */
package com.dallezo.traveller.model;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class BookedQuoteResponse$$Parcelable
    implements Parcelable, ParcelWrapper<com.dallezo.traveller.model.BookedQuoteResponse>
{

  /**
   * The wrapped response; getParcel returns it.
   */
  private com.dallezo.traveller.model.BookedQuoteResponse bookedQuoteResponse;

  public BookedQuoteResponse$$Parcelable(com.dallezo.traveller.model.BookedQuoteResponse bookedQuoteResponse) {
    this.bookedQuoteResponse = bookedQuoteResponse;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel, int flags) {
    write(bookedQuoteResponse, parcel, flags, new IdentityCollection());
  }

  /**
   * getKey gives -1 for a response not yet written. Otherwise only its id is emitted, so a
   * response repeated in a BookedQuoteList costs one int after its first full record.
   */
  public static void write(com.dallezo.traveller.model.BookedQuoteResponse bookedQuoteResponse, android.os.Parcel parcel, int flags, IdentityCollection identityRegistry) {
    int id = identityRegistry.getKey(bookedQuoteResponse);
    if (id != -1) {
      parcel.writeInt(id);
    } else {
      id = identityRegistry.put(bookedQuoteResponse);
      parcel.writeInt(id);
      Quote$$Parcelable.write(bookedQuoteResponse.quote, parcel, flags, identityRegistry);
      // The destination list is framed as -1 for null, or as its size followed by that many
      // Destination records; for example, 2 then two records.
      java.util.List<com.dallezo.traveller.model.Destination> destinations = bookedQuoteResponse.destination;
      if (destinations == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(destinations.size());
        for (com.dallezo.traveller.model.Destination destination : destinations) {
          Destination$$Parcelable.write(destination, parcel, flags, identityRegistry);
        }
      }
      // The requested trip comes last, after every destination, and read takes it at the same
      // point.
      RequestedTrip$$Parcelable.write(bookedQuoteResponse.requestedTrip, parcel, flags, identityRegistry);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.dallezo.traveller.model.BookedQuoteResponse getParcel() {
    return bookedQuoteResponse;
  }

  /**
   * Android calls this to rebuild the wrapper; each call reads one whole response with its own
   * registry.
   */
  public static final Creator<BookedQuoteResponse$$Parcelable> CREATOR = new Parcelable.Creator<BookedQuoteResponse$$Parcelable>() {
    @Override
    public BookedQuoteResponse$$Parcelable createFromParcel(android.os.Parcel parcel) {
      return new BookedQuoteResponse$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public BookedQuoteResponse$$Parcelable[] newArray(int size) {
      return new BookedQuoteResponse$$Parcelable[size];
    }
  };

  public static com.dallezo.traveller.model.BookedQuoteResponse read(android.os.Parcel parcel, IdentityCollection identityRegistry) {
    int id = parcel.readInt();
    com.dallezo.traveller.model.BookedQuoteResponse bookedQuoteResponse;
    // A known id returns the stored instance. If that instance is still being built, the data
    // loops back on itself and ParcelerRuntimeException is thrown.
    if (identityRegistry.containsKey(id)) {
      if (identityRegistry.isReserved(id)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      bookedQuoteResponse = (com.dallezo.traveller.model.BookedQuoteResponse) identityRegistry.get(id);
    } else {
      // A reserved id holds the new instance while the quote, destinations and trip are read; the
      // parcel id is bound only after all three are set.
      int reservedId = identityRegistry.reserve();
      bookedQuoteResponse = new com.dallezo.traveller.model.BookedQuoteResponse();
      identityRegistry.put(reservedId, bookedQuoteResponse);
      bookedQuoteResponse.quote = Quote$$Parcelable.read(parcel, identityRegistry);
      java.util.List<com.dallezo.traveller.model.Destination> destinations;
      int size = parcel.readInt();
      // Any negative count yields a null list, and zero an empty ArrayList presized to 0.
      if (size < 0) {
        destinations = null;
      } else {
        destinations = new java.util.ArrayList<com.dallezo.traveller.model.Destination>(size);
        for (int index = 0; index < size; index++) {
          destinations.add(Destination$$Parcelable.read(parcel, identityRegistry));
        }
      }
      bookedQuoteResponse.destination = destinations;
      bookedQuoteResponse.requestedTrip = RequestedTrip$$Parcelable.read(parcel, identityRegistry);
      identityRegistry.put(id, bookedQuoteResponse);
    }
    return bookedQuoteResponse;
  }

}
