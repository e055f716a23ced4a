package com.dallezo.traveller.model.slider;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallezo.traveller.model.RequestedTripOptions$$Parcelable;

import unnamed.dde;
import unnamed.ddg;
import unnamed.ddh;

/**
 * The only content of CardData is reqTripOptions. It is delegated to
 * RequestedTripOptions$$Parcelable with the same identityMap, so trip options referenced twice in
 * one parcel keep one identity.
 */
public class RequestedUserData$CardData$$Parcelable implements Parcelable, ddg<RequestedUserData.CardData> {
	private RequestedUserData.CardData cardData;

	public RequestedUserData$CardData$$Parcelable(RequestedUserData.CardData cardData) {
		this.cardData = cardData;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		write(cardData, parcel, flags, new dde());
	}

	/**
	 * Only an object identityMap does not yet know gets a new id followed by its reqTripOptions.
	 * An object seen before is written as its existing id alone.
	 */
	public static void write(RequestedUserData.CardData cardData, Parcel parcel, int flags, dde identityMap) {
		int parentIdentity = identityMap.b(cardData);
		if (parentIdentity != -1) {
			parcel.writeInt(parentIdentity);
		} else {
			parcel.writeInt(identityMap.a(cardData));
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
					new dde()));
		}

		@Override
		public RequestedUserData$CardData$$Parcelable[] newArray(int size) {
			return new RequestedUserData$CardData$$Parcelable[size];
		}
	};

	/**
	 * Must mirror write. A known id returns the earlier instance, and ddh is thrown when
	 * identityMap.b reports that id.
	 */
	public static RequestedUserData.CardData read(Parcel parcel, dde identityMap) {
		RequestedUserData.CardData cardData;
		int parentId = parcel.readInt();
		if (identityMap.a(parentId)) {
			if (identityMap.b(parentId)) {
				throw new ddh("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			cardData = (RequestedUserData.CardData) identityMap
					.c(parentId);
		} else {
			int existingId = identityMap.a();
			cardData = new RequestedUserData.CardData();
			// CardData enters identityMap before reqTripOptions is read, and enters again under
			// parentId afterwards.
			identityMap.a(existingId, cardData);
			cardData.reqTripOptions = RequestedTripOptions$$Parcelable.read(
					parcel, identityMap);
			identityMap.a(parentId, cardData);
		}
		return cardData;
	}

}
