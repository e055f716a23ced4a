/*
 * Wraps a Quote so Android can pass it through a Parcel, writing every field in a fixed order and
 * reading them back in that same order. Nested objects go through their own wrappers' static write
 * and read methods. Those calls share one IdentityCollection per top-level call, so an object
 * reached twice is written once and afterwards referred to by its key. writeToParcel and CREATOR
 * start the walk over the object graph, and the static methods continue it for callers that
 * already hold an identity map.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Quote$$Parcelable
    implements Parcelable, ParcelWrapper<Quote> {
  /**
   * The wrapped instance: writeToParcel serialises it and getParcel returns it as is.
   */
  private Quote quote;

  public Quote$$Parcelable(Quote quote) {
    this.quote = quote;
  }

  @Override
  public int describeContents() {
    // Reports no special contents such as file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // A fresh identity map for each top-level write, so keys start over for every parcel.
    write(quote, parcel, flags, new IdentityCollection());
  }

  public static void write(Quote quote, Parcel parcel, int flags, IdentityCollection identities) {
    int key = identities.getKey(quote);
    // This object was already written earlier in the graph, so only its key is emitted. read then
    // returns the instance it built the first time, which keeps shared references shared after the
    // round trip.
    if (key != -1) {
      parcel.writeInt(key);
    } else {
      // A new object gets its key from put and that key is written first; read uses it to register
      // the rebuilt instance.
      parcel.writeInt(identities.put(quote));
      if (quote.quoteHotelLists == null) {
        // -1 marks a null list so read can restore null, while an empty list writes 0 and reads
        // back as an empty ArrayList. For two lists the stream holds 2 followed by each list's
        // full encoding.
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(quote.quoteHotelLists.size());
        for (QuoteHotelList quoteHotelList : quote.quoteHotelLists) {
          QuoteHotelList$$Parcelable.write(quoteHotelList, parcel, flags, identities);
        }
      }
      // From here the order of writes is the wire format, and read must consume the same fields in
      // the same sequence. Any added or reordered field therefore has to change both methods
      // together.
      parcel.writeString(quote.cabs);
      parcel.writeFloat(quote.convertedAmount);
      parcel.writeString(quote.excludes);
      parcel.writeString(quote.perperson);
      parcel.writeInt(quote.agentUpdate);
      parcel.writeString(quote.shareQuoteUrl);
      parcel.writeString(quote.description);
      parcel.writeFloat(quote.discount);
      parcel.writeString(quote.lastUpdated);
      parcel.writeString(quote.offerType);
      parcel.writeString(quote.currencyISOFormat);
      parcel.writeFloat(quote.price);
      parcel.writeString(quote.currency);
      TripDays$$Parcelable.write(quote.tripDays, parcel, flags, identities);
      parcel.writeInt(quote.id);
      // Booleans travel as ints, 1 for true and 0 for false, and read treats only 1 as true.
      parcel.writeInt(quote.showRawText ? 1 : 0);
      parcel.writeString(quote.offerTnc);
      parcel.writeInt(quote.offerApplied ? 1 : 0);
      parcel.writeString(quote.offerTitle);
      DestinationBlogs$$Parcelable.write(quote.destinationBlogs, parcel, flags, identities);
      parcel.writeInt(quote.showNewHotelFormat ? 1 : 0);
      parcel.writeInt(quote.requestedTripId);
      parcel.writeFloat(quote.discountVal);
      parcel.writeString(quote.includes);
      parcel.writeInt(quote.discountableTypeId);
      parcel.writeFloat(quote.conversionRate);
      parcel.writeInt(quote.userId);
      parcel.writeInt(quote.showBestPriceGuarantee ? 1 : 0);
      parcel.writeString(quote.discountableType);
      parcel.writeString(quote.discountInfo);
      parcel.writeFloat(quote.discountedPrice);
      parcel.writeString(quote.quoteTnC);
      parcel.writeString(quote.hotels);
      parcel.writeInt(quote.days);
      parcel.writeInt(quote.isFullPayment ? 1 : 0);
      Invoice$$Parcelable.write(quote.invoice, parcel, flags, identities);
      parcel.writeString(quote.flights);
      User$$Parcelable.write(quote.user, parcel, flags, identities);
      parcel.writeInt(quote.status);
      parcel.writeString(quote.urgencyMessage);
    }
  }

  @Override
  public Quote getParcel() {
    return quote;
  }

  public static final Parcelable.Creator<Quote$$Parcelable> CREATOR = new Parcelable.Creator<Quote$$Parcelable>() {
    @Override
    public Quote$$Parcelable createFromParcel(Parcel parcel) {
      return new Quote$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public Quote$$Parcelable[] newArray(int size) {
      return new Quote$$Parcelable[size];
    }
  };

  public static Quote read(Parcel parcel, IdentityCollection identities) {
    // The first int is the key the writer gave this object.
    int key = parcel.readInt();
    if (identities.containsKey(key)) {
      // A key still marked reserved belongs to an object whose fields are being read right now.
      // Returning it would hand out a half-built instance, so reading stops with an exception.
      if (identities.isReserved(key)) {throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");}
      return (Quote) identities.get(key);
    }
    // The empty Quote is registered before any field is read, so a nested reference back to it
    // resolves to this same instance.
    int reservedKey = identities.reserve();
    Quote quote = new Quote();
    identities.put(reservedKey, quote);
    int size = parcel.readInt();
    java.util.ArrayList<com.dallezo.traveller.model.QuoteHotelList> list;
    // A negative size is the null marker that write emits.
    if (size < 0) {
      list = null;
    } else {
      list = new ArrayList<com.dallezo.traveller.model.QuoteHotelList>(size);
      for (int i = 0; i < size; i++) {
        list.add(QuoteHotelList$$Parcelable.read(parcel, identities));
      }
    }
    quote.quoteHotelLists = list;
    quote.cabs = parcel.readString();
    quote.convertedAmount = parcel.readFloat();
    quote.excludes = parcel.readString();
    quote.perperson = parcel.readString();
    quote.agentUpdate = parcel.readInt();
    quote.shareQuoteUrl = parcel.readString();
    quote.description = parcel.readString();
    quote.discount = parcel.readFloat();
    quote.lastUpdated = parcel.readString();
    quote.offerType = parcel.readString();
    quote.currencyISOFormat = parcel.readString();
    quote.price = parcel.readFloat();
    quote.currency = parcel.readString();
    quote.tripDays = TripDays$$Parcelable.read(parcel, identities);
    quote.id = parcel.readInt();
    quote.showRawText = parcel.readInt() == 1;
    quote.offerTnc = parcel.readString();
    quote.offerApplied = parcel.readInt() == 1;
    quote.offerTitle = parcel.readString();
    quote.destinationBlogs = DestinationBlogs$$Parcelable.read(parcel, identities);
    quote.showNewHotelFormat = parcel.readInt() == 1;
    quote.requestedTripId = parcel.readInt();
    quote.discountVal = parcel.readFloat();
    quote.includes = parcel.readString();
    quote.discountableTypeId = parcel.readInt();
    quote.conversionRate = parcel.readFloat();
    quote.userId = parcel.readInt();
    quote.showBestPriceGuarantee = parcel.readInt() == 1;
    quote.discountableType = parcel.readString();
    quote.discountInfo = parcel.readString();
    quote.discountedPrice = parcel.readFloat();
    quote.quoteTnC = parcel.readString();
    quote.hotels = parcel.readString();
    quote.days = parcel.readInt();
    quote.isFullPayment = parcel.readInt() == 1;
    quote.invoice = Invoice$$Parcelable.read(parcel, identities);
    quote.flights = parcel.readString();
    quote.user = User$$Parcelable.read(parcel, identities);
    quote.status = parcel.readInt();
    quote.urgencyMessage = parcel.readString();
    // Registers the finished object under the key taken from the parcel, so later back-references
    // to that key return it.
    identities.put(key, quote);
    return quote;
  }
}
