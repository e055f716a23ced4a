/*
 * Plain event object carrying an origin URI, an event name and a requested source code.
 */
package com.dallezo.traveller.model;

public class ChatWindowOpenEvent {
    public String eventOriginUri;
    public String eventName;
    public int requestedSrc;
}
