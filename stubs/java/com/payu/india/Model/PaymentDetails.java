package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the PayU India SDK 4.x PaymentDetails (the SDK is not served in a support-library
 * build): one bank of a payment option, such as a net-banking bank.
 */
public class PaymentDetails implements Parcelable {

    private String bankName;
    private String bankCode;

    public PaymentDetails() {
    }

    protected PaymentDetails(Parcel in) {
        bankName = in.readString();
        bankCode = in.readString();
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bankName);
        dest.writeString(bankCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaymentDetails> CREATOR = new Creator<PaymentDetails>() {
        @Override
        public PaymentDetails createFromParcel(Parcel in) {
            return new PaymentDetails(in);
        }

        @Override
        public PaymentDetails[] newArray(int size) {
            return new PaymentDetails[size];
        }
    };
}
