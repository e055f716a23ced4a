package com.payu.india.Model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for the PayU India SDK 4.x PayuResponse: what a merchant web service call answered.
 * responseStatus says whether it succeeded; the lists are null when PayU sent none.
 */
public class PayuResponse {

    private PostData responseStatus;
    private ArrayList<StoredCard> storedCards;
    private ArrayList<Emi> emi;
    private ArrayList<PaymentDetails> netBanks;
    private HashMap<String, HashMap<String, PayuEmiAmountAccordingToInterest>> payuEmiAmountAccordingToInterest;

    public PostData getResponseStatus() {
        return responseStatus;
    }

    public void setResponseStatus(PostData responseStatus) {
        this.responseStatus = responseStatus;
    }

    public ArrayList<StoredCard> getStoredCards() {
        return storedCards;
    }

    public void setStoredCards(ArrayList<StoredCard> storedCards) {
        this.storedCards = storedCards;
    }

    public ArrayList<Emi> getEmi() {
        return emi;
    }

    public void setEmi(ArrayList<Emi> emi) {
        this.emi = emi;
    }

    public ArrayList<PaymentDetails> getNetBanks() {
        return netBanks;
    }

    public void setNetBanks(ArrayList<PaymentDetails> netBanks) {
        this.netBanks = netBanks;
    }

    /** EMI tenures by bank code, each by tenure key such as "EMI6". */
    public HashMap<String, HashMap<String, PayuEmiAmountAccordingToInterest>> getPayuEmiAmountAccordingToInterest() {
        return payuEmiAmountAccordingToInterest;
    }

    public void setPayuEmiAmountAccordingToInterest(
            HashMap<String, HashMap<String, PayuEmiAmountAccordingToInterest>> payuEmiAmountAccordingToInterest) {
        this.payuEmiAmountAccordingToInterest = payuEmiAmountAccordingToInterest;
    }
}
