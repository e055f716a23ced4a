/*
 * Converts a Blog to and from an Android Parcel so it can pass between components. writeToParcel
 * and the CREATOR each start a fresh IdentityCollection and hand it to the static write and read.
 * Those methods share the registry with the LargeImage and ThumbnailImage helpers for the nested
 * images. Each object is written as an int id followed by its fields, but the fields appear only
 * the first time that object is seen. read must consume everything in exactly the order write
 * produced it, since the parcel carries no field names.
 */
package com.dallezo.traveller.model;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Blog$$Parcelable
    implements Parcelable, ParcelWrapper<com.dallezo.traveller.model.Blog>
{

  /**
   * The wrapped Blog; writeToParcel serializes it and getParcel hands it back as is.
   */
  private com.dallezo.traveller.model.Blog blog;

  public Blog$$Parcelable(com.dallezo.traveller.model.Blog blog) {
    this.blog = blog;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel, int flags) {
    write(blog, parcel, flags, new IdentityCollection());
  }

  /**
   * A Blog already in the registry is written as its id alone, so a Blog reached twice through one
   * registry costs one full record plus one bare int. An example is the same instance listed twice
   * in BlogsData. Callers that nest this inside a larger object pass their own registry so ids
   * stay consistent across the whole parcel.
   */
  public static void write(com.dallezo.traveller.model.Blog blog, android.os.Parcel parcel, int flags, IdentityCollection identityRegistry) {
    int id = identityRegistry.getKey(blog);
    if (id != -1) {
      parcel.writeInt(id);
    } else {
      id = identityRegistry.put(blog);
      parcel.writeInt(id);
      // The large image goes first, before any string, and read takes it at the same point; moving
      // either side alone would shift every later string into the wrong field.
      Blog$LargeImage$$Parcelable.write(blog.largeImage, parcel, flags, identityRegistry);
      parcel.writeString(blog.postModified);
      parcel.writeString(blog.postStatus);
      parcel.writeString(blog.pinged);
      parcel.writeString(blog.pingStatus);
      parcel.writeString(blog.postMimeType);
      parcel.writeString(blog.postContentFiltered);
      parcel.writeString(blog.postAuthor);
      parcel.writeString(blog.postName);
      parcel.writeString(blog.postTitle);
      parcel.writeString(blog.id);
      Blog$ThumbnailImage$$Parcelable.write(blog.thumbnailImage, parcel, flags, identityRegistry);
      parcel.writeString(blog.postPassword);
      parcel.writeString(blog.urlLink);
      parcel.writeString(blog.postExcerpt);
      parcel.writeString(blog.postContent);
      parcel.writeString(blog.postType);
      parcel.writeString(blog.postModifiedGmt);
      parcel.writeString(blog.postDateGmt);
      parcel.writeString(blog.postAuthorName);
      parcel.writeString(blog.commentStatus);
      parcel.writeString(blog.commentCount);
      parcel.writeString(blog.menuOrder);
      parcel.writeString(blog.postDate);
      parcel.writeString(blog.toPing);
      parcel.writeString(blog.guid);
      parcel.writeString(blog.postParent);
    }
  }

  @Override
  public int describeContents() {
    // No file descriptors or other special objects are written, so the content flags are 0.
    return 0;
  }

  @Override
  public com.dallezo.traveller.model.Blog getParcel() {
    return blog;
  }

  public static final Parcelable.Creator<Blog$$Parcelable> CREATOR = new Parcelable.Creator<Blog$$Parcelable>() {
    @Override
    public Blog$$Parcelable createFromParcel(android.os.Parcel parcel) {
      // A new registry here mirrors the fresh one in writeToParcel, so ids are resolved only
      // within this one parcel.
      return new Blog$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public Blog$$Parcelable[] newArray(int size) {
      return new Blog$$Parcelable[size];
    }
  };

  /**
   * The id read first decides the path: an unseen id means a full record follows in write's field
   * order, a seen one means write emitted only the id.
   */
  public static com.dallezo.traveller.model.Blog read(android.os.Parcel parcel, IdentityCollection identityRegistry) {
    int id = parcel.readInt();
    com.dallezo.traveller.model.Blog blog;
    if (identityRegistry.containsKey(id)) {
      // An id whose instance is still being built means a reference cycle, so deserialization
      // stops with ParcelerRuntimeException.
      if (identityRegistry.isReserved(id)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      blog = (com.dallezo.traveller.model.Blog) identityRegistry.get(id);
    } else {
      int reservedId = identityRegistry.reserve();
      // The instance is registered under a reserved id before its fields are read, so it already
      // exists in the registry while its nested images are read.
      blog = new com.dallezo.traveller.model.Blog();
      identityRegistry.put(reservedId, blog);
      blog.largeImage = Blog$LargeImage$$Parcelable.read(parcel, identityRegistry);
      blog.postModified = parcel.readString();
      blog.postStatus = parcel.readString();
      blog.pinged = parcel.readString();
      blog.pingStatus = parcel.readString();
      blog.postMimeType = parcel.readString();
      blog.postContentFiltered = parcel.readString();
      blog.postAuthor = parcel.readString();
      blog.postName = parcel.readString();
      blog.postTitle = parcel.readString();
      blog.id = parcel.readString();
      blog.thumbnailImage = Blog$ThumbnailImage$$Parcelable.read(parcel, identityRegistry);
      blog.postPassword = parcel.readString();
      blog.urlLink = parcel.readString();
      blog.postExcerpt = parcel.readString();
      blog.postContent = parcel.readString();
      blog.postType = parcel.readString();
      blog.postModifiedGmt = parcel.readString();
      blog.postDateGmt = parcel.readString();
      blog.postAuthorName = parcel.readString();
      blog.commentStatus = parcel.readString();
      blog.commentCount = parcel.readString();
      blog.menuOrder = parcel.readString();
      blog.postDate = parcel.readString();
      blog.toPing = parcel.readString();
      blog.guid = parcel.readString();
      blog.postParent = parcel.readString();
      // The Blog is stored under the parcel id only once all fields are set, so a later bare id in
      // the same parcel returns this same instance.
      identityRegistry.put(id, blog);
    }
    return blog;
  }

}
