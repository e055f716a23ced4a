package com.dallezo.traveller.model;

import unnamed.ExposedField;

public class PackageCity {
	@ExposedField
	public String image ;
	/**
	 * name defaults to empty, not null; image stays null until set.
	 */
	@ExposedField
	public String name = "";
}
