package brokerserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The market insight screens' requests (MarketTalk, MktTalkNew, StockView, MktInsightPdfActivity,
 * GrowthYieldValue, MarketInsightLanding, ConsensusChartActivity): all are 590 requests told apart
 * by TYPE, answered with 592 CSV replies that echo the request's modifiers (the screens route on
 * REQUEST_FOR). Replies are worked out from the research data (research.csv with a body
 * research/ID.txt and a PDF research/ID.pdf per document, talk.csv, insight_stocks.csv,
 * consensus_history.csv), the live prices of the PriceBook and the view counts this server keeps.
 * The research PDFs are served to plain GETs of /research/ID.pdf.
 *
 * <pre>
 * COUNT &lt;DOC_ID|ACCOUNT|CATEGORY&gt;               → DOC_ID,COUNT,CATEGORY (one more view)
 * NEWSLETTER_COUNT &lt;DOC_ID|ACCOUNT&gt;              → DOC_ID,COUNT (one more view)
 * TREND_COUNT &lt;ARTICLEID&gt;                         → ARTICLE_ID,COUNT (one more view of a talk article)
 * INSIGHT_HOME (COUNTRY, EXCHANGE)                → CATEGORY,ARTICLE_ID,TITLE,DATE_PUBLISHED,... (talk articles)
 * TALK_LISTING &lt;CATEGORY|STOCKCODE&gt; (EXCHANGE)   → ARTICLE_ID,TITLE,DATE_PUBLISHED,TIME_PUBLISHED,SYNOPSIS,...
 * RESEARCH &lt;RESEARCHID|HOSTID&gt;                    → the research note as talk rows (+PDF, reasons)
 * CN_LIST &lt;COUNTRY_NAME&gt;                          → company notes of the country (ID = place in the list)
 * CN_LIST_COVER &lt;IS_COVER|COUNTRY&gt;                 → company notes (cover or not) with COUNT
 * SECTOR_DETAILS &lt;COUNTRY_NAME&gt;                   → sector reports (ID = place in the list)
 * MACRO_LIST &lt;TILE_NAME|COUNTRY&gt;                   → Macro, Strategy, Model_Portfolio, FX or Fixed_Income documents
 * MACRO / SECTOR_REPORT / CN_REPORT &lt;DOC_ID&gt;       → contentType,content rows of the body; PDF modifier
 * STOCK_VIEW &lt;FIELD|STOCKCODE&gt; (EXCHANGE)          → CONSENSUS, RESEARCH or PEERS of a stock
 * RELATED_RESEARCH &lt;STOCK&gt;                         → the stock's research documents
 * PEERS &lt;STOCKCODE&gt; (EXCHANGE)                     → the stock's peers with live prices
 * WATCHLIST &lt;WATCHLISTTYPE&gt; (EXCHANGE)             → G, Y, V, strong_buy or strong_sell stocks with live prices
 * CONSENSUS_CHART &lt;FIELD|STOCKCODE&gt; (EXCHANGE)     → RATINGS (count, buy/hold/sell %) or PRICES history (DATE yyyyMMdd)
 * </pre>
 * A list with no rows is answered with its header row only, except where the screens expect an
 * error for "nothing there" (TALK_LISTING, RESEARCH, an unknown document or stock): 699. All need
 * a session (656).
 */
final class InsightHandlers {

	/** One research document of research.csv. */
	record Doc(String id, String type, String tile, String country, String countryCode, String exchange, String stockCode,
			String stockName, String sector, String industry, String productName, String title, String reco,
			String targetPrice, String currency, boolean cover, LocalDateTime date, int views) {
	}

	/** One market talk article of talk.csv. */
	record Talk(String id, String country, String exchange, String category, String stockCode, String stockName,
			String displayStock, String title, String date, String time, String synopsis, String reasonToBuy,
			String reasonToSell, String researchDoc, boolean pdf) {
	}

	/** A stock of insight_stocks.csv: its sector, lists and analysts' consensus. */
	record StockInfo(String symbol, String exchange, String sector, List<String> lists, int buy, int hold, int sell,
			String target) {
		int analysts() {
			return buy + hold + sell;
		}
	}

	static final DateTimeFormatter DOC_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	static final DateTimeFormatter TALK_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	static final DateTimeFormatter UPDATED = DateTimeFormatter.ofPattern("dd MMM yyyy HH:mm", Locale.ENGLISH);

	private static final Map<BrokerServer, InsightHandlers> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

