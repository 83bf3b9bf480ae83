package brokerserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

/**
 * The quote area's requests: quotes, time and sales, trade summary, market depth, circuit
 * breaker, the market lists (top volume, gainers and losers, market indices), symbol search, the
 * watch lists, and the indicator definitions (GET /app/indicator.xml). Every reply is worked out
 * from the PriceBook (prices.csv, moved by the stream's timer, with its trades), indices.csv and
 * the watch lists each user keeps on this server (watchlists.csv at start, then 416 adds and
 * deletes).
 *
 * <pre>
 * 310 &lt;SYM&gt; EXC                                  → 312 quote + REMARK, TRADEABLE, INDICATORS, CB_STATUS
 * 850 &lt;EXCH|type=time_and_sales|Symbol=S|exchange=E&gt; → 852 Time,Price,Volume,BuyOrSell (newest first)
 * 850 &lt;EXCH|type=trade_summary|Symbol=S&gt;         → 852 Price,Trades,Volume,BidVolume,AskVolume
 * 850 &lt;CC|type=top_volume|exchange=E&gt;            → 852 market rows by volume
 * 850 &lt;CC|type=gainers_losers|exchange=E|list=L&gt;  → 852 market rows (L: gainer_value, loser_value,
 *                                                    gainer_percent, loser_percent)
 * 850 &lt;CC|type=market_indices&gt;                   → 852 Symbol,Description,Last,High,Open,Change,ChangePercent,Low
 * 590 &lt;TYPE=MARKET_DEPTH|SYMBOL=|EXCHANGE=&gt;       → 592 BUY,BUY_VOL,SELL,SELL_VOL (five levels)
 * 590 &lt;TYPE=CIRCUIT_BREAKER|SYMBOL=&gt;              → 592 REF_PRICE,UPPER_PRICE,LOWER_PRICE,START_TIME,END_TIME
 * 372 &lt;EXCHANGE=E|SEARCH=text&gt;                    → 374 Symbol,Description,Exchange,TradeSymbol + EXC (symbol search)
 * 404 &lt;ACCOUNTID=&gt;                               → 406 ID,Name (the session user's lists)
 * 412 &lt;ACCOUNTID=|WATCHLISTID=&gt;                  → 414 Exchange,Symbol,Description,LastPrice,BidPrice,Volume,
 *                                                    Change,ChangePercent,AskPrice
 * 416 &lt;add|delete|WATCHLISTID=|SYMBOL=|EXCH=&gt;    → 418 message|SUCCESS or message|FAILED
 * </pre>
 * A symbol the server does not know (or on another exchange than the one asked for) gives error
 * 699 with a "No data available" message; the watch list requests need a session (656).
 */
public final class QuoteHandlers {

	/** An index of indices.csv. */
	record Index(String symbol, String country, String name, BigDecimal base, List<String> members) {
	}

	/** One watch list: its id, name and EXCHANGE:SYMBOL entries in order. */
	static final class Watchlist {
		final String id;
		final String name;
		final List<String[]> entries = new ArrayList<>();

		Watchlist(String id, String name) {
			this.id = id;
			this.name = name;
		}

		Watchlist copy() {
			Watchlist w = new Watchlist(id, name);
			for (String[] e : entries) {
				w.entries.add(e.clone());
			}
			return w;
		}
	}

	/** The market lists show at most this many rows; time and sales this many trades. */
	static final int LIST_ROWS = 20;
	static final int TRADES_SHOWN = 50;
	static final int DEPTH_LEVELS = 5;

	private static final Map<BrokerServer, QuoteHandlers> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

	private final BrokerServer server;
	private final PriceBook book;
	private final List<Index> indices = new ArrayList<>();
	/** user (lower case) → the lists watchlists.csv gives them at start. */
	private final Map<String, List<Watchlist>> initialLists = new LinkedHashMap<>();
	/** user (lower case) → id → their lists as changed while the server runs. */
	private final Map<String, Map<String, Watchlist>> lists = new LinkedHashMap<>();

