package nl.zaldelor.iban;

/**
 * An International Bank Account Number. Parsing, validation and formatting are handed on to
 * nl.garvelink.iban.IBAN (nl.garvelink.oss:iban), whose checksum and country code failures are
 * rethrown as this package's WrongChecksumException and UnknownCountryCodeException.
 */
public final class IBAN {

	private final nl.garvelink.iban.IBAN value;

	private IBAN(nl.garvelink.iban.IBAN value) {
		this.value = value;
	}

	/**
	 * Parses an IBAN in plain or pretty form, e.g. "ES91 2100 0418 4502 0005 1332".
	 * @throws WrongChecksumException when the check digits do not match
	 * @throws UnknownCountryCodeException when the country code is not known
	 * @throws IllegalArgumentException for any other malformed input
	 */
	public static IBAN valueOf(CharSequence input) {
		try {
			return new IBAN(nl.garvelink.iban.IBAN.valueOf(input));
		} catch (nl.garvelink.iban.WrongChecksumException e) {
			WrongChecksumException wrongChecksum = new WrongChecksumException(e.getFailedInput());
			wrongChecksum.initCause(e);
			throw wrongChecksum;
		} catch (nl.garvelink.iban.UnknownCountryCodeException e) {
			UnknownCountryCodeException unknownCountryCode = new UnknownCountryCodeException(e.getFailedInput());
			unknownCountryCode.initCause(e);
			throw unknownCountryCode;
		}
	}

	/**
	 * Groups the characters of the input in blocks of four separated by spaces.
	 */
	public static String toPretty(CharSequence input) {
		return nl.garvelink.iban.IBAN.toPretty(input);
	}

	public String getCountryCode() {
		return value.getCountryCode();
	}

	/**
	 * The IBAN without spaces.
	 */
	public String toPlainString() {
		return value.toPlainString();
	}
}