	private final BrokerServer server;
	private final PriceBook book;
	private final Path researchDir;
	private final List<Doc> docs = new ArrayList<>();
	private final List<Talk> talks = new ArrayList<>();
	private final Map<String, StockInfo> stocks = new LinkedHashMap<>();
	private final List<Map<String, String>> history;
	/** Views while the server runs: document id (research.csv views at start) and article id. */
	private final Map<String, Integer> docViews = new ConcurrentHashMap<>();
	private final Map<String, Integer> articleViews = new ConcurrentHashMap<>();
	/** Exchange code (SGX) → the names the screens also send for its market: country name and code. */
	private final Map<String, List<String>> markets = new ConcurrentHashMap<>();

	private InsightHandlers(BrokerServer server) throws IOException {
		this.server = server;
		this.book = server.prices;
		Path dir = server.dataDir();
		this.researchDir = dir.resolve("research");
		for (Map<String, String> r : DataFiles.csv(dir.resolve("research.csv"))) {
			Doc d = new Doc(r.get("doc_id"), r.get("type"), r.get("tile"), r.get("country"), r.get("country_code"),
					r.get("exchange"), r.get("stock_code"), r.get("stock_name"), r.get("sector"), r.get("industry"),
					r.get("product_name"), r.get("title"), r.get("reco"), r.get("target_price"), r.get("currency"),
					"Y".equalsIgnoreCase(r.get("is_cover")), LocalDateTime.parse(r.get("date"), DOC_DATE),
					Integer.parseInt(r.get("views")));
			docs.add(d);
			docViews.put(d.id(), d.views());
			markets.put(d.exchange().toUpperCase(Locale.ROOT), List.of(d.country(), d.countryCode()));
		}
		docs.sort(Comparator.comparing(Doc::date).reversed());
		for (Map<String, String> r : DataFiles.csv(dir.resolve("talk.csv"))) {
			talks.add(new Talk(r.get("article_id"), r.get("country"), r.get("exchange"), r.get("category"),
					r.get("stock_code"), r.get("stock_name"), r.get("display_stock"), r.get("title"), r.get("date"),
					r.get("time"), r.get("synopsis"), r.get("reason_to_buy"), r.get("reason_to_sell"),
					r.get("research_doc"), "Y".equalsIgnoreCase(r.get("pdf"))));
		}
		talks.sort(Comparator.comparing((Talk t) -> LocalDate.parse(t.date(), TALK_DATE)).thenComparing(Talk::time).reversed());
		for (Map<String, String> r : DataFiles.csv(dir.resolve("insight_stocks.csv"))) {
			StockInfo s = new StockInfo(r.get("symbol"), r.get("exchange"), r.get("sector"),
					r.get("lists").isEmpty() ? List.of() : List.of(r.get("lists").split(";")), Integer.parseInt(r.get("buy")),
					Integer.parseInt(r.get("hold")), Integer.parseInt(r.get("sell")), r.get("target"));
			stocks.put(key(s.symbol(), s.exchange()), s);
		}
		this.history = DataFiles.csv(dir.resolve("consensus_history.csv"));
	}

