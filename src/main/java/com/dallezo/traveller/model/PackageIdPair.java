/*
 * Pairs an id with a URL, with equality and hashing based on the id alone, so hash-based
 * collections treat pairs with the same id as one entry.
 */
package com.dallezo.traveller.model;

public class PackageIdPair {
	public PackageIdPair(String id, String setUrl) {
		this.id = id;
		this.setUrl = setUrl;

	}
	public PackageIdPair() {

	}
	public String id;
	public String setUrl;

	/**
	 * setUrl plays no part in equality: ("7","a") equals ("7","b"), and two pairs whose ids are
	 * both null are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof PackageIdPair)) {
			return false;
		}
		String otherId = ((PackageIdPair) o).id;
		return otherId == null ? this.id == null : otherId.equals(this.id);
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, which matches equals treating two null ids as equal.
		return id == null ? 0 : id.hashCode();
	}
}
