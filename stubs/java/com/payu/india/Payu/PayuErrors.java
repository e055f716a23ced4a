package com.payu.india.Payu;

/**
 * Stand-in for the PayU India SDK 4.x PayuErrors. Callers rely only on NO_ERROR being 0; the other
 * codes are the stand-in's own.
 */
public final class PayuErrors {

    public static final int NO_ERROR = 0;
    public static final int MISSING_PARAMETER_EXCEPTION = 1;
    public static final int INVALID_PAYMENT_MODE = 2;
    public static final int SERVICE_UNAVAILABLE = 3;

    private PayuErrors() {
    }
}