	static void register(BrokerServer s) {
		InsightHandlers h;
		try {
			h = new InsightHandlers(s);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		BY_SERVER.put(s, h);
		s.on590("COUNT", h::count);
		s.on590("NEWSLETTER_COUNT", h::newsletterCount);
		s.on590("TREND_COUNT", h::trendCount);
		s.on590("INSIGHT_HOME", h::insightHome);
		s.on590("TALK_LISTING", h::talkListing);
		s.on590("RESEARCH", h::research);
		s.on590("CN_LIST", h::cnList);
		s.on590("CN_LIST_COVER", h::cnListCover);
		s.on590("SECTOR_DETAILS", h::sectorDetails);
		s.on590("MACRO_LIST", h::macroList);
		s.on590("MACRO", h::macroBody);
		s.on590("SECTOR_REPORT", h::sectorBody);
		s.on590("CN_REPORT", h::companyBody);
		s.on590("STOCK_VIEW", h::stockView);
		s.on590("RELATED_RESEARCH", h::relatedResearch);
		s.on590("PEERS", h::peers);
		s.on590("WATCHLIST", h::watchlist);
		s.on590("CONSENSUS_CHART", h::consensusChart);
		for (Doc d : h.docs) {
			s.onGet("/research/" + d.id() + ".pdf", "research/" + d.id() + ".pdf");
		}
	}

	/**
	 * The exchange code a screen means when it names a market (QuoteHandlers' 310 EXC): the
	 * insight screens send StockView's selected_country, which is the exchange (SGX), the
	 * country code of an inbox link (SG) or the country of a research row (Singapore). Anything
	 * else is given back as it is.
	 */
	/** A research document's views while the server runs (COUNT adds one), or the given default. */
	static int docViews(BrokerServer s, String docId, int otherwise) {
		InsightHandlers h = BY_SERVER.get(s);
		Integer v = h == null ? null : h.docViews.get(docId);
		return v == null ? otherwise : v;
	}

	static String exchangeOf(BrokerServer s, String market) {
		InsightHandlers h = BY_SERVER.get(s);
		if (h == null || market == null || market.isBlank()) {
			return market;
		}
		String m = market.trim().replace(" ", "");
		for (Map.Entry<String, List<String>> e : h.markets.entrySet()) {
			for (String name : e.getValue()) {
				if (name.replace(" ", "").equalsIgnoreCase(m)) {
					return e.getKey();
				}
			}
		}
		return market;
	}

	// =====================================================================================
	// View counts
	// =====================================================================================

	/** COUNT: one more view of a research document (the PDF screen opening it) or of a newsletter. */
	private Reply count(Request req) throws ProtocolError {
		server.requireSession(req);
		Object[] v = view(req.value("DOC_ID"));
		return Reply.csv(592, new Csv("DOC_ID", "COUNT", "CATEGORY").row(v[0], v[1], req.value("CATEGORY"))).echo(req);
	}

	/** NEWSLETTER_COUNT: the same for a newsletter; the screen shows "COUNT Views". */
	private Reply newsletterCount(Request req) throws ProtocolError {
		server.requireSession(req);
		return Reply.csv(592, new Csv("DOC_ID", "COUNT").row(view(req.value("DOC_ID")))).echo(req);
	}

	/** One more view of a newsletter of revamp_newsletters.csv or a research document: its id and views. */
	private Object[] view(String id) throws ProtocolError {
		Integer newsletter = RevampHandlers.newsletterView(server, id);
		if (newsletter != null) {
			return new Object[] {id, newsletter};
		}
		Doc d = doc(id);
		return new Object[] {d.id(), docViews.merge(d.id(), 1, Integer::sum)};
	}

	/** TREND_COUNT: one more view of a talk article (a group expanded in MktTalkNew). */
	private Reply trendCount(Request req) throws ProtocolError {
		server.requireSession(req);
		Talk t = talk(req.value("ARTICLEID"));
		int views = articleViews.merge(t.id(), 1, Integer::sum);
		return Reply.csv(592, new Csv("ARTICLE_ID", "COUNT").row(t.id(), views)).echo(req);
	}

	// =====================================================================================
	// Market talk
	// =====================================================================================

	private static final String[] TALK_HEADERS = {"ARTICLE_ID", "CATEGORY", "TITLE", "DATE_PUBLISHED", "TIME_PUBLISHED",
			"SYNOPSIS", "STOCK_CODE", "STOCK_NAME", "DISPLAY_STOCK", "URL", "PDF", "REASON_TO_BUY", "REASON_TO_SELL", "COUNT"};

	private Object[] talkRow(Talk t) {
		String pdf = t.pdf() && !t.researchDoc().isEmpty() ? pdfUrl(t.researchDoc()) : "";
		// TIME_PUBLISHED as HH.mm: MktTalkNew keys its groups "title@@##date, time:key" and cuts at ':'.
		return new Object[] {t.id(), t.category(), t.title(), t.date(), t.time().replace(':', '.'), t.synopsis(), t.stockCode(), t.stockName(),
				t.displayStock(), pdf, pdf, t.reasonToBuy(), t.reasonToSell(), articleViews.getOrDefault(t.id(), 0)};
	}

	/** INSIGHT_HOME: the country's talk articles, newest first (the landing keeps the Macro ones). */
	private Reply insightHome(Request req) throws ProtocolError {
		server.requireSession(req);
		String country = req.value("COUNTRY");
		String exchange = req.value("EXCHANGE");
		Csv csv = new Csv(TALK_HEADERS);
		for (Talk t : talks) {
			if (inMarket(country, t.country(), t.exchange()) || (country == null && inMarket(exchange, t.country(), t.exchange()))) {
				csv.row(talkRow(t));
			}
		}
		return Reply.csv(592, csv).echo(req).mod("UPDATED_TIME", updated());
	}

	/**
	 * TALK_LISTING: the talk articles of the exchange (or COUNTRY), newest first. CATEGORY Stock
	 * keeps the stock's articles (STOCKCODE), Macro the macro ones; any other category lists all.
	 */
	private Reply talkListing(Request req) throws ProtocolError {
		server.requireSession(req);
		String exchange = req.value("EXCHANGE");
		String country = req.value("COUNTRY");
		String category = req.value("CATEGORY");
		String stockCode = req.value("STOCKCODE");
		Csv csv = new Csv(TALK_HEADERS);
		for (Talk t : talks) {
			boolean market = inMarket(exchange != null ? exchange : country, t.country(), t.exchange());
			if (!market) {
				continue;
			}
			if ("Stock".equalsIgnoreCase(category) && (stockCode == null || !sameSymbol(stockCode, t.stockCode()))) {
				continue;
			}
			if ("Macro".equalsIgnoreCase(category) && !"Macro".equalsIgnoreCase(t.category())) {
				continue;
			}
			csv.row(talkRow(t));
		}
		if (csv.size() == 0) {
			throw new ProtocolError(699, "No market talk available").mod("EXCHANGE", exchange);
		}
		return Reply.csv(592, csv).echo(req).mod("UPDATED_TIME", updated());
	}

	/**
	 * RESEARCH: the research note RESEARCHID (from STOCK_VIEW FIELD=RESEARCH) as talk rows: the
	 * articles that summarise it, else one row made from the note itself.
	 */
	private Reply research(Request req) throws ProtocolError {
		server.requireSession(req);
		Doc d = doc(req.value("RESEARCHID"));
		Csv csv = new Csv(TALK_HEADERS);
		for (Talk t : talks) {
			if (d.id().equals(t.researchDoc())) {
				csv.row(talkRow(t));
			}
		}
		if (csv.size() == 0) {
			List<String[]> body = body(d);
			StringBuilder synopsis = new StringBuilder();
			for (String[] part : body) {
				if (part[0].equals("P")) {
					synopsis.append(synopsis.length() > 0 ? " " : "").append(part[1]);
				}
			}
			csv.row(d.id(), "Research", d.title(), d.date().format(TALK_DATE), d.date().toLocalTime().toString().replace(':', '.'),
					synopsis.toString(), d.stockCode(), d.stockName(), displayName(d.stockName()), pdfUrl(d.id()), pdfUrl(d.id()),
					"", "", docViews.get(d.id()));
		}
		return Reply.csv(592, csv).echo(req).mod("HOSTID", hostId(d)).mod("UPDATED_TIME", updated());
	}

	// =====================================================================================
	// Research lists
	// =====================================================================================

	/** CN_LIST: the country's company notes, newest first (MarketTalk "what's happening"). */
	private Reply cnList(Request req) throws ProtocolError {
		server.requireSession(req);
		String country = req.value("COUNTRY_NAME");
		Csv csv = new Csv("DOC_ID", "TYPE", "COUNTRY", "DATE", "SECTOR", "STOCK_NAME", "STOCK_CODE", "TITLE", "EXC", "IS_COVER",
				"URL", "CURRENCY", "RECO", "COUNT", "SECTOR_NAME", "COUNTRY_CODE", "COUNTRY_NAME", "INDUSTRY_NAME", "ID");
		for (Doc d : docs) {
			if (d.type().equals("COMPANY") && inMarket(country, d.country(), d.exchange())) {
				csv.row(d.id(), d.type(), d.country(), epoch(d), d.sector(), d.stockName(), d.stockCode(), d.title(),
						d.exchange(), d.cover() ? "Y" : "N", pdfUrl(d.id()), d.currency(), d.reco(), docViews.get(d.id()),
						d.sector(), d.countryCode(), d.country(), d.industry(), csv.size() + 1);
			}
		}
		return Reply.csv(592, csv).echo(req).mod("UPDATED_TIME", updated());
	}

	/** CN_LIST_COVER: company notes with IS_COVER Y (cover stories) or N, with their view counts. */
	private Reply cnListCover(Request req) throws ProtocolError {
		server.requireSession(req);
		String country = req.value("COUNTRY");
		boolean cover = "Y".equalsIgnoreCase(req.value("IS_COVER"));
		Csv csv = new Csv("DOC_ID", "TYPE", "COUNTRY", "DATE", "COUNT", "SECTOR", "STOCK_NAME", "STOCK_CODE",
				"INDUSTRY_NAME", "TITLE", "RECO", "URL", "EXC");
		for (Doc d : docs) {
			if (d.type().equals("COMPANY") && d.cover() == cover && inMarket(country, d.country(), d.exchange())) {
				csv.row(d.id(), d.type(), d.country(), epoch(d), docViews.get(d.id()), d.sector(), d.stockName(), d.stockCode(),
						d.industry(), d.title(), d.reco(), pdfUrl(d.id()), d.exchange());
			}
		}
		return Reply.csv(592, csv).echo(req).mod("UPDATED_TIME", updated());
	}

	/** SECTOR_DETAILS: the country's sector reports. */
	private Reply sectorDetails(Request req) throws ProtocolError {
		server.requireSession(req);
		String country = req.value("COUNTRY_NAME");
		Csv csv = new Csv("DOC_ID", "TYPE", "COUNTRY_NAME", "COUNTRY_CODE", "DATE", "URL", "RECO", "INDUSTRY_NAME",
				"SECTOR_NAME", "TITLE", "COUNT", "ID");
		for (Doc d : docs) {
			if (d.type().equals("SECTOR") && inMarket(country, d.country(), d.exchange())) {
				csv.row(d.id(), d.type(), d.country(), d.countryCode(), epoch(d), pdfUrl(d.id()), d.reco(), d.industry(),
						d.sector(), d.title(), docViews.get(d.id()), csv.size() + 1);
			}
		}
		return Reply.csv(592, csv).echo(req).mod("UPDATED_TIME", updated());
	}

	/** MACRO_LIST: the documents of a tile (Macro, Strategy, Model_Portfolio, FX, Fixed_Income) of the country. */
	private Reply macroList(Request req) throws ProtocolError {
		server.requireSession(req);
		String tile = req.value("TILE_NAME");
		String country = req.value("COUNTRY");
		String region = req.mod("ISLASTREQUEST");
		if (country == null && region != null && region.trim().matches("[A-Za-z]{2}")) {
			// the revamp's strategy list sends its region spinner's country code (SG, MY, .. RG) there
			country = region.trim();
		}
		if (tile == null) {
			throw new ProtocolError(600, "MACRO_LIST needs a TILE_NAME");
		}
		Csv csv = new Csv("DOC_ID", "TYPE", "COUNTRY", "COUNTRY_CODE", "DATE", "TIME_PUBLISHED", "TITLE", "PRODUCTNAME",
				"URL", "RECO", "COUNT", "ID");
		for (Doc d : docs) {
			if (tile.equalsIgnoreCase(d.tile()) && inMarket(country, d.country(), d.exchange())) {
				csv.row(d.id(), RevampHandlers.revampType(d.type()), d.country(), d.countryCode(), epoch(d),
						d.date().toLocalTime().toString(), d.title(), d.productName(), pdfUrl(d.id()), d.reco(), docViews.get(d.id()),
						csv.size() + 1);
			}
		}
		return Reply.csv(592, csv).echo(req).mod("UPDATED_TIME", updated());
	}

	// =====================================================================================
	// Document bodies
	// =====================================================================================

	private Reply macroBody(Request req) throws ProtocolError {
		return body(req, "Macro", "Strategy", "Model Portfolio", "FX Research", "Fixed Income Research");
	}

	private Reply sectorBody(Request req) throws ProtocolError {
		return body(req, "SECTOR");
	}

	private Reply companyBody(Request req) throws ProtocolError {
		return body(req, "COMPANY");
	}

	/**
	 * The document's body in reading order: contentType H (heading) or P (paragraph) and the
	 * content; the PDF modifier is its download address.
	 */
	private Reply body(Request req, String... types) throws ProtocolError {
		server.requireSession(req);
		Doc d = doc(req.value("DOC_ID"));
		if (!List.of(types).contains(d.type())) {
			throw new ProtocolError(699, "Document " + d.id() + " is a " + d.type() + " document");
		}
		Csv csv = new Csv("SEQ", "contentType", "content");
		int seq = 1;
		for (String[] part : body(d)) {
			csv.row(seq++, part[0], part[1]);
		}
		return Reply.csv(592, csv).echo(req).mod("PDF", pdfPath(d.id())).mod("DOC_ID", d.id()).mod("TITLE", d.title());
	}

	private List<String[]> body(Doc d) throws ProtocolError {
		Path file = researchDir.resolve(d.id() + ".txt");
		List<String[]> parts = new ArrayList<>();
		try {
			for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
				String t = line.trim();
				if (t.startsWith("# ")) {
					parts.add(new String[] {"H", t.substring(2).trim()});
				} else if (!t.isEmpty()) {
					parts.add(new String[] {"P", t});
				}
			}
		} catch (IOException e) {
			throw new ProtocolError(699, "No content for document " + d.id());
		}
		return parts;
	}

