package com.payu.india.PostParams;

import android.text.TextUtils;

import com.payu.india.Model.PostData;
import com.payu.india.Payu.PayuErrors;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Part of the stand-in for the PayU India SDK (not served). Builds the form-encoded data of a PayU
 * call, field by field, and the PostData that carries it
 * or the first problem found.
 */
class PostParamsBuilder {

    private final StringBuilder mData = new StringBuilder();
    private PostData mError;

    /** Adds a field PayU requires; an empty value makes the result a missing-parameter error. */
    PostParamsBuilder require(String name, String value) {
        if (TextUtils.isEmpty(value)) {
            fail(PayuErrors.MISSING_PARAMETER_EXCEPTION, name + " is missing");
        }
        return add(name, value);
    }

    /** Adds a field, empty when the value is null. */
    PostParamsBuilder add(String name, String value) {
        try {
            mData.append(mData.length() == 0 ? "" : "&").append(name).append('=')
                    .append(value == null ? "" : URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    /** Adds a field only when it has a value. */
    PostParamsBuilder optional(String name, String value) {
        return TextUtils.isEmpty(value) ? this : add(name, value);
    }

    void fail(int code, String message) {
        if (mError == null) {
            mError = new PostData();
            mError.setCode(code);
            mError.setStatus("ERROR");
            mError.setResult(message);
        }
    }

    PostData build() {
        if (mError != null) {
            return mError;
        }
        PostData postData = new PostData();
        postData.setCode(PayuErrors.NO_ERROR);
        postData.setStatus("SUCCESS");
        postData.setResult(mData.toString());
        return postData;
    }
}
