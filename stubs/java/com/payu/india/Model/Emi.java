package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the PayU India SDK's Emi (the SDK is not served in a support-library build). It
 * carries only what the app's callers use.
 */
public class Emi implements Parcelable {

    public Emi() {
    }

    protected Emi(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Emi> CREATOR = new Creator<Emi>() {
        @Override
        public Emi createFromParcel(Parcel in) {
            return new Emi(in);
        }

        @Override
        public Emi[] newArray(int size) {
            return new Emi[size];
        }
    };
}
