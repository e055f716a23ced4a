/*
 * Writes a RequestedTripPrefs into an Android Parcel and reads it back field by field in a fixed
 * order: the city-name map, destinationType, then the slider question list, each question handed
 * to SliderQuestion$$Parcelable. An IdentityCollection passed through the nested write or read
 * calls lets an instance already handled be written as its id alone. writeToParcel and CREATOR
 * each start a fresh collection, while the static write and read take one so an enclosing object
 * can share its own.
 */
package com.dallezo.traveller.model.slider;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class RequestedTripPrefs$$Parcelable implements Parcelable, ParcelWrapper<RequestedTripPrefs> {
	private RequestedTripPrefs requestedTripPrefs;

	public RequestedTripPrefs$$Parcelable(RequestedTripPrefs requestedTripPrefs) {
		this.requestedTripPrefs = requestedTripPrefs;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		write(requestedTripPrefs, parcel, flags, new IdentityCollection());
	}

	/**
	 * A prefs object not yet in identityMap gets a new id from put, written before its fields; one
	 * already written appears again as only that id, so a second reference costs a single int.
	 */
	public static void write(RequestedTripPrefs requestedTripPraferrences, Parcel parcel, int flags, IdentityCollection identityMap) {
		int parentIdentity = identityMap.getKey(requestedTripPraferrences);
		if (parentIdentity != -1) {
			parcel.writeInt(parentIdentity);
		} else {
			parcel.writeInt(identityMap.put(requestedTripPraferrences));
			// A null map is written as size -1 so read can tell it from an empty map, which writes
			// 0 and no entries; two entries write 2, then key, value, key, value.
			if (requestedTripPraferrences.cityCanonicalNames == null) {
				parcel.writeInt(-1);
			} else {
				parcel.writeInt(requestedTripPraferrences.cityCanonicalNames.size());
				for (Map.Entry<String, String> entry : requestedTripPraferrences.cityCanonicalNames.entrySet()) {
					parcel.writeString(entry.getKey());
					parcel.writeString(entry.getValue());
				}
			}
			parcel.writeString(requestedTripPraferrences.destinationType);
			if (requestedTripPraferrences.sliderQues == null) {
				parcel.writeInt(-1);
			} else {
				parcel.writeInt(requestedTripPraferrences.sliderQues.size());
				for (SliderQuestion sliderQuestion : requestedTripPraferrences.sliderQues) {
					SliderQuestion$$Parcelable.write(sliderQuestion, parcel, flags, identityMap);
				}
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public RequestedTripPrefs getParcel() {
		return requestedTripPrefs;
	}

	public static final Creator<RequestedTripPrefs$$Parcelable> CREATOR = new Creator<RequestedTripPrefs$$Parcelable>() {
		@Override
		public RequestedTripPrefs$$Parcelable createFromParcel(Parcel parcel) {
			return new RequestedTripPrefs$$Parcelable(read(parcel, new IdentityCollection()));
		}

		@Override
		public RequestedTripPrefs$$Parcelable[] newArray(int size) {
			return new RequestedTripPrefs$$Parcelable[size];
		}
	};

	/**
	 * Must consume values in exactly the order write produced them, since a change on either side
	 * shifts every later field. The new instance is stored under a reserved id before its children
	 * are read, then stored again under the id taken from the parcel.
	 */
	public static RequestedTripPrefs read(Parcel parcel, IdentityCollection identityMap) {
		RequestedTripPrefs requestedTripPraferrences;
		int parentId = parcel.readInt();
		if (identityMap.containsKey(parentId)) {
			// An id still marked reserved has no finished instance to hand back, so reading stops
			// with ParcelerRuntimeException.
			if (identityMap.isReserved(parentId)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			requestedTripPraferrences = (RequestedTripPrefs) identityMap.get(parentId);
		} else {
			int existingId = identityMap.reserve();
			requestedTripPraferrences = new RequestedTripPrefs();
			identityMap.put(existingId, requestedTripPraferrences);
			java.util.HashMap<java.lang.String, java.lang.String> cityCanonicalNames;
			int mapSize = parcel.readInt();
			if (mapSize < 0) {
				cityCanonicalNames = null;
			} else {
				cityCanonicalNames = new HashMap<String, String>(mapSize);
				for (int i = 0; i < mapSize; i++) {
					java.lang.String key;
					key = parcel.readString();
					java.lang.String value;
					value = parcel.readString();
					cityCanonicalNames.put(key, value);
				}
			}
			requestedTripPraferrences.cityCanonicalNames = cityCanonicalNames;
			requestedTripPraferrences.destinationType = parcel.readString();
			java.util.List<com.dallezo.traveller.model.slider.SliderQuestion> sliderQues;
			int listSize = parcel.readInt();
			// Size -1 restores null; 0 gives an empty ArrayList.
			if (listSize < 0) {
				sliderQues = null;
			} else {
				sliderQues = new ArrayList<SliderQuestion>(listSize);
				for (int i = 0; i < listSize; i++) {
					com.dallezo.traveller.model.slider.SliderQuestion item;
					item = SliderQuestion$$Parcelable.read(parcel, identityMap);
					sliderQues.add(item);
				}
			}
			requestedTripPraferrences.sliderQues = sliderQues;
			identityMap.put(parentId, requestedTripPraferrences);
		}
		return requestedTripPraferrences;
	}

}
