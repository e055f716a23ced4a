/*
 * Holds a show flag and a string value, with no behaviour.
 */
package com.dallezo.traveller.model;

public class ChatBotModel {

    public boolean toshow;
    public String value;

}
