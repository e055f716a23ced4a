/*
 * Bundles the PayU stored cards, EMI options and payment details into one hand-written Parcelable.
 * writeToParcel writes the three lists as typed lists. The Parcel constructor reads them back in
 * the same order with each element type's CREATOR, so the two must change together. The has
 * methods let callers check for content before using a list.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.payu.india.Model.Emi;
import com.payu.india.Model.PaymentDetails;
import com.payu.india.Model.StoredCard;

import java.util.ArrayList;

public class PayuResponseData implements Parcelable {

    public ArrayList<StoredCard> storedCards;
    private ArrayList<Emi> emis;
    private ArrayList<PaymentDetails> paymentDetails;

    public PayuResponseData(ArrayList<StoredCard> storedCards, ArrayList<Emi> emis, ArrayList<PaymentDetails> paymentDetails) {
        this.storedCards = storedCards;
        this.emis = emis;
        this.paymentDetails = paymentDetails;
    }

    public Boolean hasStoredCards() {

        // Returns false for both a null list and an empty one, so callers need not test for null
        // separately.
        if (storedCards == null || storedCards.size() <= 0)
            return false;
        else
            return true;
    }

    public Boolean hasEmis() {

        if (emis == null || emis.size() <= 0)
            return false;
        else
            return true;
    }

    public Boolean hasPaymentDetails() {

        if (paymentDetails == null || paymentDetails.size() <= 0)
            return false;
        else
            return true;
    }

    public static final Parcelable.Creator<PayuResponseData> CREATOR = new Parcelable.Creator<PayuResponseData>() {
        @Override
        public PayuResponseData createFromParcel(Parcel in) {
            return new PayuResponseData(in);
        }

        @Override
        public PayuResponseData[] newArray(int size) {
            return new PayuResponseData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        // Parcel writes a null list as a -1 count, and createTypedArrayList turns that back into
        // null. So a null list comes back from the round trip as null rather than empty.
        parcel.writeTypedList(storedCards);
        parcel.writeTypedList(emis);
        parcel.writeTypedList(paymentDetails);

    }

    protected PayuResponseData(Parcel in) {

        storedCards = in.createTypedArrayList(StoredCard.CREATOR);
        emis = in.createTypedArrayList(Emi.CREATOR);
        paymentDetails = in.createTypedArrayList(PaymentDetails.CREATOR);

    }

    public ArrayList<PaymentDetails> getPaymentDetails() {
        return paymentDetails;
    }

    public ArrayList<StoredCard> getStoredCards() {
        return storedCards;
    }
}
