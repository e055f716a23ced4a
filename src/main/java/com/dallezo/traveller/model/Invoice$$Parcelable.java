/*
 * Writes an Invoice into an Android Parcel and reads it back, with a shared IdentityCollection
 * recording every instance already handled in one pass. write puts a key first, then id,
 * discountTraveller and the voucher list, and hands each voucher to Invoice$Voucher$$Parcelable
 * with the same registry. read consumes the same values in the same order and rebuilds the
 * objects. No field names are stored, so write and read must stay in lockstep: adding, removing or
 * reordering a field on one side only shifts every later value.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class Invoice$$Parcelable implements Parcelable, ParcelWrapper<Invoice> {

  private Invoice invoice;

  public Invoice$$Parcelable(Invoice invoice) {
    this.invoice = invoice;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // A new registry per top-level write means repeated references are shared only within this one
    // parcel.
    write(invoice, parcel, flags, new IdentityCollection());
  }

  public static void write(Invoice invoice, Parcel parcel, int flags, IdentityCollection registry) {
    int key = registry.getKey(invoice);
    if (key != -1) {
      // already written once: only its key goes into the parcel
      parcel.writeInt(key);
    } else {
      // The key from put is written ahead of the fields so read can register the instance under
      // the same number.
      parcel.writeInt(registry.put(invoice));
      parcel.writeInt(invoice.id);
      parcel.writeInt(invoice.discountTraveller);
      if (invoice.vouchers == null) {
        // -1 marks a null list, kept apart from size 0 so read can restore null rather than an
        // empty list.
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(invoice.vouchers.size());
        for (Invoice.Voucher voucher : invoice.vouchers) {
          // Passing the same registry means a voucher that appears twice in the list is written in
          // full once and then only by key.
          Invoice$Voucher$$Parcelable.write(voucher, parcel, flags, registry);
        }
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public Invoice getParcel() {
    return invoice;
  }

  public static Invoice read(Parcel parcel, IdentityCollection registry) {
    int key = parcel.readInt();
    Invoice invoice;
    // A known key returns the instance already read from this parcel. A reserved key means that
    // instance is still being built, so reading stops with ParcelerRuntimeException.
    if (registry.containsKey(key)) {
      if (registry.isReserved(key)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      invoice = (Invoice) registry.get(key);
    } else {
      int reservation = registry.reserve();
      invoice = new Invoice();
      registry.put(reservation, invoice);
      invoice.id = parcel.readInt();
      invoice.discountTraveller = parcel.readInt();
      int size = parcel.readInt();
      ArrayList<Invoice.Voucher> vouchers;
      if (size < 0) {
        vouchers = null;
      } else {
        vouchers = new ArrayList<>(size);
        for (int index = 0; index < size; index++) {
          vouchers.add(Invoice$Voucher$$Parcelable.read(parcel, registry));
        }
      }
      invoice.vouchers = vouchers;
      // Storing under the parcel's key lets later key-only entries resolve to this instance.
      registry.put(key, invoice);
    }
    return invoice;
  }

  public static final Parcelable.Creator<Invoice$$Parcelable> CREATOR = new Parcelable.Creator<Invoice$$Parcelable>() {
        @Override
        public Invoice$$Parcelable createFromParcel(Parcel parcel) {
            return new Invoice$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public Invoice$$Parcelable[] newArray(int size) {
            return new Invoice$$Parcelable[size];
        }
  };
}
