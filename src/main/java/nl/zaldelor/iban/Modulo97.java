package nl.zaldelor.iban;

/**
 * The ISO 7064 mod 97-10 check of IBANs, handed on to nl.garvelink.iban.Modulo97.
 */
public final class Modulo97 {

	private Modulo97() {
	}

	/**
	 * Returns true when the check digits of the plain IBAN are correct.
	 */
	public static boolean verifyCheckDigits(CharSequence input) {
		return nl.garvelink.iban.Modulo97.verifyCheckDigits(input);
	}
}
