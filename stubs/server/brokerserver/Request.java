package brokerserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request of the app's text protocol, as built by app.request.RequestParams.toString:
 * {@code CODE <raw1|raw2|...>##K1=v1,K2=v2##}, or {@code 888 {(raw1)(raw2)}##K=v##} for batches.
 * Raw fields keep their order; the ones of the form K=V are also looked up by key. Modifiers keep
 * the order they came in.
 */
final class Request {
	final int code;
	final String text;
	final List<String> raw;
	final Map<String, String> mods;

	private Request(int code, String text, List<String> raw, Map<String, String> mods) {
		this.code = code;
		this.text = text;
		this.raw = Collections.unmodifiableList(raw);
		this.mods = Collections.unmodifiableMap(mods);
	}

	static Request parse(String text) throws ProtocolError {
		if (text == null) {
			throw new ProtocolError(601, "Empty request");
		}
		text = text.trim();
		if (text.length() < 3 || !text.substring(0, 3).chars().allMatch(Character::isDigit)) {
			throw new ProtocolError(601, "Request does not start with a 3-digit code");
		}
		int code = Integer.parseInt(text.substring(0, 3));

		// The modifiers run between the last "##" pair: "...##K=V,K=V##".
		String modText = "";
		int rawEnd = text.length();
		if (text.length() >= 7 && text.endsWith("##")) {
			int open = text.lastIndexOf("##", text.length() - 4);
			if (open >= 3) {
				modText = text.substring(open + 2, text.length() - 2);
				rawEnd = open;
			}
		}

		List<String> raw = new ArrayList<>();
		String head = text.substring(3, rawEnd);
		int brace = head.indexOf('{');
		int angle = head.indexOf('<');
		if (brace >= 0 && (angle < 0 || brace < angle)) {
			// 888 batch: each raw part sits in parentheses.
			int end = head.lastIndexOf('}');
			String inner = head.substring(brace + 1, end > brace ? end : head.length());
			int i = 0;
			while ((i = inner.indexOf('(', i)) >= 0) {
				int close = inner.indexOf(')', i);
				if (close < 0) {
					break;
				}
				raw.add(inner.substring(i + 1, close));
				i = close + 1;
			}
		} else if (angle >= 0) {
			int end = head.lastIndexOf('>');
			String inner = head.substring(angle + 1, end > angle ? end : head.length());
			if (!inner.isEmpty()) {
				raw.addAll(split(inner, '|'));
			}
		}

		return new Request(code, text, raw, parseMods(modText));
	}

	/**
	 * "K=v,K=v": the first '=' splits a pair. A piece without '=' belongs to the value before it
	 * (the app does not escape ',' in modifier values).
	 */
	static Map<String, String> parseMods(String modText) {
		Map<String, String> mods = new LinkedHashMap<>();
		String lastKey = null;
		for (String piece : split(modText, ',')) {
			int eq = piece.indexOf('=');
			if (eq > 0) {
				lastKey = piece.substring(0, eq).trim();
				mods.put(lastKey, piece.substring(eq + 1));
			} else if (lastKey != null && !piece.isEmpty()) {
				mods.put(lastKey, mods.get(lastKey) + "," + piece);
			}
		}
		return mods;
	}

	/** Splits on one character, keeping empty pieces ("a||b" gives a, "", b). */
	static List<String> split(String s, char sep) {
		List<String> out = new ArrayList<>();
		int from = 0;
		int at;
		while ((at = s.indexOf(sep, from)) >= 0) {
			out.add(s.substring(from, at));
			from = at + 1;
		}
		out.add(s.substring(from));
		return out;
	}

	/** A modifier, key matched without regard to case; null when absent. */
	String mod(String key) {
		for (Map.Entry<String, String> e : mods.entrySet()) {
			if (e.getKey().equalsIgnoreCase(key)) {
				return e.getValue();
			}
		}
		return null;
	}

	/** The value of the first raw field "KEY=value", key matched without regard to case; null when absent. */
	String field(String key) {
		for (String r : raw) {
			int eq = r.indexOf('=');
			if (eq > 0 && r.substring(0, eq).trim().equalsIgnoreCase(key)) {
				return r.substring(eq + 1);
			}
		}
		return null;
	}

	/** A raw field "KEY=value" first, else the modifier KEY; blank and "null" count as absent. */
	String value(String key) {
		String v = field(key);
		if (blank(v)) {
			v = mod(key);
		}
		return blank(v) ? null : v;
	}

	static boolean blank(String v) {
		return v == null || v.trim().isEmpty() || "null".equals(v.trim());
	}

	@Override
	public String toString() {
		return text;
	}
}
