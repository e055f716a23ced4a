package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the PayU India SDK 4.x PayuConfig (the SDK is not served in a support-library
 * build): the environment and the form-encoded data of one PayU call.
 */
public class PayuConfig implements Parcelable {

    private int environment;
    private String data;

    public PayuConfig() {
    }

    protected PayuConfig(Parcel in) {
        environment = in.readInt();
        data = in.readString();
    }

    public int getEnvironment() {
        return environment;
    }

    public void setEnvironment(int environment) {
        this.environment = environment;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(environment);
        dest.writeString(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PayuConfig> CREATOR = new Creator<PayuConfig>() {
        @Override
        public PayuConfig createFromParcel(Parcel in) {
            return new PayuConfig(in);
        }

        @Override
        public PayuConfig[] newArray(int size) {
            return new PayuConfig[size];
        }
    };
}
