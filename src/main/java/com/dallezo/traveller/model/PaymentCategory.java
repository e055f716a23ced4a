/*
 * Fixed display strings naming the payment categories, kept as public constants so callers compare
 * against one spelling, for example "Net Banking", rather than a local literal.
 */
package com.dallezo.traveller.model;

public class PaymentCategory {

    public static final String CREDIT_CARD = "Credit Card";
    public static final String DEBIT_CARD = "Debit Card";
    public static final String EMI_CREDIT_CARD = "EMI Credit Card";
    public static final String NET_BANKING = "Net Banking";
    public static final String PAYTM = "PayTM";
    public static final String WALLETS = "Wallets";

    public static final String NEFT = "NEFT";

    public static final String PAYU_MONEY = "PayU Money";
}
