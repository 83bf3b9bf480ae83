package brokerserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The trading requests: orders (540 validate / new / amend, 544 withdraw, 548 list), balances
 * (454 limits, custody / stock balance, trust balance), holdings (478 portfolio and outstanding
 * positions) and the advance order terms (590 INDICATE_DISCLAIMER VALUE=REACH).
 *
 * Every answer is computed from the server's state: per trading account its cash, holdings,
 * orders and unsettled contracts, seeded from trading_accounts.csv, holdings.csv, orders.csv and
 * outstanding.csv, and the live prices of the PriceBook. An order is checked against the rules
 * (symbol, board lot, tick, daily limits, GTD date, payment mode, settlement currency, trade
 * password) and against the account (buying power for a buy, free shares for a sell). A
 * validation (VALIDATE=1) answers "Order validated successfully.|0|token"; the order itself must
 * come back with that token (TOKENID). An accepted order gets an order id and is kept; a buy whose
 * limit reaches the ask (a sell whose limit reaches the bid) or a market order fills at once at the
 * ask (bid), the others wait (PO) and fill when the price comes to them (checked whenever an
 * account's orders, balances or holdings are asked for); contingent orders (Q) wait for their
 * trigger first. A fill moves cash and shares and adds an unsettled contract (due in
 * settlement.days business days).
 *
 * Order statuses (the View Orders filters): PO pending, Q queued (trigger not reached), F filled,
 * C withdrawn, E expired, R rejected.
 */
final class TradingHandlers {

	private static final Map<BrokerServer, TradingHandlers> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

	static final DateTimeFormatter RECEIVED = DateTimeFormatter.ofPattern("dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);
	static final DateTimeFormatter GTD_REQUEST = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	static final BigDecimal HUNDRED = BigDecimal.valueOf(100);
	/** Characters escaped in the values of 550 / 480 records ("k=v,k=v" joined by '|' or '&'). */
	static final String RECORD_CHARS = ",=|&<>#\n";

	/** A trading account and its money. */
	static final class Account {
		final String id;
		final String user;
		final String displayName;
		final String type;
		String prefunded;
		BigDecimal marginLimit;
		BigDecimal cash;
		BigDecimal trust;
		String currency;
		String paymentModes;
		String osPosPaymentModes;
		String basicOrder;
		String advanceOrder;
		/** Shares held, by symbol (upper case). */
		final Map<String, Holding> holdings = new LinkedHashMap<>();

		Account(String id, String user, String displayName, String type) {
			this.id = id;
			this.user = user;
			this.displayName = displayName;
			this.type = type;
		}
	}

	static final class Holding {
		final String symbol;
		final String exchange;
		long quantity;
		BigDecimal avgPrice;
		LocalDate since;

		Holding(String symbol, String exchange, long quantity, BigDecimal avgPrice, LocalDate since) {
			this.symbol = symbol;
			this.exchange = exchange;
			this.quantity = quantity;
			this.avgPrice = avgPrice;
			this.since = since;
		}
	}

	static final class Order {
		String id;
		String number;
		String account;
		String symbol;
		String exchange;
		String name;
		/** BUY, SELL or SS (short sell). */
		String action;
		/** LIMIT or MARKET. */
		String orderType;
		String validity;
		LocalDate gtd;
		String currency;
		String paymentMode;
		long quantity;
		long filled;
		BigDecimal price;
		BigDecimal fillPrice;
		String status;
		LocalDateTime received;
		/** BP, BSTP, BSS or null. */
		String triggerType;
		String triggerPriceType;
		String triggerCondition;
		BigDecimal triggerPrice;
		String monitorStock;
		String session;

		long remaining() {
			return quantity - filled;
		}

		boolean open() {
			return "PO".equals(status) || "Q".equals(status);
		}
	}

	/** An unsettled contract (O/S positions). */
	static final class Contract {
		String id;
		String account;
		boolean contra;
		String symbol;
		String exchange;
		String side;
		BigDecimal price;
		BigDecimal sellPrice;
		long quantity;
		LocalDateTime time;
		LocalDate due;
	}

	/** A validation token: what the validated request was, for the order that must follow it. */
	record Token(String id, String session, String kind, String key, String orderId, long expires) {
	}

	private final BrokerServer server;
	private final PriceBook book;
	private final Map<String, String> settings;
	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final List<Order> orders = new ArrayList<>();
	private final List<Contract> contracts = new ArrayList<>();
	private final Map<String, Token> tokens = new ConcurrentHashMap<>();
	/** Users (lower case) who accepted the advance order terms. */
	private final Set<String> reachAccepted = ConcurrentHashMap.newKeySet();
	private final SecureRandom random = new SecureRandom();
	private long nextOrderId = 880001;
	private long nextContract = 250001;

	private TradingHandlers(BrokerServer server) throws IOException {
		this.server = server;
		this.book = server.prices;
		Path dir = server.dataDir();
		this.settings = DataFiles.properties(dir.resolve("trading.properties"));
		Map<String, Map<String, String>> rows = new LinkedHashMap<>();
		for (Map<String, String> r : DataFiles.csv(dir.resolve("trading_accounts.csv"))) {
			rows.put(r.get("account"), r);
		}
		for (Accounts.User u : server.accounts.all()) {
			for (Accounts.Trading t : u.accounts()) {
				Map<String, String> r = rows.containsKey(t.id()) ? rows.get(t.id()) : rows.get("*");
				Account a = new Account(t.id(), u.user(), t.displayName(), t.type());
				a.prefunded = r.get("prefunded");
				a.marginLimit = new BigDecimal(r.get("margin_limit"));
				a.cash = new BigDecimal(r.get("cash"));
				a.trust = new BigDecimal(r.get("trust"));
				a.currency = r.get("currency");
				a.paymentModes = r.get("payment_modes");
				a.osPosPaymentModes = r.get("os_pos_payment_modes");
				a.basicOrder = r.get("basic_order");
				a.advanceOrder = r.get("advance_order");
				accounts.put(a.id, a);
			}
		}
		for (Map<String, String> r : DataFiles.csv(dir.resolve("holdings.csv"))) {
			Account a = accounts.get(r.get("account"));
			if (a != null) {
				a.holdings.put(r.get("symbol").toUpperCase(Locale.ROOT), new Holding(r.get("symbol").toUpperCase(Locale.ROOT),
						r.get("exchange"), Long.parseLong(r.get("quantity")), new BigDecimal(r.get("avg_price")), LocalDate.parse(r.get("since"))));
			}
		}
		for (Map<String, String> r : DataFiles.csv(dir.resolve("orders.csv"))) {
			PriceBook.Stock s = book.find(r.get("symbol"));
			if (s == null || !accounts.containsKey(r.get("account"))) {
				continue;
			}
			Order o = new Order();
			o.id = Long.toString(nextOrderId++);
			o.number = orderNumber(o.id);
			o.account = r.get("account");
			o.symbol = s.symbol;
			o.exchange = s.exchange;
			o.name = s.name;
			o.action = r.get("action");
			o.orderType = r.get("order_type");
			o.validity = r.get("validity");
			o.currency = r.get("currency");
			o.paymentMode = r.get("payment_mode");
			o.quantity = Long.parseLong(r.get("quantity"));
			o.filled = Long.parseLong(r.get("filled"));
			o.price = new BigDecimal(r.get("price"));
			o.fillPrice = o.filled > 0 ? o.price : null;
			o.status = r.get("status");
			o.received = LocalDate.now().minusDays(Long.parseLong(r.get("days_ago"))).atTime(9, 30);
			orders.add(o);
		}
		for (Map<String, String> r : DataFiles.csv(dir.resolve("outstanding.csv"))) {
			PriceBook.Stock s = book.find(r.get("symbol"));
			if (s == null || !accounts.containsKey(r.get("account"))) {
				continue;
			}
			Contract c = new Contract();
			c.id = r.get("id");
			c.account = r.get("account");
			c.contra = "CONTRA".equalsIgnoreCase(r.get("category"));
			c.symbol = s.symbol;
			c.exchange = s.exchange;
			c.side = r.get("side");
			c.price = new BigDecimal(r.get("price"));
			c.sellPrice = new BigDecimal(r.get("sell_price"));
			c.quantity = Long.parseLong(r.get("quantity"));
			c.time = LocalDate.now().minusDays(Long.parseLong(r.get("days_ago"))).atTime(10, 0);
			c.due = settlementDate(c.time.toLocalDate());
			contracts.add(c);
		}
	}

	static void register(BrokerServer s) {
		TradingHandlers h;
		try {
			h = new TradingHandlers(s);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		BY_SERVER.put(s, h);
		s.on(540, h::order);
		s.on(544, h::withdraw);
		s.on(548, h::viewOrders);
		s.on(454, h::balances);
		s.on(478, h::holdings);
		// 590 INDICATE_DISCLAIMER is LoginHandlers' (1FA); VALUE=REACH is handed to reachTerms.
	}

	/** The trading handlers of a server (for the other handler files and tests). */
	static TradingHandlers of(BrokerServer s) {
		return BY_SERVER.get(s);
	}

	// =====================================================================================
	// Login data (LoginHandlers) and the quote's currency (QuoteHandlers)
	// =====================================================================================

	/** The trading modifiers of a login answer: trading.properties' mod.* and the user's REACH_TC. */
	Map<String, String> loginMods(Accounts.User user) {
		Map<String, String> mods = new LinkedHashMap<>();
		for (Map.Entry<String, String> e : settings.entrySet()) {
			if (e.getKey().startsWith("mod.")) {
				mods.put(e.getKey().substring(4), e.getValue());
			}
		}
		mods.put("REACH_TC", reachAccepted.contains(key(user.user())) ? "Y" : "N");
		return mods;
	}

	/**
	 * The fields a 436 account record carries for the trade screens, as ",K=V" pieces:
	 * PaymentType, OSPosPaymentType, Prefunded, Margin, BasicOrder, AdvanceOrderFlagsNew.
	 */
	String accountFields(String accountId) {
		Account a = accounts.get(accountId);
		if (a == null) {
			return "";
		}
		return ",PaymentType=" + field(a.paymentModes) + ",OSPosPaymentType=" + field(a.osPosPaymentModes)
				+ ",Prefunded=" + field(a.prefunded) + ",Margin=" + field(money(a.marginLimit))
				+ ",BasicOrder=" + field(a.basicOrder) + ",AdvanceOrderFlagsNew=" + field(a.advanceOrder);
	}

	private static String field(String v) {
		return v == null ? "" : v.replaceAll("[,=&|<>#\n]", " ").trim();
	}

	/** The currency of an exchange's prices (currency.EXCHANGE of trading.properties). */
	String currency(String exchange) {
		return settings.getOrDefault("currency." + exchange, "SGD");
	}

	// =====================================================================================
	// 590 INDICATE_DISCLAIMER VALUE=REACH
	// =====================================================================================

	/** ACCEPT=Y: the user accepted the advance order terms (REACH_TC=Y from the next login); N withdraws it. 592 HEADERS[0] OK. */
	Reply reachTerms(Request req) throws ProtocolError {
		BrokerServer.Session s = server.requireSession(req);
		String accept = req.field("ACCEPT");
		String answer;
		if ("Y".equalsIgnoreCase(accept)) {
			reachAccepted.add(key(s.user()));
			answer = "OK";
		} else if ("N".equalsIgnoreCase(accept)) {
			reachAccepted.remove(key(s.user()));
			answer = "OK";
		} else {
			answer = "Please accept the advance order terms to use advance orders.";
		}
		return Reply.csv(592, new Csv(answer)).echo(req).mod("REQUEST_FOR", "INDICATE_DISCLAIMER")
				.mod("REACH_TC", reachAccepted.contains(key(s.user())) ? "Y" : "N");
	}

	// =====================================================================================
	// 540 orders
	// =====================================================================================

	/** 540 EQUITY|ADD|..., EQUITY|AMEND|..., EQUITY|CANCEL|... → 542 "message|orderId[|token]". */
	private Reply order(Request req) throws ProtocolError {
		BrokerServer.Session session = server.requireSession(req);
		String verb = req.raw.size() > 1 ? req.raw.get(1).trim().toUpperCase(Locale.ROOT) : "";
		boolean validate = "1".equals(req.field("VALIDATE"));
		synchronized (this) {
			sweep();
			switch (verb) {
				case "ADD":
					return validate ? validateNew(req, session) : placeNew(req, session);
				case "AMEND":
					return validate ? validateExisting(req, session, "AMEND") : amend(req, session);
				case "CANCEL":
					return validate ? validateExisting(req, session, "CANCEL") : reply542(req, "Please withdraw the order from View Orders.", null, null);
				default:
					throw new ProtocolError(601, "540 needs EQUITY|ADD, EQUITY|AMEND or EQUITY|CANCEL");
			}
		}
	}

	/** A rejection: "message" alone (no order id), which the screens show as an error. */
	private static final class Rejected extends Exception {
		private static final long serialVersionUID = 1L;

		Rejected(String message) {
			super(message);
		}
	}

	private Reply reply542(Request req, String message, String orderId, String token) {
		StringBuilder body = new StringBuilder(Reply.escape(message, Reply.KV_CHARS));
		if (orderId != null) {
			body.append('|').append(orderId);
			if (token != null) {
				body.append('|').append(token);
			}
		}
		Reply r = Reply.data(542, body.toString()).echo(req);
		if (req.mod("REQUEST_FOR") == null) {
			r.mod("REQUEST_FOR", "ORDER");
		}
		return r.mod("ORDER_STATUS", orderId == null ? "REJECTED" : "OK");
	}

	/** VALIDATE=1 of a new order: the checks, then "Order validated successfully.|0|token". */
	private Reply validateNew(Request req, BrokerServer.Session session) throws ProtocolError {
		try {
			Order o = parseOrder(req, session, true);
			String id = newToken(session, "NEW", orderKey(o), null);
			return reply542(req, "Order validated successfully.", "0", id);
		} catch (Rejected e) {
			return reply542(req, e.getMessage(), null, null);
		}
	}

	/** A new order (REQUEST_FOR NEW_ORDER): checked again, with its token and trade password, then kept. */
	private Reply placeNew(Request req, BrokerServer.Session session) throws ProtocolError {
		try {
			Order o = parseOrder(req, session, false);
			String tokenId = req.field("TOKENID");
			if (!Request.blank(tokenId)) {
				Token t = tokens.remove(tokenId.trim());
				if (t == null || !t.session().equals(session.id()) || !"NEW".equals(t.kind()) || t.expires() < System.currentTimeMillis()) {
					throw new Rejected("The order confirmation has expired. Please submit the order again.");
				}
				if (!t.key().equals(orderKey(o))) {
					throw new Rejected("The order differs from the one validated. Please submit the order again.");
				}
			}
			checkE2ePassword(req, session);
			o.id = Long.toString(nextOrderId++);
			o.number = orderNumber(o.id);
			o.received = LocalDateTime.now();
			o.filled = 0;
			o.status = o.triggerType != null ? "Q" : "PO";
			orders.add(o);
			sweep();
			String message;
			if ("F".equals(o.status)) {
				message = "Order " + o.id + " filled: " + o.action + " " + o.quantity + " " + o.symbol + " at " + priceText(o, o.fillPrice) + ".";
			} else if ("Q".equals(o.status)) {
				message = "Order " + o.id + " accepted. It is queued until its trigger condition is met.";
			} else {
				message = "Order " + o.id + " submitted successfully.";
			}
			return reply542(req, message, o.id, null);
		} catch (Rejected e) {
			return reply542(req, e.getMessage(), null, null);
		}
	}

	/**
	 * The order of a 540 ADD: account, symbol, quantity, price and the rules. check=true for the
	 * validation step (the plain PASSWORD is checked there).
	 */
	private Order parseOrder(Request req, BrokerServer.Session session, boolean validation) throws Rejected, ProtocolError {
		Account a = account(req.field("ACCOUNT_ID"), session);
		if (validation) {
			checkPlainPassword(req, session);
		}
		String symbol = req.field("SYMBOL");
		String exchange = req.field("EXCHANGE");
		PriceBook.Stock s = book.find(symbol);
		if (Request.blank(symbol) || s == null) {
			throw new Rejected("Invalid stock code " + (symbol == null ? "" : symbol.trim()) + ".");
		}
		if (!Request.blank(exchange) && !exchange.trim().equalsIgnoreCase(s.exchange)) {
			throw new Rejected(s.symbol + " is not traded on " + exchange.trim() + ".");
		}
		Order o = new Order();
		o.account = a.id;
		o.symbol = s.symbol;
		o.exchange = s.exchange;
		o.name = s.name;
		String action = upper(req.field("ACTION"));
		if ("SELLSHORT".equals(action) || "SHORT SELL".equals(action) || "SS".equals(action)) {
			action = "SS";
		}
		if (!"BUY".equals(action) && !"SELL".equals(action) && !"SS".equals(action)) {
			throw new Rejected("Invalid order action.");
		}
		o.action = action;
		o.quantity = quantity(req.field("QUANTITY"), s);
		String type = upper(req.field("ORDER_TYPE"));
		o.orderType = "MARKET".equals(type) ? "MARKET" : "LIMIT";
		if (!Request.blank(type) && !"LIMIT".equals(type) && !"MARKET".equals(type)) {
			throw new Rejected("Order type " + type + " is not available.");
		}
		o.price = "MARKET".equals(o.orderType) ? null : price(req.field("LIMIT_PRICE"), s);
		String validity = upper(req.field("VALIDITY"));
		if (Request.blank(validity)) {
			validity = upper(req.field("EXPIRY"));
		}
		o.validity = Request.blank(validity) ? "DAY" : validity;
		if ("GTD".equals(o.validity)) {
			o.gtd = gtdDate(req.field("GTD"));
		} else if (!"DAY".equals(o.validity)) {
			throw new Rejected("Validity " + o.validity + " is not available.");
		}
		if ("MARKET".equals(o.orderType) && !"DAY".equals(o.validity)) {
			throw new Rejected("A market order is valid for the day only.");
		}
		o.paymentMode = paymentMode(a, req.field("PAYMENT_MODE"), s);
		o.currency = settlementCurrency(req.field("CURRENCY"), s, o.action);
		if (("CPF".equals(o.paymentMode) || "SRS".equals(o.paymentMode)) && !"SGD".equals(o.currency)) {
			throw new Rejected(o.paymentMode + " orders settle in SGD only.");
		}
		if (("CPF".equals(o.paymentMode) || "SRS".equals(o.paymentMode)) && !"BUY".equals(o.action)) {
			throw new Rejected("Shares bought with " + o.paymentMode + " are sold with payment mode Cash.");
		}
		trigger(req, o, s);
		if ("SS".equals(o.action) && !"Cash".equalsIgnoreCase(a.type)) {
			throw new Rejected("Short sell is allowed for cash accounts only.");
		}
		checkFunds(a, o, s);
		return o;
	}

	/** The contingent fields (TRIGGER_TYPE BP / BSTP / BSS). */
	private void trigger(Request req, Order o, PriceBook.Stock s) throws Rejected {
		String type = upper(req.field("TRIGGER_TYPE"));
		if (Request.blank(type) || "NONE".equals(type)) {
			return;
		}
		switch (type) {
			case "BP": {
				o.triggerType = type;
				o.triggerPriceType = upper(req.field("TRIGGER_PRICE_TYPE"));
				o.triggerCondition = upper(req.field("TRIGGER_CONDITION"));
				String monitor = req.field("MONITOR_STOCK");
				PriceBook.Stock m = book.find(monitor);
				if (m == null) {
					throw new Rejected("Invalid contingent stock code " + (monitor == null ? "" : monitor.trim()) + ".");
				}
				o.monitorStock = m.symbol;
				if (!List.of("BASK", "BBID", "LDP").contains(o.triggerPriceType)) {
					throw new Rejected("Invalid trigger price type.");
				}
				if (!List.of("GTE", "LTE").contains(o.triggerCondition)) {
					throw new Rejected("Invalid trigger condition.");
				}
				o.triggerPrice = price(req.field("TRIGGER_PRICE"), m, "Trigger price");
				break;
			}
			case "BSTP": {
				o.triggerType = type;
				o.triggerPriceType = upper(req.field("TRIGGER_PRICE_TYPE"));
				if (Request.blank(o.triggerPriceType)) {
					o.triggerPriceType = "LDP";
				}
				o.monitorStock = s.symbol;
				o.triggerPrice = price(req.field("STOP_PRICE"), s, "Stop price");
				break;
			}
			case "BSS": {
				o.triggerType = type;
				o.session = upper(req.field("SESSION"));
				if (!List.of("OPEN", "PRE_CLOSE").contains(o.session)) {
					throw new Rejected("Please choose the session the order is for.");
				}
				break;
			}
			default:
				throw new Rejected("Contingent order type " + type + " is not available.");
		}
	}

	/** Buying power for a buy, free shares for a sell (a short sell needs neither). */
	private void checkFunds(Account a, Order o, PriceBook.Stock s) throws Rejected {
		if ("BUY".equals(o.action)) {
			BigDecimal cost = o.price != null ? o.price : s.ask();
			BigDecimal need = cost.multiply(BigDecimal.valueOf(o.quantity));
			BigDecimal power = buyingPower(a, null);
			if (need.compareTo(power) > 0) {
				throw new Rejected("Insufficient buying power. Order value " + a.currency + " " + money(need)
						+ " exceeds the available " + a.currency + " " + money(power) + ".");
			}
		} else if ("SELL".equals(o.action)) {
			long free = freeShares(a, o.symbol, null);
			if (o.quantity > free) {
				throw new Rejected("Insufficient stock balance. You can sell at most " + free + " " + o.symbol + " shares.");
			}
		}
	}

	/** Cash plus margin limit less what the open buys hold (the order skipped, for an amend). */
	private BigDecimal buyingPower(Account a, Order skip) {
		BigDecimal reserved = BigDecimal.ZERO;
		for (Order o : orders) {
			if (o != skip && o.account.equals(a.id) && o.open() && "BUY".equals(o.action)) {
				reserved = reserved.add(reservedPrice(o).multiply(BigDecimal.valueOf(o.remaining())));
			}
		}
		return a.cash.add(a.marginLimit).subtract(reserved).max(BigDecimal.ZERO);
	}

	private BigDecimal reservedPrice(Order o) {
		if (o.price != null) {
			return o.price;
		}
		PriceBook.Stock s = book.find(o.symbol);
		synchronized (book) {
			return s.ask();
		}
	}

	/** Shares held less those the open sells hold (the order skipped, for an amend). */
	private long freeShares(Account a, String symbol, Order skip) {
		Holding h = a.holdings.get(symbol);
		long free = h == null ? 0 : h.quantity;
		for (Order o : orders) {
			if (o != skip && o.account.equals(a.id) && o.open() && "SELL".equals(o.action) && o.symbol.equals(symbol)) {
				free -= o.remaining();
			}
		}
		return Math.max(0, free);
	}

	/** The session user's trading account (ACCOUNT_ID); 699 when it is not theirs. */
	private Account account(String accountId, BrokerServer.Session session) throws ProtocolError {
		Account a = accountId == null ? null : accounts.get(accountId.trim());
		if (a == null || !a.user.equalsIgnoreCase(session.user())) {
			throw new ProtocolError(699, "No trading account " + (accountId == null ? "" : accountId.trim()) + " for this login.");
		}
		return a;
	}

	private long quantity(String text, PriceBook.Stock s) throws Rejected {
		long q;
		try {
			q = Long.parseLong(text == null ? "" : text.trim());
		} catch (NumberFormatException e) {
			throw new Rejected("Invalid quantity.");
		}
		if (q <= 0) {
			throw new Rejected("Quantity must be more than zero.");
		}
		if (q % s.lot != 0) {
			throw new Rejected("Quantity must be in multiples of the board lot (" + s.lot + ").");
		}
		return q;
	}

	private BigDecimal price(String text, PriceBook.Stock s) throws Rejected {
		return price(text, s, "Price");
	}

	/** A price on the stock's tick grid within its daily limits. */
	private BigDecimal price(String text, PriceBook.Stock s, String label) throws Rejected {
		BigDecimal p;
		try {
			p = new BigDecimal(text == null ? "" : text.trim().replace(",", ""));
		} catch (NumberFormatException e) {
			throw new Rejected("Invalid " + label.toLowerCase(Locale.ROOT) + ".");
		}
		if (p.signum() <= 0) {
			throw new Rejected(label + " must be more than zero.");
		}
		if (p.remainder(s.tick).signum() != 0) {
			throw new Rejected(label + " " + p.stripTrailingZeros().toPlainString() + " is not a multiple of the tick size " + s.tick.toPlainString() + ".");
		}
		BigDecimal floor;
		BigDecimal cap;
		synchronized (book) {
			floor = s.floor();
			cap = s.cap();
		}
		if (p.compareTo(floor) < 0 || p.compareTo(cap) > 0) {
			throw new Rejected(label + " " + s.fmt(p) + " is outside today's price limits " + s.fmt(floor) + " to " + s.fmt(cap) + ".");
		}
		return p;
	}

	private LocalDate gtdDate(String text) throws Rejected {
		LocalDate d;
		try {
			d = LocalDate.parse(text == null ? "" : text.trim(), GTD_REQUEST);
		} catch (DateTimeParseException e) {
			throw new Rejected("Please choose the GTD date.");
		}
		LocalDate today = LocalDate.now();
		int days = Integer.parseInt(settings.getOrDefault("mod.GTD_DAYS", "30"));
		if (d.isBefore(today)) {
			throw new Rejected("The GTD date cannot be before today.");
		}
		if (d.isAfter(today.plusDays(days))) {
			throw new Rejected("The GTD date can be at most " + days + " days ahead.");
		}
		return d;
	}

	/** The order's payment mode, one of the account's for the exchange (EXCHANGE:Mode~Mode). */
	private String paymentMode(Account a, String mode, PriceBook.Stock s) throws Rejected {
		List<String> modes = modes(a.paymentModes, s.exchange);
		if (Request.blank(mode)) {
			return modes.isEmpty() ? "CASH" : modes.get(0).toUpperCase(Locale.ROOT);
		}
		for (String m : modes) {
			if (m.equalsIgnoreCase(mode.trim())) {
				return m.toUpperCase(Locale.ROOT);
			}
		}
		throw new Rejected("Payment mode " + mode.trim() + " is not available for this account.");
	}

	static List<String> modes(String spec, String exchange) {
		List<String> out = new ArrayList<>();
		if (spec == null) {
			return out;
		}
		for (String part : spec.split(";")) {
			String[] p = part.split(":", 2);
			if (p.length == 2 && p[0].trim().equalsIgnoreCase(exchange)) {
				for (String m : p[1].split("~")) {
					if (!m.isBlank()) {
						out.add(m.trim());
					}
				}
			}
		}
		return out;
	}

	/** The settlement currency, one of SETTLEMENT_CURRENCY's for the exchange and action. */
	private String settlementCurrency(String currency, PriceBook.Stock s, String action) throws Rejected {
		String label = "BUY".equals(action) ? "Buy" : "SELL".equals(action) ? "Sell" : "Short Sell";
		List<String> allowed = new ArrayList<>();
		String spec = settings.getOrDefault("mod.SETTLEMENT_CURRENCY", "");
		for (String ex : spec.split(";")) {
			String[] p = ex.split(":", 2);
			if (p.length == 2 && p[0].trim().equalsIgnoreCase(s.exchange)) {
				for (String t : p[1].split("\\|")) {
					String[] kv = t.split("~", 2);
					if (kv.length == 2 && kv[0].trim().equalsIgnoreCase(label)) {
						for (String c : kv[1].split("\\$")) {
							allowed.add(c.trim().toUpperCase(Locale.ROOT));
						}
					}
				}
			}
		}
		String c = Request.blank(currency) ? currency(s.exchange) : currency.trim().toUpperCase(Locale.ROOT);
		if (!allowed.isEmpty() && !allowed.contains(c)) {
			throw new Rejected(label + " orders on " + s.exchange + " settle in " + String.join(" or ", allowed) + " only.");
		}
		return c;
	}

	/** The validation step's plain PASSWORD, when the user's orders need the trade password. */
	private void checkPlainPassword(Request req, BrokerServer.Session session) throws Rejected {
		Accounts.User user = server.accounts.find(session.user());
		if (!"Y".equals(tradePasswordFlag(user))) {
			return;
		}
		String pwd = req.field("PASSWORD");
		if (Request.blank(pwd)) {
			throw new Rejected("Please enter your trading password.");
		}
		if (!pwd.equals(currentPassword(user))) {
			throw new Rejected("Invalid trading password.");
		}
	}

	/**
	 * The final request's E2E trade password (E2E=Y, E2ESID, E2ECUTOFF, E2EPWD, pdata), when the
	 * user's orders need the trade password: decrypted with the E2E session of 590 TYPE=E2E.
	 */
	private void checkE2ePassword(Request req, BrokerServer.Session session) throws Rejected {
		Accounts.User user = server.accounts.find(session.user());
		if (!"Y".equals(tradePasswordFlag(user))) {
			return;
		}
		LoginHandlers login = LoginHandlers.of(server);
		String e2ePwd = req.field("E2EPWD");
		if (login == null || Request.blank(e2ePwd) || !"Y".equalsIgnoreCase(req.field("E2E"))) {
			// Without E2E fields the plain password of the request is checked.
			String pwd = req.field("PASSWORD");
			if (Request.blank(pwd) || !pwd.equals(currentPassword(user))) {
				throw new Rejected("Invalid trading password.");
			}
			return;
		}
		try {
			LoginHandlers.PinBlock block = login.decryptE2e(req.field("E2ESID"), req.field("E2ECUTOFF"), e2ePwd, 1);
			String pin = block.pins.get(0);
			if (!pin.equals(currentPassword(user))) {
				throw new Rejected("Invalid trading password.");
			}
			String pdata = req.field("pdata");
			if (!Request.blank(pdata)) {
				login.checkPayload(pdata, "pwd", pin, block.session);
			}
		} catch (LoginHandlers.E2eError e) {
			throw new Rejected(e.getMessage());
		}
	}

	private String tradePasswordFlag(Accounts.User user) {
		LoginHandlers login = LoginHandlers.of(server);
		if (login != null) {
			return login.tradePasswordFlag(user);
		}
		return "Y".equalsIgnoreCase(user.pwdFlg()) ? "Y" : "N";
	}

	private String currentPassword(Accounts.User user) {
		LoginHandlers login = LoginHandlers.of(server);
		return login != null ? login.currentPassword(user) : user.password();
	}

	/** What a token binds a new order to: account, symbol, action, quantity, type and price. */
	private static String orderKey(Order o) {
		return o.account + "/" + o.symbol + "/" + o.action + "/" + o.quantity + "/" + o.orderType + "/"
				+ (o.price == null ? "-" : o.price.stripTrailingZeros().toPlainString()) + "/" + o.validity + "/" + o.triggerType;
	}

	private String newToken(BrokerServer.Session session, String kind, String key, String orderId) {
		String id;
		do {
			id = "T" + String.format("%010d", random.nextInt(Integer.MAX_VALUE));
		} while (tokens.containsKey(id));
		long minutes = Long.parseLong(settings.getOrDefault("token.minutes", "10"));
		tokens.put(id, new Token(id, session.id(), kind, key, orderId, System.currentTimeMillis() + minutes * 60000L));
		return id;
	}

	// ---- amend and withdraw

	/**
	 * VALIDATE=1 of an amend or a withdraw (the order's displayed values): the account's open
	 * order of that symbol, action, quantity and price must exist; its token names it.
	 */
	private Reply validateExisting(Request req, BrokerServer.Session session, String kind) throws ProtocolError {
		Account a = account(req.field("ACCOUNT_ID"), session);
		try {
			checkPlainPassword(req, session);
		} catch (Rejected e) {
			throw new ProtocolError(699, e.getMessage());
		}
		Order o = findDisplayed(a, req);
		if (o == null) {
			throw new ProtocolError(699, "The order can no longer be " + ("AMEND".equals(kind) ? "amended" : "withdrawn") + ". Please refresh the order list.");
		}
		String id = newToken(session, kind, o.id, o.id);
		return reply542(req, "Order validated successfully.", "0", id);
	}

	/** The open order a details screen shows (symbol, action, quantity, price). */
	private Order findDisplayed(Account a, Request req) {
		String symbol = req.field("SYMBOL");
		String action = upper(req.field("ACTION"));
		String qty = req.field("QUANTITY");
		String price = req.field("LIMIT_PRICE");
		for (int i = orders.size() - 1; i >= 0; i--) {
			Order o = orders.get(i);
			if (!o.account.equals(a.id) || !o.open() || symbol == null || !o.symbol.equalsIgnoreCase(symbol.trim())) {
				continue;
			}
			if (!Request.blank(action) && !o.action.equals(action)) {
				continue;
			}
			if (!Request.blank(qty) && !Long.toString(o.quantity).equals(qty.trim())) {
				continue;
			}
			if (!Request.blank(price) && o.price != null && !samePrice(o.price, price)) {
				continue;
			}
			return o;
		}
		return null;
	}

	private static boolean samePrice(BigDecimal p, String text) {
		try {
			return p.compareTo(new BigDecimal(text.trim().replace(",", ""))) == 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** 540 AMEND ORDER_ID (REQUEST_FOR AMEND_ORDER): new QUANTITY and/or LIMIT_PRICE of an open order. */
	private Reply amend(Request req, BrokerServer.Session session) throws ProtocolError {
		Account a = account(req.field("ACCOUNT_ID"), session);
		try {
			Order o = ownOrder(a, req.field("ORDER_ID"));
			checkToken(req, session, "AMEND", o);
			checkE2ePassword(req, session);
			if (!o.open()) {
				throw new Rejected("Order " + o.id + " is " + statusName(o.status).toLowerCase(Locale.ROOT) + " and can no longer be amended.");
			}
			PriceBook.Stock s = book.find(o.symbol);
			long quantity = Request.blank(req.field("QUANTITY")) ? o.quantity : quantity(req.field("QUANTITY"), s);
			BigDecimal price = o.price;
			if (!Request.blank(req.field("LIMIT_PRICE")) && o.price != null) {
				price = price(req.field("LIMIT_PRICE"), s);
			}
			if (quantity == o.quantity && (price == null ? o.price == null : o.price != null && price.compareTo(o.price) == 0)) {
				throw new Rejected("Nothing to amend: the quantity and price are unchanged.");
			}
			if (quantity <= o.filled) {
				throw new Rejected("The quantity must be more than the " + o.filled + " shares already filled.");
			}
			if ("BUY".equals(o.action)) {
				BigDecimal need = (price != null ? price : s.ask()).multiply(BigDecimal.valueOf(quantity - o.filled));
				BigDecimal power = buyingPower(a, o);
				if (need.compareTo(power) > 0) {
					throw new Rejected("Insufficient buying power for the amended order. Available " + a.currency + " " + money(power) + ".");
				}
			} else if ("SELL".equals(o.action) && quantity - o.filled > freeShares(a, o.symbol, o)) {
				throw new Rejected("Insufficient stock balance for the amended quantity.");
			}
			String before = o.quantity + " @ " + priceText(o, o.price);
			o.quantity = quantity;
			o.price = price;
			sweep();
			return reply542(req, "Order " + o.id + " amended from " + before + " to " + o.quantity + " @ " + priceText(o, o.price)
					+ ("F".equals(o.status) ? " and filled." : "."), o.id, null);
		} catch (Rejected e) {
			return reply542(req, e.getMessage(), null, null);
		}
	}

	/** 544 EQUITY|CANCEL|ORDER_ID= → 546 "account|OK|message" or "account|FAIL|message". */
	private Reply withdraw(Request req) throws ProtocolError {
		BrokerServer.Session session = server.requireSession(req);
		synchronized (this) {
			sweep();
			Account a = account(req.field("ACCOUNT_ID"), session);
			String status;
			String message;
			try {
				Order o = ownOrder(a, req.field("ORDER_ID"));
				checkToken(req, session, "CANCEL", o);
				checkE2ePassword(req, session);
				if (!o.open()) {
					throw new Rejected("Order " + o.id + " is " + statusName(o.status).toLowerCase(Locale.ROOT) + " and can no longer be withdrawn.");
				}
				o.status = "C";
				status = "OK";
				message = "Order " + o.id + " for " + o.remaining() + " " + o.symbol + " has been withdrawn.";
			} catch (Rejected e) {
				status = "FAIL";
				message = e.getMessage();
			}
			Reply r = Reply.data(546, a.id + "|" + status + "|" + Reply.escape(message, Reply.KV_CHARS)).echo(req);
			if (req.mod("REQUEST_FOR") == null) {
				r.mod("REQUEST_FOR", "CANCEL_ORDER");
			}
			return r;
		}
	}

	private Order ownOrder(Account a, String orderId) throws Rejected {
		for (Order o : orders) {
			if (orderId != null && o.id.equals(orderId.trim()) && o.account.equals(a.id)) {
				return o;
			}
		}
		throw new Rejected("Order " + (orderId == null ? "" : orderId.trim()) + " was not found for account " + a.id + ".");
	}

	/** A TOKENID, when sent, must be this session's token for this order (used once). */
	private void checkToken(Request req, BrokerServer.Session session, String kind, Order o) throws Rejected {
		String tokenId = req.field("TOKENID");
		if (Request.blank(tokenId)) {
			return;
		}
		Token t = tokens.remove(tokenId.trim());
		if (t == null || !t.session().equals(session.id()) || !kind.equals(t.kind()) || !o.id.equals(t.orderId())
				|| t.expires() < System.currentTimeMillis()) {
			throw new Rejected("The confirmation has expired. Please try again.");
		}
	}

	// =====================================================================================
	// Order life: triggers, fills, expiry
	// =====================================================================================

	/** Expires the orders of earlier days, fires the triggers reached and fills the orders the price reached. */
	private void sweep() {
		LocalDate today = LocalDate.now();
		synchronized (book) {
			for (Order o : orders) {
				if (!o.open()) {
					continue;
				}
				if (("DAY".equals(o.validity) && o.received.toLocalDate().isBefore(today)) || (o.gtd != null && o.gtd.isBefore(today))) {
					o.status = "E";
					continue;
				}
				PriceBook.Stock s = book.find(o.symbol);
				if ("Q".equals(o.status)) {
					if (triggered(o)) {
						o.status = "PO";
					} else {
						continue;
					}
				}
				BigDecimal at = null;
				if ("BUY".equals(o.action)) {
					if (o.price == null || s.ask().compareTo(o.price) <= 0) {
						at = s.ask();
					}
				} else if (o.price == null || s.bid().compareTo(o.price) >= 0) {
					at = s.bid();
				}
				if (at != null) {
					fill(o, at);
				}
			}
		}
	}

	/** BP: the monitored stock's ask / bid / last against the trigger price; BSTP: the last against the stop. BSS waits for its session. */
	private boolean triggered(Order o) {
		if ("BSS".equals(o.triggerType)) {
			return false;
		}
		PriceBook.Stock m = book.find(o.monitorStock);
		BigDecimal ref = "BASK".equals(o.triggerPriceType) ? m.ask() : "BBID".equals(o.triggerPriceType) ? m.bid() : m.last;
		if ("BSTP".equals(o.triggerType)) {
			// A buy stop fires when the price rises to the stop, a sell stop when it falls to it.
			return "BUY".equals(o.action) ? ref.compareTo(o.triggerPrice) >= 0 : ref.compareTo(o.triggerPrice) <= 0;
		}
		return "GTE".equals(o.triggerCondition) ? ref.compareTo(o.triggerPrice) >= 0 : ref.compareTo(o.triggerPrice) <= 0;
	}

	/** Fills the rest of an order: cash and shares move, and an unsettled contract is added. */
	private void fill(Order o, BigDecimal price) {
		Account a = accounts.get(o.account);
		long qty = o.remaining();
		BigDecimal value = price.multiply(BigDecimal.valueOf(qty));
		Holding h = a.holdings.get(o.symbol);
		if ("BUY".equals(o.action)) {
			a.cash = a.cash.subtract(value);
			if (h == null) {
				a.holdings.put(o.symbol, new Holding(o.symbol, o.exchange, qty, price, LocalDate.now()));
			} else {
				BigDecimal cost = h.avgPrice.multiply(BigDecimal.valueOf(h.quantity)).add(value);
				h.quantity += qty;
				h.avgPrice = cost.divide(BigDecimal.valueOf(h.quantity), 4, RoundingMode.HALF_UP);
			}
		} else {
			a.cash = a.cash.add(value);
			if (h != null) {
				h.quantity -= qty;
				if (h.quantity <= 0) {
					a.holdings.remove(o.symbol);
				}
			}
		}
		o.filled = o.quantity;
		o.fillPrice = price;
		o.status = "F";
		Contract c = new Contract();
		c.id = "C" + (nextContract++);
		c.account = a.id;
		c.symbol = o.symbol;
		c.exchange = o.exchange;
		c.side = "BUY".equals(o.action) ? "B" : "SS".equals(o.action) ? "SS" : "S";
		c.price = price;
		c.sellPrice = BigDecimal.ZERO;
		c.quantity = qty;
		c.time = LocalDateTime.now();
		c.due = settlementDate(c.time.toLocalDate());
		contracts.add(c);
	}

	private LocalDate settlementDate(LocalDate trade) {
		int days = Integer.parseInt(settings.getOrDefault("settlement.days", "2"));
		LocalDate d = trade;
		while (days > 0) {
			d = d.plusDays(1);
			if (d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY) {
				days--;
			}
		}
		return d;
	}

	// =====================================================================================
	// 548 view orders
	// =====================================================================================

	/**
	 * 548 &lt;account|dayFlag=today|all&gt; → 550: the account's orders, newest first, each
	 * "k=v,k=v" joined by '|' (Order Id, Status, Description ...); none: "No orders found."
	 */
	private Reply viewOrders(Request req) throws ProtocolError {
		BrokerServer.Session session = server.requireSession(req);
		String accountId = req.raw.isEmpty() ? null : req.raw.get(0);
		if (Request.blank(accountId) || accountId.contains("=")) {
			accountId = req.value("ACCOUNT_ID");
		}
		boolean today = !"all".equalsIgnoreCase(req.field("dayFlag"));
		List<String> records = new ArrayList<>();
		Account a;
		synchronized (this) {
			a = account(accountId, session);
			sweep();
			LocalDate now = LocalDate.now();
			for (int i = orders.size() - 1; i >= 0; i--) {
				Order o = orders.get(i);
				if (!o.account.equals(a.id) || (today && !o.received.toLocalDate().equals(now))) {
					continue;
				}
				records.add(orderRecord(o, a));
			}
		}
		String body = records.isEmpty() ? (today ? "No orders today." : "No orders found.") : String.join("|", records);
		Reply r = Reply.data(550, body).echo(req).mod("ORDER_COUNT", records.size());
		if (req.mod("REQUEST_FOR") == null) {
			r.mod("REQUEST_FOR", "VIEW_ORDERS");
		}
		return r;
	}

	private String orderRecord(Order o, Account a) {
		Map<String, String> m = new LinkedHashMap<>();
		PriceBook.Stock s = book.find(o.symbol);
		m.put("Order Id", o.id);
		m.put("Order Number", o.number);
		m.put("Symbol", o.symbol);
		m.put("Description", o.name);
		m.put("Exchange", o.exchange);
		m.put("Action", o.action);
		m.put("Quantity", Long.toString(o.quantity));
		m.put("FilledQuantity", Long.toString(o.filled));
		m.put("Remaining Quantity", Long.toString(o.open() ? o.remaining() : 0));
		m.put("MinimumQuantity", Long.toString(o.remaining()));
		m.put("DisclosedQuantity", Long.toString(o.quantity));
		m.put("Limit Price", o.price != null ? s.fmt(o.price) : o.fillPrice != null ? s.fmt(o.fillPrice) : "0");
		m.put("Avg Price", o.fillPrice != null ? s.fmt(o.fillPrice) : "");
		m.put("Order Type", "MARKET".equals(o.orderType) ? "Market" : "Limit");
		m.put("CONDITION_TYPE", "MARKET".equals(o.orderType) ? "Market" : "Limit");
		m.put("Status", o.status);
		m.put("Status Text", statusName(o.status));
		m.put("Received Time", o.received.format(RECEIVED));
		m.put("Expiry", o.validity);
		m.put("Expiration", o.gtd != null ? o.gtd.format(DAY) : "");
		m.put("Currency", o.currency);
		m.put("Payment Mode", titleCase(o.paymentMode));
		m.put("Trigger", o.triggerType != null ? o.triggerType : "NONE");
		m.put("Account", a.id);
		m.put("Editable", Boolean.toString(o.open() && "LIMIT".equals(o.orderType)));
		m.put("Cancelable", Boolean.toString(o.open()));
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : m.entrySet()) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			String v = e.getValue() == null || e.getValue().isEmpty() ? "--" : e.getValue();
			sb.append(e.getKey()).append('=').append(Reply.escape(v, RECORD_CHARS));
		}
		return sb.toString();
	}

	static String statusName(String status) {
		switch (status) {
			case "PO": return "Pending";
			case "Q": return "Queued";
			case "F": return "Filled";
			case "PF": return "Partially Filled";
			case "C": return "Withdrawn";
			case "E": return "Expired";
			case "R": return "Rejected";
			default: return status;
		}
	}

	// =====================================================================================
	// 454 balances
	// =====================================================================================

	/**
	 * 454 → 456 "ACCT=id&CUR;k=v|k=v": &lt;acct|IsPrefunded=x&gt; the limits (VIEW_LIMITS),
	 * &lt;acct|type=CustodyBalance|exchange=|stock=&gt; the shares of a stock (custodyBalance),
	 * &lt;acct|IsTrustBal=1&gt; the trust balance (PRECISION).
	 */
	private Reply balances(Request req) throws ProtocolError {
		BrokerServer.Session session = server.requireSession(req);
		String accountId = req.raw.isEmpty() ? null : req.raw.get(0);
		Map<String, String> values = new LinkedHashMap<>();
		Reply r;
		synchronized (this) {
			Account a = account(accountId, session);
			sweep();
			String currency = a.currency;
			if ("CustodyBalance".equalsIgnoreCase(req.field("type"))) {
				String stock = req.field("stock");
				PriceBook.Stock s = book.find(stock);
				if (s == null) {
					throw new ProtocolError(699, "Invalid stock code " + (stock == null ? "" : stock.trim()) + ".");
				}
				Holding h = a.holdings.get(s.symbol);
				currency = currency(s.exchange);
				values.put("custodyBalance", Long.toString(h == null ? 0 : h.quantity));
				values.put("availableBalance", Long.toString(freeShares(a, s.symbol, null)));
			} else if (req.field("IsTrustBal") != null) {
				BigDecimal pending = BigDecimal.ZERO;
				for (Contract c : contracts) {
					if (c.account.equals(a.id) && !c.contra && "B".equals(c.side) && !c.due.isBefore(LocalDate.now())) {
						pending = pending.add(c.price.multiply(BigDecimal.valueOf(c.quantity)));
					}
				}
				values.put("Trust Balance", money(a.trust));
				values.put("Cash Balance", money(a.cash));
				values.put("Amount Due", money(pending));
				values.put("Net Balance", money(a.trust.add(a.cash).subtract(pending)));
			} else {
				BigDecimal reservedBuys = BigDecimal.ZERO;
				for (Order o : orders) {
					if (o.account.equals(a.id) && o.open() && "BUY".equals(o.action)) {
						reservedBuys = reservedBuys.add(reservedPrice(o).multiply(BigDecimal.valueOf(o.remaining())));
					}
				}
				values.put("Cash Balance", money(a.cash));
				values.put("Margin Limit", money(a.marginLimit));
				values.put("Pending Buy Orders", money(reservedBuys));
				values.put("Buying Power", money(buyingPower(a, null)));
			}
			StringBuilder body = new StringBuilder("ACCT=").append(a.id).append('&').append(currency).append(';');
			boolean first = true;
			for (Map.Entry<String, String> e : values.entrySet()) {
				if (!first) {
					body.append('|');
				}
				first = false;
				body.append(e.getKey()).append('=').append(Reply.escape(e.getValue(), ",=|&;<>#\n"));
			}
			r = Reply.data(456, body.toString()).echo(req).mod("PRECISION", 2).mod("CURRENCY", currency);
		}
		if (req.mod("REQUEST_FOR") == null) {
			r.mod("REQUEST_FOR", "BALANCE");
		}
		return r;
	}

	// =====================================================================================
	// 478 portfolio and outstanding positions
	// =====================================================================================

	/**
	 * 478 → 480 "rec&rec" (rec "k=v,k=v" with an ID): &lt;acct|exchange=E&gt; the holdings
	 * valued at the current prices (PORTFOLIO); &lt;acct|type=outstanding|exchange=E|category=C&gt;
	 * the unsettled contracts of category CASH (trades due) or CONTRA (gain/loss due).
	 */
	private Reply holdings(Request req) throws ProtocolError {
		BrokerServer.Session session = server.requireSession(req);
		String accountId = req.raw.isEmpty() ? null : req.raw.get(0);
		String exchange = req.field("exchange");
		List<String> records = new ArrayList<>();
		Reply r;
		synchronized (this) {
			Account a = account(accountId, session);
			sweep();
			if ("outstanding".equalsIgnoreCase(req.field("type"))) {
				String category = upper(req.field("category"));
				boolean contra = "CONTRA".equals(category);
				for (Contract c : contracts) {
					// A contract is outstanding until its due date has passed (it is settled then).
					if (!c.account.equals(a.id) || c.contra != contra || !sameExchange(exchange, c.exchange) || c.due.isBefore(LocalDate.now())) {
						continue;
					}
					records.add(record(contractRecord(c, a)));
				}
			} else {
				for (Holding h : a.holdings.values()) {
					if (h.quantity <= 0 || !sameExchange(exchange, h.exchange)) {
						continue;
					}
					records.add(record(holdingRecord(h, a)));
				}
			}
			// An empty body is not allowed by the frame; a lone record without "=" is skipped by the app.
			String body = records.isEmpty() ? "NONE" : String.join("&", records);
			r = Reply.data(480, body).echo(req).mod("COUNT", records.size()).mod("PRECISION", 3);
		}
		if (req.mod("REQUEST_FOR") == null) {
			r.mod("REQUEST_FOR", "PORTFOLIO");
		}
		return r;
	}

	private static boolean sameExchange(String asked, String exchange) {
		return Request.blank(asked) || "ALL".equalsIgnoreCase(asked.trim()) || asked.trim().equalsIgnoreCase(exchange);
	}

	private Map<String, String> holdingRecord(Holding h, Account a) {
		PriceBook.Stock s = book.find(h.symbol);
		Map<String, String> m = new LinkedHashMap<>();
		BigDecimal last;
		synchronized (book) {
			last = s.last;
		}
		BigDecimal qty = BigDecimal.valueOf(h.quantity);
		BigDecimal market = last.multiply(qty);
		BigDecimal paid = h.avgPrice.multiply(qty).setScale(3, RoundingMode.HALF_UP);
		m.put("ID", h.symbol);
		m.put("Symbol", h.symbol);
		m.put("CompanyName", s.name);
		m.put("Exchange", h.exchange);
		m.put("Quantity", Long.toString(h.quantity));
		m.put("LAST", s.fmt(last));
		m.put("Total_Market_Price", market.setScale(3, RoundingMode.HALF_UP).toPlainString());
		m.put("Total_paid_price", paid.toPlainString());
		m.put("BuyAveragePrice", h.avgPrice.setScale(4, RoundingMode.HALF_UP).toPlainString());
		m.put("GLV", market.subtract(paid).setScale(3, RoundingMode.HALF_UP).toPlainString());
		m.put("Currency", currency(h.exchange));
		m.put("Alias_name", a.id);
		m.put("Time", Long.toString(h.since.atTime(9, 0).atZone(ZoneId.systemDefault()).toEpochSecond()));
		m.put("date", h.since.format(DAY));
		return m;
	}

	private Map<String, String> contractRecord(Contract c, Account a) {
		PriceBook.Stock s = book.find(c.symbol);
		Map<String, String> m = new LinkedHashMap<>();
		BigDecimal qty = BigDecimal.valueOf(c.quantity);
		m.put("ID", c.id);
		m.put("Symbol", c.symbol);
		m.put("CompanyName", s.name);
		m.put("Exchange", c.exchange);
		m.put("Quantity", Long.toString(c.quantity));
		m.put("Due Date", c.due.format(DAY));
		m.put("Time", Long.toString(c.time.atZone(ZoneId.systemDefault()).toEpochSecond()));
		m.put("Alias_name", a.id);
		m.put("Currency", currency(c.exchange));
		m.put("Fx", "1.0000");
		if (c.contra) {
			BigDecimal gain = c.sellPrice.subtract(c.price).multiply(qty);
			m.put("Trans_type", "CONTRA");
			m.put("Price", s.fmt(c.sellPrice));
			m.put("Total_paid_price", c.price.multiply(qty).setScale(3, RoundingMode.HALF_UP).toPlainString());
			m.put("GLV", gain.setScale(3, RoundingMode.HALF_UP).toPlainString());
		} else {
			BigDecimal amount = c.price.multiply(qty);
			BigDecimal last;
			synchronized (book) {
				last = s.last;
			}
			// Unrealised gain of the contract at the current price (a sale gains when the price falls).
			BigDecimal gain = "B".equals(c.side) ? last.subtract(c.price).multiply(qty) : c.price.subtract(last).multiply(qty);
			m.put("Trans_type", c.side);
			m.put("Price", s.fmt(c.price));
			m.put("Total_paid_price", amount.setScale(3, RoundingMode.HALF_UP).toPlainString());
			m.put("GLV", gain.setScale(3, RoundingMode.HALF_UP).toPlainString());
		}
		return m;
	}

	private static String record(Map<String, String> m) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : m.entrySet()) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			String v = e.getValue() == null || e.getValue().isEmpty() ? "--" : e.getValue();
			sb.append(e.getKey()).append('=').append(Reply.escape(v, RECORD_CHARS));
		}
		return sb.toString();
	}

	// =====================================================================================
	// State for tests and the other handler files
	// =====================================================================================

	synchronized Account accountOf(String accountId) {
		return accounts.get(accountId);
	}

	synchronized List<Order> orders() {
		sweep();
		return new ArrayList<>(orders);
	}

	boolean reachAccepted(String user) {
		return reachAccepted.contains(key(user));
	}

	// =====================================================================================
	// Helpers
	// =====================================================================================

	private static String key(String user) {
		return user == null ? "" : user.trim().toLowerCase(Locale.ROOT);
	}

	private static String upper(String v) {
		return v == null ? null : v.trim().toUpperCase(Locale.ROOT);
	}

	static String money(BigDecimal v) {
		return v == null ? "0.00" : v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static String orderNumber(String id) {
		return "SGX-" + id;
	}

	private static String priceText(Order o, BigDecimal p) {
		return p == null ? "market" : p.stripTrailingZeros().toPlainString();
	}

	private static String titleCase(String v) {
		if (v == null || v.isEmpty()) {
			return v;
		}
		return v.length() <= 3 ? v.toUpperCase(Locale.ROOT) : v.substring(0, 1).toUpperCase(Locale.ROOT) + v.substring(1).toLowerCase(Locale.ROOT);
	}
}
