/*
 * Parcels a BookedQuoteList, which is itself an ArrayList of BookedQuoteResponse, as an int id,
 * then the element count, then each element through BookedQuoteResponse$$Parcelable. All elements
 * share one registry. The same response appearing at two positions is therefore written in full
 * once and read back as one instance.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class BookedQuoteResponse$BookedQuoteList$$Parcelable implements Parcelable, ParcelWrapper<com.dallezo.traveller.model.BookedQuoteResponse.BookedQuoteList> {

	private com.dallezo.traveller.model.BookedQuoteResponse.BookedQuoteList bookedQuoteList;
	public BookedQuoteResponse$BookedQuoteList$$Parcelable(com.dallezo.traveller.model.BookedQuoteResponse.BookedQuoteList bookedQuoteList) { this.bookedQuoteList = bookedQuoteList; }

	@Override public void writeToParcel(Parcel parcel, int flags) { write(bookedQuoteList, parcel, flags, new IdentityCollection()); }

	public static void write(com.dallezo.traveller.model.BookedQuoteResponse.BookedQuoteList bookedQuoteList, Parcel parcel, int flags, IdentityCollection identityRegistry) {
		int id = identityRegistry.getKey(bookedQuoteList);
		if (id != -1) {
			parcel.writeInt(id);
		} else {
			id = identityRegistry.put(bookedQuoteList);
			parcel.writeInt(id);
			// Unlike the list fields in the other helpers, no -1 marker is written here. The count
			// is always the list's size, so a list that is written always reads back as a list.
			parcel.writeInt(bookedQuoteList.size());
			// Elements go out in list order and are appended back in that order, so indexes are
			// kept.
			for (com.dallezo.traveller.model.BookedQuoteResponse bookedQuote : bookedQuoteList) {
				BookedQuoteResponse$$Parcelable.write(bookedQuote, parcel, flags, identityRegistry);
			}
		}
	}

	@Override public int describeContents() { return 0; }

	@Override public com.dallezo.traveller.model.BookedQuoteResponse.BookedQuoteList getParcel() { return bookedQuoteList; }

	public static final Parcelable.Creator<BookedQuoteResponse$BookedQuoteList$$Parcelable> CREATOR = new Creator<BookedQuoteResponse$BookedQuoteList$$Parcelable>() {
		@Override public BookedQuoteResponse$BookedQuoteList$$Parcelable[] newArray(int size) { return new BookedQuoteResponse$BookedQuoteList$$Parcelable[size]; }

		@Override public BookedQuoteResponse$BookedQuoteList$$Parcelable createFromParcel(Parcel parcel) { return new BookedQuoteResponse$BookedQuoteList$$Parcelable(read(parcel, new IdentityCollection())); }
	};

	/**
	 * The id read first decides between returning a registered list and building a new one.
	 */
	public static com.dallezo.traveller.model.BookedQuoteResponse.BookedQuoteList read(Parcel parcel, IdentityCollection identityRegistry) {
		int id = parcel.readInt();
		if (identityRegistry.containsKey(id)) {
			if (identityRegistry.isReserved(id)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (com.dallezo.traveller.model.BookedQuoteResponse.BookedQuoteList) identityRegistry.get(id);
		}
		// Stored under the reserved id and the parcel id back to back, since there are no fields
		// to read in between; the quotes follow.
		int reservedId = identityRegistry.reserve();
		com.dallezo.traveller.model.BookedQuoteResponse.BookedQuoteList bookedQuoteList = new com.dallezo.traveller.model.BookedQuoteResponse.BookedQuoteList();
		identityRegistry.put(reservedId, bookedQuoteList);
		identityRegistry.put(id, bookedQuoteList);
		// Counts down from the written size, so a size of 0 or below reads no elements and leaves
		// the list empty; with 3, three responses are appended.
		for (int size = parcel.readInt(); size > 0; size--) {
			bookedQuoteList.add(BookedQuoteResponse$$Parcelable.read(parcel, identityRegistry));
		}
		return bookedQuoteList;
	}
}
