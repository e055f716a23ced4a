/*
 * Parcels a BlogsData, which holds a list of Blog entries and a title, using the same
 * id-then-fields scheme as the Blog helper. Each list element is delegated to Blog$$Parcelable
 * with the one shared registry. As a result, a Blog repeated in the list is written once and comes
 * back as one shared instance.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Blog$BlogsData$$Parcelable implements Parcelable, ParcelWrapper<com.dallezo.traveller.model.Blog.BlogsData> {

	private com.dallezo.traveller.model.Blog.BlogsData blogsData;
	public Blog$BlogsData$$Parcelable(com.dallezo.traveller.model.Blog.BlogsData blogsData) { this.blogsData = blogsData; }

	@Override public void writeToParcel(Parcel parcel, int flags) { write(blogsData, parcel, flags, new IdentityCollection()); }

	public static void write(com.dallezo.traveller.model.Blog.BlogsData blogsData, Parcel parcel, int flags, IdentityCollection identityRegistry) {
		int id = identityRegistry.getKey(blogsData);
		if (id != -1) {
			parcel.writeInt(id);
		} else {
			id = identityRegistry.put(blogsData);
			parcel.writeInt(id);
			// A null list is marked with -1, and any other list by its size followed by that many
			// Blog records; for two blogs the parcel holds 2, then each blog's record.
			java.util.List<com.dallezo.traveller.model.Blog> blogs = blogsData.blogs;
			if (blogs == null) {
				parcel.writeInt(-1);
			} else {
				parcel.writeInt(blogs.size());
				for (com.dallezo.traveller.model.Blog blog : blogs) {
					Blog$$Parcelable.write(blog, parcel, flags, identityRegistry);
				}
			}
			// The title comes after the list, so read must finish all Blog records before reading
			// it.
			parcel.writeString(blogsData.title);
		}
	}

	@Override public int describeContents() { return 0; }

	@Override public com.dallezo.traveller.model.Blog.BlogsData getParcel() { return blogsData; }

	public static final Parcelable.Creator<Blog$BlogsData$$Parcelable> CREATOR = new Creator<Blog$BlogsData$$Parcelable>() {
		@Override public Blog$BlogsData$$Parcelable[] newArray(int size) { return new Blog$BlogsData$$Parcelable[size]; }

		@Override public Blog$BlogsData$$Parcelable createFromParcel(Parcel parcel) { return new Blog$BlogsData$$Parcelable(read(parcel, new IdentityCollection())); }
	};

	/**
	 * Mirrors write step by step: the id, then the list count, then the Blog records, then the
	 * title.
	 */
	public static com.dallezo.traveller.model.Blog.BlogsData read(Parcel parcel, IdentityCollection identityRegistry) {
		int id = parcel.readInt();
		if (identityRegistry.containsKey(id)) {
			if (identityRegistry.isReserved(id)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (com.dallezo.traveller.model.Blog.BlogsData) identityRegistry.get(id);
		}
		int reservedId = identityRegistry.reserve();
		com.dallezo.traveller.model.Blog.BlogsData blogsData = new com.dallezo.traveller.model.Blog.BlogsData();
		identityRegistry.put(reservedId, blogsData);
		java.util.List<com.dallezo.traveller.model.Blog> blogs;
		int size = parcel.readInt();
		// Any negative count, not only -1, restores a null list, replacing the empty list
		// BlogsData starts with. A count of 0 gives an empty ArrayList.
		if (size < 0) {
			blogs = null;
		} else {
			blogs = new java.util.ArrayList<com.dallezo.traveller.model.Blog>(size);
			for (int index = 0; index < size; index++) {
				blogs.add(Blog$$Parcelable.read(parcel, identityRegistry));
			}
		}
		blogsData.blogs = blogs;
		blogsData.title = parcel.readString();
		identityRegistry.put(id, blogsData);
		return blogsData;
	}
}
