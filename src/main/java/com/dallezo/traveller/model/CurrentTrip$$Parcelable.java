/*
 * Flattens a CurrentTrip and everything it references into an Android Parcel, and rebuilds it
 * using Parceler's IdentityCollection, which maps each instance to an integer id. write puts the
 * id first. Only on an instance's first occurrence does it add the fields in a fixed order,
 * handing nested objects to their own wrappers' static write with the same map. read consumes the
 * id and replays exactly that order. Sharing one map across the tree means an object reachable
 * twice is stored once and rebuilt as one instance. Any change to the field sequence must be made
 * the same way in write and read.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CurrentTrip$$Parcelable
    implements Parcelable, ParcelWrapper<com.dallezo.traveller.model.CurrentTrip>
{

  /**
   * The trip that writeToParcel flattens and getParcel returns.
   */
  private CurrentTrip currentTrip;

  public CurrentTrip$$Parcelable(CurrentTrip currentTrip) {
    this.currentTrip = currentTrip;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // A fresh map for each top-level write numbers ids from scratch within this parcel.
    write(currentTrip, parcel, flags, new IdentityCollection());
  }

  public static void write(CurrentTrip currentTrip, Parcel parcel, int flags, IdentityCollection map) {
    // getKey returns -1 when this instance has not yet been written in this pass.
    int existingId = map.getKey(currentTrip);
    if ((existingId != -1)) {
      // Repeat reference: only the id goes out, and read resolves it to the already rebuilt
      // object.
      parcel.writeInt (existingId);
    } else {
      int newId = map.put(currentTrip);
      parcel.writeInt (newId);
      // Nested writers receive the same map, so an instance shared between branches keeps one id.
      CurrentTrip$Op$$Parcelable.write(currentTrip.op, parcel, flags, map);
      User$$Parcelable.write(currentTrip.agent, parcel, flags, map);
      parcel.writeString (currentTrip.itineraryStartDate);
      parcel.writeInt (currentTrip.requestedTripId);
      parcel.writeString (currentTrip.shareQuoteUrl);
      // A list becomes a count followed by its elements. null is encoded as -1 so that read can
      // tell it from an empty list, which writes 0. For example, two destinations write 2, then
      // two Destination records.
      if ((currentTrip.destinations == null)) {
        parcel.writeInt (-1);
      } else {
        parcel.writeInt (currentTrip.destinations.size());
        java.util.Iterator destinationIterator = currentTrip.destinations.iterator();
        while (destinationIterator.hasNext()) {
          com.dallezo.traveller.model.Destination destination = (com.dallezo.traveller.model.Destination) destinationIterator.next();
          Destination$$Parcelable.write(destination, parcel, flags, map);
        }
      }
      CurrentTrip$CabDetails$$Parcelable.write(currentTrip.cabDetails, parcel, flags, map);
      if ((currentTrip.vouchers == null)) {
        parcel.writeInt (-1);
      } else {
        parcel.writeInt (currentTrip.vouchers.size());
        java.util.Iterator voucherIterator = currentTrip.vouchers.iterator();
        while (voucherIterator.hasNext()) {
          Invoice.Voucher voucher = (Invoice.Voucher) voucherIterator.next();
          Invoice$Voucher$$Parcelable.write(voucher, parcel, flags, map);
        }
      }
      if ((currentTrip.newFormatHotels == null)) {
        parcel.writeInt (-1);
      } else {
        parcel.writeInt (currentTrip.newFormatHotels.size());
        java.util.Iterator hotelIterator = currentTrip.newFormatHotels.iterator();
        while (hotelIterator.hasNext()) {
          com.dallezo.traveller.model.QuoteHotelList quoteHotelList = (com.dallezo.traveller.model.QuoteHotelList) hotelIterator.next();
          QuoteHotelList$$Parcelable.write(quoteHotelList, parcel, flags, map);
        }
      }
      Quote$$Parcelable.write(currentTrip.quote, parcel, flags, map);
      TripDays$$Parcelable.write(currentTrip.tripDays, parcel, flags, map);
      Invoice$$Parcelable.write(currentTrip.invoice, parcel, flags, map);
      // The primitives and start date come last: adult, startDate, child, the order read takes
      // them in.
      parcel.writeInt (currentTrip.adult);
      parcel.writeString (currentTrip.startDate);
      parcel.writeInt (currentTrip.child);
    }
  }


  @Override
  public int describeContents() {
    // 0 declares that the parcel carries no file descriptors.
    return 0;
  }

  @Override
  public CurrentTrip getParcel() {
    return currentTrip;
  }

  public static final Parcelable.Creator<CurrentTrip$$Parcelable> CREATOR = new Parcelable.Creator<CurrentTrip$$Parcelable>() {
    @Override
    public CurrentTrip$$Parcelable createFromParcel(Parcel parcel) {
      // Each unparcel starts its own id map, matching the fresh map used by writeToParcel.
      return new CurrentTrip$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public CurrentTrip$$Parcelable[] newArray(int size) {
      return new CurrentTrip$$Parcelable[size];
    }
  };

  public static CurrentTrip read(Parcel parcel, IdentityCollection map) {
    // This leading id decides whether a full record follows or only a back-reference.
    int id = parcel.readInt();
    CurrentTrip currentTrip;
    if (map.containsKey(id)) {
      // A reserved id belongs to an instance that is not yet registered. Reaching it again means a
      // reference loop, so reading stops with an exception rather than returning an unfinished
      // object.
      if (map.isReserved(id)) {
        throw new ParcelerRuntimeException ("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      currentTrip = (CurrentTrip) map.get(id);
    } else {
      // Registering the empty trip before its fields are read lets a nested back-reference to it
      // resolve to this same object instead of recursing.
      int reservedId = map.reserve();
      currentTrip = new CurrentTrip();
      map.put(reservedId, currentTrip);
      currentTrip.op = CurrentTrip$Op$$Parcelable.read(parcel, map);
      currentTrip.agent = User$$Parcelable.read(parcel, map);
      currentTrip.itineraryStartDate = parcel.readString();
      currentTrip.requestedTripId = parcel.readInt();
      currentTrip.shareQuoteUrl = parcel.readString();
      java.util.ArrayList<com.dallezo.traveller.model.Destination> destinations;
      int destinationCount = parcel.readInt();
      // A negative count restores null, mirroring the -1 written for a null list.
      if ((destinationCount < 0)) {
        destinations = null;
      } else {
        // Presized to the count. Each element is read with the shared map, so duplicates resolve
        // to one instance.
        destinations = new java.util.ArrayList<com.dallezo.traveller.model.Destination>(destinationCount);
        int destinationIndex = 0;
        while (destinationIndex < destinationCount) {
          com.dallezo.traveller.model.Destination destination;
          destination = Destination$$Parcelable.read(parcel, map);
          destinations.add(destination);
          destinationIndex = destinationIndex + 1;
        }
      }
      currentTrip.destinations = destinations;
      currentTrip.cabDetails = CurrentTrip$CabDetails$$Parcelable.read(parcel, map);
      java.util.ArrayList<com.dallezo.traveller.model.Invoice.Voucher> vouchers;
      int voucherCount = parcel.readInt();
      if ((voucherCount < 0)) {
        vouchers = null;
      } else {
        vouchers = new java.util.ArrayList<com.dallezo.traveller.model.Invoice.Voucher>(voucherCount);
        int voucherIndex = 0;
        while (voucherIndex < voucherCount) {
          com.dallezo.traveller.model.Invoice.Voucher voucher;
          voucher = Invoice$Voucher$$Parcelable.read(parcel, map);
          vouchers.add(voucher);
          voucherIndex = voucherIndex + 1;
        }
      }
      currentTrip.vouchers = vouchers;
      java.util.ArrayList<com.dallezo.traveller.model.QuoteHotelList> hotelLists;
      int hotelListCount = parcel.readInt();
      if ((hotelListCount < 0)) {
        hotelLists = null;
      } else {
        hotelLists = new java.util.ArrayList<com.dallezo.traveller.model.QuoteHotelList>(hotelListCount);
        int hotelListIndex = 0;
        while (hotelListIndex < hotelListCount) {
          com.dallezo.traveller.model.QuoteHotelList quoteHotelList;
          quoteHotelList = QuoteHotelList$$Parcelable.read(parcel, map);
          hotelLists.add(quoteHotelList);
          hotelListIndex = hotelListIndex + 1;
        }
      }
      currentTrip.newFormatHotels = hotelLists;
      currentTrip.quote = Quote$$Parcelable.read(parcel, map);
      currentTrip.tripDays = TripDays$$Parcelable.read(parcel, map);
      currentTrip.invoice = Invoice$$Parcelable.read(parcel, map);
      currentTrip.adult = parcel.readInt();
      currentTrip.startDate = parcel.readString();
      currentTrip.child = parcel.readInt();
      // Stores the finished trip under the id taken from the parcel, so any later occurrence of
      // that id returns it.
      map.put(id, currentTrip);
    }
    return currentTrip;
  }

}