	private QuoteHandlers(BrokerServer server) throws IOException {
		this.server = server;
		this.book = server.prices;
		for (Map<String, String> r : DataFiles.csv(server.dataDir().resolve("indices.csv"))) {
			indices.add(new Index(r.get("symbol"), r.get("country"), r.get("name"), new BigDecimal(r.get("base_value")),
					splitList(r.get("members"))));
		}
		for (Map<String, String> r : DataFiles.csv(server.dataDir().resolve("watchlists.csv"))) {
			Watchlist w = new Watchlist(r.get("id"), r.get("name"));
			for (String e : splitList(r.get("symbols"))) {
				int colon = e.indexOf(':');
				w.entries.add(colon < 0 ? new String[] {"", e} : new String[] {e.substring(0, colon), e.substring(colon + 1)});
			}
			initialLists.computeIfAbsent(r.get("user").toLowerCase(Locale.ROOT), k -> new ArrayList<>()).add(w);
		}
	}

	static void register(BrokerServer s) {
		QuoteHandlers h;
		try {
			h = new QuoteHandlers(s);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		BY_SERVER.put(s, h);
		s.on(310, h::quote);
		s.on(850, h::lists);
		s.on590("MARKET_DEPTH", h::marketDepth);
		s.on590("CIRCUIT_BREAKER", h::circuitBreaker);
		s.on(372, h::symbolSearch);
		s.on(404, h::groups);
		s.on(412, h::groupSymbols);
		s.on(416, h::editGroup);
		s.onGet("/app/indicator.xml", "indicator.xml");
	}

	/** The quote handlers of a server (for tests). */
	public static QuoteHandlers of(BrokerServer s) {
		return BY_SERVER.get(s);
	}

	/**
	 * A trade of one board lot at the given price (kept within the daily limits), as the market
	 * would make it: the stock's last price moves there, the trade joins its time and sales, and
	 * the stream pushes the new quote on its next step. A trade at a limit trips the circuit
	 * breaker (CB_STATUS=Y, cooling-off for 5 minutes). Returns the price traded; null for an
	 * unknown symbol.
	 */
	public String trade(String symbol, String price) {
		synchronized (book) {
			PriceBook.Stock s = book.trade(symbol, new BigDecimal(price));
			return s == null ? null : s.fmt(s.last);
		}
	}

	/** The stock's last price as the quotes give it; null for an unknown symbol. */
	public String last(String symbol) {
		synchronized (book) {
			PriceBook.Stock s = book.find(symbol);
			return s == null ? null : s.fmt(s.last);
		}
	}

	/** The stock's upper daily limit; null for an unknown symbol. */
	public String upperLimit(String symbol) {
		synchronized (book) {
			PriceBook.Stock s = book.find(symbol);
			return s == null ? null : s.fmt(s.cap());
		}
	}

	/** The stock's lower daily limit; null for an unknown symbol. */
	public String lowerLimit(String symbol) {
		synchronized (book) {
			PriceBook.Stock s = book.find(symbol);
			return s == null ? null : s.fmt(s.floor());
		}
	}

	/** The symbols of the stocks the server prices. */
	public List<String> symbols() {
		List<String> out = new ArrayList<>();
		for (PriceBook.Stock s : book.all()) {
			out.add(s.symbol);
		}
		return out;
	}

	// =====================================================================================
	// Quote, time and sales, trade summary, depth, circuit breaker
	// =====================================================================================

	/** 310 → 312: the quote of the first raw field, on the exchange of EXC (or the exchange of the market it names) when given. */
	private Reply quote(Request req) throws ProtocolError {
		String symbol = req.raw.isEmpty() ? null : req.raw.get(0);
		PriceBook.Stock s = stock(symbol, InsightHandlers.exchangeOf(server, req.mod("EXC")));
		synchronized (book) {
			boolean atLimit = s.atLimit();
			List<String> member = new ArrayList<>();
			for (Index i : indices) {
				if (i.members().contains(s.symbol)) {
					member.add(i.name());
				}
			}
			return book.quote(s, s.symbol, req)
					.mod("REMARK", atLimit ? "Circuit breaker: price limit reached, cooling-off till " + s.coolingEnd() : "Normal trading")
					.mod("TRADEABLE", "TRUE")
					// The trade screen's default settlement currency (TradingHandlers: currency.EXCHANGE).
					.mod("DEFAULT_CURRENCY", TradingHandlers.of(server) != null ? TradingHandlers.of(server).currency(s.exchange) : null)
					.mod("INDICATORS", member.isEmpty() ? "--" : String.join(",", member))
					.mod("CB_STATUS", atLimit ? "Y" : "N");
		}
	}

	/** 850: the lists, by the type raw field. */
	private Reply lists(Request req) throws ProtocolError {
		String type = req.field("type");
		if (type == null) {
			throw new ProtocolError(600, "850 without a type is not served");
		}
		switch (type.toLowerCase(Locale.ROOT)) {
			case "time_and_sales":
				return timeAndSales(req);
			case "trade_summary":
				return tradeSummary(req);
			case "top_volume":
				return topVolume(req);
			case "gainers_losers":
				return gainersLosers(req);
			case "market_indices":
				return marketIndices(req);
			default:
				throw new ProtocolError(600, "850 type " + type + " is not served");
		}
	}

	/** The stock's trades, newest first. */
	private Reply timeAndSales(Request req) throws ProtocolError {
		PriceBook.Stock s = stock(req.field("Symbol"), exchangeOf(req));
		Csv csv = new Csv("Time", "Price", "Volume", "BuyOrSell");
		synchronized (book) {
			for (int i = s.trades.size() - 1; i >= 0 && csv.size() < TRADES_SHOWN; i--) {
				PriceBook.Trade t = s.trades.get(i);
				csv.row(t.time(), s.fmt(t.price()), t.quantity(), String.valueOf(t.side()));
			}
		}
		return Reply.csv(852, csv).echo(req).mod("SYMBOL", s.symbol);
	}

	/**
	 * The stock's trades by price, highest first: number of trades, volume, and the volume sold at
	 * the bid (BidVolume) and bought at the ask (AskVolume).
	 */
	private Reply tradeSummary(Request req) throws ProtocolError {
		PriceBook.Stock s = stock(req.field("Symbol"), exchangeOf(req));
		Csv csv = new Csv("Price", "Trades", "Volume", "BidVolume", "AskVolume");
		synchronized (book) {
			Map<BigDecimal, long[]> byPrice = new TreeMap<>(Comparator.reverseOrder());
			for (PriceBook.Trade t : s.trades) {
				long[] sums = byPrice.computeIfAbsent(t.price().stripTrailingZeros(), k -> new long[4]);
				sums[0]++;
				sums[1] += t.quantity();
				sums[t.side() == 'S' ? 2 : 3] += t.quantity();
			}
			for (Map.Entry<BigDecimal, long[]> e : byPrice.entrySet()) {
				long[] v = e.getValue();
				csv.row(s.fmt(e.getKey()), v[0], v[1], v[2], v[3]);
			}
		}
		return Reply.csv(852, csv).echo(req).mod("SYMBOL", s.symbol);
	}

	/** 590 MARKET_DEPTH → 592: five bid levels down and five ask levels up from the best prices. */
	private Reply marketDepth(Request req) throws ProtocolError {
		PriceBook.Stock s = stock(req.field("SYMBOL"), req.field("EXCHANGE"));
		Csv csv = new Csv("BUY", "BUY_VOL", "SELL", "SELL_VOL");
		synchronized (book) {
			for (int i = 0; i < DEPTH_LEVELS; i++) {
				BigDecimal step = s.tick.multiply(BigDecimal.valueOf(i));
				BigDecimal bid = s.bid().subtract(step);
				boolean hasBid = bid.signum() > 0;
				csv.row(hasBid ? s.fmt(bid) : "--", hasBid ? depthVolume(s.bidSize, i, s.lot) : 0,
						s.fmt(s.ask().add(step)), depthVolume(s.askSize, i, s.lot));
			}
		}
		return Reply.csv(592, csv).echo(req).mod("REQUEST_FOR", "MARKET_DEPTH").mod("SYMBOL", s.symbol);
	}

	/** Queued volume of a level: the best level's size, half as much again for each level further out. */
	private static long depthVolume(long bestSize, int level, int lot) {
		long v = bestSize + bestSize * level / 2;
		return Math.max(lot, v / lot * lot);
	}

	/**
	 * 590 CIRCUIT_BREAKER → 592: the reference price (prev close), the daily limits and, while the
	 * stock sits at a limit, the cooling-off window (from its first trade at the limit).
	 */
	private Reply circuitBreaker(Request req) throws ProtocolError {
		PriceBook.Stock s = stock(req.field("SYMBOL"), req.field("EXCHANGE"));
		Csv csv = new Csv("REF_PRICE", "UPPER_PRICE", "LOWER_PRICE", "START_TIME", "END_TIME");
		synchronized (book) {
			boolean atLimit = s.atLimit();
			csv.row(s.fmt(s.prevClose), s.fmt(s.cap()), s.fmt(s.floor()), atLimit ? s.coolingStart() : "--",
					atLimit ? s.coolingEnd() : "--");
		}
		return Reply.csv(592, csv).echo(req).mod("REQUEST_FOR", "CIRCUIT_BREAKER").mod("SYMBOL", s.symbol);
	}

	// =====================================================================================
	// Market lists
	// =====================================================================================

	private static final String[] ROW_HEADERS = {"Symbol", "Description", "Last", "BidPrice", "Volume", "Change",
			"ChangePercent", "AskPrice", "Open", "High", "Low", "EXC"};

	private static Object[] marketRow(PriceBook.Stock s) {
		return new Object[] {s.symbol, s.name, s.fmt(s.last), s.fmt(s.bid()), s.volume, s.fmt(s.change()),
				s.changePercent().toPlainString(), s.fmt(s.ask()), s.fmt(s.open), s.fmt(s.high), s.fmt(s.low), s.exchange};
	}

	/** The stocks of an exchange (all when none is named). */
	private List<PriceBook.Stock> onExchange(String exchange) {
		List<PriceBook.Stock> out = new ArrayList<>();
		for (PriceBook.Stock s : book.all()) {
			if (Request.blank(exchange) || s.exchange.equalsIgnoreCase(exchange.trim())) {
				out.add(s);
			}
		}
		return out;
	}

	/** The exchange's stocks by the day's volume, largest first. */
	private Reply topVolume(Request req) {
		String exchange = req.field("exchange");
		Csv csv = new Csv(ROW_HEADERS);
		synchronized (book) {
			List<PriceBook.Stock> stocks = onExchange(exchange);
			stocks.sort(Comparator.comparingLong((PriceBook.Stock s) -> s.volume).reversed());
			for (PriceBook.Stock s : stocks.subList(0, Math.min(LIST_ROWS, stocks.size()))) {
				csv.row(marketRow(s));
			}
		}
		return Reply.csv(852, csv).echo(req).mod("EXCHANGE", exchange);
	}

	/**
	 * The exchange's gainers (change above 0) or losers (below 0), by change value or by change
	 * percent, the largest move first.
	 */
	private Reply gainersLosers(Request req) throws ProtocolError {
		String exchange = req.field("exchange");
		String list = req.field("list");
		if (list == null) {
			throw new ProtocolError(600, "gainers_losers needs a list");
		}
		String l = list.toLowerCase(Locale.ROOT);
		boolean gainers = l.startsWith("gainer");
		boolean byPercent = l.endsWith("percent");
		if (!(gainers || l.startsWith("loser")) || !(byPercent || l.endsWith("value"))) {
			throw new ProtocolError(600, "gainers_losers list " + list + " is not served");
		}
		Csv csv = new Csv(ROW_HEADERS);
		synchronized (book) {
			List<PriceBook.Stock> stocks = new ArrayList<>();
			for (PriceBook.Stock s : onExchange(exchange)) {
				if (s.change().signum() == (gainers ? 1 : -1)) {
					stocks.add(s);
				}
			}
			Comparator<PriceBook.Stock> move = byPercent ? Comparator.comparing(PriceBook.Stock::changePercent)
					: Comparator.comparing(PriceBook.Stock::change);
			stocks.sort(gainers ? move.reversed() : move);
			for (PriceBook.Stock s : stocks.subList(0, Math.min(LIST_ROWS, stocks.size()))) {
				csv.row(marketRow(s));
			}
		}
		return Reply.csv(852, csv).echo(req).mod("EXCHANGE", exchange).mod("LIST", l);
	}

	/**
	 * The indices of the country (first raw field): each is base_value times the sum of its
	 * members' prices over the sum of their previous closes (open, high and low likewise).
	 */
	private Reply marketIndices(Request req) {
		String country = req.raw.isEmpty() ? null : req.raw.get(0);
		Csv csv = new Csv("Symbol", "Description", "Last", "High", "Open", "Change", "ChangePercent", "Low");
		synchronized (book) {
			for (Index i : indices) {
				if (!Request.blank(country) && !i.country().equalsIgnoreCase(country.trim())) {
					continue;
				}
				BigDecimal prev = BigDecimal.ZERO, last = BigDecimal.ZERO, open = BigDecimal.ZERO, high = BigDecimal.ZERO,
						low = BigDecimal.ZERO;
				for (String m : i.members()) {
					PriceBook.Stock s = book.find(m);
					if (s == null) {
						continue;
					}
					prev = prev.add(s.prevClose);
					last = last.add(s.last);
					open = open.add(s.open);
					high = high.add(s.high);
					low = low.add(s.low);
				}
				if (prev.signum() == 0) {
					continue;
				}
				BigDecimal value = level(i.base(), last, prev);
				BigDecimal change = value.subtract(i.base().setScale(2, RoundingMode.HALF_UP));
				BigDecimal percent = change.multiply(BigDecimal.valueOf(100)).divide(i.base(), 2, RoundingMode.HALF_UP);
				csv.row(i.symbol(), i.name(), value.toPlainString(), level(i.base(), high, prev).toPlainString(),
						level(i.base(), open, prev).toPlainString(), change.toPlainString(), percent.toPlainString(),
						level(i.base(), low, prev).toPlainString());
			}
		}
		return Reply.csv(852, csv).echo(req).mod("COUNTRY", country);
	}

	private static BigDecimal level(BigDecimal base, BigDecimal sum, BigDecimal prevSum) {
		return base.multiply(sum).divide(prevSum, 2, RoundingMode.HALF_UP);
	}

	// =====================================================================================
	// Symbol search
	// =====================================================================================

	/**
	 * 372 → 374: the exchange's symbols whose code starts with the text or whose name contains
	 * it, ignoring case; exact code first, then other code matches, then name matches.
	 */
	private Reply symbolSearch(Request req) {
		String exchange = req.field("EXCHANGE");
		String text = req.field("SEARCH");
		String q = text == null ? "" : text.trim().toUpperCase(Locale.ROOT);
		Csv csv = new Csv("Symbol", "Description", "Exchange", "TradeSymbol");
		if (!q.isEmpty()) {
			List<PriceBook.Stock> exact = new ArrayList<>(), code = new ArrayList<>(), name = new ArrayList<>();
			for (PriceBook.Stock s : onExchange(exchange)) {
				String sym = s.symbol.toUpperCase(Locale.ROOT);
				if (sym.equals(q)) {
					exact.add(s);
				} else if (sym.startsWith(q)) {
					code.add(s);
				} else if (s.name.toUpperCase(Locale.ROOT).contains(q)) {
					name.add(s);
				}
			}
			for (List<PriceBook.Stock> group : List.of(exact, code, name)) {
				for (PriceBook.Stock s : group) {
					csv.row(s.symbol, s.name, s.exchange, s.symbol);
				}
			}
		}
		return Reply.csv(374, csv).echo(req).mod("EXC", Request.blank(exchange) ? "" : exchange.trim())
				.mod("COUNT", csv.size());
	}

	// =====================================================================================
	// Watch lists (per user)
	// =====================================================================================

	/** The user's lists, created from watchlists.csv on first use. */
	private Map<String, Watchlist> listsOf(String user) {
		String key = user.toLowerCase(Locale.ROOT);
		Map<String, Watchlist> m = lists.get(key);
		if (m == null) {
			m = new LinkedHashMap<>();
			for (Watchlist w : initialLists.getOrDefault(key, List.of())) {
				m.put(w.id, w.copy());
			}
			lists.put(key, m);
		}
		return m;
	}

	/** 404 → 406: the session user's lists (ID, Name). */
	private Reply groups(Request req) throws ProtocolError {
		BrokerServer.Session session = server.requireSession(req);
		Csv csv = new Csv("ID", "Name");
		synchronized (lists) {
			for (Watchlist w : listsOf(session.user()).values()) {
				csv.row(w.id, w.name);
			}
		}
		return Reply.csv(406, csv).echo(req).mod("COUNT", csv.size());
	}

	/** 412 → 414: the symbols of one list with their current prices. */
	private Reply groupSymbols(Request req) throws ProtocolError {
		BrokerServer.Session session = server.requireSession(req);
		String id = req.field("WATCHLISTID");
		Csv csv = new Csv("Exchange", "Symbol", "Description", "LastPrice", "BidPrice", "Volume", "Change", "ChangePercent",
				"AskPrice");
		Watchlist w;
		synchronized (lists) {
			w = id == null ? null : listsOf(session.user()).get(id);
			if (w == null) {
				throw new ProtocolError(699, "No data available: watchlist " + id + " not found");
			}
			w = w.copy();
		}
		synchronized (book) {
			for (String[] e : w.entries) {
				PriceBook.Stock s = book.find(e[1]);
				if (s == null) {
					continue;
				}
				csv.row(e[0].isEmpty() ? s.exchange : e[0], s.symbol, s.name, s.fmt(s.last), s.fmt(s.bid()), s.volume,
						s.fmt(s.change()), s.changePercent().toPlainString(), s.fmt(s.ask()));
			}
		}
		return Reply.csv(414, csv).echo(req).mod("WATCHLISTID", id).mod("WATCHLIST_NAME", w.name);
	}

	/**
	 * 416 → 418: adds a symbol to (first raw field "add") or deletes it from ("delete") a list of
	 * the session user. Body "message|SUCCESS" or "message|FAILED"; the app shows the message.
	 */
	private Reply editGroup(Request req) throws ProtocolError {
		BrokerServer.Session session = server.requireSession(req);
		String action = req.raw.isEmpty() ? "" : req.raw.get(0).trim().toLowerCase(Locale.ROOT);
		String id = req.field("WATCHLISTID");
		String symbol = req.field("SYMBOL");
		String exchange = req.field("EXCH");
		if (!action.equals("add") && !action.equals("delete")) {
			throw new ProtocolError(600, "416 " + action + " is not served");
		}
		String message;
		boolean ok = false;
		synchronized (lists) {
			Watchlist w = Request.blank(id) ? null : listsOf(session.user()).get(id);
			PriceBook.Stock s = book.find(symbol);
			if (w == null) {
				message = "Watchlist " + id + " was not found.";
			} else if (action.equals("add")) {
				if (s == null || (!Request.blank(exchange) && !s.exchange.equalsIgnoreCase(exchange.trim()))) {
					message = "Symbol " + symbol + " was not found on " + exchange + ".";
				} else if (indexOf(w, s.symbol) >= 0) {
					message = s.symbol + " is already in " + w.name + ".";
				} else {
					w.entries.add(new String[] {s.exchange, s.symbol});
					message = s.symbol + " (" + s.name + ") has been added to " + w.name + ".";
					ok = true;
				}
			} else {
				int at = indexOf(w, s != null ? s.symbol : symbol);
				if (at < 0) {
					message = symbol + " is not in " + w.name + ".";
				} else {
					w.entries.remove(at);
					message = (s != null ? s.symbol : symbol) + " has been deleted from " + w.name + ".";
					ok = true;
				}
			}
		}
		return Reply.data(418, Reply.escape(message, Reply.KV_CHARS) + "|" + (ok ? "SUCCESS" : "FAILED")).echo(req)
				.mod("WATCHLISTID", id).mod("SYMBOL", symbol);
	}

	private static int indexOf(Watchlist w, String symbol) {
		for (int i = 0; i < w.entries.size(); i++) {
			if (w.entries.get(i)[1].equalsIgnoreCase(symbol == null ? "" : symbol.trim())) {
				return i;
			}
		}
		return -1;
	}

	// =====================================================================================
	// Helpers
	// =====================================================================================

	/** The 850 requests name the exchange as "exchange=" or as their first raw field. */
	private static String exchangeOf(Request req) {
		String e = req.field("exchange");
		if (Request.blank(e) && !req.raw.isEmpty() && req.raw.get(0).indexOf('=') < 0) {
			e = req.raw.get(0);
		}
		return e;
	}

	/** The stock of a symbol, on the given exchange when one is named; else error 699. */
	private PriceBook.Stock stock(String symbol, String exchange) throws ProtocolError {
		if (Request.blank(symbol)) {
			throw new ProtocolError(699, "No data available: no symbol given");
		}
		PriceBook.Stock s = book.find(symbol);
		if (s == null || (!Request.blank(exchange) && !s.exchange.equalsIgnoreCase(exchange.trim()))) {
			throw new ProtocolError(699, "No data available for " + symbol.trim()
					+ (Request.blank(exchange) ? "" : " on " + exchange.trim()));
		}
		return s;
	}

	private static List<String> splitList(String cell) {
		List<String> out = new ArrayList<>();
		if (cell != null) {
			for (String p : cell.split(";")) {
				if (!p.isBlank()) {
					out.add(p.trim());
				}
			}
		}
		return out;
	}
}
