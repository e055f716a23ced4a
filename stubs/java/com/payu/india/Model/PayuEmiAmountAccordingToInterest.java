package com.payu.india.Model;

/**
 * Stand-in for the PayU India SDK 4.x PayuEmiAmountAccordingToInterest: one EMI tenure of a bank
 * (annual rate in percent, total interest paid and the monthly instalment, as PayU sends them).
 */
public class PayuEmiAmountAccordingToInterest {

    private String bankRate;
    private String emiInterestPaid;
    private String emiValue;

    public String getBankRate() {
        return bankRate;
    }

    public void setBankRate(String bankRate) {
        this.bankRate = bankRate;
    }

    public String getEmiInterestPaid() {
        return emiInterestPaid;
    }

    public void setEmiInterestPaid(String emiInterestPaid) {
        this.emiInterestPaid = emiInterestPaid;
    }

    public String getEmiValue() {
        return emiValue;
    }

    public void setEmiValue(String emiValue) {
        this.emiValue = emiValue;
    }
}