	// =====================================================================================
	// Stock view
	// =====================================================================================

	/** STOCK_VIEW: the stock's CONSENSUS, latest RESEARCH note or PEERS (FIELD). */
	private Reply stockView(Request req) throws ProtocolError {
		server.requireSession(req);
		String field = req.value("FIELD");
		String code = req.value("STOCKCODE");
		String exchange = req.value("EXCHANGE");
		if (field == null || code == null) {
			throw new ProtocolError(600, "STOCK_VIEW needs FIELD and STOCKCODE");
		}
		switch (field.toUpperCase(Locale.ROOT)) {
			case "CONSENSUS": {
				StockInfo s = info(code, exchange);
				int n = s.analysts();
				int buy = percent(s.buy(), n);
				int sell = percent(s.sell(), n);
				int hold = 100 - buy - sell;
				// Score 1 (sell) to 5 (buy), averaged over the analysts.
				BigDecimal rating = BigDecimal.valueOf(5L * s.buy() + 3L * s.hold() + s.sell()).divide(BigDecimal.valueOf(n), 1,
						RoundingMode.HALF_UP);
				String recommendation = buy >= 50 ? "BUY" : sell >= 50 ? "SELL" : "HOLD";
				return Reply.csv(592, new Csv("STOCKCODE", "RATING", "TARGETPRICE", "RECOMMENDATION", "BUY", "HOLD", "SELL", "ANALYSTS")
						.row(s.symbol(), rating.toPlainString(), s.target(), recommendation, buy, hold, sell, n)).echo(req);
			}
			case "RESEARCH": {
				Doc latest = null;
				for (Doc d : docs) {
					if (d.type().equals("COMPANY") && sameSymbol(code, d.stockCode())) {
						latest = d;
						break;
					}
				}
				if (latest == null) {
					throw new ProtocolError(699, "No research available for " + code);
				}
				return Reply.csv(592, new Csv("RESEARCH_ID", "RESEARCH_TITLE", "RESEARCH_TARGETPRICE", "RESEARCH_RECOMMENDATION",
						"RESEARCH_DATE", "HOSTID").row(latest.id(), latest.title(), latest.targetPrice(), latest.reco(),
						latest.date().format(TALK_DATE), hostId(latest))).echo(req);
			}
			case "PEERS": {
				StockInfo s = info(code, exchange);
				Csv csv = new Csv("STOCK_CODE", "STOCK_NAME");
				for (StockInfo p : peersOf(s)) {
					PriceBook.Stock q = book.find(p.symbol());
					csv.row(p.symbol(), q != null ? q.name : p.symbol());
				}
				if (csv.size() == 0) {
					throw new ProtocolError(699, "No peers for " + code);
				}
				return Reply.csv(592, csv).echo(req);
			}
			default:
				throw new ProtocolError(600, "STOCK_VIEW FIELD=" + field + " is not served");
		}
	}

