/*
 * Copies an MAEvent's strings and boolean flags into a Parcel and rebuilds the event from them,
 * using the same key registry scheme as the other wrappers. writeToParcel and CREATOR each begin
 * with a fresh IdentityCollection. The order is key, propertyKey, a flag, eventKey, three flags,
 * propertyVal, then two flags, and read takes them in that same sequence. actionMap and
 * integrationOptions are not written, so an event that comes back through a parcel has both of
 * them null.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MAEvent$$Parcelable
		implements Parcelable, ParcelWrapper<MAEvent> {
	private MAEvent maEvent;

	public MAEvent$$Parcelable(MAEvent maEvent) {
		this.maEvent = maEvent;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		write(maEvent, parcel, flags, new IdentityCollection());
	}

	public static void write(MAEvent maEvent, Parcel parcel, int flags, IdentityCollection registry) {
		// Any value other than -1 means this event was already written with this registry, so only
		// its key is sent.
		int existingKey = registry.getKey(maEvent);
		if (existingKey != -1) {
			// already written: only its key goes into the parcel
			parcel.writeInt(existingKey);
		} else {
			int key = registry.put(maEvent);
			parcel.writeInt(key);
			parcel.writeString(maEvent.propertyKey);
			// Each boolean goes out as the int 1 for true and 0 for false.
			parcel.writeInt(maEvent.mixpanel ? 1 : 0);
			parcel.writeString(maEvent.eventKey);
			parcel.writeInt(maEvent.facebook ? 1 : 0);
			parcel.writeInt(maEvent.cleverTap ? 1 : 0);
			parcel.writeInt(maEvent.segment ? 1 : 0);
			parcel.writeString(maEvent.propertyVal);
			parcel.writeInt(maEvent.singular ? 1 : 0);
			parcel.writeInt(maEvent.apsalar ? 1 : 0);
		}
	}

	public int describeContents() {
		return 0;
	}

	public MAEvent getParcel() {
		return maEvent;
	}

	public static final Creator<MAEvent$$Parcelable> CREATOR
			= new Creator<MAEvent$$Parcelable>() {
		public MAEvent$$Parcelable createFromParcel(Parcel parcel) {
			return new MAEvent$$Parcelable(read(parcel, new IdentityCollection()));
		}

		public MAEvent$$Parcelable[] newArray(int size) {
			return new MAEvent$$Parcelable[size];
		}
	};

	public static MAEvent read(Parcel parcel, IdentityCollection registry) {

		int key = parcel.readInt();
		if (registry.containsKey(key)) {
			// a reserved key means the instance is still being built further up
			if (registry.isReserved(key)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (MAEvent) registry.get(key);
		} else {
			MAEvent maEvent = new MAEvent();
			// The event is stored under a reserved key before its fields are read, which keeps it
			// marked as under construction.
			int reservedKey = registry.reserve();
			registry.put(reservedKey, maEvent);
			maEvent.propertyKey = parcel.readString();
			// Only exactly 1 reads back as true; 0 or any other int gives false.
			maEvent.mixpanel = parcel.readInt() == 1;
			maEvent.eventKey = parcel.readString();
			maEvent.facebook = parcel.readInt() == 1;

			maEvent.cleverTap = parcel.readInt() == 1;
			maEvent.segment = parcel.readInt() == 1;
			maEvent.propertyVal = parcel.readString();
			maEvent.singular = parcel.readInt() == 1;
			maEvent.apsalar = parcel.readInt() == 1;

			registry.put(key, maEvent);
			return maEvent;
		}
	}
}
