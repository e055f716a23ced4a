/*
 * Converts a ServerAnalytics to and from an Android Parcel through the Parceler runtime. Each
 * object is written as an int identity, then three string lists and three strings. An object
 * already recorded in the shared IdentityCollection is written as its identity alone, and read
 * returns the instance built earlier. read must consume values in the order write produced them.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ServerAnalytics$$Parcelable
    implements Parcelable, ParcelWrapper<ServerAnalytics> {
  private ServerAnalytics serverAnalytics;

  public ServerAnalytics$$Parcelable(ServerAnalytics analytics) {
    serverAnalytics = analytics;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(serverAnalytics, parcel, flags, new IdentityCollection());
  }

  public static void write(ServerAnalytics analytics, Parcel parcel, int flags, IdentityCollection identityCollection) {
    // -1 means not yet recorded in this parcel; any other key means it was written before, so only
    // the key is emitted.
    int identity = identityCollection.getKey(analytics);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      // Order from here is the wire format shared with read: timeSpent, startTime, extra_attr,
      // then deviceID, userId and pageName, which differs from the field order in ServerAnalytics.
      parcel.writeInt(identityCollection.put(analytics));
      // Each list is its size followed by its strings, or -1 for null; an empty list writes 0 and
      // reads back as empty, not null.
      if (analytics.timeSpent == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(analytics.timeSpent.size());
        for (String s : analytics.timeSpent) {
          parcel.writeString(s);
        }
      }
      if (analytics.startTime == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(analytics.startTime.size());
        for (String s : analytics.startTime) {
          parcel.writeString(s);
        }
      }
      if (analytics.extra_attr == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(analytics.extra_attr.size());
        for (String s : analytics.extra_attr) {
          parcel.writeString(s);
        }
      }
      parcel.writeString(analytics.deviceID);
      parcel.writeString(analytics.userId);
      parcel.writeString(analytics.pageName);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public ServerAnalytics getParcel() {
    return serverAnalytics;
  }

  public static final Parcelable.Creator<ServerAnalytics$$Parcelable> CREATOR = new Parcelable.Creator<ServerAnalytics$$Parcelable>() {
    @Override
    public ServerAnalytics$$Parcelable createFromParcel(Parcel parcel) {
      return new ServerAnalytics$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public ServerAnalytics$$Parcelable[] newArray(int size) {
      return new ServerAnalytics$$Parcelable[size];
    }
  };

  public static ServerAnalytics read(Parcel parcel, IdentityCollection identityCollection) {
    int identity = parcel.readInt();
    // A known identity returns the finished instance, or fails when it is still only reserved
    // because it was needed before its own construction finished.
    if (identityCollection.containsKey(identity)) {
      if (identityCollection.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (ServerAnalytics) identityCollection.get(identity);
    }
    int key = identityCollection.reserve();
    ServerAnalytics analytics = new ServerAnalytics();
    identityCollection.put(key, analytics);
    // A negative count restores null; otherwise exactly that many strings follow. Example:
    // ["10","25"] was written as 2, "10", "25".
    int timeSpentCount = parcel.readInt();
    ArrayList<String> timeSpent;
    if (timeSpentCount < 0) {
      timeSpent = null;
    } else {
      timeSpent = new ArrayList<String>(timeSpentCount);
      for (int i = 0;i < timeSpentCount;i++) {
        Object value;
        value = parcel.readString();
        timeSpent.add((String) value);
      }
    }
    analytics.timeSpent = timeSpent;
    int startTimeCount = parcel.readInt();
    ArrayList<String> startTime;
    if (startTimeCount < 0) {
      startTime = null;
    } else {
      startTime = new ArrayList<String>(startTimeCount);
      for (int i = 0;i < startTimeCount;i++) {
        Object value;
        value = parcel.readString();
        startTime.add((String) value);
      }
    }
    analytics.startTime = startTime;
    int extraCount = parcel.readInt();
    ArrayList<String> extras;
    if (extraCount < 0) {
      extras = null;
    } else {
      extras = new ArrayList<String>(extraCount);
      for (int i = 0;i < extraCount;i++) {
        Object value;
        value = parcel.readString();
        extras.add((String) value);
      }
    }
    analytics.extra_attr = extras;
    analytics.deviceID = parcel.readString();
    analytics.userId = parcel.readString();
    analytics.pageName = parcel.readString();
    // Stored under the parcel's identity so later references in the same parcel return this
    // instance.
    identityCollection.put(identity, analytics);
    return analytics;
  }
}