	/** RELATED_RESEARCH: the research documents on a stock (STOCK may carry an exchange suffix). */
	private Reply relatedResearch(Request req) throws ProtocolError {
		server.requireSession(req);
		String stock = req.value("STOCK");
		if (stock == null) {
			throw new ProtocolError(699, "No related research");
		}
		Csv csv = new Csv("DOC_ID", "TYPE", "DATE", "TITLE", "SECTOR", "COUNTRY", "EXC", "CURRENCY", "STOCK_NAME", "STOCK_CODE");
		for (Doc d : docs) {
			if (!d.stockCode().isEmpty() && sameSymbol(stock, d.stockCode())) {
				csv.row(d.id(), d.type(), epoch(d), d.title(), d.sector(), d.country(), d.exchange(), d.currency(), d.stockName(),
						d.stockCode());
			}
		}
		if (csv.size() == 0) {
			throw new ProtocolError(699, "No related research");
		}
		return Reply.csv(592, csv).echo(req);
	}

	// =====================================================================================
	// Stock lists with prices
	// =====================================================================================

	private static final String[] PRICE_HEADERS = {"SYMBOL", "COMPANYNAME", "LAST", "CHANGE", "CHANGEPERCENT", "VOLUME", "EXC"};

	/** PEERS: the stock's peers (same sector and exchange) with their live prices. */
	private Reply peers(Request req) throws ProtocolError {
		server.requireSession(req);
		String exchange = req.value("EXCHANGE");
		StockInfo s = info(req.value("STOCKCODE"), exchange);
		List<StockInfo> list = peersOf(s);
		return priced(req, list, s.exchange());
	}

