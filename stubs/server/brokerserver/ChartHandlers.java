package brokerserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The chart area's request: the chart values of a stock (812 → 814), for the quote screen's Charts
 * tab, the model portfolio charts and the insight sparklines. The bars come from
 * price_history.csv (daily, oldest first; the last day closes at prices.csv's prev_close) and
 * price_intraday.csv (15-minute bars of the last five sessions); a daily chart ends with the
 * session the PriceBook is trading now (its open, high, low, last and volume). The indicators the
 * request names are computed over the whole series of the chosen kind, then cut to the period.
 *
 * <pre>
 * 812 &lt;SYMBOL|0-0|PERIOD[|NAME,p1,p2...]...&gt; EXCHANGE, CHART_DELAY_FLAG, REQUEST_FOR, IS_WEEKLY=Y
 *     PERIOD: "0:day" the current session (intraday bars), "N:day" the last N sessions (intraday),
 *             "N:week", "N:month", "N:year" daily bars (weekly with IS_WEEKLY=Y) of that span
 *     NAME,p...: an indicator of indicator.xml with its inputs: SMA,n  EMA,n  BB,n,dev  RSI,n
 *             MACD,fast,slow,signal  STOCH,k,d
 * → 814 SYMBOL|Date=d1,d2,...|Open=...|High=...|Low=...|Close=...|Volume=...|OUT:p1:p2=...
 *     Date: yyyy/MM/dd (daily, weekly) or yyyy/MM/dd HH:mm:ss (intraday); one value per date in
 *     every series. Indicator outputs are keyed OUTPUT:inputs as the chart looks them up, e.g.
 *     SMA:20, BB_UPPER:20:2.0, MACD_SIGNAL:12:26:9, STOCH_K:14:3. An indicator the server does not
 *     know, or with inputs it cannot read, is left out (the app reports it unavailable).
 * </pre>
 * A symbol the server has no history for gives 699 "No data available"; a period it cannot read
 * gives 600.
 */
final class ChartHandlers {

	/** One bar; time is null for daily and weekly bars. */
	record Bar(LocalDate date, LocalTime time, double open, double high, double low, double close, long volume) {
	}

	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy/MM/dd");
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

	private final BrokerServer server;
	/** symbol (upper case) → daily bars, oldest first. */
	private final Map<String, List<Bar>> daily = new LinkedHashMap<>();
	/** symbol (upper case) → intraday bars, oldest first. */
	private final Map<String, List<Bar>> intraday = new LinkedHashMap<>();

	private ChartHandlers(BrokerServer server) throws IOException {
		this.server = server;
		for (Map<String, String> r : DataFiles.csv(server.dataDir().resolve("price_history.csv"))) {
			daily.computeIfAbsent(r.get("symbol").toUpperCase(Locale.ROOT), k -> new ArrayList<>()).add(bar(r, null));
		}
		for (Map<String, String> r : DataFiles.csv(server.dataDir().resolve("price_intraday.csv"))) {
			intraday.computeIfAbsent(r.get("symbol").toUpperCase(Locale.ROOT), k -> new ArrayList<>()).add(bar(r, LocalTime.parse(r.get("time"))));
		}
	}

	private static Bar bar(Map<String, String> r, LocalTime time) {
		return new Bar(LocalDate.parse(r.get("date")), time, Double.parseDouble(r.get("open")), Double.parseDouble(r.get("high")),
				Double.parseDouble(r.get("low")), Double.parseDouble(r.get("close")), Long.parseLong(r.get("volume")));
	}

	static void register(BrokerServer s) {
		ChartHandlers h;
		try {
			h = new ChartHandlers(s);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		s.on(812, h::chartValues);
	}

	// =====================================================================================
	// 812 → 814
	// =====================================================================================

	private Reply chartValues(Request req) throws ProtocolError {
		String symbol = req.raw.isEmpty() ? null : req.raw.get(0).trim();
		PriceBook.Stock stock = server.prices.find(symbol);
		if (stock == null || !daily.containsKey(stock.symbol.toUpperCase(Locale.ROOT))) {
			throw new ProtocolError(699, "No data available for " + (symbol == null || symbol.isEmpty() ? "this symbol" : symbol));
		}
		String period = req.raw.size() > 2 ? req.raw.get(2).trim() : "";
		int colon = period.indexOf(':');
		int count;
		String unit = colon < 0 ? "" : period.substring(colon + 1).trim().toLowerCase(Locale.ROOT);
		try {
			count = Integer.parseInt(period.substring(0, Math.max(colon, 0)).trim());
		} catch (NumberFormatException e) {
			count = -1;
		}
		if (count < 0 || !(unit.equals("day") || unit.equals("week") || unit.equals("month") || unit.equals("year"))) {
			throw new ProtocolError(600, "Chart period " + period + " is not valid");
		}

		// The whole series of the chosen kind (indicators warm up over it) and where the period starts.
		boolean intra = unit.equals("day");
		boolean weekly = !intra && "Y".equalsIgnoreCase(req.mod("IS_WEEKLY"));
		List<Bar> series;
		int from;
		if (intra) {
			series = intraday.getOrDefault(stock.symbol.toUpperCase(Locale.ROOT), List.of());
			List<LocalDate> sessions = new ArrayList<>();
			for (Bar b : series) {
				if (!sessions.contains(b.date())) {
					sessions.add(b.date());
				}
			}
			int keep = Math.max(1, Math.min(count, sessions.size()));
			LocalDate first = sessions.isEmpty() ? LocalDate.MIN : sessions.get(sessions.size() - keep);
			from = 0;
			while (from < series.size() && series.get(from).date().isBefore(first)) {
				from++;
			}
		} else {
			series = withCurrentSession(stock);
			if (weekly) {
				series = weeks(series);
			}
			LocalDate last = series.get(series.size() - 1).date();
			LocalDate start = unit.equals("week") ? last.minusWeeks(count) : unit.equals("month") ? last.minusMonths(count) : last.minusYears(count);
			from = 0;
			while (from < series.size() - 1 && !series.get(from).date().isAfter(start)) {
				from++;
			}
		}
		if (from >= series.size()) {
			throw new ProtocolError(699, "No data available for " + symbol + " (" + period + ")");
		}

		int scale = Math.max(2, stock.tick.stripTrailingZeros().scale());
		int n = series.size();
		double[] open = new double[n], high = new double[n], low = new double[n], close = new double[n], volume = new double[n];
		for (int i = 0; i < n; i++) {
			Bar b = series.get(i);
			open[i] = b.open();
			high[i] = b.high();
			low[i] = b.low();
			close[i] = b.close();
			volume[i] = b.volume();
		}

		StringBuilder body = new StringBuilder(Reply.escape(symbol, Reply.KV_CHARS));
		StringBuilder dates = new StringBuilder();
		for (int i = from; i < n; i++) {
			Bar b = series.get(i);
			if (dates.length() > 0) {
				dates.append(',');
			}
			dates.append(b.date().format(DAY));
			if (b.time() != null) {
				dates.append(' ').append(b.time().format(TIME));
			}
		}
		body.append("|Date=").append(dates);
		append(body, "Open", open, from, scale);
		append(body, "High", high, from, scale);
		append(body, "Low", low, from, scale);
		append(body, "Close", close, from, scale);
		append(body, "Volume", volume, from, 0);

		List<String> served = new ArrayList<>();
		for (int i = 3; i < req.raw.size(); i++) {
			String spec = req.raw.get(i).trim();
			Map<String, double[]> outputs = indicator(spec, high, low, close);
			if (outputs == null) {
				continue;
			}
			served.add(spec.replace(',', ':'));
			for (Map.Entry<String, double[]> e : outputs.entrySet()) {
				append(body, e.getKey(), e.getValue(), from, 4);
			}
		}
		return Reply.data(814, body.toString()).echo(req)
				.mod("POINTS", n - from)
				.mod("INDICATORS_SERVED", served.isEmpty() ? null : String.join(";", served));
	}

	/** The daily bars with the PriceBook's current session added as the last day. */
	private List<Bar> withCurrentSession(PriceBook.Stock stock) {
		List<Bar> days = new ArrayList<>(daily.get(stock.symbol.toUpperCase(Locale.ROOT)));
		List<Bar> bars = intraday.getOrDefault(stock.symbol.toUpperCase(Locale.ROOT), List.of());
		LocalDate today = bars.isEmpty() ? days.get(days.size() - 1).date().plusDays(1) : bars.get(bars.size() - 1).date();
		if (days.get(days.size() - 1).date().isBefore(today)) {
			synchronized (server.prices) {
				days.add(new Bar(today, null, stock.open.doubleValue(), stock.high.doubleValue(), stock.low.doubleValue(), stock.last.doubleValue(),
						stock.volume));
			}
		}
		return days;
	}

	/** Daily bars folded into weeks (Monday to Friday), each dated by its first trading day. */
	static List<Bar> weeks(List<Bar> days) {
		List<Bar> out = new ArrayList<>();
		Bar week = null;
		LocalDate monday = null;
		for (Bar d : days) {
			LocalDate m = d.date().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
			if (week != null && m.equals(monday)) {
				week = new Bar(week.date(), null, week.open(), Math.max(week.high(), d.high()), Math.min(week.low(), d.low()), d.close(),
						week.volume() + d.volume());
				out.set(out.size() - 1, week);
			} else {
				week = d;
				monday = m;
				out.add(week);
			}
		}
		return out;
	}

	private static void append(StringBuilder body, String key, double[] values, int from, int decimals) {
		body.append('|').append(key).append('=');
		for (int i = from; i < values.length; i++) {
			if (i > from) {
				body.append(',');
			}
			body.append(String.format(Locale.ROOT, "%." + decimals + "f", values[i]));
		}
	}

	// =====================================================================================
	// Indicators (the ones of indicator.xml)
	// =====================================================================================

	/**
	 * The outputs of one "NAME,p1,p2" spec, keyed OUTPUT:p1:p2 (the inputs as sent); null when the
	 * name is unknown or an input cannot be read.
	 */
	static Map<String, double[]> indicator(String spec, double[] high, double[] low, double[] close) {
		String[] parts = spec.split(",");
		String name = parts[0].trim().toUpperCase(Locale.ROOT);
		String suffix = "";
		for (int i = 1; i < parts.length; i++) {
			suffix += ":" + parts[i].trim();
		}
		Map<String, double[]> out = new LinkedHashMap<>();
		try {
			switch (name) {
				case "SMA":
					out.put("SMA" + suffix, sma(close, period(parts, 1)));
					break;
				case "EMA":
					out.put("EMA" + suffix, ema(close, period(parts, 1)));
					break;
				case "BB": {
					int p = period(parts, 1);
					double dev = Double.parseDouble(parts[2].trim());
					double[] mid = sma(close, p);
					double[] up = new double[close.length];
					double[] dn = new double[close.length];
					for (int i = 0; i < close.length; i++) {
						double sd = stdDev(close, i, p, mid[i]);
						up[i] = mid[i] + dev * sd;
						dn[i] = mid[i] - dev * sd;
					}
					out.put("BB_UPPER" + suffix, up);
					out.put("BB_MIDDLE" + suffix, mid);
					out.put("BB_LOWER" + suffix, dn);
					break;
				}
				case "RSI":
					out.put("RSI" + suffix, rsi(close, period(parts, 1)));
					break;
				case "MACD": {
					double[] fast = ema(close, period(parts, 1));
					double[] slow = ema(close, period(parts, 2));
					double[] macd = new double[close.length];
					for (int i = 0; i < close.length; i++) {
						macd[i] = fast[i] - slow[i];
					}
					double[] signal = ema(macd, period(parts, 3));
					double[] hist = new double[close.length];
					for (int i = 0; i < close.length; i++) {
						hist[i] = macd[i] - signal[i];
					}
					out.put("MACD" + suffix, macd);
					out.put("MACD_SIGNAL" + suffix, signal);
					out.put("MACD_HIST" + suffix, hist);
					break;
				}
				case "STOCH": {
					int kp = period(parts, 1);
					double[] k = new double[close.length];
					for (int i = 0; i < close.length; i++) {
						double hh = -Double.MAX_VALUE;
						double ll = Double.MAX_VALUE;
						for (int j = Math.max(0, i - kp + 1); j <= i; j++) {
							hh = Math.max(hh, high[j]);
							ll = Math.min(ll, low[j]);
						}
						k[i] = hh == ll ? 50 : 100 * (close[i] - ll) / (hh - ll);
					}
					out.put("STOCH_K" + suffix, k);
					out.put("STOCH_D" + suffix, sma(k, period(parts, 2)));
					break;
				}
				default:
					return null;
			}
		} catch (RuntimeException e) {
			// A missing or unreadable input.
			return null;
		}
		return out;
	}

	private static int period(String[] parts, int index) {
		int p = Integer.parseInt(parts[index].trim());
		if (p < 1) {
			throw new IllegalArgumentException("period " + p);
		}
		return p;
	}

	/** Simple moving average; the first period-1 points average what there is so far. */
	static double[] sma(double[] v, int period) {
		double[] out = new double[v.length];
		double sum = 0;
		for (int i = 0; i < v.length; i++) {
			sum += v[i];
			if (i >= period) {
				sum -= v[i - period];
			}
			out[i] = sum / Math.min(i + 1, period);
		}
		return out;
	}

	/** Exponential moving average (factor 2/(period+1)), starting at the first value. */
	static double[] ema(double[] v, int period) {
		double[] out = new double[v.length];
		double k = 2.0 / (period + 1);
		for (int i = 0; i < v.length; i++) {
			out[i] = i == 0 ? v[0] : v[i] * k + out[i - 1] * (1 - k);
		}
		return out;
	}

	private static double stdDev(double[] v, int end, int period, double mean) {
		int from = Math.max(0, end - period + 1);
		double sum = 0;
		for (int j = from; j <= end; j++) {
			sum += (v[j] - mean) * (v[j] - mean);
		}
		return Math.sqrt(sum / (end - from + 1));
	}

	/**
	 * Wilder's relative strength index: average gains and losses over the first period changes,
	 * then smoothed; 50 before the first change.
	 */
	static double[] rsi(double[] v, int period) {
		double[] out = new double[v.length];
		double gain = 0;
		double loss = 0;
		for (int i = 0; i < v.length; i++) {
			if (i == 0) {
				out[i] = 50;
				continue;
			}
			double change = v[i] - v[i - 1];
			double g = Math.max(change, 0);
			double l = Math.max(-change, 0);
			if (i <= period) {
				gain = (gain * (i - 1) + g) / i;
				loss = (loss * (i - 1) + l) / i;
			} else {
				gain = (gain * (period - 1) + g) / period;
				loss = (loss * (period - 1) + l) / period;
			}
			out[i] = loss == 0 ? (gain == 0 ? 50 : 100) : 100 - 100 / (1 + gain / loss);
		}
		return out;
	}
}
