/*
 * Holds the fields of a feedback or callback request: name, time, email, body and a type taken
 * from FEEDBACK_TYPE.
 */
package com.dallezo.traveller.model;

public class RequestCallback {

    public static final String FEEDBACK_TYPE[] = new String[]{"query", "praise", "suggestion", "complaint", "request_on_call"};

    public String name;
    public String time;
    public String email;
    public String body;
    /**
     * Defaults to the last entry, "request_on_call".
     */
    public String type = FEEDBACK_TYPE[FEEDBACK_TYPE.length - 1];

}
