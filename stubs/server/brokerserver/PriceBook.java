package brokerserver;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The live prices, loaded from data/prices.csv and moved by step() on the stream's timer.
 * Columns: symbol, exchange, name, prev_close, open, last, high, low, volume, bid_size, ask_size,
 * lot (board lot), tick (price step), pe, low_52w, high_52w, cap_pct (daily limit in % of
 * prev_close, also the CAP modifier).
 * Each step a stock trades with even odds: its last price moves -1, 0 or +1 tick (kept within the
 * daily limit), volume and the bid/ask sizes change by whole lots, high/low/52-week range follow,
 * and the trade is added to the stock's trades (time and sales).
 * The random source is seeded, so a run is reproducible for a given sequence of steps.
 */
final class PriceBook {

	/** One trade: time, price, quantity and side ('B' bought at the ask, 'S' sold at the bid). */
	record Trade(String time, BigDecimal price, long quantity, char side) {
	}

	static final class Stock {
		/** The session's trades, oldest first: the opening history, then one per step() trade. */
		final List<Trade> trades = new ArrayList<>();
		final String symbol;
		final String exchange;
		final String name;
		final BigDecimal prevClose;
		final BigDecimal open;
		final BigDecimal tick;
		final BigDecimal capPct;
		final String pe;
		final int lot;
		BigDecimal last;
		BigDecimal high;
		BigDecimal low;
		BigDecimal low52;
		BigDecimal high52;
		long volume;
		long bidSize;
		long askSize;
		String time;

		Stock(Map<String, String> r) {
			symbol = r.get("symbol");
			exchange = r.get("exchange");
			name = r.get("name");
			prevClose = new BigDecimal(r.get("prev_close"));
			open = new BigDecimal(r.get("open"));
			last = new BigDecimal(r.get("last"));
			high = new BigDecimal(r.get("high"));
			low = new BigDecimal(r.get("low"));
			volume = Long.parseLong(r.get("volume"));
			bidSize = Long.parseLong(r.get("bid_size"));
			askSize = Long.parseLong(r.get("ask_size"));
			lot = Integer.parseInt(r.get("lot"));
			tick = new BigDecimal(r.get("tick"));
			pe = r.get("pe");
			low52 = new BigDecimal(r.get("low_52w"));
			high52 = new BigDecimal(r.get("high_52w"));
			capPct = new BigDecimal(r.get("cap_pct"));
			time = LocalTime.now().format(TIME);
			openingTrades();
		}

		/**
		 * The morning before the server started, from the day's columns: the open, then the low
		 * and the high (in the order that ends nearest the last price), then the last price, the
		 * day's volume split 40/20/20/20 in whole lots.
		 */
		private void openingTrades() {
			boolean up = last.compareTo(open) >= 0;
			BigDecimal[] path = {open, up ? low : high, up ? high : low, last};
			String[] times = {"09:00:00", "10:15:00", "11:30:00", "12:45:00"};
			int[] share = {40, 20, 20, 20};
			long left = volume;
			BigDecimal prev = null;
			for (int i = 0; i < path.length; i++) {
				long qty = i == path.length - 1 ? left : volume * share[i] / 100 / lot * lot;
				left -= qty;
				char side = prev == null || path[i].compareTo(prev) >= 0 ? 'B' : 'S';
				trades.add(new Trade(times[i], path[i], qty, side));
				prev = path[i];
			}
		}

		String fmt(BigDecimal v) {
			return v.setScale(Math.max(2, tick.stripTrailingZeros().scale()), RoundingMode.HALF_UP).toPlainString();
		}

		BigDecimal ask() {
			return last.add(tick);
		}

		BigDecimal bid() {
			return last;
		}

		BigDecimal change() {
			return last.subtract(prevClose);
		}

		BigDecimal changePercent() {
			return change().multiply(BigDecimal.valueOf(100)).divide(prevClose, 2, RoundingMode.HALF_UP);
		}

		/** The upper daily limit: prev_close * (1 + cap_pct/100), on the tick grid. */
		BigDecimal cap() {
			BigDecimal raw = prevClose.multiply(BigDecimal.ONE.add(capPct.movePointLeft(2)));
			return raw.divide(tick, 0, RoundingMode.DOWN).multiply(tick);
		}

		BigDecimal floor() {
			BigDecimal raw = prevClose.multiply(BigDecimal.ONE.subtract(capPct.movePointLeft(2)));
			return raw.divide(tick, 0, RoundingMode.UP).multiply(tick).max(tick);
		}

		/** The price sits at a daily limit: the circuit breaker is tripped. */
		boolean atLimit() {
			return last.compareTo(cap()) >= 0 || last.compareTo(floor()) <= 0;
		}

		/** Time of the first trade of the latest run of trades at the current (limit) price. */
		String coolingStart() {
			String start = time;
			for (int i = trades.size() - 1; i >= 0 && trades.get(i).price().compareTo(last) == 0; i--) {
				start = trades.get(i).time();
			}
			return start;
		}

		/** The end of the cooling-off, COOLING_MINUTES after coolingStart(); "--" if unreadable. */
		String coolingEnd() {
			try {
				return LocalTime.parse(coolingStart(), TIME).plusMinutes(COOLING_MINUTES).format(TIME);
			} catch (RuntimeException e) {
				return "--";
			}
		}

		/** At a limit and inside its cooling-off window: the stock does not trade. */
		boolean coolingOff(String now) {
			return atLimit() && now.compareTo(coolingStart()) >= 0 && now.compareTo(coolingEnd()) < 0;
		}
	}