	/**
	 * WATCHLIST: the exchange's stocks of a list: G (growth), Y (yield) and V (value) from
	 * insight_stocks.csv; strong_buy and strong_sell from the consensus (at least 70% buy, at
	 * least 35% sell).
	 */
	private Reply watchlist(Request req) throws ProtocolError {
		server.requireSession(req);
		String type = req.value("WATCHLISTTYPE");
		String exchange = req.value("EXCHANGE");
		if (type == null) {
			throw new ProtocolError(600, "WATCHLIST needs a WATCHLISTTYPE");
		}
		List<StockInfo> list = new ArrayList<>();
		for (StockInfo s : stocks.values()) {
			if (exchange != null && !inMarket(exchange, "", s.exchange())) {
				continue;
			}
			boolean in;
			switch (type.toLowerCase(Locale.ROOT)) {
				case "strong_buy":
					in = percent(s.buy(), s.analysts()) >= 70;
					break;
				case "strong_sell":
					in = percent(s.sell(), s.analysts()) >= 35;
					break;
				default:
					in = s.lists().stream().anyMatch(l -> l.equalsIgnoreCase(type));
			}
			if (in) {
				list.add(s);
			}
		}
		return priced(req, list, exchange);
	}

	/** Rows of live prices; an exchange with no priced stock is answered 699 (the screens count it as failed). */
	private Reply priced(Request req, List<StockInfo> list, String exchange) throws ProtocolError {
		Csv csv = new Csv(PRICE_HEADERS);
		synchronized (book) {
			for (StockInfo s : list) {
				PriceBook.Stock q = book.find(s.symbol());
				if (q == null || !q.exchange.equalsIgnoreCase(s.exchange())) {
					continue;
				}
				csv.row(q.symbol, q.name, q.fmt(q.last), q.fmt(q.change()), q.changePercent().toPlainString(), q.volume,
						q.exchange);
			}
		}
		if (csv.size() == 0) {
			throw new ProtocolError(699, "No data available").mod("EXCHANGE", exchange);
		}
		return Reply.csv(592, csv).echo(req).mod("EXCHANGE", exchange).mod("UPDATED_TIME", updated());
	}

