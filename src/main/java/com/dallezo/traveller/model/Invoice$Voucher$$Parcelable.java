/*
 * Copies an Invoice.Voucher into a Parcel and back as a flat sequence of ten values, preceded by
 * an identity key from the caller's IdentityCollection. When the voucher is reached again in the
 * same pass, write emits only its key and read hands back the instance already built, so one
 * voucher listed twice stays one object after reading. read assigns fields in exactly the order
 * write emits them. downloadId is the single long among ints and strings, so any change of type or
 * order must be made on both sides.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class Invoice$Voucher$$Parcelable implements Parcelable, ParcelWrapper<Invoice.Voucher> {

  private Invoice.Voucher voucher;

  public Invoice$Voucher$$Parcelable(Invoice.Voucher voucher) {
    this.voucher = voucher;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(voucher, parcel, flags, new IdentityCollection());
  }

  public static void write(Invoice.Voucher voucher, Parcel parcel, int flags, IdentityCollection registry) {
    int key = registry.getKey(voucher);
    if (key != -1) {
      // already written once: only its key goes into the parcel
      parcel.writeInt(key);
    } else {
      parcel.writeInt(registry.put(voucher));
      parcel.writeString(voucher.createdAt);
      parcel.writeString(voucher.docRemoteUri);
      parcel.writeString(voucher.voucherType);
      parcel.writeInt(voucher.retryCount);
      // downloadId is a long and must be read with readLong; an int read here would misalign every
      // value after it.
      parcel.writeLong(voucher.downloadId);
      parcel.writeString(voucher.fileUri);
      parcel.writeInt(voucher.id);
      parcel.writeString(voucher.docFileName);
      parcel.writeString(voucher.updatedAt);
      // status goes through as its raw int, so ACCEPTED, REJECTED and NO_ACTION survive unchanged.
      parcel.writeInt(voucher.status);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public Invoice.Voucher getParcel() {
    return voucher;
  }

  public static Invoice.Voucher read(Parcel parcel, IdentityCollection registry) {
    int key = parcel.readInt();
    Invoice.Voucher voucher;
    // A known key returns the voucher already read. A key still reserved throws
    // ParcelerRuntimeException instead of returning a half-built voucher.
    if (registry.containsKey(key)) {
      if (registry.isReserved(key)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      voucher = (Invoice.Voucher) registry.get(key);
    } else {
      int reservation = registry.reserve();
      voucher = new Invoice.Voucher();
      // The voucher is registered before its fields are read, while its slot is still reserved.
      registry.put(reservation, voucher);
      voucher.createdAt = parcel.readString();
      voucher.docRemoteUri = parcel.readString();
      voucher.voucherType = parcel.readString();
      voucher.retryCount = parcel.readInt();
      voucher.downloadId = parcel.readLong();
      voucher.fileUri = parcel.readString();
      voucher.id = parcel.readInt();
      voucher.docFileName = parcel.readString();
      voucher.updatedAt = parcel.readString();
      voucher.status = parcel.readInt();
      // Re-registering under the key read from the parcel lets later key-only entries resolve to
      // this voucher.
      registry.put(key, voucher);
    }
    return voucher;
  }

  public static final Parcelable.Creator<Invoice$Voucher$$Parcelable> CREATOR = new Parcelable.Creator<Invoice$Voucher$$Parcelable>() {
        @Override
        public Invoice$Voucher$$Parcelable createFromParcel(Parcel parcel) {
            return new Invoice$Voucher$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public Invoice$Voucher$$Parcelable[] newArray(int size) {
            return new Invoice$Voucher$$Parcelable[size];
        }
  };
}
