/*
 * Serves the revamp screens from CSV files read once when register builds the handler for a
 * server, then keeps that handler in a weak map keyed by the server. register routes each 590 TYPE
 * and the SendEmail POST to a method, and most methods filter or sort the loaded rows into a Csv
 * or a hand-built JSON string sent as a 592 reply. Portfolio figures come from performance, which
 * takes weighted closes from price_history.csv and sets the launch value to 100; change then turns
 * that series into percentages. The views map starts from the CSV counts and grows through
 * newsletterView, and sendEmail appends to emails. emails and newsletterView look up the handler
 * that register stored, so register must run for that server before either is called.
 */
package brokerserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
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
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The market insight revamp's requests (MarketInsightRevamp's tabs, HomeLatestMoreActivity, the
 * model portfolio screens, the contact-us screens, Chart Analytics and TechnicalInsight): 590
 * requests told apart by TYPE, answered with 592 CSV replies that echo the request's modifiers (the
 * screens route on REQUEST_FOR), plus the JSON e-mail service POST /SendEmail/1.0.0.
 *
 * <pre>
 * LATEST &lt;COUNTRY_NAME&gt;                → LATEST_HOME rows: the most viewed research documents (research.csv)
 * CN_LISTS / SECTOR_DETAILS_LIST (COUNTRY_NAME) → COUNTRY_RESEARCH_<C>_..: a market's company notes / sector reports
 * CATEGORY_LIST                          → FOR_YOU_LIST rows CATEGORY,COUNT,DATE: the five most viewed For You categories
 * FAV                                    → FAVOURITES: the Favourites tile
 * MARKET_RESEARCH                        → NEWS_LETTER_NEW rows (revamp_newsletters.csv, USER_COUNT = views)
 * NEWS_LETTER                            → NEWS_LETTER_FY rows Date,DOC_ID,Category,Title,Synopsis,URL,Image
 * SPECIAL_RESEARCH (CATEGORY)            → SPECIALS_NEW rows of the category (SPECIALS_X = type x; "" = all)
 * MARKET_PORTFOLIO                       → MODEL_PORTFOLIOS rows (model_portfolios.csv, returns computed)
 * MARKET_PORTFOLIO_DESCRIPTION           → PORTFOLIO_DESCRIPTION: the model portfolio tab's introduction
 * PORTFOLIO_DESCRIPTION &lt;ID&gt;            → COUNTRY,TITLE,DESCRIPTION,HTML,DISCLAIMER,... and the user's contact data
 * SUB_PORTFOLIO &lt;ID&gt;                    → SUB_PORTFOLIO_ID,_Region,_Type,_Risk,_Profile,ONE/THREE_TRAILING_RETURN
 * LAUNCH &lt;ID|PORT_ID|SUB_PORT_TYPE&gt;      → ONE_YEAR,SINCE_LAUNCH of the sub portfolio
 * PORTFOLIO_PERFORMANCE &lt;ID|PORT_ID&gt;     → DATE,VALUE: the portfolio's value, 100 at launch (weighted closes)
 * MSCI_PERFORMANCE &lt;ID&gt;                 → DATE,VALUE: the benchmark (all stocks equally weighted), 100 at launch
 * PORTFOLIO_CONSTITUENTS &lt;ID&gt;           → COUNTRY,DATE,REGION,PORTFOLIO_TYPE,END_WEIGHT,FACTSET_ID,CALL,...
 * ETFSW_DESCRIPTION &lt;ID&gt;                → COUNTRY,DATE,STOCKCODE,WEIGHTAGE,CALL (a thematic basket)
 * ETFSW_EMAILDESCRIPTION &lt;ID&gt;           → the user's and dealer's e-mail data
 * CONSTILIST &lt;SYMBOL-CC&gt;                → COUNTRY,DATE,CLOSINGPRICE,CHANGE_PERCENT,STOCK,SECTOR: live price, then the last closes
 * CHART &lt;SUBTYPE=CLOSING_PRICE|SYMBOL-CC&gt; → the same rows for 90 sessions, DATE yyyyMMdd (PortfolioProfile's sparklines)
 * MESSAGE &lt;M_TYPE&gt;                      → COUNTRY,MESSAGE (revamp_messages.csv)
 * MARKET_EMAIL &lt;STOCK&gt;                  → the market e-mail of a stock (user, dealer, message)
 * MARKET_TECHNICALS                      → ID,TYPE,TITLE,DESCRIPTION,SEQUENCE,IMAGE,SYNOPSIS (market_technicals.csv)
 * MOST_TRENDING &lt;LIMIT&gt;                  → JSON {"trendingInstruments":[...]}: most traded stocks
 * MOST_VIEW &lt;LIMIT|TRADETYPE&gt;            → JSON {"mostViewedEvents":[...]}: strongest 20-day rise (long) or fall (short)
 * TECHNICAL_SUMMARY &lt;SYMBOL|EXCHANGE&gt;    → JSON SummaryResponse: short (20d), intermediate (60d), long (250d) trend
 * SUPPORT_RESISTANCE &lt;SYMBOL|..|PRICEPERIOD&gt; → JSON: lowest low / highest high of the last 10..500 days
 * STOP &lt;SYMBOL|..|PERCENTAGE&gt;            → JSON: last close plus and minus PERCENTAGE
 * TRADE_CENTRAL &lt;SYMBOL|EXCHANGE&gt;        → JSON: close crossing its 20-day average (events of the last year)
 * EDUCATION                              → JSON {"education":[...]} (technical_education.csv)
 * POST /SendEmail/1.0.0 (JSON)           → records the e-mail; {"response":{"data":{"info_message":...},...}}
 * </pre>
 * JSON answers are the 592 body itself: the app's CSV parser splits it at ',' into HEADERS, and the
 * screens join them back (MarketInsightHelper.joinJsonStrings). All 590 requests need a session (656).
 */
public final class RevampHandlers {

	static final DateTimeFormatter DOC_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter UPDATED = DateTimeFormatter.ofPattern("dd MMM yyyy HH:mm", Locale.ENGLISH);

	/** One e-mail received by POST /SendEmail/1.0.0. */
	public record Email(String appId, String to, String message, String table, String quantity, String weight, String price,
			String action, long received) {
	}

	private static final Map<BrokerServer, RevampHandlers> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

	private final BrokerServer server;
	private final List<Map<String, String>> research;
	private final List<Map<String, String>> newsletters;
	private final List<Map<String, String>> specials;
	private final List<Map<String, String>> portfolios;
	private final List<Map<String, String>> constituents;
	private final List<Map<String, String>> messages;
	private final List<Map<String, String>> technicals;
	private final List<Map<String, String>> education;
	private final Map<String, Map<String, String>> dealers = new LinkedHashMap<>();
	/** Daily closes by symbol, oldest first (price_history.csv). */
	private final Map<String, TreeMap<LocalDate, double[]>> history = new LinkedHashMap<>();
	/** Views while the server runs (newsletters and specials). */
	private final Map<String, Integer> views = new ConcurrentHashMap<>();
	/** The e-mails sent through SendEmail, oldest first. */
	final List<Email> emails = new CopyOnWriteArrayList<>();

	private RevampHandlers(BrokerServer server) throws IOException {
		this.server = server;
		Path dir = server.dataDir();
		research = DataFiles.csv(dir.resolve("research.csv"));
		newsletters = DataFiles.csv(dir.resolve("revamp_newsletters.csv"));
		specials = DataFiles.csv(dir.resolve("revamp_specials.csv"));
		portfolios = DataFiles.csv(dir.resolve("model_portfolios.csv"));
		constituents = DataFiles.csv(dir.resolve("model_portfolio_constituents.csv"));
		messages = DataFiles.csv(dir.resolve("revamp_messages.csv"));
		technicals = DataFiles.csv(dir.resolve("market_technicals.csv"));
		education = DataFiles.csv(dir.resolve("technical_education.csv"));
		for (Map<String, String> r : DataFiles.csv(dir.resolve("dealers.csv"))) {
			dealers.put(r.get("account_id"), r);
		}
		for (Map<String, String> r : DataFiles.csv(dir.resolve("price_history.csv"))) {
			history.computeIfAbsent(r.get("symbol"), k -> new TreeMap<>()).put(LocalDate.parse(r.get("date")),
					new double[] { Double.parseDouble(r.get("high")), Double.parseDouble(r.get("low")),
							Double.parseDouble(r.get("close")), Double.parseDouble(r.get("volume")) });
		}
		for (Map<String, String> r : newsletters) {
			views.put(r.get("id"), Integer.parseInt(r.get("views")));
		}
		for (Map<String, String> r : specials) {
			views.put(r.get("id"), Integer.parseInt(r.get("views")));
		}
	}

	/** The e-mails a server received through SendEmail, oldest first (for tests). */
	public static List<Email> emails(BrokerServer s) {
		return BY_SERVER.get(s).emails;
	}

	static void register(BrokerServer s) {
		RevampHandlers h;
		try {
			h = new RevampHandlers(s);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		BY_SERVER.put(s, h);
		s.on590("LATEST", h::latest);
		s.on590("CATEGORY_LIST", h::categoryList);
		s.on590("CN_LISTS", req -> h.countryList(req, "COMPANY"));
		s.on590("SECTOR_DETAILS_LIST", req -> h.countryList(req, "SECTOR"));
		s.on590("FAV", h::favourites);
		s.on590("MARKET_RESEARCH", h::newsletterNew);
		s.on590("NEWS_LETTER", h::newsletterFy);
		s.on590("SPECIAL_RESEARCH", h::specials);
		s.on590("MARKET_PORTFOLIO", h::modelPortfolios);
		s.on590("MARKET_PORTFOLIO_DESCRIPTION", h::marketPortfolioDescription);
		s.on590("PORTFOLIO_DESCRIPTION", h::portfolioDescription);
		s.on590("SUB_PORTFOLIO", h::subPortfolio);
		s.on590("LAUNCH", h::launch);
		s.on590("PORTFOLIO_PERFORMANCE", h::portfolioPerformance);
		s.on590("MSCI_PERFORMANCE", h::msciPerformance);
		s.on590("PORTFOLIO_CONSTITUENTS", h::portfolioConstituents);
		s.on590("ETFSW_DESCRIPTION", h::etfSwitchDescription);
		s.on590("ETFSW_EMAILDESCRIPTION", h::etfSwitchEmailDescription);
		s.on590("CONSTILIST", req -> h.closingPrice(req, CLOSES, DAY));
		s.on590("CHART", req -> h.closingPrice(req, CHART_CLOSES, DateTimeFormatter.BASIC_ISO_DATE));
		s.on590("MESSAGE", h::message);
		s.on590("MARKET_EMAIL", h::marketEmail);
		s.on590("MARKET_TECHNICALS", h::marketTechnicals);
		s.on590("MOST_TRENDING", h::mostTrending);
		s.on590("MOST_VIEW", h::mostViewed);
		s.on590("TECHNICAL_SUMMARY", h::technicalSummary);
		s.on590("SUPPORT_RESISTANCE", h::supportResistance);
		s.on590("STOP", h::stop);
		s.on590("TRADE_CENTRAL", h::tradeCentral);
		s.on590("EDUCATION", h::education);
		s.onJsonPost("/SendEmail/1.0.0", h::sendEmail);
		for (Map<String, String> p : h.portfolios) {
			s.onGet("/images/" + p.get("id") + ".png", "images/portfolio.png");
		}
	}

	// =====================================================================================
	// Home and research
	// =====================================================================================

	/**
	 * How the lists name a research.csv document type: the research words the revamp knows
	 * (MarketInsightHelper.getCategoryLabel), which HomeFragment and MktInsightPdfActivity route
	 * their body requests on.
	 */
	static String revampType(String type) {
		return switch (type) { case "Macro" -> "Economics Research"; case "Strategy" -> "Strategy Research"; default -> type; };
	}

	/**
	 * CN_LISTS / SECTOR_DETAILS_LIST (COUNTRY_NAME): the "see more" list of a market's company notes /
	 * sector reports, newest first, with the columns of both (the screen puts them in one list).
	 */
	private Reply countryList(Request req, String type) throws ProtocolError {
		server.requireSession(req);
		String country = req.value("COUNTRY_NAME");
		List<Map<String, String>> docs = new ArrayList<>();
		for (Map<String, String> d : research) {
			if (type.equals(d.get("type")) && (country == null || "ALL".equalsIgnoreCase(country)
					|| country.equalsIgnoreCase(d.get("country")))) {
				docs.add(d);
			}
		}
		docs.sort(Comparator.comparingLong(RevampHandlers::epoch).reversed());
		Csv csv = new Csv("DOC_ID", "TYPE", "COUNTRY", "COUNTRY_NAME", "COUNTRY_CODE", "DATE", "SECTOR", "SECTOR_NAME",
				"INDUSTRY_NAME", "STOCK_NAME", "STOCK_CODE", "TITLE", "EXC", "IS_COVER", "CURRENCY", "RECO", "URL", "COUNT", "ID");
		for (Map<String, String> d : docs) {
			csv.row(d.get("doc_id"), d.get("type"), d.get("country"), d.get("country"), d.get("country_code"), epoch(d),
					d.get("sector"), d.get("sector"), d.get("industry"), d.get("stock_name"), d.get("stock_code"), d.get("title"),
					d.get("exchange"), d.get("is_cover"), d.get("currency"), d.get("reco"), pdfUrl(d.get("doc_id")), views(d),
					csv.size() + 1);
		}
		return Reply.csv(592, csv).echo(req).mod("UPDATED_TIME", updated());
	}

	private static long epoch(Map<String, String> doc) {
		return LocalDateTime.parse(doc.get("date"), DOC_DATE).atZone(ZoneId.systemDefault()).toEpochSecond();
	}

	private static String updated() {
		return LocalDateTime.now().format(UPDATED);
	}

	private Reply latest(Request req) throws ProtocolError {
		server.requireSession(req);
		String country = req.value("COUNTRY_NAME");
		List<Map<String, String>> docs = new ArrayList<>();
		for (Map<String, String> d : research) {
			if (country == null || "ALL".equalsIgnoreCase(country) || country.equalsIgnoreCase(d.get("country"))) {
				docs.add(d);
			}
		}
		docs.sort(Comparator.comparingInt(this::views).reversed());
		Csv csv = new Csv("DOC_ID", "TYPE", "COUNTRY", "COUNTRY_CODE", "DATE", "TITLE", "URL", "PRODUCTNAME", "COUNT",
				"IS_COVER", "RECO", "STOCK_CODE", "STOCK_NAME", "SECTOR", "INDUSTRY_NAME", "EXC", "CURRENCY");
		for (Map<String, String> d : docs.subList(0, Math.min(10, docs.size()))) {
			csv.row(d.get("doc_id"), revampType(d.get("type")), d.get("country"), d.get("country_code"), epoch(d), d.get("title"),
					pdfUrl(d.get("doc_id")), d.get("product_name"), views(d),
					d.get("is_cover"), d.get("reco"), d.get("stock_code"), d.get("stock_name"), d.get("sector"),
					d.get("industry"), d.get("exchange"), d.get("currency"));
		}
		return Reply.csv(592, csv).echo(req).mod("UPDATED_TIME", updated());
	}

	/**
	 * The For You categories, most viewed first: each market of research.csv (its name in upper
	 * case), STRATEGY and MODEL_PORTFOLIO, NEWS_LETTERS and one SPECIALS_X per special type.
	 */
	/** A research document's views: research.csv's, plus the COUNT requests while the server runs. */
	private int views(Map<String, String> doc) {
		return InsightHandlers.docViews(server, doc.get("doc_id"), Integer.parseInt(doc.get("views")));
	}

	/** One more view of a newsletter (590 COUNT / NEWSLETTER_COUNT): its views, null for another id. */
	static Integer newsletterView(BrokerServer s, String id) {
		RevampHandlers h = BY_SERVER.get(s);
		return h.newsletters.stream().anyMatch(n -> n.get("id").equals(id)) ? h.views.merge(id, 1, Integer::sum) : null;
	}

	/** The address of a document's PDF, as the insight lists give it. */
	private String pdfUrl(String docId) {
		return "http://127.0.0.1:" + server.httpPort() + "/research/" + docId + ".pdf?DOC_ID=" + docId;
	}

	/** The research categories the For You list is made of (the covered markets and the macro tiles), and its length. */
	static final Set<String> FOR_YOU_CATEGORIES = Set.of("SINGAPORE", "MALAYSIA", "THAILAND", "PHILIPPINES", "VIETNAM",
			"INDONESIA", "STRATEGY", "MODEL_PORTFOLIO", "ECONOMICS", "FX", "FIXED_INCOME");
	static final int FOR_YOU_SIZE = 5;

	private Reply categoryList(Request req) throws ProtocolError {
		server.requireSession(req);
		Map<String, int[]> counts = new LinkedHashMap<>();
		Map<String, String> dates = new LinkedHashMap<>();
		for (Map<String, String> d : research) {
			String category = switch (d.get("type")) {
				case "Strategy" -> "STRATEGY";
				case "Model Portfolio" -> "MODEL_PORTFOLIO";
				case "Macro" -> "ECONOMICS";
				default -> d.get("country").toUpperCase(Locale.ROOT);
			};
			if (!FOR_YOU_CATEGORIES.contains(category)) {
				continue;
			}
			counts.computeIfAbsent(category, k -> new int[1])[0] += views(d);
			dates.merge(category, d.get("date").substring(0, 10), (a, b) -> a.compareTo(b) > 0 ? a : b);
		}
		for (Map<String, String> n : newsletters) {
			counts.computeIfAbsent("NEWS_LETTERS", k -> new int[1])[0] += views.get(n.get("id"));
			dates.merge("NEWS_LETTERS", n.get("date"), (a, b) -> a.compareTo(b) > 0 ? a : b);
		}
		for (Map<String, String> s : specials) {
			String category = "SPECIALS_" + s.get("category").toUpperCase(Locale.ROOT).replace(' ', '_');
			counts.computeIfAbsent(category, k -> new int[1])[0] += views.get(s.get("id"));
			dates.merge(category, s.get("date"), (a, b) -> a.compareTo(b) > 0 ? a : b);
		}
		Csv csv = new Csv("CATEGORY", "COUNT", "DATE");
		counts.entrySet().stream().sorted((a, b) -> b.getValue()[0] - a.getValue()[0]).limit(FOR_YOU_SIZE)
				.forEach(e -> csv.row(e.getKey(), e.getValue()[0], dates.get(e.getKey())));
		return Reply.csv(592, csv).echo(req).mod("UPDATED_TIME", updated());
	}

	private Reply favourites(Request req) throws ProtocolError {
		server.requireSession(req);
		Csv csv = new Csv("ID", "CATEGORY", "IMAGE", "SYNOPSIS");
		csv.row("FAV", "Favourites", "", "Your bookmarked research");
		return Reply.csv(592, csv).echo(req).mod("UPDATED_TIME", updated());
	}

	private Reply newsletterNew(Request req) throws ProtocolError {
		server.requireSession(req);
		Csv csv = new Csv("ID", "ID_TYPE", "DATE", "CATEGORY", "TITLE", "SYNOPSIS", "URL", "IMAGE", "SEQUENCE", "USER_COUNT");
		for (Map<String, String> n : newsletters) {
			csv.row(n.get("id"), n.get("id_type"), n.get("date"), n.get("category"), n.get("title"), n.get("synopsis"),
					n.get("url"), n.get("image"), n.get("sequence"), views.get(n.get("id")));
		}
		return Reply.csv(592, csv).echo(req).mod("UPDATED_TIME", updated());
	}

	/** The newsletters the app shows (extResource), in the mixed-case keys of this feed. */
	private Reply newsletterFy(Request req) throws ProtocolError {
		server.requireSession(req);
		Csv csv = new Csv("DOC_ID", "Date", "Category", "Title", "Synopsis", "URL", "Image");
		for (Map<String, String> n : newsletters) {
			if ("extResource".equals(n.get("id_type"))) {
				csv.row(n.get("id"), n.get("date"), n.get("category"), n.get("title"), n.get("synopsis"), n.get("url"), n.get("image"));
			}
		}
		return Reply.csv(592, csv).echo(req).mod("UPDATED_TIME", updated());
	}

	/** CATEGORY "SPECIALS_PODCAST" (or "podcast") gives the podcasts; none or "" gives every special. */
	private Reply specials(Request req) throws ProtocolError {
		server.requireSession(req);
		String category = req.value("CATEGORY");
		String wanted = category == null ? null : category.replaceFirst("(?i)^SPECIALS_", "").replace('_', ' ');
		Csv csv = new Csv("ID", "ID_TYPE", "CATEGORY", "DATE", "TITLE", "SYNOPSIS", "URL", "IMAGE", "SEQUENCE", "USER_COUNT");
		for (Map<String, String> s : specials) {
			if (wanted == null || wanted.equalsIgnoreCase(s.get("category"))) {
				csv.row(s.get("id"), s.get("id_type"), s.get("category"), s.get("date"), s.get("title"), s.get("synopsis"),
						s.get("url"), s.get("image"), s.get("sequence"), views.get(s.get("id")));
			}
		}
		return Reply.csv(592, csv).echo(req).mod("UPDATED_TIME", updated());
	}

	// =====================================================================================
	// Model portfolios
	// =====================================================================================

	private Map<String, String> portfolio(Request req, String key) throws ProtocolError {
		String id = req.value(key);
		for (Map<String, String> p : portfolios) {
			if (p.get("id").equalsIgnoreCase(id)) {
				return p;
			}
		}
		throw new ProtocolError(699, "No such portfolio.");
	}

	private List<Map<String, String>> constituentsOf(String portfolioId, String subId) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> c : constituents) {
			if (c.get("portfolio_id").equalsIgnoreCase(portfolioId) && (subId == null || c.get("sub_portfolio_id").equalsIgnoreCase(subId))) {
				out.add(c);
			}
		}
		return out;
	}

	/** Value of the weighted constituents from the launch day on, 100 at launch, by day. */
	private TreeMap<LocalDate, Double> performance(List<Map<String, String>> members, LocalDate launch) {
		TreeMap<LocalDate, Double> out = new TreeMap<>();
		double weights = 0;
		for (Map<String, String> m : members) {
			weights += Double.parseDouble(m.get("end_weight"));
		}
		TreeMap<LocalDate, double[]> first = members.isEmpty() ? new TreeMap<>() : history.getOrDefault(members.get(0).get("symbol"), new TreeMap<>());
		for (LocalDate day : first.tailMap(launch, true).keySet()) {
			double v = 0;
			boolean complete = true;
			for (Map<String, String> m : members) {
				TreeMap<LocalDate, double[]> h = history.get(m.get("symbol"));
				Map.Entry<LocalDate, double[]> base = h == null ? null : h.ceilingEntry(launch);
				double[] today = h == null ? null : h.get(day);
				if (base == null || today == null) {
					complete = false;
					break;
				}
				v += Double.parseDouble(m.get("end_weight")) / weights * today[2] / base.getValue()[2];
			}
			if (complete) {
				out.put(day, 100 * v);
			}
		}
		return out;
	}

	private List<Map<String, String>> allStocks() {
		List<Map<String, String>> out = new ArrayList<>();
		for (String symbol : history.keySet()) {
			out.add(Map.of("symbol", symbol, "end_weight", "1"));
		}
		return out;
	}

	/** Percent change from the value a year (or the whole series) before the last. */
	private static String change(TreeMap<LocalDate, Double> series, LocalDate since) {
		if (series.isEmpty()) {
			return "0.00";
		}
		Map.Entry<LocalDate, Double> from = since == null ? series.firstEntry() : series.ceilingEntry(since);
		if (from == null) {
			from = series.firstEntry();
		}
		return pct(series.lastEntry().getValue() / from.getValue() - 1);
	}

	private static String pct(double fraction) {
		return BigDecimal.valueOf(fraction * 100).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private LocalDate lastDay(TreeMap<LocalDate, Double> series) {
		return series.isEmpty() ? LocalDate.now() : series.lastKey();
	}

	private Reply modelPortfolios(Request req) throws ProtocolError {
		server.requireSession(req);
		Csv csv = new Csv("ID", "ID_TYPE", "SECTION_ID", "SECTION_TITLE", "SECTION_SEQUENCE", "P1", "P2", "TITLE",
				"SUB_PORTFOLIO_TYPE", "DESCRIPTION", "IMAGE", "SEQUENCE", "WALLPAPER", "REGION", "DOWNLOAD_REPORT_URL");
		for (Map<String, String> p : portfolios) {
			TreeMap<LocalDate, Double> perf = performance(constituentsOf(p.get("id"), null), LocalDate.parse(p.get("launch")));
			LocalDate last = lastDay(perf);
			csv.row(p.get("id"), "portfolio", p.get("section_id"), p.get("section_title"), p.get("section_sequence"),
					change(perf, last.minusYears(1)), change(perf, last.minusYears(3)), p.get("title"), p.get("sub_portfolio_type"),
					p.get("description"), imageUrl(p), p.get("sequence"), imageUrl(p), p.get("region"),
					"http://127.0.0.1:" + server.httpPort() + "/portfolios/" + p.get("id") + ".pdf");
		}
		return Reply.csv(592, csv).echo(req).mod("UPDATED_TIME", updated());
	}

	/** A portfolio's picture (card image and wallpaper): data/images/portfolio.png, served by GET. */
	private String imageUrl(Map<String, String> portfolio) {
		return "http://127.0.0.1:" + server.httpPort() + "/images/" + portfolio.get("id") + ".png";
	}

	private Reply marketPortfolioDescription(Request req) throws ProtocolError {
		server.requireSession(req);
		Csv csv = new Csv("PORTFOLIO_DESCRIPTION");
		csv.row("Model portfolios are baskets picked by our research team; " + portfolios.size() + " are available.");
		return Reply.csv(592, csv).echo(req).mod("UPDATED_TIME", updated());
	}

	/** The session's user and first trading account with its dealer. */
	private String[] contact(Request req) throws ProtocolError {
		BrokerServer.Session session = server.requireSession(req);
		Accounts.User user = server.accounts.find(session.user());
		String account = user == null || user.accounts().isEmpty() ? "" : user.accounts().get(0).id();
		Map<String, String> dealer = dealers.getOrDefault(account, Map.of());
		return new String[] { user == null ? "" : user.name(), account, dealer.getOrDefault("email", ""),
				dealer.getOrDefault("name", ""), dealer.getOrDefault("code", ""), dealer.getOrDefault("phone", ""),
				session.peopleId() };
	}

	private Reply portfolioDescription(Request req) throws ProtocolError {
		String[] c = contact(req);
		Map<String, String> p = portfolio(req, "ID");
		StringBuilder html = new StringBuilder("<h3>" + p.get("title") + "</h3><p>" + p.get("description") + "</p><ul>");
		for (Map<String, String> m : constituentsOf(p.get("id"), null)) {
			html.append("<li>").append(m.get("symbol")).append(' ').append(m.get("call")).append("</li>");
		}
		html.append("</ul>");
		Csv csv = new Csv("COUNTRY", "TITLE", "DESCRIPTION", "HTML", "DISCLAIMER", "THUMBNAIL_IMAGE", "DOWNLOAD_REPORT_URL",
				"ACCOUNT_NO", "EMAIL", "ADDRESS", "NUMBER", "EVALUE", "EDATA", "EMAIL_STOCK");
		csv.row("SG", p.get("title"), p.get("description"), html, p.get("disclaimer"), imageUrl(p),
				"http://127.0.0.1:" + server.httpPort() + "/portfolios/" + p.get("id") + ".pdf", c[1],
				emailTemplate("EMAIL_REPLICATE"), c[2], c[5], AMOUNT, amountText(), "Please contact me about " + p.get("title") + ".");
		// the screens take the page and the disclaimer from the modifiers
		return Reply.csv(592, csv).echo(req).mod("UPDATED_TIME", updated()).mod("HTML", html).mod("DISCLAIMER",
				p.get("disclaimer")).mod("EVALUE", AMOUNT).mod("EDATA", amountText());
	}

	private Reply subPortfolio(Request req) throws ProtocolError {
		server.requireSession(req);
		Map<String, String> p = portfolio(req, "ID");
		Csv csv = new Csv("SUB_PORTFOLIO_ID", "SUB_PORTFOLIO_Region", "SUB_PORTFOLIO_Type", "SUB_PORTFOLIO_Risk",
				"SUB_PORTFOLIO_Profile", "ONE_TRAILING_RETURN", "THREE_TRAILING_RETURN");
		Map<String, Map<String, String>> subs = new LinkedHashMap<>();
		for (Map<String, String> m : constituentsOf(p.get("id"), null)) {
			subs.putIfAbsent(m.get("sub_portfolio_id"), m);
		}
		for (Map<String, String> s : subs.values()) {
			TreeMap<LocalDate, Double> perf = performance(constituentsOf(p.get("id"), s.get("sub_portfolio_id")), LocalDate.parse(p.get("launch")));
			LocalDate last = lastDay(perf);
			csv.row(s.get("sub_portfolio_id"), s.get("sub_region"), s.get("sub_type"), s.get("sub_risk"), s.get("sub_profile"),
					change(perf, last.minusYears(1)), change(perf, last.minusYears(3)));
		}
		return Reply.csv(592, csv).echo(req).mod("UPDATED_TIME", updated());
	}

	/** ID is the sub portfolio; PORT_ID the portfolio. */
	private Reply launch(Request req) throws ProtocolError {
		server.requireSession(req);
		Map<String, String> p = portfolio(req, "PORT_ID");
		TreeMap<LocalDate, Double> perf = performance(constituentsOf(p.get("id"), req.value("ID")), LocalDate.parse(p.get("launch")));
		Csv csv = new Csv("ONE_YEAR", "SINCE_LAUNCH");
		csv.row(change(perf, lastDay(perf).minusYears(1)), change(perf, null));
		return Reply.csv(592, csv).echo(req).mod("UPDATED_TIME", updated());
	}

	private Reply series(Request req, TreeMap<LocalDate, Double> perf) {
		Csv csv = new Csv("DATE", "VALUE");
		for (Map.Entry<LocalDate, Double> e : perf.entrySet()) {
			csv.row(e.getKey().format(DAY), BigDecimal.valueOf(e.getValue()).setScale(2, RoundingMode.HALF_UP).toPlainString());
		}
		return Reply.csv(592, csv).echo(req).mod("UPDATED_TIME", updated());
	}

	/** ID is the sub portfolio (or the portfolio), PORT_ID the portfolio. */
	private Reply portfolioPerformance(Request req) throws ProtocolError {
		server.requireSession(req);
		Map<String, String> p = req.value("PORT_ID") != null ? portfolio(req, "PORT_ID") : portfolio(req, "ID");
		String sub = req.value("ID");
		if (sub != null && sub.equalsIgnoreCase(p.get("id"))) {
			sub = null;
		}
		return series(req, performance(constituentsOf(p.get("id"), sub), LocalDate.parse(p.get("launch"))));
	}

	private Reply msciPerformance(Request req) throws ProtocolError {
		server.requireSession(req);
		LocalDate launch = LocalDate.parse(portfolios.get(0).get("launch"));
		for (Map<String, String> p : portfolios) {
			if (p.get("id").equalsIgnoreCase(req.value("ID"))) {
				launch = LocalDate.parse(p.get("launch"));
			}
		}
		return series(req, performance(allStocks(), launch));
	}

	private Reply portfolioConstituents(Request req) throws ProtocolError {
		server.requireSession(req);
		String id = req.value("ID");
		String portfolioId = id;
		String sub = null;
		for (Map<String, String> c : constituents) {
			if (c.get("sub_portfolio_id").equalsIgnoreCase(id)) {
				portfolioId = c.get("portfolio_id");
				sub = c.get("sub_portfolio_id");
			}
		}
		Csv csv = new Csv("COUNTRY", "DATE", "REGION", "PORTFOLIO_TYPE", "END_WEIGHT", "FACTSET_ID", "CALL", "STOCK_NAME", "EXC",
				"CLOSINGPRICE", "CHANGE_PERCENT");
		for (Map<String, String> m : constituentsOf(portfolioId, sub)) {
			PriceBook.Stock s = server.prices.find(m.get("symbol"));
			csv.row(m.get("country"), LocalDate.now().format(DAY), m.get("sub_region"), m.get("sub_type"), m.get("end_weight"),
					factsetId(m), m.get("call"), s == null ? "" : s.name, m.get("exchange"),
					s == null ? "" : s.last.toPlainString(), s == null ? "" : pct(s.last.doubleValue() / s.prevClose.doubleValue() - 1));
		}
		return Reply.csv(592, csv).echo(req).mod("UPDATED_TIME", updated());
	}

	private Reply etfSwitchDescription(Request req) throws ProtocolError {
		server.requireSession(req);
		Map<String, String> p = portfolio(req, "ID");
		Csv csv = new Csv("COUNTRY", "DATE", "STOCKCODE", "WEIGHTAGE", "CALL", "STOCK", "SECTOR");
		for (Map<String, String> m : constituentsOf(p.get("id"), null)) {
			PriceBook.Stock s = server.prices.find(m.get("symbol"));
			csv.row(m.get("country"), LocalDate.now().format(DAY), factsetId(m), m.get("end_weight"), m.get("call"),
					s == null ? m.get("symbol") : s.name, p.get("title"));
		}
		return Reply.csv(592, csv).echo(req).mod("UPDATED_TIME", updated());
	}

	private Reply etfSwitchEmailDescription(Request req) throws ProtocolError {
		String[] c = contact(req);
		Map<String, String> p = portfolio(req, "ID");
		Csv csv = new Csv("COUNTRY", "DISCLAIMER", "EMAIL", "TR_CODE", "ACCOUNT_NO", "CLIENT_KEY", "ADDRESS", "NUMBER", "TR_NAME", "EVALUE", "EDATA");
		csv.row("SG", p.get("disclaimer"), emailTemplate("EMAIL_REPLICATE"), c[4], c[1], c[6], c[2], c[5], c[3], AMOUNT, amountText());
		return Reply.csv(592, csv).echo(req).mod("UPDATED_TIME", updated()).mod("EVALUE", AMOUNT).mod("EDATA", amountText())
				.mod("DISCLAIMER", p.get("disclaimer"));
	}

	/** The closing prices CONSTILIST gives: today's and those of the sessions before. */
	static final int CLOSES = 5;

	/** The closing prices CHART SUBTYPE=CLOSING_PRICE gives (MarketInsightAdapter plots 90). */
	static final int CHART_CLOSES = 90;

	/** A constituent's FactSet id, as the app reads it: SYMBOL-CC (D05-SG). */
	static String factsetId(Map<String, String> constituent) {
		return constituent.get("symbol") + "-" + countryOf(constituent.get("exchange"));
	}

	/** The country code of an exchange of prices.csv. */
	static String countryOf(String exchange) {
		return switch (exchange) {
			case "SGX" -> "SG";
			case "KLS" -> "MY";
			case "SET" -> "TH";
			case "IDX" -> "ID";
			case "HKG", "SEHK" -> "HK";
			default -> exchange.length() >= 2 ? exchange.substring(0, 2) : exchange;
		};
	}

	private Reply closingPrice(Request req, int closes, DateTimeFormatter dates) throws ProtocolError {
		server.requireSession(req);
		String symbol = req.value("SYMBOL");
		PriceBook.Stock s = symbol == null ? null : server.prices.find(symbol.contains("-") ? symbol.substring(0, symbol.lastIndexOf('-')) : symbol);
		Csv csv = new Csv("COUNTRY", "DATE", "CLOSINGPRICE", "CHANGE_PERCENT", "STOCK", "SECTOR");
		if (s != null) {
			String country = countryOf(s.exchange);
			LocalDate today = LocalDate.now();
			csv.row(country, today.format(dates), s.last.toPlainString(), pct(s.last.doubleValue() / s.prevClose.doubleValue() - 1),
					s.name, s.exchange);
			// the closes of the last sessions before today, newest first (the first is prev_close)
			TreeMap<LocalDate, double[]> days = history.getOrDefault(s.symbol, new TreeMap<>());
			days.headMap(today, false).descendingMap().entrySet().stream().limit(closes - 1).forEach(e -> csv.row(country,
					e.getKey().format(dates), BigDecimal.valueOf(e.getValue()[2]).toPlainString(), "", s.name, s.exchange));
		}
		return Reply.csv(592, csv).echo(req).mod("UPDATED_TIME", updated());
	}

	// =====================================================================================
	// Contact us
	// =====================================================================================

	private Reply message(Request req) throws ProtocolError {
		server.requireSession(req);
		String type = req.value("M_TYPE");
		Csv csv = new Csv("COUNTRY", "MESSAGE");
		for (Map<String, String> m : messages) {
			if (type == null || m.get("m_type").equalsIgnoreCase(type)) {
				csv.row(m.get("country"), m.get("title") + "\n" + m.get("message"));
			}
		}
		return Reply.csv(592, csv).echo(req).mod("UPDATED_TIME", updated());
	}

	/**
	 * The amount the contact-us screens start the enquiry with (EVALUE, in SGD; the screen steps it by
	 * 1000) and its sentence (EDATA), whose "xxxx" the screen replaces by the amount: its words 10 and 11
	 * are the ones the screen rewrites when the amount changes.
	 */
	static final String AMOUNT = "10000";

	static String amountText() {
		return "I would like to invest a total amount of SGD xxxx. (xxxx Singapore dollars in all)";
	}

	/** An e-mail template of revamp_messages.csv: "greeting,text" (the screen splits at the first ','). */
	private String emailTemplate(String type) {
		for (Map<String, String> m : messages) {
			if (m.get("m_type").equalsIgnoreCase(type)) {
				return m.get("title") + "," + m.get("message");
			}
		}
		return "";
	}

	private Reply marketEmail(Request req) throws ProtocolError {
		String[] c = contact(req);
		String stock = req.value("STOCK");
		String message = emailTemplate("EMAIL_STOCK");
		Csv csv = new Csv("COUNTRY", "ID", "ID_TYPE", "CLIENT_KEY", "ACCOUNT_NO", "TR_CODE", "TR_NAME", "EMAIL_ADDRESS",
				"EMAIL_MESSAGE", "EMAIL_MESSAGE(Stock)", "EVALUE", "EDATA");
		csv.row("SG", stock, "stock", c[6], c[1], c[4], c[3], c[2], message, "Stock: " + (stock == null ? "" : stock), AMOUNT,
				amountText());
		return Reply.csv(592, csv).echo(req).mod("UPDATED_TIME", updated()).mod("EVALUE", AMOUNT).mod("EDATA", amountText());
	}

	/** Records the e-mail of the contact-us screens and confirms it with its info message. */
	private String sendEmail(String body) {
		String to = jsonField(body, "email");
		Email e = new Email(jsonField(body, "appID"), to, jsonField(body, "portfolio_message"), jsonField(body, "table_content"),
				jsonField(body, "quantity"), jsonField(body, "weight"), jsonField(body, "price"), jsonField(body, "action"),
				System.currentTimeMillis());
		String info;
		if (to == null || to.isEmpty()) {
			info = "Your e-mail could not be sent: no recipient.";
		} else {
			emails.add(e);
			info = "Your e-mail has been sent to " + to + ".";
		}
		return "{\"response\":{\"data\":{\"info_message\":" + str(info) + "},\"infoID\":\"" + (emails.size()) + "\",\"msgID\":\"SendEmail-"
				+ emails.size() + "\",\"svcGroup\":\"Email\",\"svcName\":\"SendEmail\"}}";
	}

	/** A string value of a flat JSON body ("key":"value"), unescaped; null when absent. */
	static String jsonField(String json, String key) {
		Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json == null ? "" : json);
		if (!m.find()) {
			return null;
		}
		String raw = m.group(1);
		StringBuilder sb = new StringBuilder(raw.length());
		for (int i = 0; i < raw.length(); i++) {
			char c = raw.charAt(i);
			if (c != '\\' || i + 1 >= raw.length()) {
				sb.append(c);
				continue;
			}
			char e = raw.charAt(++i);
			switch (e) {
				case 'n' -> sb.append('\n');
				case 'r' -> sb.append('\r');
				case 't' -> sb.append('\t');
				case 'b' -> sb.append('\b');
				case 'f' -> sb.append('\f');
				// Gson writes = < > & ' as u-escapes (HTML-safe): a JSON reader decodes them
				case 'u' -> {
					sb.append((char) Integer.parseInt(raw.substring(i + 1, i + 5), 16));
					i += 4;
				}
				default -> sb.append(e);
			}
		}
		return sb.toString();
	}

	// =====================================================================================
	// Chart analytics and technical insight (JSON bodies)
	// =====================================================================================

	private Reply marketTechnicals(Request req) throws ProtocolError {
		server.requireSession(req);
		Csv csv = new Csv("ID", "TYPE", "TITLE", "DESCRIPTION", "SEQUENCE", "IMAGE", "SYNOPSIS");
		for (Map<String, String> t : technicals) {
			csv.row(t.get("id"), t.get("type"), t.get("title"), t.get("description"), t.get("sequence"), t.get("image"),
					t.get("synopsis"));
		}
		return Reply.csv(592, csv).echo(req).mod("UPDATED_TIME", updated());
	}

	static String str(String s) {
		if (s == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			switch (c) {
				case '"' -> sb.append("\\\"");
				case '\\' -> sb.append("\\\\");
				case '\n' -> sb.append("\\n");
				default -> sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	private static String num(double v) {
		return BigDecimal.valueOf(v).setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	private String instrument(PriceBook.Stock s) {
		return "{\"currency\":\"SGD\",\"exchange\":" + str(s.exchange) + ",\"instrumentId\":" + str(s.exchange + ":" + s.symbol)
				+ ",\"internalExchange\":" + str(s.exchange) + ",\"isin\":\"\",\"issueType\":\"EQ\",\"name\":" + str(s.name)
				+ ",\"optionable\":false,\"precision\":3,\"sector\":\"\",\"symbol\":" + str(s.symbol) + ",\"type\":\"stock\"}";
	}

	private static Reply json(Request req, String body) {
		return Reply.data(592, body).echo(req).mod("UPDATED_TIME", updated());
	}

	private static int limit(Request req) {
		try {
			return Integer.parseInt(req.value("LIMIT"));
		} catch (RuntimeException e) {
			return 10;
		}
	}

	private Reply mostTrending(Request req) throws ProtocolError {
		server.requireSession(req);
		List<PriceBook.Stock> stocks = new ArrayList<>(server.prices.all());
		stocks.sort(Comparator.comparingLong((PriceBook.Stock s) -> s.volume).reversed());
		StringBuilder sb = new StringBuilder("{\"trendingInstruments\":[");
		for (int i = 0; i < Math.min(limit(req), stocks.size()); i++) {
			sb.append(i > 0 ? "," : "").append(instrument(stocks.get(i)));
		}
		return json(req, sb.append("]}").toString());
	}

	/** 20-day change of the close, as a fraction (0 without history). */
	private double momentum(String symbol, int days) {
		TreeMap<LocalDate, double[]> h = history.get(symbol);
		if (h == null || h.size() < 2) {
			return 0;
		}
		List<double[]> bars = new ArrayList<>(h.values());
		double[] last = bars.get(bars.size() - 1);
		double[] from = bars.get(Math.max(0, bars.size() - 1 - days));
		return last[2] / from[2] - 1;
	}

	private Reply mostViewed(Request req) throws ProtocolError {
		server.requireSession(req);
		boolean longs = !"short".equalsIgnoreCase(req.value("TRADETYPE"));
		List<PriceBook.Stock> stocks = new ArrayList<>();
		for (PriceBook.Stock s : server.prices.all()) {
			double m = momentum(s.symbol, 20);
			if (longs ? m > 0 : m < 0) {
				stocks.add(s);
			}
		}
		stocks.sort(Comparator.comparingDouble((PriceBook.Stock s) -> Math.abs(momentum(s.symbol, 20))).reversed());
		StringBuilder sb = new StringBuilder("{\"mostViewedEvents\":[");
		for (int i = 0; i < Math.min(limit(req), stocks.size()); i++) {
			PriceBook.Stock s = stocks.get(i);
			sb.append(i > 0 ? "," : "").append("{\"eventDetails\":{\"eventLabel\":").append(str((longs ? "Bullish" : "Bearish") + " momentum"))
					.append(",\"tradingHorizon\":\"short\"},\"instrument\":").append(instrument(s)).append('}');
		}
		return json(req, sb.append("]}").toString());
	}

	private PriceBook.Stock stock(Request req) throws ProtocolError {
		String symbol = req.value("SYMBOL");
		PriceBook.Stock s = symbol == null ? null : server.prices.find(symbol);
		if (s == null || !history.containsKey(s.symbol)) {
			throw new ProtocolError(699, "No technical data for this stock.");
		}
		return s;
	}

	private String term(double change) {
		String direction = change > 0.01 ? "Bullish" : change < -0.01 ? "Bearish" : "Neutral";
		int score = (int) Math.max(-10, Math.min(10, Math.round(change * 100)));
		return "{\"bearishCount\":" + (change < 0 ? 1 : 0) + ",\"bullishCount\":" + (change > 0 ? 1 : 0) + ",\"direction\":\"" + direction
				+ "\",\"score\":" + score + ",\"scoreDescription\":" + str(direction + " (" + pct(change) + "%)")
				+ ",\"stateCode\":\"" + direction.substring(0, 2).toUpperCase(Locale.ROOT) + "\",\"stateDescription\":" + str(direction + " trend") + "}";
	}

	private Reply technicalSummary(Request req) throws ProtocolError {
		server.requireSession(req);
		PriceBook.Stock s = stock(req);
		return json(req, "{\"scores\":[{\"id\":" + str(s.symbol) + ",\"instrument\":" + instrument(s) + ",\"intermediate\":"
				+ term(momentum(s.symbol, 60)) + ",\"long\":" + term(momentum(s.symbol, 250)) + ",\"short\":" + term(momentum(s.symbol, 20))
				+ "}],\"unmatchedIds\":[]}");
	}

	private Reply supportResistance(Request req) throws ProtocolError {
		server.requireSession(req);
		PriceBook.Stock s = stock(req);
		List<double[]> bars = new ArrayList<>(history.get(s.symbol).values());
		StringBuilder support = new StringBuilder("{");
		StringBuilder resistance = new StringBuilder("{");
		int[] periods = { 10, 20, 40, 100, 250, 500 };
		for (int i = 0; i < periods.length; i++) {
			double low = Double.MAX_VALUE;
			double high = 0;
			for (double[] b : bars.subList(Math.max(0, bars.size() - periods[i]), bars.size())) {
				low = Math.min(low, b[1]);
				high = Math.max(high, b[0]);
			}
			support.append(i > 0 ? "," : "").append("\"support").append(periods[i]).append("\":").append(num(low));
			resistance.append(i > 0 ? "," : "").append("\"resistance").append(periods[i]).append("\":").append(num(high));
		}
		String date = history.get(s.symbol).lastKey().format(DAY);
		return json(req, "{\"supportAndResistance\":[{\"date\":\"" + date + "\",\"id\":" + str(s.symbol) + ",\"instrument\":" + instrument(s)
				+ ",\"resistance\":" + resistance + "},\"support\":" + support + "}}],\"unmatchedIds\":[]}");
	}

	private Reply stop(Request req) throws ProtocolError {
		server.requireSession(req);
		PriceBook.Stock s = stock(req);
		double percentage;
		try {
			percentage = Double.parseDouble(req.value("PERCENTAGE"));
		} catch (RuntimeException e) {
			percentage = 10;
		}
		double last = s.last.doubleValue();
		return json(req, "{\"stops\":[{\"id\":" + str(s.symbol) + ",\"instrument\":" + instrument(s) + ",\"stopAbove\":"
				+ num(last * (1 + percentage / 100)) + ",\"stopBelow\":" + num(last * (1 - percentage / 100)) + ",\"stopTime\":\""
				+ LocalDate.now().format(DAY) + "T00:00:00\"}],\"unmatchedIds\":[]}");
	}

	/** Days on which the close crossed its 20-day average, in the last year of history. */
	private Reply tradeCentral(Request req) throws ProtocolError {
		server.requireSession(req);
		PriceBook.Stock s = stock(req);
		List<Map.Entry<LocalDate, double[]>> bars = new ArrayList<>(history.get(s.symbol).entrySet());
		LocalDate since = bars.get(bars.size() - 1).getKey().minusYears(1);
		StringBuilder sb = new StringBuilder("{\"events\":[");
		int n = 0;
		Boolean above = null;
		for (int i = 20; i < bars.size(); i++) {
			double sum = 0;
			for (int j = i - 20; j < i; j++) {
				sum += bars.get(j).getValue()[2];
			}
			double[] bar = bars.get(i).getValue();
			boolean now = bar[2] > sum / 20;
			if (above != null && now != above && !bars.get(i).getKey().isBefore(since)) {
				String label = (now ? "Bullish" : "Bearish") + " Moving Average Crossover";
				String typeId = now ? "MA_CROSS_UP" : "MA_CROSS_DOWN";
				double target = bar[2] * (now ? 1.05 : 0.95);
				sb.append(n++ > 0 ? "," : "").append("{\"active\":").append(i >= bars.size() - 5)
						.append(",\"additionalTimeseries\":[],\"dates\":{\"duration\":").append(Math.min(20, bars.size() - i))
						.append(",\"eventBegin\":\"").append(bars.get(i).getKey().format(DAY)).append("T00:00:00\",\"eventEnd\":\"")
						.append(bars.get(Math.min(bars.size() - 1, i + 5)).getKey().format(DAY)).append("T00:00:00\",\"trendBegin\":null,\"trendDuration\":null}")
						.append(",\"deactivationPrice\":null,\"endPrices\":{\"breakout\":null,\"close\":").append(num(bar[2]))
						.append(",\"volume\":\"").append((long) bar[3]).append("\"},\"eventId\":\"").append(s.symbol).append('-').append(i)
						.append("\",\"eventLabel\":").append(str(label)).append(",\"eventType\":{\"barType\":\"daily\",\"chart\":\"line\",\"eventClass\":\"")
						.append(now ? "bullish" : "bearish").append("\",\"eventTypeCode\":").append(now ? 101 : 102).append(",\"eventTypeId\":\"")
						.append(typeId).append("\",\"name\":\"Moving Average Crossover\",\"tradeType\":\"").append(now ? "long" : "short")
						.append("\",\"trendChangeType\":\"reversal\"},\"lastPossibleActive\":\"\",\"markup\":[],\"pricePeriod\":\"daily\",")
						.append("\"targetPrice\":{\"closePosition\":\"\",\"expectedMove\":").append(num(target - bar[2]))
						.append(",\"lower\":\"").append(num(Math.min(target, bar[2]))).append("\",\"percentageMove\":5,\"target\":").append(num(target))
						.append(",\"upper\":\"").append(num(Math.max(target, bar[2]))).append("\"},\"tradingHorizon\":\"short\"}");
			}
			above = now;
		}
		return json(req, sb.append("],\"instrument\":").append(instrument(s)).append('}').toString());
	}

	private Reply education(Request req) throws ProtocolError {
		server.requireSession(req);
		StringBuilder sb = new StringBuilder("{\"education\":[");
		int i = 0;
		for (Map<String, String> e : education) {
			sb.append(i++ > 0 ? "," : "").append("{\"eventTypeCode\":").append(str(e.get("event_type_code"))).append(",\"eventTypeId\":")
					.append(str(e.get("event_type_id"))).append(",\"longLink\":").append(str(e.get("long_link"))).append(",\"name\":")
					.append(str(e.get("name"))).append(",\"shortLink\":").append(str(e.get("short_link"))).append('}');
		}
		return json(req, sb.append("]}").toString());
	}
}
