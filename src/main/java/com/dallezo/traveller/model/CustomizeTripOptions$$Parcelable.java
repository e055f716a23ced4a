/*
 * Flattens a CustomizeTripOptions into an Android Parcel and rebuilds it field by field, always in
 * one fixed order. The static write and read do the work. Both take an IdentityCollection that
 * they pass down into the ReqTripUserPref, PreferencesBudgets and Preference wrappers, so an
 * object reached twice in one parcel is written once and comes back as one shared instance.
 * writeToParcel and CREATOR each start that context fresh, and getParcel hands the wrapped object
 * back. Nullable Booleans and lists carry an int header ahead of their value, and the HashSet
 * fields go through Java serialization.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallezo.traveller.model.slider.ReqTripUserPref;
import com.dallezo.traveller.model.slider.ReqTripUserPref$$Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CustomizeTripOptions$$Parcelable implements Parcelable, ParcelWrapper<com.dallezo.traveller.model.CustomizeTripOptions> {

  /**
   * The wrapped object: the constructor stores it as given, and getParcel returns this same
   * reference.
   */
  private com.dallezo.traveller.model.CustomizeTripOptions customizeTripOptions;

  public CustomizeTripOptions$$Parcelable(com.dallezo.traveller.model.CustomizeTripOptions value) {
    customizeTripOptions = value;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // Each top-level write starts a new IdentityCollection, so identity numbers are only meaningful within this
    // one parcel.
    write(customizeTripOptions, parcel, flags, new IdentityCollection());
  }

  /**
   * Writes an identity int first. If the context already holds this instance, only its existing
   * identity is written and the fields are skipped, so the reader looks the instance up instead.
   * Otherwise the instance is registered, receives a new identity, and every field follows in the
   * order read expects. Any change to the field order here must be mirrored in read, or every
   * later value lands in the wrong field.
   */
  public static void write(com.dallezo.traveller.model.CustomizeTripOptions customizeTripOptions, Parcel parcel, int flags, IdentityCollection context) {
    int identity = context.getKey(customizeTripOptions);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      identity = context.put(customizeTripOptions);
      parcel.writeInt(identity);
      // Strings need no null marker, because Parcel.writeString records a null itself and
      // readString returns it.
      parcel.writeString(customizeTripOptions.tripStage);
      // HashSet goes through Java serialization, so its elements must be Serializable or the write
      // fails.
      parcel.writeSerializable(customizeTripOptions.otherAnswersAttributes);
      // Nested objects share this context, so an instance already written elsewhere in this parcel
      // is emitted as its identity only.
      ReqTripUserPref$$Parcelable.write(customizeTripOptions.flightAnswerAttributes, parcel, flags, context);
      // A nullable Boolean is written as -1 alone for null, otherwise as 1 followed by 1 or 0. For
      // example, false writes 1, 0 and true writes 1, 1.
      if (customizeTripOptions.budgetNew == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(1);
        parcel.writeInt(customizeTripOptions.budgetNew ? 1 : 0);
      }
      parcel.writeString(customizeTripOptions.isdCode);
      if (customizeTripOptions.createYourOwnId == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(1);
        parcel.writeInt(customizeTripOptions.createYourOwnId ? 1 : 0);
      }
      parcel.writeString(customizeTripOptions.phoneNo);
      // PreferencesBudgets pulls in its Hotels and their Budget records through this same context.
      com.dallezo.traveller.model.CustomizeTripOptions$PreferencesBudgets$$Parcelable.write(customizeTripOptions.preferencesBudgets, parcel, flags, context);
      parcel.writeString(customizeTripOptions.toLoc);
      // A nullable list is written as -1 for null, otherwise as its size followed by each element.
      // An empty list writes 0 and reads back as an empty list, not null. Two elements write 2,
      // pref, pref.
      if (customizeTripOptions.hotelCategoryAnswersAttributes == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(customizeTripOptions.hotelCategoryAnswersAttributes.size());
        for (ReqTripUserPref pref : customizeTripOptions.hotelCategoryAnswersAttributes) {
          ReqTripUserPref$$Parcelable.write(pref, parcel, flags, context);
        }
      }
      if (customizeTripOptions.fromSliderForm == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(1);
        parcel.writeInt(customizeTripOptions.fromSliderForm ? 1 : 0);
      }
      parcel.writeString(customizeTripOptions.currency);
      parcel.writeString(customizeTripOptions.tripDays);
      // This field has no Gson name, yet it is carried in the parcel.
      parcel.writeSerializable(customizeTripOptions.otherAnswersAttrsForLocal);
      parcel.writeString(customizeTripOptions.email);
      parcel.writeString(customizeTripOptions.budget);
      parcel.writeString(customizeTripOptions.info);
      if (customizeTripOptions.bookedTickets == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(1);
        parcel.writeInt(customizeTripOptions.bookedTickets ? 1 : 0);
      }
      if (customizeTripOptions.exploringDestinations == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(1);
        parcel.writeInt(customizeTripOptions.exploringDestinations ? 1 : 0);
      }
      // Each Preference also writes its Customization and Options through the same context.
      if (customizeTripOptions.preferences == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(customizeTripOptions.preferences.size());
        for (com.dallezo.traveller.model.CustomizeTripOptions.Preference preference : customizeTripOptions.preferences) {
          com.dallezo.traveller.model.CustomizeTripOptions$Preference$$Parcelable.write(preference, parcel, flags, context);
        }
      }
      parcel.writeString(customizeTripOptions.fromLoc);
      parcel.writeString(customizeTripOptions.toLocIds);
      if (customizeTripOptions.dontUtilizeBudgetNew == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(1);
        parcel.writeInt(customizeTripOptions.dontUtilizeBudgetNew ? 1 : 0);
      }
      if (customizeTripOptions.startDateNoidea == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(1);
        parcel.writeInt(customizeTripOptions.startDateNoidea ? 1 : 0);
      }
      if (customizeTripOptions.childAgeAnswersAttributes == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(customizeTripOptions.childAgeAnswersAttributes.size());
        for (ReqTripUserPref pref : customizeTripOptions.childAgeAnswersAttributes) {
          ReqTripUserPref$$Parcelable.write(pref, parcel, flags, context);
        }
      }
      if (customizeTripOptions.newForm == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(1);
        parcel.writeInt(customizeTripOptions.newForm ? 1 : 0);
      }
      parcel.writeString(customizeTripOptions.fromUserLocation);
      parcel.writeString(customizeTripOptions.fromComplete);
      parcel.writeString(customizeTripOptions.adult);
      parcel.writeString(customizeTripOptions.startDate);
      parcel.writeString(customizeTripOptions.addtlInfo);
      parcel.writeString(customizeTripOptions.child);
      // This is the last field, and read stops after startDateFlexible, so anything appended here
      // must be read at the same point there.
      parcel.writeString(customizeTripOptions.startDateFlexible);
    }
  }

  /**
   * Returning 0 flags no special contents such as file descriptors.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.dallezo.traveller.model.CustomizeTripOptions getParcel() {
    return customizeTripOptions;
  }

  /**
   * Reads the identity int first. A known identity returns the instance already rebuilt from this
   * parcel. An unknown one creates a new CustomizeTripOptions, registers it under a reserved key
   * before any field is read, fills the fields in write's order, and finally records it under the
   * parcel's identity. Nested reads receive the same context, so repeated references come back as
   * one object.
   */
  public static com.dallezo.traveller.model.CustomizeTripOptions read(Parcel parcel, IdentityCollection context) {
    int identity = parcel.readInt();
    com.dallezo.traveller.model.CustomizeTripOptions customizeTripOptions;
    if (context.containsKey(identity)) {
      // When this second check holds, reading stops with ParcelerRuntimeException instead of returning the stored
      // instance.
      if (context.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      customizeTripOptions = (com.dallezo.traveller.model.CustomizeTripOptions) context.get(identity);
    } else {
      int reservedIdentity = context.reserve();
      // The new object starts with an empty preferences list and an empty
      // otherAnswersAttrsForLocal set, but the reads below overwrite both, with null where write
      // wrote null.
      customizeTripOptions = new com.dallezo.traveller.model.CustomizeTripOptions();
      context.put(reservedIdentity, customizeTripOptions);
      // null marker or list size written ahead of the next value
      int header;
      customizeTripOptions.tripStage = parcel.readString();
      // readSerializable returns Object, so this cast is what types the result as a HashSet.
      customizeTripOptions.otherAnswersAttributes = (java.util.HashSet) parcel.readSerializable();
      customizeTripOptions.flightAnswerAttributes = ReqTripUserPref$$Parcelable.read(parcel, context);
      // A negative header means null, and no second int is consumed. Otherwise the next int is
      // true when it equals 1 and false for anything else: -1 gives null, and 1 then 0 gives
      // false.
      header = parcel.readInt();
      customizeTripOptions.budgetNew = header < 0 ? null : parcel.readInt() == 1;
      customizeTripOptions.isdCode = parcel.readString();
      header = parcel.readInt();
      customizeTripOptions.createYourOwnId = header < 0 ? null : parcel.readInt() == 1;
      customizeTripOptions.phoneNo = parcel.readString();
      customizeTripOptions.preferencesBudgets = com.dallezo.traveller.model.CustomizeTripOptions$PreferencesBudgets$$Parcelable.read(parcel, context);
      customizeTripOptions.toLoc = parcel.readString();
      header = parcel.readInt();
      java.util.ArrayList<ReqTripUserPref> hotelCategoryList;
      // This mirrors the list header from write: a header of 3 reads three ReqTripUserPref objects
      // in order.
      if (header < 0) {
        hotelCategoryList = null;
      } else {
        hotelCategoryList = new java.util.ArrayList<ReqTripUserPref>(header);
        for (int i = 0; i < header; i++) {
          hotelCategoryList.add(ReqTripUserPref$$Parcelable.read(parcel, context));
        }
      }
      customizeTripOptions.hotelCategoryAnswersAttributes = hotelCategoryList;
      header = parcel.readInt();
      customizeTripOptions.fromSliderForm = header < 0 ? null : parcel.readInt() == 1;
      customizeTripOptions.currency = parcel.readString();
      customizeTripOptions.tripDays = parcel.readString();
      customizeTripOptions.otherAnswersAttrsForLocal = (java.util.HashSet) parcel.readSerializable();
      customizeTripOptions.email = parcel.readString();
      customizeTripOptions.budget = parcel.readString();
      customizeTripOptions.info = parcel.readString();
      header = parcel.readInt();
      customizeTripOptions.bookedTickets = header < 0 ? null : parcel.readInt() == 1;
      header = parcel.readInt();
      customizeTripOptions.exploringDestinations = header < 0 ? null : parcel.readInt() == 1;
      header = parcel.readInt();
      java.util.ArrayList<com.dallezo.traveller.model.CustomizeTripOptions.Preference> preferenceList;
      if (header < 0) {
        preferenceList = null;
      } else {
        preferenceList = new java.util.ArrayList<com.dallezo.traveller.model.CustomizeTripOptions.Preference>(header);
        for (int i = 0; i < header; i++) {
          preferenceList.add(com.dallezo.traveller.model.CustomizeTripOptions$Preference$$Parcelable.read(parcel, context));
        }
      }
      customizeTripOptions.preferences = preferenceList;
      customizeTripOptions.fromLoc = parcel.readString();
      customizeTripOptions.toLocIds = parcel.readString();
      header = parcel.readInt();
      customizeTripOptions.dontUtilizeBudgetNew = header < 0 ? null : parcel.readInt() == 1;
      header = parcel.readInt();
      customizeTripOptions.startDateNoidea = header < 0 ? null : parcel.readInt() == 1;
      header = parcel.readInt();
      java.util.ArrayList<ReqTripUserPref> childAgeList;
      if (header < 0) {
        childAgeList = null;
      } else {
        childAgeList = new java.util.ArrayList<ReqTripUserPref>(header);
        for (int i = 0; i < header; i++) {
          childAgeList.add(ReqTripUserPref$$Parcelable.read(parcel, context));
        }
      }
      customizeTripOptions.childAgeAnswersAttributes = childAgeList;
      header = parcel.readInt();
      customizeTripOptions.newForm = header < 0 ? null : parcel.readInt() == 1;
      customizeTripOptions.fromUserLocation = parcel.readString();
      customizeTripOptions.fromComplete = parcel.readString();
      customizeTripOptions.adult = parcel.readString();
      customizeTripOptions.startDate = parcel.readString();
      customizeTripOptions.addtlInfo = parcel.readString();
      customizeTripOptions.child = parcel.readString();
      customizeTripOptions.startDateFlexible = parcel.readString();
      // Records the finished object under the identity read from the parcel, in addition to the
      // reserved key registered before the fields.
      context.put(identity, customizeTripOptions);
    }
    return customizeTripOptions;
  }

  /**
   * Each parcel read starts with a new IdentityCollection, matching writeToParcel.
   */
  public static final Parcelable.Creator<CustomizeTripOptions$$Parcelable> CREATOR = new Parcelable.Creator<CustomizeTripOptions$$Parcelable>() {
    @Override
    public CustomizeTripOptions$$Parcelable[] newArray(int size) {
      return new CustomizeTripOptions$$Parcelable[size];
    }

    @Override
    public CustomizeTripOptions$$Parcelable createFromParcel(Parcel parcel) {
      // The Parcel must be positioned at the identity int that write emitted first.
      return new CustomizeTripOptions$$Parcelable(read(parcel, new IdentityCollection()));
    }
  };
}