	// =====================================================================================
	// Consensus chart
	// =====================================================================================

	/**
	 * CONSENSUS_CHART: FIELD=RATINGS gives the monthly number of ratings and the buy, hold and sell
	 * shares of them in percent (summing to 100, rounded as STOCK_VIEW's; the chart stacks them on
	 * a 0-100% scale); FIELD=PRICES the month-end and target prices. DATE is yyyyMMdd.
	 */
	private Reply consensusChart(Request req) throws ProtocolError {
		server.requireSession(req);
		String field = req.value("FIELD");
		String code = req.value("STOCKCODE");
		if (field == null || code == null) {
			throw new ProtocolError(600, "CONSENSUS_CHART needs FIELD and STOCKCODE");
		}
		boolean ratings = field.equalsIgnoreCase("RATINGS");
		Csv csv = ratings ? new Csv("DATE", "RATINGS", "BUYOVERWEIGHTRATTING", "HOLDRATING", "SELLUNDERWEIGHTRATING")
				: new Csv("DATE", "ACTUALPRICE", "TARGETPRICE");
		for (Map<String, String> r : history) {
			if (!sameSymbol(code, r.get("symbol"))) {
				continue;
			}
			if (ratings) {
				int buy = Integer.parseInt(r.get("buy"));
				int hold = Integer.parseInt(r.get("hold"));
				int sell = Integer.parseInt(r.get("sell"));
				int n = buy + hold + sell;
				int buyPercent = percent(buy, n);
				int sellPercent = percent(sell, n);
				csv.row(r.get("date"), n, buyPercent, 100 - buyPercent - sellPercent, sellPercent);
			} else {
				csv.row(r.get("date"), r.get("price"), r.get("target"));
			}
		}
		if (csv.size() == 0) {
			throw new ProtocolError(699, "No consensus history for " + code);
		}
		return Reply.csv(592, csv).echo(req);
	}

