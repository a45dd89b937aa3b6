package unnamed;

/**
 * Spots a mistyped domain of a common mail provider, such as "gmial.com" for "gmail.com".
 */
public class EmailProviderChecker {

	private static final String[] PROVIDERS = {
		"gmail.com", "yahoo.com", "hotmail.com", "outlook.com", "aol.com", "icloud.com", "live.com", "msn.com"
	};

	/**
	 * Returns the address with the provider's domain when the domain is a letter off a known
	 * provider (two for the longer ones, which covers swapped letters), and null when it matches
	 * one or is not close to any.
	 */
	public static String getSuggestedCorrection(String email) {
		int at = email.lastIndexOf('@');
		String domain = email.substring(at + 1).toLowerCase();
		for (String provider : PROVIDERS) {
			if (provider.equals(domain)) {
				return null;
			}
		}
		for (String provider : PROVIDERS) {
			if (distance(domain, provider) <= (provider.length() > 8 ? 2 : 1)) {
				return email.substring(0, at + 1) + provider;
			}
		}
		return null;
	}

	/**
	 * Edit distance: the fewest letters inserted, deleted or replaced to turn a into b.
	 */
	private static int distance(String a, String b) {
		int[] row = new int[b.length() + 1];
		for (int j = 0; j <= b.length(); j++) {
			row[j] = j;
		}
		for (int i = 1; i <= a.length(); i++) {
			int diagonal = row[0];
			row[0] = i;
			for (int j = 1; j <= b.length(); j++) {
				int above = row[j];
				row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1), diagonal + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
				diagonal = above;
			}
		}
		return row[b.length()];
	}
}
