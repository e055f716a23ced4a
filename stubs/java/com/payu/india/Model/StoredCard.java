/*
 * Unlike the SDK class, which PayU fills from its JSON answer, this stub has getters but no
 * setters for the name on the card, the card name and the expiry. Those fields are set only by
 * reading a Parcel.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the PayU India SDK 4.x StoredCard (the SDK is not served in a support-library
 * build): a card PayU stored for the user credentials.
 */
public class StoredCard implements Parcelable {

    private String nameOnCard;
    private String cardName;
    private String expiryYear;
    private String expiryMonth;
    private String cardMode;
    private String cardToken;
    private String maskedCardNumber;
    private String cardBin;
    private String issuingBank;

    public StoredCard() {
    }

    protected StoredCard(Parcel in) {
        nameOnCard = in.readString();
        cardName = in.readString();
        expiryYear = in.readString();
        expiryMonth = in.readString();
        cardMode = in.readString();
        cardToken = in.readString();
        maskedCardNumber = in.readString();
        cardBin = in.readString();
        issuingBank = in.readString();
    }

    public String getNameOnCard() {
        return nameOnCard;
    }

    /** The name the user gave the card. */
    public String getCardName() {
        return cardName;
    }

    public String getExpiryYear() {
        return expiryYear;
    }

    public String getExpiryMonth() {
        return expiryMonth;
    }

    /** CC or DC. */
    public String getCardMode() {
        return cardMode;
    }

    public void setCardMode(String cardMode) {
        this.cardMode = cardMode;
    }

    /** PayU's token for paying with the stored card. */
    public String getCardToken() {
        return cardToken;
    }

    public void setCardToken(String cardToken) {
        this.cardToken = cardToken;
    }

    /** E.g. 512345XXXXXX2346. */
    public String getMaskedCardNumber() {
        return maskedCardNumber;
    }

    public void setMaskedCardNumber(String maskedCardNumber) {
        this.maskedCardNumber = maskedCardNumber;
    }

    /** The first six digits. */
    public String getCardBin() {
        return cardBin;
    }

    public void setCardBin(String cardBin) {
        this.cardBin = cardBin;
    }

    public String getIssuingBank() {
        return issuingBank;
    }

    public void setIssuingBank(String issuingBank) {
        this.issuingBank = issuingBank;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nameOnCard);
        dest.writeString(cardName);
        dest.writeString(expiryYear);
        dest.writeString(expiryMonth);
        dest.writeString(cardMode);
        dest.writeString(cardToken);
        dest.writeString(maskedCardNumber);
        dest.writeString(cardBin);
        dest.writeString(issuingBank);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StoredCard> CREATOR = new Creator<StoredCard>() {
        @Override
        public StoredCard createFromParcel(Parcel in) {
            return new StoredCard(in);
        }

        @Override
        public StoredCard[] newArray(int size) {
            return new StoredCard[size];
        }
    };
}
