/*
 * Writes a Question, with its hotel rows and options, into an Android Parcel and rebuilds it,
 * following Parceler's ParcelWrapper contract. A top-level write or read starts one
 * IdentityCollection and passes it down to HotelInfo$$Parcelable and Option$$Parcelable. Every
 * object in one question therefore gets an id from the same collection, and an object reached
 * twice is written once and read back as one instance. read must take fields in exactly the order
 * write puts them, so adding a field means changing both at the same position.
 */
package com.dallezo.traveller.model.slider;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Question$$Parcelable
  implements Parcelable, ParcelWrapper<Question>
{
  public static final Parcelable.Creator<Question$$Parcelable> CREATOR = new Parcelable.Creator()
  {
    @Override
    public Object createFromParcel(Parcel parcel)
    {
      return createWrapper(parcel);
    }

    @Override
    public Object[] newArray(int size)
    {
      return newWrapperArray(size);
    }

    public Question$$Parcelable createWrapper(Parcel parcel)
    {
      return new Question$$Parcelable(Question$$Parcelable.read(parcel, new IdentityCollection()));
    }
    
    public Question$$Parcelable[] newWrapperArray(int size)
    {
      return new Question$$Parcelable[size];
    }
  };
  private Question question$$0;
  
  public Question$$Parcelable(Question question)
  {
    this.question$$0 = question;
  }
  
  public static Question read(Parcel parcel, IdentityCollection identityMap)
  {
    // i is the question's identity id. A known id returns the instance already built in this read,
    // and a reserved one signals a reference loop.
    int i = parcel.readInt();
    Question question;
    if (identityMap.containsKey(i))
    {
      if (identityMap.isReserved(i)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      question = (Question)identityMap.get(i);
      return question;
    }
    int j = identityMap.reserve();
    // The question is stored under the reserved id before its fields are read, and under the read
    // id once all fields are set.
    question = new Question();
    identityMap.put(j, question);
    question.templateType = parcel.readString();
    question.identifier = parcel.readString();
    question.customizationId = parcel.readString();
    question.noOfColumns = parcel.readInt();
    question.orientation = parcel.readString();
    // flightPrice comes back through Java serialization as a whole map, and a null written by
    // writeSerializable reads back as null.
    question.flightPrice = ((FlightPrice)parcel.readSerializable());
    question.useInputForOptions = parcel.readInt() == 1;
    question.description = parcel.readString();
    question.title = parcel.readString();
    question.templateId = parcel.readString();
    question.required = parcel.readString();
    question.isBudgetRange = parcel.readInt() == 1;
    question.railsFormName = parcel.readString();
    // A negative size marks a null list.
    int hotelInfoSize = parcel.readInt();
    ArrayList<HotelInfo> hotelInfoList = null;
    if (hotelInfoSize >= 0)
    {
      hotelInfoList = new ArrayList<HotelInfo>(hotelInfoSize);
      for (int k = 0; k < hotelInfoSize; k++) {
        // Each entry shares identityMap, so a HotelInfo id seen earlier in this parcel returns
        // that same object.
        hotelInfoList.add(HotelInfo$$Parcelable.read(parcel, identityMap));
      }
    }
    question.hotelInfo = hotelInfoList;
    question.hasOthers = parcel.readInt() == 1;
    question.valueType = parcel.readString();
    question.jsonValueType = parcel.readString();
    // The options list follows the same size rule: -1 leaves options null, and 0 gives an empty
    // list.
    int optionsSize = parcel.readInt();
    ArrayList<Option> optionList = null;
    if (optionsSize >= 0)
    {
      optionList = new ArrayList<Option>(optionsSize);
      for (int k = 0; k < optionsSize; k++) {
        optionList.add(Option$$Parcelable.read(parcel, identityMap));
      }
    }
    question.options = optionList;
    question.questionSequence = parcel.readInt();
    question.currency = parcel.readString();
    question.id = parcel.readString();
    question.customizationTags = parcel.readString();
    question.value = parcel.readString();
    identityMap.put(i, question);
    return question;
  }
  
  public static void write(Question question, Parcel parcel, int flags, IdentityCollection identityMap)
  {
    // getKey returns -1 for a question not yet written with this collection. A known question is
    // written as its id alone, which read turns back into the earlier instance.
    int i = identityMap.getKey(question);
    if (i != -1)
    {
      parcel.writeInt(i);
      return;
    }
    // put assigns the next id to this question. The id is written before the fields so that read
    // can register the object first.
    parcel.writeInt(identityMap.put(question));
    parcel.writeString(question.templateType);
    parcel.writeString(question.identifier);
    parcel.writeString(question.customizationId);
    parcel.writeInt(question.noOfColumns);
    parcel.writeString(question.orientation);
    // flightPrice is written with Java serialization because FlightPrice is a Serializable
    // HashMap, not a Parceler type.
    parcel.writeSerializable(question.flightPrice);
    parcel.writeInt(question.useInputForOptions ? 1 : 0);
    parcel.writeString(question.description);
    parcel.writeString(question.title);
    parcel.writeString(question.templateId);
    parcel.writeString(question.required);
    parcel.writeInt(question.isBudgetRange ? 1 : 0);
    parcel.writeString(question.railsFormName);
    // -1 marks a null list.
    if (question.hotelInfo == null)
    {
      parcel.writeInt(-1);
    }
    else
    {
      // The size goes first so read knows how many HotelInfo records follow. For example, two rows
      // write 2, then each row's id and fields.
      parcel.writeInt(question.hotelInfo.size());
      for (HotelInfo hotelInfo : question.hotelInfo) {
        HotelInfo$$Parcelable.write(hotelInfo, parcel, flags, identityMap);
      }
    }
    parcel.writeInt(question.hasOthers ? 1 : 0);
    parcel.writeString(question.valueType);
    parcel.writeString(question.jsonValueType);
    if (question.options == null)
    {
      parcel.writeInt(-1);
    }
    else
    {
      // Options use the same count-then-items layout. An option already written, in this list or
      // elsewhere in the question, costs only its id.
      parcel.writeInt(question.options.size());
      for (Option option : question.options) {
        Option$$Parcelable.write(option, parcel, flags, identityMap);
      }
    }
    parcel.writeInt(question.questionSequence);
    parcel.writeString(question.currency);
    parcel.writeString(question.id);
    parcel.writeString(question.customizationTags);
    parcel.writeString(question.value);
  }
  
  @Override
  public int describeContents()
  {
    return 0;
  }
  
  @Override
  public Question getParcel()
  {
    return this.question$$0;
  }
  
  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    // Each top-level write gets a new IdentityCollection, as each read in createWrapper does.
    write(this.question$$0, parcel, flags, new IdentityCollection());
  }
}