	// =====================================================================================
	// Helpers
	// =====================================================================================

	private Doc doc(String id) throws ProtocolError {
		if (id != null) {
			for (Doc d : docs) {
				if (d.id().equals(id.trim())) {
					return d;
				}
			}
		}
		throw new ProtocolError(699, "Document " + id + " is not available");
	}

	private Talk talk(String id) throws ProtocolError {
		if (id != null) {
			for (Talk t : talks) {
				if (t.id().equals(id.trim())) {
					return t;
				}
			}
		}
		throw new ProtocolError(699, "Article " + id + " is not available");
	}

	/** The stock of insight_stocks.csv (on the exchange when one is named and known to it). */
	private StockInfo info(String code, String exchange) throws ProtocolError {
		if (code != null) {
			StockInfo any = null;
			for (StockInfo s : stocks.values()) {
				if (sameSymbol(code, s.symbol())) {
					if (exchange == null || inMarket(exchange, "", s.exchange())) {
						return s;
					}
					any = s;
				}
			}
			// The screens send the exchange under several names (code, country); the symbol decides.
			if (any != null) {
				return any;
			}
		}
		throw new ProtocolError(699, "No data available for " + code);
	}

	private List<StockInfo> peersOf(StockInfo s) {
		List<StockInfo> out = new ArrayList<>();
		for (StockInfo p : stocks.values()) {
			if (p != s && p.exchange().equalsIgnoreCase(s.exchange()) && p.sector().equalsIgnoreCase(s.sector())) {
				out.add(p);
			}
		}
		return out;
	}

	/**
	 * "ALL" (or none) matches every market; else the country name (spaces ignored), the exchange
	 * code or the country code of the exchange (the screens send each of them, as the exchange and
	 * country settings of the login give them).
	 */
	private boolean inMarket(String wanted, String country, String exchange) {
		if (wanted == null || wanted.trim().equalsIgnoreCase("ALL")) {
			return true;
		}
		String w = wanted.trim();
		if (w.equalsIgnoreCase(exchange) || w.replace(" ", "").equalsIgnoreCase(country.replace(" ", ""))) {
			return true;
		}
		List<String> names = markets.get(exchange.toUpperCase(Locale.ROOT));
		return names != null && names.stream().anyMatch(n -> n.replace(" ", "").equalsIgnoreCase(w.replace(" ", "")));
	}

	/** "D05", "d05" and "D05.SI" name the same stock. */
	private static boolean sameSymbol(String asked, String symbol) {
		if (asked == null || symbol == null || symbol.isEmpty()) {
			return false;
		}
		String a = asked.trim().toUpperCase(Locale.ROOT);
		if (a.indexOf('.') > 0) {
			a = a.substring(0, a.indexOf('.'));
		}
		return a.equals(symbol.trim().toUpperCase(Locale.ROOT));
	}

	private static String key(String symbol, String exchange) {
		return symbol.toUpperCase(Locale.ROOT) + "@" + exchange.toUpperCase(Locale.ROOT);
	}

	private static int percent(int part, int whole) {
		return whole == 0 ? 0 : (int) Math.round(100.0 * part / whole);
	}

	/** DATE of the lists: seconds since the epoch. */
	private static long epoch(Doc d) {
		return d.date().atZone(ZoneId.systemDefault()).toEpochSecond();
	}

	private static String updated() {
		return "Last updated " + LocalDateTime.now().format(UPDATED);
	}

	/** The research host of a note: 1 for the house's own notes, 2 for notes of other markets. */
	private static String hostId(Doc d) {
		return "SG".equalsIgnoreCase(d.countryCode()) ? "1" : "2";
	}

	/** The short name of a company ("DBS Group Holdings Ltd" gives "DBS"). */
	private static String displayName(String name) {
		if (name == null || name.isEmpty()) {
			return "";
		}
		int space = name.indexOf(' ');
		return space > 0 ? name.substring(0, space) : name;
	}

	/** The address of a document's PDF; the query names the document (PdfTools names the file by it). */
	private String pdfUrl(String docId) {
		return pdfPath(docId) + "?DOC_ID=" + docId;
	}

	/** The same without the query, for a modifier (a modifier's '=' travels as ":eq", which the screen keeps). */
	private String pdfPath(String docId) {
		return "http://127.0.0.1:" + server.httpPort() + "/research/" + docId + ".pdf";
	}
}
