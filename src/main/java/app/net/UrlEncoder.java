package app.net;

public class UrlEncoder {

	/**
	 * Percent-encodes chars above 128 and the listed ASCII symbols as two uppercase hex digits;
	 * chars above 255 are written as the escapes of their UTF-8 bytes.
	 * Example: space (32) gives 32/16 = 2 and 32%16 = 0, so "%20".
	 */
	public static String encode( String source ) {

		StringBuilder encoded = new StringBuilder();

		for (char c : source.toCharArray())
		{
			if (needsEncoding(c))
			{
				if (c > 255)
				{
					for (byte b : String.valueOf(c).getBytes(java.nio.charset.StandardCharsets.UTF_8))
					{
						encoded.append('%');
						encoded.append(toHexDigit((b & 0xFF)/16));
						encoded.append(toHexDigit((b & 0xFF)%16));
					}
					continue;
				}
				encoded.append('%');
				encoded.append(toHexDigit(c/16));
				encoded.append(toHexDigit(c%16));
			}
			else
			{
				encoded.append(c);
			}
		}

		return encoded.toString();

	}

	private static boolean needsEncoding(char ch)
	{
		return (ch > 128 || ch < 0 || " \u0025\u0024&+,/:;=?@<>#%".indexOf(ch) >= 0);
	}

	private static char toHexDigit(int digit)
	{
		return (char) (digit < 10 ? (digit + '0') : (digit + 'A' - 10));
	}
}
