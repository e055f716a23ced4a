/*
 * Moves a SliderQuestion in and out of an Android Parcel, passing each entry of its question list
 * through Question$$Parcelable with the shared IdentityCollection. RequestedTripPrefs$$Parcelable
 * calls write and read once per list item; the field order sequence, questions, id, title must
 * match on both sides.
 */
package com.dallezo.traveller.model.slider;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SliderQuestion$$Parcelable implements Parcelable, ParcelWrapper<SliderQuestion> {
	private SliderQuestion sliderQuestion;

	public SliderQuestion$$Parcelable(SliderQuestion sliderQuestion) {
		this.sliderQuestion = sliderQuestion;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		write(sliderQuestion, parcel, flags, new IdentityCollection());
	}

	/**
	 * If the same SliderQuestion appears twice in one traversal, the second write emits only the
	 * id put gave it the first time, and read returns the first instance for that id, so both
	 * references stay one object.
	 */
	public static void write(SliderQuestion sliderQuestion, Parcel parcel, int flags, IdentityCollection identityMap) {
		int parentIdentity = identityMap.getKey(sliderQuestion);
		if (parentIdentity != -1) {
			parcel.writeInt(parentIdentity);
		} else {
			parcel.writeInt(identityMap.put(sliderQuestion));
			parcel.writeInt(sliderQuestion.sequence);
			// Null questions become -1; a list of two writes 2, then each Question in order.
			if (sliderQuestion.questions == null) {
				parcel.writeInt(-1);
			} else {
				parcel.writeInt(sliderQuestion.questions.size());
				for (Question question : sliderQuestion.questions) {
					Question$$Parcelable.write(question, parcel, flags, identityMap);
				}
			}
			parcel.writeInt(sliderQuestion.id);
			parcel.writeString(sliderQuestion.title);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public SliderQuestion getParcel() {
		return sliderQuestion;
	}

	public static final Creator<SliderQuestion$$Parcelable> CREATOR = new Creator<SliderQuestion$$Parcelable>() {
		@Override
		public SliderQuestion$$Parcelable createFromParcel(Parcel parcel) {
			return new SliderQuestion$$Parcelable(read(parcel, new IdentityCollection()));
		}

		@Override
		public SliderQuestion$$Parcelable[] newArray(int size) {
			return new SliderQuestion$$Parcelable[size];
		}
	};

	/**
	 * The instance starts with its default field values, is put under a reserved id, then filled
	 * field by field; the default questions list is replaced, by null when -1 was written.
	 */
	public static SliderQuestion read(Parcel parcel, IdentityCollection identityMap) {
		SliderQuestion sliderQuestion;
		int parentId = parcel.readInt();
		if (identityMap.containsKey(parentId)) {
			// An id still marked reserved has no finished instance to return, so
			// ParcelerRuntimeException ends the read.
			if (identityMap.isReserved(parentId)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			sliderQuestion = (SliderQuestion) identityMap.get(parentId);
		} else {
			int existingId = identityMap.reserve();
			sliderQuestion = new SliderQuestion();
			identityMap.put(existingId, sliderQuestion);
			sliderQuestion.sequence = parcel.readInt();
			java.util.List<com.dallezo.traveller.model.slider.Question> questions;
			int listSize = parcel.readInt();
			if (listSize < 0) {
				questions = null;
			} else {
				questions = new ArrayList<Question>(listSize);
				for (int i = 0; i < listSize; i++) {
					com.dallezo.traveller.model.slider.Question item;
					item = Question$$Parcelable.read(parcel, identityMap);
					questions.add(item);
				}
			}
			sliderQuestion.questions = questions;
			sliderQuestion.id = parcel.readInt();
			sliderQuestion.title = parcel.readString();
			identityMap.put(parentId, sliderQuestion);
		}
		return sliderQuestion;
	}

}
