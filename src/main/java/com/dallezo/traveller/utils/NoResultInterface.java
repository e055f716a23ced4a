/*
 * Declares one callback, onNoResult, which receives a boolean isEmpty argument.
 */
package com.dallezo.traveller.utils;

public interface NoResultInterface {
    public void onNoResult(boolean isEmpty);
}
