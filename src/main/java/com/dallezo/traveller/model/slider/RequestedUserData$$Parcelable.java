/*
 * Flattens a RequestedUserData into an Android Parcel and rebuilds it, passing the nested card
 * data to RequestedUserData$CardData$$Parcelable with the same IdentityCollection so shared
 * instances keep one identity across both levels. write and read must visit fields in the same
 * order: cardData, toLoc, fromLoc, segmentProps, redisKey, isSubmit, cardNumber.
 */
package com.dallezo.traveller.model.slider;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class RequestedUserData$$Parcelable implements Parcelable, ParcelWrapper<RequestedUserData> {
	private RequestedUserData requestedUserData;

	public RequestedUserData$$Parcelable(RequestedUserData requestedUserData) {
		this.requestedUserData = requestedUserData;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		write(requestedUserData, parcel, flags, new IdentityCollection());
	}

	/**
	 * An instance already in identityMap is written as its id only; otherwise put assigns an id
	 * that is written before the fields.
	 */
	public static void write(RequestedUserData requestedUserData, Parcel parcel, int flags, IdentityCollection identityMap) {
		int parentIdentity = identityMap.getKey(requestedUserData);
		if (parentIdentity != -1) {
			parcel.writeInt(parentIdentity);
		} else {
			parcel.writeInt(identityMap.put(requestedUserData));
			RequestedUserData$CardData$$Parcelable.write(requestedUserData.cardData, parcel, flags, identityMap);
			parcel.writeString(requestedUserData.toLoc);
			parcel.writeString(requestedUserData.fromLoc);
			// segmentProps goes through Java serialization, so every value in the map must be
			// Serializable for the write to succeed.
			parcel.writeSerializable(requestedUserData.segmentProps);
			parcel.writeString(requestedUserData.redisKey);
			// Stored as 1 or 0; read treats only 1 as true.
			parcel.writeInt(requestedUserData.isSubmit ? 1 : 0);
			parcel.writeString(requestedUserData.cardNumber);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public RequestedUserData getParcel() {
		return requestedUserData;
	}

	public static final Creator<RequestedUserData$$Parcelable> CREATOR = new Creator<RequestedUserData$$Parcelable>() {
		@Override
		public RequestedUserData$$Parcelable createFromParcel(Parcel parcel) {
			return new RequestedUserData$$Parcelable(read(parcel, new IdentityCollection()));
		}

		@Override
		public RequestedUserData$$Parcelable[] newArray(int size) {
			return new RequestedUserData$$Parcelable[size];
		}
	};

	/**
	 * Mirrors write. The new instance is registered under a reserved id before cardData is read,
	 * then under the parcel's own id once every field is filled.
	 */
	public static RequestedUserData read(Parcel parcel, IdentityCollection identityMap) {
		RequestedUserData requestedUserData;
		int parentId = parcel.readInt();
		if (identityMap.containsKey(parentId)) {
			// A reserved id has no finished instance behind it, so reading stops with
			// ParcelerRuntimeException rather than returning a half-built object.
			if (identityMap.isReserved(parentId)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			requestedUserData = (RequestedUserData) identityMap.get(parentId);
		} else {
			int existingId = identityMap.reserve();
			requestedUserData = new RequestedUserData();
			identityMap.put(existingId, requestedUserData);
			requestedUserData.cardData = RequestedUserData$CardData$$Parcelable.read(parcel, identityMap);
			requestedUserData.toLoc = parcel.readString();
			requestedUserData.fromLoc = parcel.readString();
			requestedUserData.segmentProps = (HashMap<String, java.lang.Object>) parcel.readSerializable();
			requestedUserData.redisKey = parcel.readString();
			requestedUserData.isSubmit = parcel.readInt() == 1;
			requestedUserData.cardNumber = parcel.readString();
			identityMap.put(parentId, requestedUserData);
		}
		return requestedUserData;
	}

}
