package scm.utilities;

/**
 * Provides basic obfuscation to strings
 *
 */
public class StringMuddle {

	/**
	 * Command line entry point, prints the muddled form of the first argument or of a test string.
	 */
	public static void main(String[] args) {

		String toMuddle = (String) null;

		if (args.length > 0 && args[0] != null && args[0].length() > 0) {
			toMuddle = args[0];
		} else {
			toMuddle = "test string";
		}

		System.out.println(describeMuddle(toMuddle));
	}

	/**
	 * @param toMuddle
	 * @return Obfuscates the string, returning a new string.
	 */
	public static String muddle(String toMuddle) {
		// Null and empty input come back unchanged.
		if (toMuddle == null)
			return null;

		if (toMuddle.length() == 0)
			return toMuddle;

		StringBuffer muddled = new StringBuffer(toMuddle.length());

		for (int i = 0; i < toMuddle.length(); ++i) {
			// Nibbles from the lowest, n0 to n3. The result puts n1 n0 in the high byte and n3 n2
			// in the low byte, which swaps the two bytes. Example: 0x0041 becomes 0x4100. Applying
			// muddle twice restores the input.
			byte byteNibble = (byte) (toMuddle.charAt(i) & 0x000F); // 1st nibble
			byte nibbleByte = (byte) ((toMuddle.charAt(i) >>> 4) & 0x000F); // 2nd (shifted)
			byte nibbleNibble = (byte) ((toMuddle.charAt(i) >>> 8) & 0x000F); // 3rd
			byte nibbleByteB = (byte) ((toMuddle.charAt(i) >>> 12) & 0x000F); // 4th

			muddled.append(
				(char) (
					(nibbleByte << 12)
						| (byteNibble << 8)
						| (nibbleByteB << 4)
						| nibbleNibble));

		}

		return muddled.toString();
	}

	/**
	 * Command line functionality.
	 *
	 * @param toMuddle
	 * @return obfuscated String
	 */
	private static String describeMuddle(String toMuddle) {
		// Shows the input, its muddled form and the double-muddled form, which equals the input.
		return "\""
			+ toMuddle
			+ "\" -> \""
			+ muddle(toMuddle)
			+ "\" -> \""
			+ muddle(muddle(toMuddle))
			+ "\"";

	}

}
