package com.dallezo.traveller.model;

import unnamed.JsonField;
import unnamed.JsonName;

public class CurrencyDetail {

	@JsonName("conversion_rate")
	@JsonField
	public float conversionRate = 1;

	@JsonName("currency")
	@JsonField
	public String currency;

	/**
	 * Two details are equal when their currency strings match; conversionRate plays no part.
	 */
	@Override
	public boolean equals(Object o) {

		CurrencyDetail cd = (CurrencyDetail) o;
		return this.currency.equals(cd.currency);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

}
