package nl.zaldelor.iban;

/**
 * An exception indicating that the input failed IBAN checksum validation.
 */
public class WrongChecksumException extends IllegalArgumentException {
	
	/**
	 * Holds the rejected string so callers can report it; the message text never includes it.
	 */
	public final String failedInput;
	
	/**
	 * Unchecked, since it extends IllegalArgumentException; callers need not declare it.
	 */
	public WrongChecksumException(String failedInput) {
		super("Input failed checksum validation.");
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
