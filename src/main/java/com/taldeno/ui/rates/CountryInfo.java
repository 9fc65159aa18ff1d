/*
 * Pairs a country's display name with its ISO code; both are fixed at construction.
 */
package com.taldeno.ui.rates;

/**
 * A country of the rates list.
 */
final class CountryInfo {
	final String name;
	final String iso;

	CountryInfo(String name, String iso) {
		this.name = name;
		this.iso = iso;
	}
}
