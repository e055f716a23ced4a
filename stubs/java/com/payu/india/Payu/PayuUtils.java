package com.payu.india.Payu;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Stand-in for the card checks of the PayU India SDK 4.x PayuUtils: the issuer of a card number
 * (PayU's codes VISA, MAST, MAES, SMAE, AMEX, DINR, JCB, LASER, DISCOVER, RUPAY), the Luhn check,
 * the CVV length per issuer and the expiry date.
 */
public class PayuUtils {

    // State Bank Maestro cards, which PayU takes without a CVV
    private static final List<String> SMAE_BINS = Arrays.asList("504435", "504645", "504775", "504809",
            "504993", "600206", "603845", "622018");

    /** The issuer code of a card number or its first digits; "" when none matches. */
    public String getIssuer(String cardNumber) {
        if (cardNumber.length() >= 6 && SMAE_BINS.contains(cardNumber.substring(0, 6))) {
            return "SMAE";
        } else if (cardNumber.matches("^(6304|6706|6771|6709)\\d*")) {
            return "LASER";
        } else if (cardNumber.startsWith("4")) {
            return "VISA";
        } else if (cardNumber.matches("^(5[1-5]|2[2-7])\\d*")) {
            return "MAST";
        } else if (cardNumber.matches("^3[47]\\d*")) {
            return "AMEX";
        } else if (cardNumber.matches("^(36|38|30[0-5])\\d*")) {
            return "DINR";
        } else if (cardNumber.matches("^35(2[89]|[3-8]\\d)\\d*")) {
            return "JCB";
        } else if (cardNumber.matches("^(508[5-9]|60698|60699|607|608|6521|6522)\\d*")) {
            return "RUPAY";
        } else if (cardNumber.matches("^(6011|65|64[4-9])\\d*")) {
            return "DISCOVER";
        } else if (cardNumber.matches("^(50|5[6-8]|6\\d)\\d*")) {
            return "MAES";
        }
        return "";
    }

    /** 12 to 19 digits that pass the Luhn check. */
    public Boolean validateCardNumber(String cardNumber) {
        if (!cardNumber.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        for (int i = cardNumber.length() - 1; i >= 0; i--) {
            int digit = cardNumber.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    /** Four digits for AMEX, none needed for SMAE, three for every other issuer. */
    public boolean validateCvv(String cardNumber, String cvv) {
        String issuer = getIssuer(cardNumber);
        if ("SMAE".equals(issuer)) {
            return true;
        }
        return cvv.matches("AMEX".equals(issuer) ? "\\d{4}" : "\\d{3}");
    }

    /** A month from 1 to 12 of a four-digit year, not before the current month. */
    public boolean validateExpiry(int expiryMonth, int expiryYear) {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        return expiryMonth >= 1 && expiryMonth <= 12
                && (expiryYear > year || (expiryYear == year && expiryMonth >= month));
    }
}
