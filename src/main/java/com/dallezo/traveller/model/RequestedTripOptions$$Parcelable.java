/*
 * Converts a RequestedTripOptions to and from an Android Parcel through the Parceler runtime.
 * writeToParcel and the CREATOR each start a fresh IdentityCollection and pass it to the static
 * write and read. Those pass it on to the nested ReqTripUserPref and CustomizeTripOptions writers
 * and readers. Each object is preceded by an int identity, and an object already recorded in the
 * collection is written as that int alone, so shared references come back as one instance. read
 * must consume values in exactly the order write produced them, since the parcel holds no field
 * names.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallezo.traveller.model.slider.ReqTripUserPref;
import com.dallezo.traveller.model.slider.ReqTripUserPref$$Parcelable;

import java.util.ArrayList;
import java.util.HashSet;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Wraps one RequestedTripOptions as a Parcelable; getParcel returns the wrapped object, which
 * after unparcelling is the instance rebuilt by read.
 */
public class RequestedTripOptions$$Parcelable
    implements Parcelable, ParcelWrapper<RequestedTripOptions> {
  private RequestedTripOptions requestedTripOptions;

  public RequestedTripOptions$$Parcelable(RequestedTripOptions options) {
    requestedTripOptions = options;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // A new collection per top-level write makes identities start over for every parcel;
    // createFromParcel does the same on the read side, so the two numberings line up.
    write(requestedTripOptions, parcel, flags, new IdentityCollection());
  }

  public static void write(RequestedTripOptions options, Parcel parcel, int flags, IdentityCollection identityCollection) {
    // getKey yields -1 for an object not yet recorded. Any other value means this object was
    // already written earlier in the same parcel, so only its identity is emitted and read returns
    // the instance it built then.
    int identity = identityCollection.getKey(options);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      // put records the object and returns its new identity, which is written before the fields so
      // that a nested reference back to this object finds it recorded and writes just the key.
      parcel.writeInt(identityCollection.put(options));
      // From here on the order of writes is the wire format: read consumes the same values in the
      // same sequence, so adding, removing or reordering a field must be done in both methods.
      parcel.writeString(options.referer);
      parcel.writeString(options.formFilledOn);
      parcel.writeString(options.packageId);
      parcel.writeString(options.redisKey);
      parcel.writeString(options.deviceId);
      parcel.writeString(options.tripStage);
      // The two answer sets go through Java serialization as a whole rather than element by
      // element, so their contents must be Serializable.
      parcel.writeSerializable(options.otherAnswersAttributes);
      ReqTripUserPref$$Parcelable.write(options.flightAnswerAttributes, parcel, flags, identityCollection);
      // A nullable Boolean takes one or two ints: null writes -1 alone, otherwise 1 followed by 1
      // for true or 0 for false; for example Boolean.FALSE writes 1 then 0.
      if (options.budgetNew == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(1);
        parcel.writeInt(options.budgetNew ? 1 : 0);
      }
      parcel.writeString(options.isdCode);
      if (options.createYourOwnId == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(1);
        parcel.writeInt(options.createYourOwnId ? 1 : 0);
      }
      parcel.writeString(options.phoneNo);
      CustomizeTripOptions$PreferencesBudgets$$Parcelable.write(options.preferencesBudgets, parcel, flags, identityCollection);
      parcel.writeString(options.toLoc);
      // Lists are written as their size followed by each element, and null as -1, so an empty list
      // (0 and no elements) stays distinct from null after reading.
      if (options.hotelCategoryAnswersAttributes == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(options.hotelCategoryAnswersAttributes.size());
        for (ReqTripUserPref pref : options.hotelCategoryAnswersAttributes) {
          ReqTripUserPref$$Parcelable.write(pref, parcel, flags, identityCollection);
        }
      }
      if (options.fromSliderForm == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(1);
        parcel.writeInt(options.fromSliderForm ? 1 : 0);
      }
      parcel.writeString(options.currency);
      parcel.writeString(options.tripDays);
      parcel.writeSerializable(options.otherAnswersAttrsForLocal);
      parcel.writeString(options.email);
      parcel.writeString(options.budget);
      parcel.writeString(options.info);
      if (options.bookedTickets == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(1);
        parcel.writeInt(options.bookedTickets ? 1 : 0);
      }
      if (options.exploringDestinations == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(1);
        parcel.writeInt(options.exploringDestinations ? 1 : 0);
      }
      if (options.preferences == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(options.preferences.size());
        for (CustomizeTripOptions.Preference preference : options.preferences) {
          CustomizeTripOptions$Preference$$Parcelable.write(preference, parcel, flags, identityCollection);
        }
      }
      parcel.writeString(options.fromLoc);
      parcel.writeString(options.toLocIds);
      if (options.dontUtilizeBudgetNew == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(1);
        parcel.writeInt(options.dontUtilizeBudgetNew ? 1 : 0);
      }
      if (options.startDateNoidea == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(1);
        parcel.writeInt(options.startDateNoidea ? 1 : 0);
      }
      if (options.childAgeAnswersAttributes == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(options.childAgeAnswersAttributes.size());
        for (ReqTripUserPref pref : options.childAgeAnswersAttributes) {
          ReqTripUserPref$$Parcelable.write(pref, parcel, flags, identityCollection);
        }
      }
      if (options.newForm == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(1);
        parcel.writeInt(options.newForm ? 1 : 0);
      }
      parcel.writeString(options.fromUserLocation);
      parcel.writeString(options.fromComplete);
      parcel.writeString(options.adult);
      parcel.writeString(options.startDate);
      parcel.writeString(options.addtlInfo);
      parcel.writeString(options.child);
      parcel.writeString(options.startDateFlexible);
    }
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no content flags are reported.
    return 0;
  }

  @Override
  public RequestedTripOptions getParcel() {
    return requestedTripOptions;
  }

  public static final Parcelable.Creator<RequestedTripOptions$$Parcelable> CREATOR = new Parcelable.Creator<RequestedTripOptions$$Parcelable>() {
    @Override
    public RequestedTripOptions$$Parcelable createFromParcel(Parcel parcel) {
      // A fresh collection per parcel mirrors writeToParcel, so the identities read here match the
      // ones written.
      return new RequestedTripOptions$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public RequestedTripOptions$$Parcelable[] newArray(int size) {
      return new RequestedTripOptions$$Parcelable[size];
    }
  };

  /**
   * Rebuilds a RequestedTripOptions from the parcel's current position and leaves the position
   * just past its last field, so a nesting caller can go on reading its own values.
   */
  public static RequestedTripOptions read(Parcel parcel, IdentityCollection identityCollection) {
    int identity = parcel.readInt();
    // A known identity means this object was already met in this parcel. A finished instance is
    // returned as is, while one still only reserved was needed before its own construction
    // finished, which cannot be resolved.
    if (identityCollection.containsKey(identity)) {
      if (identityCollection.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (RequestedTripOptions) identityCollection.get(identity);
    }
    // The new instance is registered under a reserved key before any field is read, so nested
    // reads that refer back to it can find it.
    int key = identityCollection.reserve();
    RequestedTripOptions options = new RequestedTripOptions();
    identityCollection.put(key, options);
    options.referer = parcel.readString();
    options.formFilledOn = parcel.readString();
    options.packageId = parcel.readString();
    options.redisKey = parcel.readString();
    options.deviceId = parcel.readString();
    options.tripStage = parcel.readString();
    options.otherAnswersAttributes = (HashSet) parcel.readSerializable();
    options.flightAnswerAttributes = ReqTripUserPref$$Parcelable.read(parcel, identityCollection);
    // Mirror of the Boolean encoding in write: a negative marker means null and no second int is
    // read; otherwise the next int gives true only when it equals 1.
    if (parcel.readInt() < 0) {
      options.budgetNew = null;
    } else {
      options.budgetNew = parcel.readInt() == 1;
    }
    options.isdCode = parcel.readString();
    if (parcel.readInt() < 0) {
      options.createYourOwnId = null;
    } else {
      options.createYourOwnId = parcel.readInt() == 1;
    }
    options.phoneNo = parcel.readString();
    options.preferencesBudgets = CustomizeTripOptions$PreferencesBudgets$$Parcelable.read(parcel, identityCollection);
    options.toLoc = parcel.readString();
    // A negative count restores null and a count of 0 gives an empty list. Each element is read
    // through the shared collection, so a repeated preference comes back as the same object.
    int hotelCategoryCount = parcel.readInt();
    ArrayList<ReqTripUserPref> hotelCategories;
    if (hotelCategoryCount < 0) {
      hotelCategories = null;
    } else {
      hotelCategories = new ArrayList<ReqTripUserPref>(hotelCategoryCount);
      for (int i = 0;i < hotelCategoryCount;i++) {
        Object value;
        value = ReqTripUserPref$$Parcelable.read(parcel, identityCollection);
        hotelCategories.add((ReqTripUserPref) value);
      }
    }
    options.hotelCategoryAnswersAttributes = hotelCategories;
    if (parcel.readInt() < 0) {
      options.fromSliderForm = null;
    } else {
      options.fromSliderForm = parcel.readInt() == 1;
    }
    options.currency = parcel.readString();
    options.tripDays = parcel.readString();
    options.otherAnswersAttrsForLocal = (HashSet) parcel.readSerializable();
    options.email = parcel.readString();
    options.budget = parcel.readString();
    options.info = parcel.readString();
    if (parcel.readInt() < 0) {
      options.bookedTickets = null;
    } else {
      options.bookedTickets = parcel.readInt() == 1;
    }
    if (parcel.readInt() < 0) {
      options.exploringDestinations = null;
    } else {
      options.exploringDestinations = parcel.readInt() == 1;
    }
    int preferenceCount = parcel.readInt();
    ArrayList<CustomizeTripOptions.Preference> preferences;
    if (preferenceCount < 0) {
      preferences = null;
    } else {
      preferences = new ArrayList<CustomizeTripOptions.Preference>(preferenceCount);
      for (int i = 0;i < preferenceCount;i++) {
        Object value;
        value = CustomizeTripOptions$Preference$$Parcelable.read(parcel, identityCollection);
        preferences.add((CustomizeTripOptions.Preference) value);
      }
    }
    options.preferences = preferences;
    options.fromLoc = parcel.readString();
    options.toLocIds = parcel.readString();
    if (parcel.readInt() < 0) {
      options.dontUtilizeBudgetNew = null;
    } else {
      options.dontUtilizeBudgetNew = parcel.readInt() == 1;
    }
    if (parcel.readInt() < 0) {
      options.startDateNoidea = null;
    } else {
      options.startDateNoidea = parcel.readInt() == 1;
    }
    int childAgeCount = parcel.readInt();
    ArrayList<ReqTripUserPref> childAges;
    if (childAgeCount < 0) {
      childAges = null;
    } else {
      childAges = new ArrayList<ReqTripUserPref>(childAgeCount);
      for (int i = 0;i < childAgeCount;i++) {
        Object value;
        value = ReqTripUserPref$$Parcelable.read(parcel, identityCollection);
        childAges.add((ReqTripUserPref) value);
      }
    }
    options.childAgeAnswersAttributes = childAges;
    if (parcel.readInt() < 0) {
      options.newForm = null;
    } else {
      options.newForm = parcel.readInt() == 1;
    }
    options.fromUserLocation = parcel.readString();
    options.fromComplete = parcel.readString();
    options.adult = parcel.readString();
    options.startDate = parcel.readString();
    options.addtlInfo = parcel.readString();
    options.child = parcel.readString();
    options.startDateFlexible = parcel.readString();
    // Stores the finished instance under the identity read from the parcel, so later references to
    // it in the same parcel return this object.
    identityCollection.put(identity, options);
    return options;
  }
}
