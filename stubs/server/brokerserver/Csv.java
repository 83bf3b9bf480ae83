package brokerserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Builds a CSV body as com.brivibex.parser.responses.CSVParser reads it (592, 414, 852 ...):
 * records split by '|', values by ',', the first record is the header row, no quoting. The app
 * gives HEADERS = the header row and VALUES = {"1": {header: value}, "2": ...}. Cells are escaped
 * with the app's tokens (:comma, :pipe ...). A header row alone is a valid "no rows" answer; a row
 * shorter than the header would lose the whole reply in the app, so rows are padded with "".
 *
 * <pre>Reply.csv(592, new Csv("SYMBOL", "PRICE").row("D05", 28.5).row("O39", 12.1))</pre>
 */
final class Csv {
	private final List<String> headers;
	private final List<List<String>> rows = new ArrayList<>();

	Csv(String... headers) {
		this(Arrays.asList(headers));
	}

	Csv(List<String> headers) {
		if (headers.isEmpty()) {
			throw new IllegalArgumentException("a CSV body needs a header row");
		}
		this.headers = new ArrayList<>(headers);
	}

	/** One record, values in header order (toString of each; null gives ""). */
	Csv row(Object... values) {
		if (values.length > headers.size()) {
			throw new IllegalArgumentException(values.length + " values for " + headers.size() + " headers");
		}
		List<String> r = new ArrayList<>();
		for (int i = 0; i < headers.size(); i++) {
			r.add(i < values.length && values[i] != null ? String.valueOf(values[i]) : "");
		}
		rows.add(r);
		return this;
	}

	/** One record taken from a map by header name (missing ones give ""). */
	Csv row(Map<String, ?> byHeader) {
		Object[] values = new Object[headers.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = byHeader.get(headers.get(i));
		}
		return row(values);
	}

	/** A header row of the map's keys and one record of its values. */
	static Csv single(Map<String, ?> values) {
		return new Csv(new ArrayList<>(values.keySet())).row(values);
	}

	int size() {
		return rows.size();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		append(sb, headers);
		for (List<String> r : rows) {
			sb.append('|');
			append(sb, r);
		}
		return sb.toString();
	}

	private static void append(StringBuilder sb, List<String> cells) {
		for (int i = 0; i < cells.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(Reply.escape(cells.get(i), Reply.CSV_CHARS));
		}
	}
}
