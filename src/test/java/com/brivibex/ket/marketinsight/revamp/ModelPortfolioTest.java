/*
 * Covers the Model Portfolios tab and the screens its rows open. It reads the performance chart's
 * data sets and compares them with the server's own answers to the same requests. It places a
 * trade from a constituent and checks the ETF chart against the price history. It also starts
 * PortfolioProfile directly. modelPortfolio() opens the first portfolio's screen and is also used
 * by ContactUsTest.
 */
package com.brivibex.ket.marketinsight.revamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import app.chart.data.LineStyleDataSet;

import brokerserver.BrokerServer;

import com.brivibex.chart.ChartRulesTest;
import com.brivibex.chart.draw.ChartConstants.ChartType;
import com.brivibex.chart.settings.ChartSettings;
import com.brivibex.data.BrokerSession;
import com.brivibex.ket.AppRun;
import com.brivibex.ket.R;
import com.brivibex.ket.quote.ChartsTabTest;
import com.brivibex.ket.tradenew.Trade;
import com.brivibex.ket.vieworders.ViewOrders;

import com.github.mikephil.charting.charts.LineChart;

import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import order.OrderItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The Model Portfolios tab and the screens its sections open. */
@RunWith(RobolectricTestRunner.class)
public class ModelPortfolioTest {

    /**
     * Tab 2 is the Model Portfolios tab. The named row opens ModelPortfolioDetailedActivity.
     */
    static AppRun modelPortfolio() throws Exception {
        return Revamp.tapRow(Revamp.tab(Revamp.open(), 2), "Singapore Dividend");
    }

    @Test
    public void theSectionsOpenTheModelOrTheThematicScreen() throws Exception {
        AppRun app = Revamp.tab(Revamp.open(), 2);
        assertTrue(app.texts().containsAll(List.of("Top Regional Model Portfolios", "Thematic Baskets")));
        assertEquals(2, Revamp.rows(app.top(), R.id.modelPortfolioRecycler1).size());
        Revamp.tapRow(app, "Singapore Dividend");
        assertTrue(app.top() instanceof ModelPortfolioDetailedActivity);
        // Going back returns to the tab, so the next row is tapped on the same list.
        Revamp.back(app);
        Revamp.tapRow(app, "Travel Recovery");
        assertTrue(app.top() instanceof ThematicModelDetailedActivity);
        assertTrue(app.texts().containsAll(List.of("Travel Recovery", "Airlines and retail REITs for the travel rebound.")));
        // the basket's stocks with their prices
        List<String> stocks = ResearchFragmentTest.all(Revamp.rows(app.top(), R.id.portfolio_constituents_recyclerview));
        assertTrue(stocks.toString(), stocks.containsAll(List.of("Singapore Airlines Ltd", "50.00%")));
        // and the latest research on them
        List<String> reports = ResearchFragmentTest.all(Revamp.rows(app.top(), R.id.reports_recyclerview));
        assertTrue(reports.toString(), reports.contains("SIA: Yields normalise as capacity returns"));
        assertEquals(View.VISIBLE, app.top().findViewById(R.id.reports_recyclerview).getVisibility());
    }

