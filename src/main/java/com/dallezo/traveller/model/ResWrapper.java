/*
 * Generic response envelope parsed by Gson: data holds the payload of type T, next to success,
 * metadata and a list of raw JSON errors. getErrorMessage turns the errors into readable lines
 * once, keeps them in userReadableError and joins them with ", ".
 */
package com.dallezo.traveller.model;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.dallezo.traveller.utils.UtilFunctions;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import com.google.gson.annotations.Expose;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

public class ResWrapper<T> {

    @Expose
    @SerializedName("data")
    public T data;

    public int code;

    @Expose
    @SerializedName("errors")
    public ArrayList<JsonElement> errors = new ArrayList<JsonElement>();

    @Expose
    @SerializedName("metadata")
    public MetaData metadata;

    @Expose
    @SerializedName("success")
    public boolean success;


    // Readable error messages built from errors
    public ArrayList<String> userReadableError = new ArrayList<>();

    /**
     * Lines are built only while userReadableError is empty, so later calls reuse the first
     * result. The first error decides the shape for all: objects such as {"email":["is invalid"]}
     * give "email is invalid", anything else is read as a plain string. On any exception the trace
     * is printed and the lines gathered so far are still returned.
     */
    public String getErrorMessage() {
        try {
            if (errors != null && userReadableError.size() == 0 && errors.size() > 0) {
                Gson gson = new Gson();
                // Object errors map a field name to its list of messages
                if (errors.get(0).isJsonObject()) {
                    for (JsonElement errorJsonElement : errors) {
                        Type stringStringMap = new TypeToken<HashMap<String, ArrayList<String>>>() {
                        }.getType();
                        HashMap<String, ArrayList<String>> res = (HashMap<String, ArrayList<String>>) GsonInstrumentation.fromJson(gson, errorJsonElement, stringStringMap);
                        Iterator<String> keys = res.keySet().iterator();

                        while (keys.hasNext()) {
                            String key = keys.next();
                            ArrayList<String> messages = res.get(key);
                            for (String errorMessage : messages) {
                                userReadableError.add(String.format("%s %s", key, errorMessage));
                            }
                        }

                    }
                } else {
                    for (JsonElement errorJsonElement : errors) {
                        userReadableError.add(errorJsonElement.getAsString());
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return UtilFunctions.joinNonEmpty(", ",userReadableError);
    }

    /**
     * Declares no fields, so only whether metadata was present survives parsing.
     */
    public static class MetaData {
    }
}
