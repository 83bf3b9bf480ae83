package brokerserver;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/** Readers for the data folder: .properties files and plain CSV (header row, no quoting, '#' comments). */
final class DataFiles {
	private DataFiles() {
	}

	/** A .properties file (UTF-8) as a map sorted by key. */
	static Map<String, String> properties(Path file) throws IOException {
		Properties p = new Properties();
		try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			p.load(r);
		}
		Map<String, String> out = new TreeMap<>();
		for (String k : p.stringPropertyNames()) {
			out.put(k, p.getProperty(k).trim());
		}
		return out;
	}

	/** A CSV file: one map per data line, keyed by the header row, cells trimmed. */
	static List<Map<String, String>> csv(Path file) throws IOException {
		List<Map<String, String>> rows = new ArrayList<>();
		String[] header = null;
		int lineNo = 0;
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			lineNo++;
			String t = line.trim();
			if (t.isEmpty() || t.startsWith("#")) {
				continue;
			}
			String[] cells = t.split(",", -1);
			if (header == null) {
				header = cells;
				for (int i = 0; i < header.length; i++) {
					header[i] = header[i].trim();
				}
				continue;
			}
			if (cells.length != header.length) {
				throw new IOException(file + ":" + lineNo + ": " + cells.length + " cells for " + header.length + " columns");
			}
			Map<String, String> row = new LinkedHashMap<>();
			for (int i = 0; i < header.length; i++) {
				row.put(header[i], cells[i].trim());
			}
			rows.add(row);
		}
		return rows;
	}
}