    @Test
    public void theModelScreenShowsSubPortfoliosPerformanceConstituentsAndReports() throws Exception {
        AppRun app = modelPortfolio();
        List<List<String>> subs = Revamp.rows(app.top(), R.id.model_recycler_view);
        assertEquals(2, subs.size());
        assertTrue(subs.get(0).containsAll(List.of("Income", "Risk: Low")));
        // the performance of the sub portfolio against the benchmark
        LineChart chart = app.top().findViewById(R.id.linechart);
        // One data set for the sub portfolio and one for the benchmark.
        assertEquals(2, chart.getData().getDataSetCount());
        // since launch: the server's series, both from 100 to the server's last value
        app.click("Launch");
        // The session id is read from the app so that the request strings below match what the app
        // sent, letting lastValue get the same series the chart drew.
        String session = BrokerSession.getInstance(app.top()).getSessionId();
        // Entry 0 is the portfolio request and entry 1 the benchmark request, matching data sets 0
        // and 1 of the chart.
        String[] requests = {"PORTFOLIO_PERFORMANCE|ID=MP1A|PORT_ID=MP1", "MSCI_PERFORMANCE|ID=MP1"};
        for (int set = 0; set < 2; set++) {
            LineStyleDataSet values = chart.getData().getDataSets().get(set);
            // Both series start at 100, so the chart shows them rebased to a common start.
            assertEquals(100f, values.getEntryAt(0).getY(), 0.001f);
            assertEquals(lastValue("590 <TYPE=" + requests[set] + ">##SESSION=" + session + "##"),
                    values.getEntryAt(values.getEntryCount() - 1).getY(), 0.001f);
        }
        // its constituents, each with a price and Trade, and the research on them
        List<List<String>> stocks = Revamp.rows(app.top(), R.id.portfolio_constituents_recyclerview);
        // The first sub portfolio is shown by default with four constituents.
        assertEquals(4, stocks.size());
        assertTrue(stocks.get(0).toString(), stocks.get(0).containsAll(List.of("DBS Group Holdings Ltd", "30.00%", "Trade")));
        assertTrue(ResearchFragmentTest.all(Revamp.rows(app.top(), R.id.reports_recyclerview))
                .contains("DBS: Record fee income lifts earnings"));

        // the picker: the second sub portfolio and its stocks
        Revamp.rowView(app, R.id.model_recycler_view, 1).performClick();
        app.settle();
        stocks = Revamp.rows(app.top(), R.id.portfolio_constituents_recyclerview);
        assertEquals(3, stocks.size());
        assertTrue(stocks.get(0).toString(), ResearchFragmentTest.all(stocks).contains("United Overseas Bank Ltd"));
    }

    @Test
    public void tradeOnAConstituentPlacesItsOrderAndEndsOnViewOrders() throws Exception {
        AppRun app = modelPortfolio();
        // The Trade link sits inside the constituent row, so it is found within row 0 rather than
        // on the screen.
        Revamp.rowView(app, R.id.portfolio_constituents_recyclerview, 0).findViewById(R.id.trade_tv).performClick();
        app.settle();
        assertTrue(app.top() instanceof Trade);
        // The symbolAddress extra is an {exchange, symbol} pair.
        assertEquals(List.of("SGX", "D05"), List.of(app.top().getIntent().getStringArrayExtra("symbolAddress")));
        ((TextView) app.top().findViewById(R.id.quantityEdit)).setText("100");
        Revamp.tap(app, R.id.withoutPasswordButton);
        // The confirmation dialog comes first, then the OK of the result message.
        app.click("Confirm").click("OK");
        assertTrue(app.top() instanceof ViewOrders);
        // The first row of the orders list is the order just placed, and its extras hold the order
        // fields.
        Hashtable order = ((OrderItem) ((ListView) app.top().findViewById(R.id.vieworders_list)).getAdapter().getItem(0)).getExtras();
        assertEquals("D05", order.get("Symbol"));
    }

    @Test
    public void theEtfSectionChartsItsEtfWithTheChartEngine() throws Exception {
        AppRun app = Revamp.tapRow(Revamp.tab(Revamp.open(), 2), "SPDR Straits Times Index ETF");
        assertTrue(app.top() instanceof ModelPortfolioDetailedActivity);
        // the last three months of the ETF's closes, then today's session
        ChartSettings price = (ChartSettings) ChartRulesTest.find(app.top().findViewById(R.id.chartLayout)).getRenderer().get(0);
        List<String[]> days = ChartsTabTest.history("ES3", 3);
        List<Double> shown = ChartsTabTest.values(price, "close");
        // One extra point follows the history days: today's session.
        assertEquals(days.size() + 1, shown.size());
        assertEquals(ChartsTabTest.closes(days, 5), shown.subList(0, days.size()));
        // redrawn as candles from the chart type button
        ChartsTabTest.pickChartType(app, R.id.btnChartType, 3);
        // The renderer is looked up again because the chart is redrawn after the type change.
        price = (ChartSettings) ChartRulesTest.find(app.top().findViewById(R.id.chartLayout)).getRenderer().get(0);
        assertEquals(ChartType.CandleStickChart, price.getChartType());
        assertEquals(ChartsTabTest.closes(days, 2), ChartsTabTest.values(price, "open").subList(0, days.size()));
    }

