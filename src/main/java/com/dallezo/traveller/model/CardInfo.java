/*
 * Holds a single public string field, alpha, with no behavior.
 */
package com.dallezo.traveller.model;

public class CardInfo {
    public String alpha;
}
