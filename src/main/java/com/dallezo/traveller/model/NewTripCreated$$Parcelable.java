/*
 * Writes a NewTripCreated into a Parcel and reads it back. The nested user goes through
 * User$$Parcelable with the same IdentityCollection, so shared instances stay shared. The wire
 * order is key, redirectUrl, requestedTripId, success, newUser, the user block, then the errors
 * count and strings. read must follow that order, because the parcel holds only bare values with
 * nothing to label them.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NewTripCreated$$Parcelable
		implements Parcelable, ParcelWrapper<NewTripCreated> {
	private NewTripCreated newTripCreated;

	public NewTripCreated$$Parcelable(NewTripCreated newTripCreated) {
		this.newTripCreated = newTripCreated;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		write(newTripCreated, parcel, flags, new IdentityCollection());
	}

	public static void write(NewTripCreated newTripCreated, Parcel parcel, int flags, IdentityCollection registry) {
		int existingKey = registry.getKey(newTripCreated);
		if (existingKey != -1) {
			// already written: only its key goes into the parcel
			parcel.writeInt(existingKey);
		} else {
			int key = registry.put(newTripCreated);
			parcel.writeInt(key);
			parcel.writeString(newTripCreated.redirectUrl);
			parcel.writeInt(newTripCreated.requestedTripId);
			// Booleans go out as 1 or 0, and read treats only 1 as true.
			parcel.writeInt(newTripCreated.success ? 1 : 0);
			parcel.writeInt(newTripCreated.newUser ? 1 : 0);
			User$$Parcelable.write(newTripCreated.user, parcel, flags, registry);
			// A null errors list is written as -1 and an empty list as 0, so the two stay distinct
			// after reading; for example ["bad date"] goes out as 1, "bad date".
			if (newTripCreated.errors == null) {
				parcel.writeInt(-1);
			} else {
				parcel.writeInt(newTripCreated.errors.size());
				for (String error : newTripCreated.errors) {
					parcel.writeString(error);
				}
			}
		}
	}

	public int describeContents() {
		return 0;
	}

	public NewTripCreated getParcel() {
		return newTripCreated;
	}

	public static final Creator<NewTripCreated$$Parcelable> CREATOR
			= new Creator<NewTripCreated$$Parcelable>() {
		public NewTripCreated$$Parcelable createFromParcel(Parcel parcel) {
			return new NewTripCreated$$Parcelable(read(parcel, new IdentityCollection()));
		}

		public NewTripCreated$$Parcelable[] newArray(int size) {
			return new NewTripCreated$$Parcelable[size];
		}
	};

	public static NewTripCreated read(Parcel parcel, IdentityCollection registry) {
		ArrayList<String> errors;
		int key = parcel.readInt();
		if (registry.containsKey(key)) {
			// a reserved key means the instance is still being built further up
			if (registry.isReserved(key)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (NewTripCreated) registry.get(key);
		} else {
			NewTripCreated newTripCreated = new NewTripCreated();
			// The trip is stored under a reserved key before its nested user is read, so a
			// back-reference to it from inside that user hits the loop check above.
			int reservedKey = registry.reserve();
			registry.put(reservedKey, newTripCreated);
			newTripCreated.redirectUrl = parcel.readString();
			newTripCreated.requestedTripId = parcel.readInt();
			newTripCreated.success = parcel.readInt() == 1;
			newTripCreated.newUser = parcel.readInt() == 1;
			// The user block has to be read before the errors count, because write places it
			// first.
			newTripCreated.user = User$$Parcelable.read(parcel, registry);
			int size = parcel.readInt();
			// A negative count brings back null, even though a freshly built NewTripCreated would
			// start with an empty list.
			if (size < 0) {
				errors = null;
			} else {
				errors = new ArrayList<String>(size);
				for (int index = 0; index < size; index++) {
					errors.add(parcel.readString());
				}
			}
			newTripCreated.errors = errors;
			// The completed trip is bound to the parcel's key so that later references to it
			// resolve to this instance.
			registry.put(key, newTripCreated);
			return newTripCreated;
		}
	}
}
