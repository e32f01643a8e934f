package nl.zaldelor.iban;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The IBAN country codes known to nl.garvelink.iban.CountryCodes, in its sorted order, which
 * IBANFieldsCompat's table follows.
 */
public final class CountryCodes {

	private static final List<String> COUNTRY_CODES =
			new ArrayList<>(nl.garvelink.iban.CountryCodes.getKnownCountryCodes());

	private CountryCodes() {
	}

	/**
	 * Returns the index of the country code, or a negative number when it is not known.
	 */
	static int indexOf(String countryCode) {
		return Collections.binarySearch(COUNTRY_CODES, countryCode);
	}
}
