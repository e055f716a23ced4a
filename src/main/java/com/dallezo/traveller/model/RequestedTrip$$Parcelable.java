/*
 * Writes a RequestedTrip into an Android Parcel and rebuilds it from one, field by field, in a
 * fixed order that read must mirror exactly. Nested phone numbers, quotes, preferences and
 * destinations go through their own wrappers' static write and read, passing the same
 * IdentityCollection. Each object starts with an identity int. When the same instance appears
 * again, only that int is written, and read returns the instance already registered for it, so
 * shared references stay shared. Lists are written as a size and then their elements, with -1 for
 * a null list. CREATOR and writeToParcel each start a top-level pass, and getParcel returns the
 * wrapped trip.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class RequestedTrip$$Parcelable implements Parcelable, ParcelWrapper<RequestedTrip> {
  private RequestedTrip requestedTrip;
  public static final Parcelable.Creator<RequestedTrip$$Parcelable> CREATOR = new Parcelable.Creator<RequestedTrip$$Parcelable>() {
    public RequestedTrip$$Parcelable createFromParcel(Parcel parcel) {
      // Each top-level parcel uses a fresh IdentityCollection, so identities are shared only among objects within
      // that one write or read.
      return new RequestedTrip$$Parcelable(RequestedTrip$$Parcelable.read(parcel, new IdentityCollection()));
    }

    public RequestedTrip$$Parcelable[] newArray(int size) {
      return new RequestedTrip$$Parcelable[size];
    }
  };

  public RequestedTrip$$Parcelable(RequestedTrip requestedTrip) {
    this.requestedTrip = requestedTrip;
  }

  @Override public void writeToParcel(Parcel parcel, int flags) {
    RequestedTrip$$Parcelable.write(requestedTrip, parcel, flags, new IdentityCollection());
  }

  /**
   * The sequence of writes here is the wire format. Adding, removing or reordering a field needs
   * the same change in read, or every later value is read from the wrong position.
   */
  public static void write(RequestedTrip requestedTrip, Parcel parcel, int flags, IdentityCollection identityMap) {
    // A result of -1 means this instance has not been written yet in the current pass, so its full
    // field data must follow.
    int identity = identityMap.getKey(requestedTrip);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      // put registers the trip and returns its new identity, which is written ahead of the fields
      // so read can map it back to the rebuilt instance.
      parcel.writeInt(identityMap.put(requestedTrip));
      parcel.writeInt(requestedTrip.tripStage);
      TravelerPhoneNumbers$$Parcelable.write(requestedTrip.phoneNumbers, parcel, flags, identityMap);
      // A null list is encoded as -1 so read can restore null, while an empty list writes 0 and
      // comes back as an empty list.
      if (requestedTrip.quotes == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(requestedTrip.quotes.size());
        Iterator<Quote> quoteIterator = requestedTrip.quotes.iterator();
        while (quoteIterator.hasNext()) {
          Quote quote = quoteIterator.next();
          Quote$$Parcelable.write(quote, parcel, flags, identityMap);
        }
      }
      // Booleans travel as ints, 1 for true and 0 for false.
      parcel.writeInt(requestedTrip.tripFeedbackSubmitted ? 1 : 0);
      parcel.writeString(requestedTrip.offerType);
      parcel.writeString(requestedTrip.toLoc);
      parcel.writeString(requestedTrip.additionalNote);
      parcel.writeInt(requestedTrip.tripDays);
      parcel.writeString(requestedTrip.currency);
      parcel.writeInt(requestedTrip.id);
      parcel.writeString(requestedTrip.email);
      parcel.writeInt(requestedTrip.offerApplied ? 1 : 0);
      parcel.writeString(requestedTrip.budget);
      parcel.writeString(requestedTrip.offerTitle);
      parcel.writeString(requestedTrip.dormantTripReason);
      if (requestedTrip.preferences == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(requestedTrip.preferences.size());
        Iterator<Preferences> preferencesIterator = requestedTrip.preferences.iterator();
        while (preferencesIterator.hasNext()) {
          Preferences preferences = preferencesIterator.next();
          Preferences$$Parcelable.write(preferences, parcel, flags, identityMap);
        }
      }
      parcel.writeString(requestedTrip.fromLoc);
      if (requestedTrip.destinations == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(requestedTrip.destinations.size());
        Iterator<Destination> destinationIterator = requestedTrip.destinations.iterator();
        while (destinationIterator.hasNext()) {
          Destination destination = destinationIterator.next();
          Destination$$Parcelable.write(destination, parcel, flags, identityMap);
        }
      }
      parcel.writeString(requestedTrip.offerExpiryMsg);
      parcel.writeString(requestedTrip.userLocation);
      parcel.writeString(requestedTrip.advisorName);
      parcel.writeInt(requestedTrip.userId);
      parcel.writeString(requestedTrip.offerCode);
      parcel.writeInt(requestedTrip.showOffer ? 1 : 0);
      parcel.writeString(requestedTrip.advisorPhoneNum);
      parcel.writeInt(requestedTrip.adult);
      parcel.writeString(requestedTrip.offerTnC);
      parcel.writeString(requestedTrip.addtlInfo);
      parcel.writeString(requestedTrip.startDate);
      parcel.writeInt(requestedTrip.child);
      parcel.writeString(requestedTrip.status);
    }
  }

  @Override public int describeContents() {
    return 0;
  }

  public RequestedTrip getParcel() {
    return requestedTrip;
  }

  /**
   * Reads in the exact order write used. It returns the existing instance for an identity already
   * seen in this pass, and otherwise builds a new RequestedTrip.
   */
  public static RequestedTrip read(Parcel parcel, IdentityCollection identityMap) {
    RequestedTrip requestedTrip;
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      requestedTrip = (RequestedTrip) identityMap.get(identity);
    } else {
      // The new trip is registered under a reserved key before any nested object is read, so a
      // nested reference back to this trip resolves to it instead of reading it again.
      int reservedIdentity = identityMap.reserve();
      requestedTrip = new RequestedTrip();
      identityMap.put(reservedIdentity, requestedTrip);
      requestedTrip.tripStage = parcel.readInt();
      requestedTrip.phoneNumbers = TravelerPhoneNumbers$$Parcelable.read(parcel, identityMap);
      List<Quote> quotes;
      int quoteCount = parcel.readInt();
      // A negative count is the -1 that write uses for null. A count of 0 yields an empty
      // ArrayList.
      if (quoteCount < 0) {
        quotes = null;
      } else {
        quotes = new ArrayList<Quote>(quoteCount);
        for (int i = 0; i < quoteCount; i++) {
          quotes.add(Quote$$Parcelable.read(parcel, identityMap));
        }
      }
      requestedTrip.quotes = quotes;
      // Only 1 reads as true, so any other int gives false.
      requestedTrip.tripFeedbackSubmitted = parcel.readInt() == 1;
      requestedTrip.offerType = parcel.readString();
      requestedTrip.toLoc = parcel.readString();
      requestedTrip.additionalNote = parcel.readString();
      requestedTrip.tripDays = parcel.readInt();
      requestedTrip.currency = parcel.readString();
      requestedTrip.id = parcel.readInt();
      requestedTrip.email = parcel.readString();
      requestedTrip.offerApplied = parcel.readInt() == 1;
      requestedTrip.budget = parcel.readString();
      requestedTrip.offerTitle = parcel.readString();
      requestedTrip.dormantTripReason = parcel.readString();
      List<Preferences> preferences;
      int preferenceCount = parcel.readInt();
      if (preferenceCount < 0) {
        preferences = null;
      } else {
        preferences = new ArrayList<Preferences>(preferenceCount);
        for (int i = 0; i < preferenceCount; i++) {
          preferences.add(Preferences$$Parcelable.read(parcel, identityMap));
        }
      }
      requestedTrip.preferences = preferences;
      requestedTrip.fromLoc = parcel.readString();
      List<Destination> destinations;
      int destinationCount = parcel.readInt();
      if (destinationCount < 0) {
        destinations = null;
      } else {
        destinations = new ArrayList<Destination>(destinationCount);
        for (int i = 0; i < destinationCount; i++) {
          destinations.add(Destination$$Parcelable.read(parcel, identityMap));
        }
      }
      requestedTrip.destinations = destinations;
      requestedTrip.offerExpiryMsg = parcel.readString();
      requestedTrip.userLocation = parcel.readString();
      requestedTrip.advisorName = parcel.readString();
      requestedTrip.userId = parcel.readInt();
      requestedTrip.offerCode = parcel.readString();
      requestedTrip.showOffer = parcel.readInt() == 1;
      requestedTrip.advisorPhoneNum = parcel.readString();
      requestedTrip.adult = parcel.readInt();
      requestedTrip.offerTnC = parcel.readString();
      requestedTrip.addtlInfo = parcel.readString();
      requestedTrip.startDate = parcel.readString();
      requestedTrip.child = parcel.readInt();
      requestedTrip.status = parcel.readString();
      // Registers the finished trip under the identity read at the start, so later references to
      // it in the same pass return this object.
      identityMap.put(identity, requestedTrip);
    }
    return requestedTrip;
  }
}
