package brokerserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Thrown by a handler to answer with a protocol error, {@code 6NN <message>##mods##}. Codes the app
 * knows: 656 session invalid (reads REASON), 620 login retry, 622/658 retry alert on the 1FA screen.
 * This server adds 600 request not served, 601 malformed request, 602 server fault.
 */
final class ProtocolError extends Exception {
	private static final long serialVersionUID = 1L;

	final int code;
	final Map<String, String> mods = new LinkedHashMap<>();

	ProtocolError(int code, String message) {
		super(message);
		if (code < 600 || code > 699) {
			throw new IllegalArgumentException("error codes are 6NN: " + code);
		}
		this.code = code;
	}

	/** Adds a modifier (plain text, escaped when sent). */
	ProtocolError mod(String key, String value) {
		mods.put(key, value);
		return this;
	}
}
