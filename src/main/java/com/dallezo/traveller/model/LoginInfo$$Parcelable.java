/*
 * Flattens a LoginInfo into an Android Parcel and rebuilds it from one, as the Parceler wrapper
 * for that model. writeToParcel and CREATOR each start a fresh IdentityCollection, and then write
 * and read walk the object with it. Both pass the nested user to LoginInfo$User$$Parcelable with
 * that same registry, so an instance met twice is sent once and comes back as one shared object.
 * Read must take values in the order write puts them: key, loginType, commit, then the user block.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class LoginInfo$$Parcelable
		implements Parcelable, ParcelWrapper<LoginInfo> {
	private LoginInfo loginInfo;

	public LoginInfo$$Parcelable(LoginInfo loginInfo) {
		this.loginInfo = loginInfo;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		write(loginInfo, parcel, flags, new IdentityCollection());
	}

	public static void write(LoginInfo loginInfo, Parcel parcel, int flags, IdentityCollection registry) {
		// getKey gives -1 for an instance this registry has not seen yet, so any other value marks
		// a repeat.
		int existingKey = registry.getKey(loginInfo);
		if (existingKey != -1) {
			// already written: only its key goes into the parcel
			parcel.writeInt(existingKey);
		} else {
			int key = registry.put(loginInfo);
			parcel.writeInt(key);
			parcel.writeString(loginInfo.loginType);
			parcel.writeString(loginInfo.commit);
			LoginInfo$User$$Parcelable.write(loginInfo.user, parcel, flags, registry);
		}
	}

	public int describeContents() {
		return 0;
	}

	public LoginInfo getParcel() {
		return loginInfo;
	}

	public static final Creator<LoginInfo$$Parcelable> CREATOR
			= new Creator<LoginInfo$$Parcelable>() {
		public LoginInfo$$Parcelable createFromParcel(Parcel parcel) {
			return new LoginInfo$$Parcelable(read(parcel, new IdentityCollection()));
		}

		public LoginInfo$$Parcelable[] newArray(int size) {
			return new LoginInfo$$Parcelable[size];
		}
	};

	public static LoginInfo read(Parcel parcel, IdentityCollection registry) {
		int key = parcel.readInt();
		if (registry.containsKey(key)) {
			// a reserved key means the instance is still being built further up
			if (registry.isReserved(key)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (LoginInfo) registry.get(key);
		} else {
			LoginInfo loginInfo = new LoginInfo();
			// The new object is stored under a reserved key before the nested user is read, which
			// marks it as still being built; a nested read that meets its key ends in the loop
			// check above instead of recursing forever.
			int reservedKey = registry.reserve();
			registry.put(reservedKey, loginInfo);
			loginInfo.loginType = parcel.readString();
			loginInfo.commit = parcel.readString();
			loginInfo.user = LoginInfo$User$$Parcelable.read(parcel, registry);
			// Only once every field is filled is the object registered under the key read from the
			// parcel, for later repeats to reuse.
			registry.put(key, loginInfo);
			return loginInfo;
		}
	}
}
