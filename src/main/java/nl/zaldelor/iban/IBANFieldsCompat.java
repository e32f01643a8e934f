package nl.zaldelor.iban;

/**
 * Extracts the bank and branch identifiers from an IBAN.
 */
public class IBANFieldsCompat {

	/*
	 * Indexed like CountryCodes. Each entry packs four byte-sized indices into the plain IBAN string:
	 *   - bits 0-7:   start of the bank code
	 *   - bits 8-15:  end of the bank code
	 *   - bits 16-23: start of the branch code
	 *   - bits 24-31: end of the branch code
	 * A start of 0 means the field is absent.
	 */
	public static final int[] BANK_CODE_BRANCH_CODE = {
		201852932, 1796, 185009924, 0, 2308, 2052, 168232708, 1796, 0,
		201852932, 2052, 0, 0, 286002180, 2052, 0, 0, 2308, 0, 0, 2052, 0, 201787140, 2052, 3076, 0, 2052, 2052, 0,
		1540, 0, 201852932, 1796, 2052, 2308, 0, 235407364, 1540, 2052, 2052, 0, 185009924, 2052, 0, 0, 2820,
		185009924, 235407364, 168232708, 185075716, 0, 2052, 252316165, 2052, 0, 2052, 1796, 2052, 2052, 2308, 2308,
		1796, 2052, 0, 235473156, 1540, 1796, 0, 1796, 0, 235473156, 218630148, 201984516, 0, 0, 0, 2052, 2052,
		2052, 3076, 2052, 2052, 2052, 2052, 1796, 1540, 3076, 1796, 2308, 2052, 252316165, 0, 201852932, 2052, 0, 0,
		1796, 151389700, 2308, 2564, 1796, 2052, 134612484};


	/**
	 * Returns null when the country code is not in CountryCodes or its entry has no bank code.
	 */
	public static String getBankIdentifier(IBAN iban) {
		int index = CountryCodes.indexOf(iban.getCountryCode());
		String result = null;
		if (index > -1) {
			int bits = BANK_CODE_BRANCH_CODE[index];
			int start = bits & 0x0000_00FF;
			// The stop index is exclusive for substring: start 4, stop 8 gives four characters
			// after the country code and check digits.
			int stop = (bits & 0x0000_FF00) >>> 8;
			if (start != 0) {
				// i.e. start==0 iff this country has no bank code
				result = iban.toPlainString().substring(start, stop);
			}
		}
		return result;
	}

	/**
	 * Returns null for an unknown country or one whose entry has no branch code.
	 */
	public static String getBranchIdentifier(IBAN iban) {
		int index = CountryCodes.indexOf(iban.getCountryCode());
		String result = null;
		if (index > -1) {
			int bits = BANK_CODE_BRANCH_CODE[index];
			int start = (bits & 0x00FF_0000) >>> 16;
			// An unsigned shift is needed here: with >> a set top bit would sign-extend and give a
			// negative stop.
			int stop = (bits & 0xFF00_0000) >>> 24;
			if (start != 0) {
				// i.e. start==0 iff this country has no branch code
				result = iban.toPlainString().substring(start, stop);
			}
		}
		return result;
	}

}