	/** A tripped circuit breaker halts the stock at its limit for this many minutes. */
	static final int COOLING_MINUTES = 5;

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

	private final Map<String, Stock> stocks = new LinkedHashMap<>();
	private final Random random;
	/** Stocks that traded through trade() since the last step: the next step reports them. */
	private final Set<Stock> pending = new LinkedHashSet<>();

	PriceBook(List<Map<String, String>> rows, long seed) {
		for (Map<String, String> r : rows) {
			Stock s = new Stock(r);
			stocks.put(s.symbol.toUpperCase(Locale.ROOT), s);
		}
		random = new Random(seed);
	}

	static PriceBook load(Path file, long seed) throws IOException {
		try {
			return new PriceBook(DataFiles.csv(file), seed);
		} catch (RuntimeException e) {
			throw new IOException(file + ": " + e, e);
		}
	}

	/** The stock for a symbol as the app sends it: "D05", "d05" or with a suffix ("D05.SI"); null if unknown. */
	synchronized Stock find(String symbol) {
		if (symbol == null) {
			return null;
		}
		String s = symbol.trim().toUpperCase(Locale.ROOT);
		Stock st = stocks.get(s);
		if (st == null && s.indexOf('.') > 0) {
			st = stocks.get(s.substring(0, s.indexOf('.')));
		}
		return st;
	}

	synchronized List<Stock> all() {
		return new ArrayList<>(stocks.values());
	}

	/**
	 * Moves the market one step; returns the stocks that traded (with those traded through trade()
	 * since the last step). A stock in its circuit breaker's cooling-off does not trade.
	 */
	synchronized List<Stock> step() {
		List<Stock> traded = new ArrayList<>(pending);
		pending.clear();
		String now = LocalTime.now().format(TIME);
		for (Stock s : stocks.values()) {
			if (!random.nextBoolean() || traded.contains(s) || s.coolingOff(now)) {
				continue;
			}
			BigDecimal before = s.last;
			BigDecimal next = s.last.add(s.tick.multiply(BigDecimal.valueOf(random.nextInt(3) - 1)));
			s.last = next.max(s.floor()).min(s.cap());
			s.high = s.high.max(s.last);
			s.low = s.low.min(s.last);
			s.high52 = s.high52.max(s.last);
			s.low52 = s.low52.min(s.last);
			long quantity = (long) s.lot * (1 + random.nextInt(20));
			s.volume += quantity;
			s.bidSize = Math.max(s.lot, s.bidSize + (long) s.lot * (random.nextInt(5) - 2));
			s.askSize = Math.max(s.lot, s.askSize + (long) s.lot * (random.nextInt(5) - 2));
			s.time = now;
			int move = s.last.compareTo(before);
			char side = move > 0 ? 'B' : move < 0 ? 'S' : s.trades.isEmpty() ? 'B' : s.trades.get(s.trades.size() - 1).side();
			s.trades.add(new Trade(now, s.last, quantity, side));
			traded.add(s);
		}
		return traded;
	}

	/**
	 * One trade of a board lot at the given price (kept within the daily limits), as a matching
	 * order would make it: last, high, low and volume follow, the trade joins the time and sales,
	 * and the next step streams the stock's quote. Null for an unknown symbol.
	 */
	synchronized Stock trade(String symbol, BigDecimal price) {
		Stock s = find(symbol);
		if (s == null) {
			return null;
		}
		BigDecimal before = s.last;
		s.last = price.max(s.floor()).min(s.cap());
		s.high = s.high.max(s.last);
		s.low = s.low.min(s.last);
		s.high52 = s.high52.max(s.last);
		s.low52 = s.low52.min(s.last);
		s.volume += s.lot;
		s.time = LocalTime.now().format(TIME);
		s.trades.add(new Trade(s.time, s.last, s.lot, s.last.compareTo(before) >= 0 ? 'B' : 'S'));
		pending.add(s);
		return s;
	}

	/**
	 * The 312 quote for a stock, named as requested (screens compare Quotes[0] with their own
	 * symbol): {@code 312<sym|last|open|low|high|pe|52wLow-52wHigh|ask|bid|askSizeXbidSize|prevClose|volume|yyyy/MM/dd time>##CHANGE=..,CHANGE_PERCENT=..,EP=..,CAP=..,NAME=..,EXC=..##}.
	 * Extra modifiers (e.g. an echoed request's) come first.
	 */
	synchronized Reply quote(Stock s, String asSymbol, Request echo) {
		String body = String.join("|",
				Reply.escape(asSymbol, Reply.KV_CHARS), s.fmt(s.last), s.fmt(s.open), s.fmt(s.low), s.fmt(s.high), s.pe,
				s.fmt(s.low52) + "-" + s.fmt(s.high52), s.fmt(s.ask()), s.fmt(s.bid()),
				s.askSize + "X" + s.bidSize, s.fmt(s.prevClose), Long.toString(s.volume),
				LocalDate.now().format(ChartHandlers.DAY) + " " + s.time);
		return Reply.data(312, body).echo(echo)
				.mod("CHANGE", s.fmt(s.change()))
				.mod("CHANGE_PERCENT", s.changePercent().toPlainString())
				.mod("EP", s.fmt(s.last))
				.mod("CAP", s.fmt(s.cap()))
				.mod("NAME", s.name)
				.mod("EXC", s.exchange)
				.mod("TRADESYMBOL", s.symbol)
				.mod("LOTSIZE", s.lot);
	}
}
