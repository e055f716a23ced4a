/*
 * Holds a currency code with its conversion rate; equality and hashing depend on the code alone.
 */
package com.dallezo.traveller.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CurrencyDetail {

	@SerializedName("conversion_rate")
	@Expose
	public float conversionRate = 1;

	@SerializedName("currency")
	@Expose
	public String currency;

	@Override
	public boolean equals(Object o) {

		// Ignores conversionRate, so "USD" at rate 1 equals "USD" at rate 80. hashCode uses the
		// same single field and stays consistent with this.
		if (!(o instanceof CurrencyDetail)) return false;
		CurrencyDetail cd = (CurrencyDetail) o;
		return this.currency == null ? cd.currency == null : this.currency.equals(cd.currency);
	}

	@Override
	public int hashCode() {
		return currency == null ? 0 : currency.hashCode();
	}

}
