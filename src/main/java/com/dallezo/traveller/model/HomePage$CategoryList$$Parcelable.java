/*
 * Writes a CategoryList into a Parcel and reads it back, sharing the caller's IdentityCollection
 * so an instance met again in the same pass is written only as its id. A record is the id,
 * sectionName, title, the category list, and then order. The list is written as a count plus
 * Category records, or as -1 for null. read takes the fields back in that same order, and Category
 * entries are handled by Category$$Parcelable with the same identity map.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class HomePage$CategoryList$$Parcelable
    implements Parcelable, ParcelWrapper<HomePage.CategoryList>
{


  /**
   * Each top-level read gets a fresh identity map, so ids are only meaningful inside the parcel
   * being read.
   */
  public static final Parcelable.Creator<HomePage$CategoryList$$Parcelable> CREATOR = new Parcelable.Creator<HomePage$CategoryList$$Parcelable>()
  {


    public HomePage$CategoryList$$Parcelable createFromParcel(Parcel parcel)
    {
      return new HomePage$CategoryList$$Parcelable(HomePage$CategoryList$$Parcelable.read(parcel, new IdentityCollection()));
    }


    public HomePage$CategoryList$$Parcelable[] newArray(int size)
    {
      return new HomePage$CategoryList$$Parcelable[size];
    }


  }
  ;
  private HomePage.CategoryList categoryList;


  public HomePage$CategoryList$$Parcelable(HomePage.CategoryList categoryList)
  {
    this.categoryList = categoryList;
  }


  public void writeToParcel(Parcel parcel, int flags)
  {
    write(categoryList, parcel, flags, new IdentityCollection());
  }


  /**
   * Emits only the existing id when this map already holds the instance; otherwise it emits a
   * fresh id from put, then the fields.
   */
  public static void write(HomePage.CategoryList categoryList, Parcel parcel, int flags, IdentityCollection identityMap)
  {
    int existingId = identityMap.getKey(categoryList);
    if (existingId != -1) {
      parcel.writeInt(existingId);
    } else {
      parcel.writeInt(identityMap.put(categoryList));
      parcel.writeString(categoryList.sectionName);
      parcel.writeString(categoryList.title);
      // Null writes -1, while an empty list writes 0 and no records, so read can tell an empty
      // list from null.
      if (categoryList.category == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(categoryList.category.size());
        for (Category category : categoryList.category) {
          Category$$Parcelable.write(category, parcel, flags, identityMap);
        }
      }
      // order goes last, after all nested Category records, and read takes it back at the same
      // point.
      parcel.writeInt(categoryList.order);
    }
  }


  public int describeContents()
  {
    return 0;
  }


  public HomePage.CategoryList getParcel()
  {
    return categoryList;
  }


  public static HomePage.CategoryList read(Parcel parcel, IdentityCollection identityMap)
  {
    int id = parcel.readInt();
    HomePage.CategoryList categoryList;
    // A reserved id with no instance yet cannot be completed, so this throws rather than return a
    // partly built list.
    if (identityMap.containsKey(id)) {
      if (identityMap.isReserved(id)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      } else {
        categoryList = (HomePage.CategoryList) identityMap.get(id);
      }
    } else {
      // Registering before the nested Category records are read lets any of them refer back to
      // this list by id.
      int reservation = identityMap.reserve();
      categoryList = new HomePage.CategoryList();
      identityMap.put(reservation, categoryList);
      categoryList.sectionName = parcel.readString();
      categoryList.title = parcel.readString();
      int categoryCount = parcel.readInt();
      ArrayList<Category> categories;
      // A negative count becomes null, replacing the empty list set by the constructor.
      if (categoryCount < 0) {
        categories = null;
      } else {
        categories = new ArrayList<Category>(categoryCount);
        for (int i = 0; i < categoryCount; i++) {
          categories.add(Category$$Parcelable.read(parcel, identityMap));
        }
      }
      categoryList.category = categories;
      categoryList.order = parcel.readInt();
      // Stores the finished list under the writer's id for later references in the same read.
      identityMap.put(id, categoryList);
    }
    return categoryList;
  }


}
