package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the PayU India SDK's StoredCard (the SDK is not served in a support-library build). It
 * carries only what the app's callers use.
 */
public class StoredCard implements Parcelable {

    public StoredCard() {
    }

    protected StoredCard(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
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
