package brokerserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One answer in the app's framing (see com.brivibex.parser.responses.ResponseParser):
 * data {@code NNN<body>##K=V,K=V##}, error {@code 6NN <message>##K=V##}. Both end exactly in "##"
 * with no newline, the body is never empty and there is always at least one K=V. The request's
 * modifiers are echoed first (screens route on REQUEST_FOR), then the server's own ones override.
 *
 * Values are plain text here; render() escapes them with the app's tokens (StringUtils.unescape):
 * only the characters that would break the frame are replaced.
 */
final class Reply {
	/** Characters to escape in a modifier value: ',' splits pairs, '=' splits key from value. */
	static final String MOD_CHARS = ",=#\n";
	/** Characters to escape in a CSV cell (CSVParser: records '|', values ','). */
	static final String CSV_CHARS = ",|<>#\n";
	/** Characters to escape in a K=V|K=V body value (Response_802 and alike). */
	static final String KV_CHARS = "|=<>#\n";
	/** Characters to escape in an error message (between '<' and '>'). */
	static final String MESSAGE_CHARS = "<>#\n";

	final int code;
	final String body;
	final Map<String, String> mods = new LinkedHashMap<>();

	private Reply(int code, String body) {
		this.code = code;
		this.body = body;
	}

	/** A data reply; body must already be in wire form (see Csv, kv()). */
	static Reply data(int code, String body) {
		return new Reply(code, body);
	}

	/** A 592-style CSV reply (or any CSV-bodied code: 414, 852 ...). */
	static Reply csv(int code, Csv csv) {
		return new Reply(code, csv.toString());
	}

	/** Copies the request's modifiers (screens route on REQUEST_FOR). */
	Reply echo(Request req) {
		if (req != null) {
			mods.putAll(req.mods);
		}
		return this;
	}

	/** Adds or overrides a modifier; the value is plain text (null is skipped). */
	Reply mod(String key, Object value) {
		if (key != null && value != null) {
			// Replace a key that differs only in case, as the app upper-cases keys.
			mods.keySet().removeIf(k -> k.equalsIgnoreCase(key));
			mods.put(key, String.valueOf(value));
		}
		return this;
	}

	/** The framed text; IllegalStateException if the body would break the frame. */
	String render() {
		if (body == null || body.isEmpty()) {
			throw new IllegalStateException("empty body for " + code + " (the app reports it as 'No data available.')");
		}
		if (body.indexOf('>') >= 0 || body.contains("##")) {
			throw new IllegalStateException("body of " + code + " holds '>' or '##': " + body);
		}
		return code + "<" + body + ">##" + modText(mods) + "##";
	}

	/** {@code 6NN <message>##echo,REQUEST_FOR,extra##}; REQUEST_FOR is always there (SecureActivity.handleError reads it). */
	static String error(int code, String message, Request req, Map<String, String> extra) {
		Map<String, String> m = new LinkedHashMap<>();
		if (req != null) {
			m.putAll(req.mods);
		}
		if (req == null || req.mod("REQUEST_FOR") == null) {
			m.put("REQUEST_FOR", req == null ? "UNKNOWN" : String.valueOf(req.code));
		}
		if (extra != null) {
			for (Map.Entry<String, String> e : extra.entrySet()) {
				m.keySet().removeIf(k -> k.equalsIgnoreCase(e.getKey()));
				m.put(e.getKey(), e.getValue());
			}
		}
		String text = escape(message == null || message.isEmpty() ? "Error" : message, MESSAGE_CHARS);
		return code + " <" + text + ">##" + modText(m) + "##";
	}

	private static String modText(Map<String, String> m) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : m.entrySet()) {
			String key = e.getKey();
			if (key == null || key.isEmpty() || key.indexOf(',') >= 0 || key.indexOf('=') >= 0 || key.indexOf('#') >= 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(key).append('=').append(escape(e.getValue(), MOD_CHARS));
		}
		if (sb.length() == 0) {
			sb.append("SERVER=brokerserver");
		}
		return sb.toString();
	}

	/** "K=V|K=V" body from ordered pairs; values escaped with KV_CHARS, null values skipped. */
	static String kv(Map<String, String> pairs) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : pairs.entrySet()) {
			if (e.getValue() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('|');
			}
			sb.append(e.getKey()).append('=').append(escape(e.getValue(), KV_CHARS));
		}
		return sb.toString();
	}

	/** Replaces each character of {@code chars} found in {@code s} by the app's token for it; drops '\r'. */
	static String escape(String s, String chars) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length() + 8);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\r') {
				continue;
			}
			String token = chars.indexOf(c) >= 0 ? token(c) : null;
			sb.append(token != null ? token : String.valueOf(c));
		}
		return sb.toString();
	}

	/** The StringUtils.unescape token for a character, or null. */
	static String token(char c) {
		switch (c) {
			case ',': return ":comma";
			case '=': return ":eq";
			case '|': return ":pipe";
			case '&': return ":amp";
			case '<': return ":lt";
			case '>': return ":gt";
			case '#': return ":hash";
			case '\n': return ":nl";
			case '~': return ":til";
			case ';': return ":scol";
			case '{': return ":lb";
			case '}': return ":rb";
			case '[': return ":lsq";
			case ']': return ":rsq";
			case '(': return ":lp";
			case ')': return ":rp";
			case '\'': return ":sqt";
			case ':': return ":col";
			case '/': return ":slash";
			default: return null;
		}
	}
}
