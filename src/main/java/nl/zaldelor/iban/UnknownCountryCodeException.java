package nl.zaldelor.iban;

/**
 * An exception indicating that the country code of the input is not known.
 */
public class UnknownCountryCodeException extends IllegalArgumentException {

	/**
	 * Holds the rejected string so callers can report it; the message text never includes it.
	 */
	public final String failedInput;

	public UnknownCountryCodeException(String failedInput) {
		super("Unknown country code in input");
		this.failedInput = failedInput;
	}

	/**
	 * Returns the failed input.
	 * @return the failed input
	 */
	public String getFailedInput() {
		return failedInput;
	}
}
