/*
 * Declares an interface with no methods, fields or constants.
 */
package com.dallezo.traveller.utils;

public interface FirebaseConfig {
}
