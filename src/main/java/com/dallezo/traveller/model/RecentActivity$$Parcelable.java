/*
 * Carries a RecentActivity through an Android Parcel. write and read share one field order:
 * identity int, agentImageUrl, destination, agentName, tripId, time, the events list as a count
 * followed by strings, and quoteId. An IdentityCollection created per parcel lets the same
 * instance written twice come back as one object, with only its identity int written the second
 * time. The subject field is not written, so a rebuilt object starts with none.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class RecentActivity$$Parcelable
    implements Parcelable, ParcelWrapper<com.dallezo.traveller.model.RecentActivity>
{

  /**
   * The wrapped activity, returned as-is by getParcel.
   */
  private com.dallezo.traveller.model.RecentActivity recentActivity;

  public RecentActivity$$Parcelable(com.dallezo.traveller.model.RecentActivity recentActivity) {
    this.recentActivity = recentActivity;
  }

  public void writeToParcel(android.os.Parcel parcel, int flags) {
    // Identities start afresh for each top-level write.
    write(recentActivity, parcel, flags, new IdentityCollection());
  }

  public static void write(com.dallezo.traveller.model.RecentActivity recentActivity, android.os.Parcel parcel, int flags, IdentityCollection parcelIdentity) {
    // an instance already written is referenced by its identity only
    int identity = parcelIdentity.getKey(recentActivity);
    if (identity != -1) {
      parcel .writeInt(identity);
    } else {
      identity = parcelIdentity.put(recentActivity);
      parcel .writeInt(identity);
      parcel .writeString(recentActivity.agentImageUrl);
      parcel .writeString(recentActivity.destination);
      parcel .writeString(recentActivity.agentName);
      parcel .writeInt(recentActivity.tripId);
      parcel .writeString(recentActivity.time);
      // -1 marks a null events list; read turns a negative count back into null, while 0 yields an
      // empty list.
      if (recentActivity.events == null) {
        parcel .writeInt(-1);
      } else {
        parcel .writeInt(recentActivity.events.size());
        // Each string is written directly with writeString, with no identity int before it.
        for (java.lang.String value : recentActivity.events) {
          parcel .writeString(value);
        }
      }
      parcel .writeInt(recentActivity.quoteId);
    }
  }

  public int describeContents() {
    return 0;
  }

  public com.dallezo.traveller.model.RecentActivity getParcel() {
    return recentActivity;
  }

  public static final Creator<com.dallezo.traveller.model.RecentActivity$$Parcelable> CREATOR = new Creator<com.dallezo.traveller.model.RecentActivity$$Parcelable>() {
    @Override
    public com.dallezo.traveller.model.RecentActivity$$Parcelable createFromParcel(final android.os.Parcel parcel) {
      // A new IdentityCollection per parcel keeps identities from other parcels out of this read.
      return new com.dallezo.traveller.model.RecentActivity$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public com.dallezo.traveller.model.RecentActivity$$Parcelable[] newArray(final int size) {
      return new RecentActivity$$Parcelable[size];
    }
  };

  /**
   * Mirrors write. A repeated identity returns the instance already built, and a reserved one
   * throws. A new identity is reserved and its object filled in write's field order.
   */
  public static com.dallezo.traveller.model.RecentActivity read(android.os.Parcel parcel, IdentityCollection parcelIdentity) {
    int identity = parcel.readInt();
    com.dallezo.traveller.model.RecentActivity recentActivity;
    if (parcelIdentity.containsKey(identity)) {
      if (parcelIdentity.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      recentActivity = (com.dallezo.traveller.model.RecentActivity)parcelIdentity.get(identity);
    } else {
      int realIdentity = parcelIdentity.reserve();
      recentActivity  = new com.dallezo.traveller.model.RecentActivity();
      // Registered before its fields are read, so references back to it resolve.
      parcelIdentity.put(realIdentity, recentActivity);
      recentActivity .agentImageUrl = parcel .readString();
      recentActivity .destination = parcel .readString();
      recentActivity .agentName = parcel .readString();
      recentActivity .tripId = parcel.readInt();
      recentActivity .time = parcel .readString();
      java.util.ArrayList<java.lang.String> list;
      int count = parcel.readInt();
      if (count < 0) {
        list = null;
      } else {
        // Sized to the count just read; for example, a count of 3 reads three strings in order.
        list = new ArrayList<java.lang.String>(count);
        for (int i = 0; i < count; i++) {
          java.lang.String value = parcel .readString();
          list .add(value);
        }
      }
      recentActivity .events = list;
      recentActivity .quoteId = parcel.readInt();
      // Final registration under the identity taken from the parcel.
      parcelIdentity.put(identity, recentActivity);
    }
    return recentActivity;
  }

}
