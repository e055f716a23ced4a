/*
 * Moves a LoginAPIResponse through a Parcel: redirect, the user, then the fields it inherits from
 * APIResponse. The user is handed to User$$Parcelable under the same IdentityCollection, so a
 * shared instance is written once. Nullable values are framed by markers, a -1 for a null success
 * flag, error map or value array, and a count before each collection, so read can tell null from
 * empty. read consumes the values in the order write produced them, and changing either side alone
 * misaligns every value that follows.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class LoginAPIResponse$$Parcelable implements Parcelable, ParcelWrapper<LoginAPIResponse> {

  private LoginAPIResponse loginAPIResponse;

  public LoginAPIResponse$$Parcelable(LoginAPIResponse response) {
    loginAPIResponse = response;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(loginAPIResponse, parcel, flags, new IdentityCollection());
  }

  public static void write(LoginAPIResponse response, Parcel parcel, int flags, IdentityCollection registry) {
    int key = registry.getKey(response);
    if (key != -1) {
      // already written once: only its key goes into the parcel
      parcel.writeInt(key);
    } else {
      parcel.writeInt(registry.put(response));
      parcel.writeString(response.redirect);
      // The user is written inline at this point, so read must call User$$Parcelable.read exactly
      // here.
      User$$Parcelable.write(response.user, parcel, flags, registry);
      if (response.success == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(1);
        // A non-null success takes two ints, marker 1 then 1 or 0; null takes one int, -1.
        parcel.writeInt(response.success ? 1 : 0);
      }
      parcel.writeString(response.error);
      parcel.writeInt(response.httpCode);
      parcel.writeString(response.message);
      if (response.errors == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(response.errors.size());
        // Each entry is its key string, then the array length or -1 for a null array, then each
        // string.
        for (Map.Entry<String, String[]> entry : response.errors.entrySet()) {
          parcel.writeString(entry.getKey());
          if (entry.getValue() == null) {
            parcel.writeInt(-1);
          } else {
            parcel.writeInt(entry.getValue().length);
            for (String value : entry.getValue()) {
              parcel.writeString(value);
            }
          }
        }
      }
      parcel.writeInt(response.statusCode);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public LoginAPIResponse getParcel() {
    return loginAPIResponse;
  }

  public static LoginAPIResponse read(Parcel parcel, IdentityCollection registry) {
    int key = parcel.readInt();
    LoginAPIResponse response;
    // A known key returns the response already read. A key that is still reserved throws
    // ParcelerRuntimeException.
    if (registry.containsKey(key)) {
      if (registry.isReserved(key)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      response = (LoginAPIResponse) registry.get(key);
    } else {
      int reservation = registry.reserve();
      response = new LoginAPIResponse();
      registry.put(reservation, response);
      response.redirect = parcel.readString();
      response.user = User$$Parcelable.read(parcel, registry);
      // The second readInt runs only when the marker is not negative: -1 gives null, while 1
      // followed by 0 gives false.
      response.success = parcel.readInt() < 0 ? null : Boolean.valueOf(parcel.readInt() == 1);
      response.error = parcel.readString();
      response.httpCode = parcel.readInt();
      response.message = parcel.readString();
      HashMap<String, String[]> errors = null;
      int size = parcel.readInt();
      if (size >= 0) {
        // The errors are rebuilt as a HashMap whatever map type was written, so iteration order
        // may differ from the writer's.
        errors = new HashMap<>(size);
        for (int index = 0; index < size; index++) {
          String errorKey = parcel.readString();
          int length = parcel.readInt();
          String[] values;
          // A negative length restores a null array; zero gives an empty one.
          if (length < 0) {
            values = null;
          } else {
            values = new String[length];
            for (int valueIndex = 0; valueIndex < length; valueIndex++) {
              values[valueIndex] = parcel.readString();
            }
          }
          errors.put(errorKey, values);
        }
      }
      response.errors = errors;
      response.statusCode = parcel.readInt();
      // Registering under the parcel's key lets later key-only references resolve to this
      // response.
      registry.put(key, response);
    }
    return response;
  }

  public static final Parcelable.Creator<LoginAPIResponse$$Parcelable> CREATOR = new Parcelable.Creator<LoginAPIResponse$$Parcelable>() {
        @Override
        public LoginAPIResponse$$Parcelable createFromParcel(Parcel parcel) {
            return new LoginAPIResponse$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public LoginAPIResponse$$Parcelable[] newArray(int size) {
            return new LoginAPIResponse$$Parcelable[size];
        }
  };
}
