/*
 * Supplies the fixed texts of the shop and its labels.
 */
package unnamed;

/**
 * The default texts. The char[] ones are new arrays each call, since the shop writes into them.
 */
public final class Strings {
	/**
	 * The held count is written over the '/' and the character after it.
	 */
	public static char[] priceText() {
		// The '/' sits at index 5, so the count fills indexes 5 and 6, which is two places.
		return "Held:/-".toCharArray();
	}

	// '0'..'9', and a blank at index 10
	public static char[] digitChars() {
		// A digit's index equals its value, so digitChars()[7] is '7'.
		return "0123456789 ".toCharArray();
	}

	public static char[] poorText() {
		return "Not enough money.".toCharArray();
	}

	public static char[] partialText() {
		return "Your bag is full.".toCharArray();
	}

	public static char[] noCountText() {
		return "None held.".toCharArray();
	}

	public static String buyLabel() {
		return "Buy?";
	}

	public static String sellLabel() {
		return "Sell?";
	}

	public static String emptyMessage() {
		return "Nothing left to sell.";
	}

	public static String yesLabel() {
		return "Yes";
	}

	public static String noLabel() {
		return "No";
	}
}
