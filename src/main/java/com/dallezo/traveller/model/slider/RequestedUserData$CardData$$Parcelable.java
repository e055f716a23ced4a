/*
 * Parcel adapter for RequestedUserData.CardData, whose only parcelled content is reqTripOptions,
 * handed on to RequestedTripOptions$$Parcelable with the same IdentityCollection.
 * RequestedUserData$$Parcelable calls the static write and read inside its own traversal;
 * writeToParcel and CREATOR start a fresh collection for a CardData parcelled on its own.
 */
package com.dallezo.traveller.model.slider;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallezo.traveller.model.RequestedTripOptions$$Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class RequestedUserData$CardData$$Parcelable implements Parcelable, ParcelWrapper<RequestedUserData.CardData> {
	private RequestedUserData.CardData cardData;

	public RequestedUserData$CardData$$Parcelable(RequestedUserData.CardData cardData) {
		this.cardData = cardData;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		write(cardData, parcel, flags, new IdentityCollection());
	}

	/**
	 * Writes either the id of a CardData already in identityMap or a fresh id followed by the trip
	 * options; both branches write an int id first, which read relies on.
	 */
	public static void write(RequestedUserData.CardData cardData, Parcel parcel, int flags, IdentityCollection identityMap) {
		int parentIdentity = identityMap.getKey(cardData);
		if (parentIdentity != -1) {
			parcel.writeInt(parentIdentity);
		} else {
			parcel.writeInt(identityMap.put(cardData));
			RequestedTripOptions$$Parcelable.write(cardData.reqTripOptions,
					parcel, flags, identityMap);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public RequestedUserData.CardData getParcel() {
		return cardData;
	}

	public static final Creator<RequestedUserData$CardData$$Parcelable> CREATOR = new Creator<RequestedUserData$CardData$$Parcelable>() {
		@Override
		public RequestedUserData$CardData$$Parcelable createFromParcel(Parcel parcel) {
			return new RequestedUserData$CardData$$Parcelable(read(parcel,
					new IdentityCollection()));
		}

		@Override
		public RequestedUserData$CardData$$Parcelable[] newArray(int size) {
			return new RequestedUserData$CardData$$Parcelable[size];
		}
	};

	/**
	 * Must mirror write. A known id returns the earlier instance, and ParcelerRuntimeException is thrown when
	 * identityMap.b reports that id.
	 */
	public static RequestedUserData.CardData read(Parcel parcel, IdentityCollection identityMap) {
		RequestedUserData.CardData cardData;
		int parentId = parcel.readInt();
		if (identityMap.containsKey(parentId)) {
			if (identityMap.isReserved(parentId)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			cardData = (RequestedUserData.CardData) identityMap
					.get(parentId);
		} else {
			int existingId = identityMap.reserve();
			cardData = new RequestedUserData.CardData();
			// Storing the empty CardData under the reserved id before reading reqTripOptions marks
			// this id as in progress; once filled, it is stored under parentId, which a later
			// back-reference in the same parcel resolves to.
			identityMap.put(existingId, cardData);
			cardData.reqTripOptions = RequestedTripOptions$$Parcelable.read(
					parcel, identityMap);
			identityMap.put(parentId, cardData);
		}
		return cardData;
	}

}