    /** The last VALUE of a DATE,VALUE series the server answers. */
    static float lastValue(String request) {
        // Each match is a yyyy-mm-dd date, one non-word character, then a number. Only the last
        // match's number is kept. If nothing matches, last stays null and Float.parseFloat throws.
        Matcher m = Pattern.compile("\\d{4}-\\d{2}-\\d{2}\\W([0-9.]+)").matcher(BrokerServer.current().answer(request));
        String last = null;
        while (m.find()) {
            last = m.group(1);
        }
        return Float.parseFloat(last);
    }

    @Test
    public void theRangeButtonsShowTheLastMonthOrTheWholeRunSinceLaunch() throws Exception {
        AppRun app = modelPortfolio();
        LineChart chart = app.top().findViewById(R.id.linechart);
        app.click("Launch");
        // The point count is read per data set, so each range is measured after its button has
        // redrawn the chart.
        int sinceLaunch = chart.getData().getDataSets().get(0).getEntryCount();
        app.click("1M");
        int lastMonth = chart.getData().getDataSets().get(0).getEntryCount();
        // about 21 trading days in the month before the last close, of more than a year since launch
        assertTrue(lastMonth + " of " + sinceLaunch, lastMonth >= 18 && lastMonth <= 23 && sinceLaunch > 250);
        // The benchmark must be cut to the same range as the portfolio.
        assertEquals(lastMonth, chart.getData().getDataSets().get(1).getEntryCount());
        // Launch again shows the whole run
        app.click("Launch");
        assertEquals(sinceLaunch, chart.getData().getDataSets().get(0).getEntryCount());
    }

    /** PortfolioProfile, started as a model portfolio's card would: the constituents with their last 90 closes. */
    @Test
    public void portfolioProfileShowsTheConstituentsWithTheirClosesTalkAndPerformance() throws Exception {
        // The extras are given as name and value pairs, as a model portfolio's card would pass
        // them.
        AppRun app = Revamp.start(PortfolioProfile.class, "portfolioId", "MP1", "subPortfolioId", "MP1A", "description", "Income");
        List<List<String>> stocks = Revamp.rows(app.top(), R.id.portfolio_constituents_recyclerview);
        int dbs = 0;
        // Searches for the first row containing the name. If the name is missing, dbs ends equal
        // to the row count, which the assertion below rejects.
        while (dbs < stocks.size() && !stocks.get(dbs).contains("DBS Group Holdings Ltd")) {
            dbs++;
        }
        assertTrue(app.texts().toString(), dbs < stocks.size() && stocks.get(dbs).contains("30.00%"));
        // CHART SUBTYPE=CLOSING_PRICE: today's price, then the closes before it (price_history.csv), newest last
        LineChart closes = Revamp.rowView(app, R.id.portfolio_constituents_recyclerview, dbs).findViewById(R.id.price_direction_chart);
        LineStyleDataSet values = closes.getData().getDataSets().get(0);
        // The closing-price line holds 90 points.
        assertEquals(90, values.getEntryCount());
        // Index 88 is the next-to-last point of the line.
        assertEquals(38.40f, values.getEntryAt(88).getY(), 0.001f);
        // the talk on its last constituent (TALK_LISTING) and its performance against the benchmark
        assertTrue(ResearchFragmentTest.all(Revamp.rows(app.top(), R.id.reports_recyclerview)).contains("DBS leads the banks higher"));
        // The performance chart again holds two data sets: the portfolio and the benchmark.
        assertEquals(2, ((LineChart) app.top().findViewById(R.id.linechart)).getData().getDataSetCount());
    }

    @Test
    public void theDisclaimerOpensTheDisclaimerScreen() throws Exception {
        AppRun app = Revamp.tap(modelPortfolio(), R.id.disclaimerText);
        assertTrue(app.top() instanceof com.brivibex.ket.portfolio.CommonDisclaimerScreen);
    }

    @Test
    public void theDescriptionOpensThePortfolioDescription() throws Exception {
        AppRun app = Revamp.tap(modelPortfolio(), R.id.descriptionButton);
        assertTrue(app.top() instanceof PortfolioDescriptionActivity);
        WebView page = app.top().findViewById(R.id.webView);
        // Robolectric's WebView shadow keeps the last data passed to loadData, so the HTML can be
        // read without rendering it.
        String html = Shadows.shadowOf(page).getLastLoadData().data;
        assertTrue(html, html.contains("Blue chips with growing dividends."));
    }
}
