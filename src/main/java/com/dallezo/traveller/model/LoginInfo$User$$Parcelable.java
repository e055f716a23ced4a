/*
 * Writes a LoginInfo.User into a Parcel and reads it back, either alone through writeToParcel and
 * CREATOR or nested inside LoginInfo's wrapper with a shared IdentityCollection. The wire order is
 * key, password, termAndCondition, the roleIds count and entries, name, confirmPassword, email.
 * Read repeats this order exactly, so adding, removing or moving a field means changing both
 * methods the same way.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class LoginInfo$User$$Parcelable
		implements Parcelable, ParcelWrapper<LoginInfo.User> {
	private LoginInfo.User user;

	public LoginInfo$User$$Parcelable(LoginInfo.User user) {
		this.user = user;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		write(user, parcel, flags, new IdentityCollection());
	}

	public static void write(LoginInfo.User user, Parcel parcel, int flags, IdentityCollection registry) {
		int existingKey = registry.getKey(user);
		if (existingKey != -1) {
			// already written: only its key goes into the parcel
			parcel.writeInt(existingKey);
		} else {
			int key = registry.put(user);
			parcel.writeInt(key);
			parcel.writeString(user.password);
			parcel.writeString(user.termAndCondition);
			// A null list goes out as the count -1 and an empty one as 0, so read can bring back
			// null and empty as two different values; for example ["a","b"] is written as 2, "a",
			// "b".
			if (user.roleIds == null) {
				parcel.writeInt(-1);
			} else {
				parcel.writeInt(user.roleIds.size());
				for (String roleId : user.roleIds) {
					parcel.writeString(roleId);
				}
			}
			parcel.writeString(user.name);
			parcel.writeString(user.confirmPassword);
			parcel.writeString(user.email);
		}
	}

	public int describeContents() {
		return 0;
	}

	public LoginInfo.User getParcel() {
		return user;
	}

	public static final Creator<LoginInfo$User$$Parcelable> CREATOR = new Creator<LoginInfo$User$$Parcelable>() {
		public LoginInfo$User$$Parcelable createFromParcel(Parcel parcel) {
			return new LoginInfo$User$$Parcelable(read(parcel, new IdentityCollection()));
		}

		public LoginInfo$User$$Parcelable[] newArray(int size) {
			return new LoginInfo$User$$Parcelable[size];
		}
	};

	public static LoginInfo.User read(Parcel parcel, IdentityCollection registry) {
		// Declared outside the branches because the list is only built on the path where a new
		// User is created.
		ArrayList<String> roleIds;
		int key;

		key = parcel.readInt();
		if (registry.containsKey(key)) {
			// a reserved key means the instance is still being built further up
			if (registry.isReserved(key)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (LoginInfo.User) registry.get(key);
		} else {
			LoginInfo.User user = new LoginInfo.User();
			int reservedKey = registry.reserve();
			registry.put(reservedKey, user);
			user.password = parcel.readString();
			user.termAndCondition = parcel.readString();
			// The count comes after the two strings, in the same place write puts it. A negative
			// count restores null, and any other count sizes the ArrayList and then reads that
			// many strings.
			int size = parcel.readInt();
			if (size < 0) {
				roleIds = null;
			} else {
				roleIds = new ArrayList<String>(size);
				for (int index = 0; index < size; index++) {
					roleIds.add(parcel.readString());
				}
			}

			user.roleIds = roleIds;
			user.name = parcel.readString();
			user.confirmPassword = parcel.readString();
			user.email = parcel.readString();
			// The parcel's key is bound to the finished object so that later repeats of the same
			// user resolve to this instance.
			registry.put(key, user);
			return user;
		}
	}
}
