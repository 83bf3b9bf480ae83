/*
 * Opens GainersLosers from Home after a login and checks its four tabs against prices forced on
 * the server: each test trades chosen stocks to chosen prices with hold, runs, and in a finally
 * block trades them back to the prices hold returned, so later tests see the earlier market. Rows
 * are read through the list's adapter as MarketRow items, and row menus are opened on the visible
 * child view for a row. One test also trades while the screen is open and waits for the streamed
 * price to reach the same row object.
 */
package com.brivibex.ket.gainerslosers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import brokerserver.BrokerServer;
import brokerserver.QuoteHandlers;

import com.brivibex.ket.AppRun;
import com.brivibex.ket.R;
import com.brivibex.ket.quote.SearchQuotes;
import com.brivibex.ket.tradenew.Trade;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ui.MarketRow;

/** GainersLosers from Home: its four lists worked out by the server from the day's price changes. */
@RunWith(RobolectricTestRunner.class)
public class GainersLosersTest {

    /**
     * Package-level helper: logs in, taps the Home tile and settles until GainersLosers is on top.
     */
    static AppRun open() throws Exception {
        AppRun app = AppRun.toLogin().login("alice", "secret");
        app.top().findViewById(R.id.home_losersgainers_layout).performClick();
        app.settle();
        assertTrue(app.top() instanceof GainersLosers);
        return app;
    }

    /** The names of the rows shown (GainersLosers keeps the name as the row's symbol). */
    static List<String> names(AppRun app) {
        ListView list = app.top().findViewById(R.id.gl_values_list);
        List<String> out = new ArrayList<>();
        // Empty when the list has no adapter yet; the adapter is checked again on every pass.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add(((MarketRow) list.getAdapter().getItem(i)).getSymbol());
        }
        return out;
    }

    /** Holds prices for a test: each stock traded to the given price; restore() trades them back. */
    static Map<String, String> hold(QuoteHandlers market, Map<String, String> prices) {
        // Keeps the given map's order for the prices to restore.
        Map<String, String> before = new LinkedHashMap<>();
        prices.forEach((symbol, price) -> {
            // The current price is read before the trade, so the returned map holds each stock's
            // price from before this call.
            before.put(symbol, market.last(symbol));
            market.trade(symbol, price);
        });
        return before;
    }

    @Test
    public void theFourListsHoldTheDaysGainersAndLosers() throws Exception {
        QuoteHandlers market = QuoteHandlers.of(BrokerServer.start());
        // at their daily limits the two stocks stay there (circuit breaker): DBS up 10%, OCBC down 10%
        Map<String, String> before = hold(market, Map.of("D05", market.upperLimit("D05"), "O39", market.lowerLimit("O39")));
        try {
            AppRun app = open();
            assertTrue(names(app).contains("DBS Group Holdings Ltd"));
            // A stock at its lower limit must not appear among the gainers, and the reverse holds
            // on the Losers tab.
            assertFalse(names(app).contains("Oversea-Chinese Banking Corp"));
            app.click("Losers");
            assertTrue(names(app).contains("Oversea-Chinese Banking Corp"));
            assertFalse(names(app).contains("DBS Group Holdings Ltd"));
            app.click("Gainers %");
            assertTrue(names(app).contains("DBS Group Holdings Ltd"));
            app.click("Losers %");
            assertTrue(names(app).contains("Oversea-Chinese Banking Corp"));
            MarketRow ocbc = (MarketRow) ((ListView) app.top().findViewById(R.id.gl_values_list)).getAdapter()
                    .getItem(names(app).indexOf("Oversea-Chinese Banking Corp"));
            // Last and change agree with a 10% fall: a close of 16.10 less 1.61 gives 14.49;
            // getLow() carries the change here.
            assertEquals("14.490", ocbc.getLast());
            assertTrue(ocbc.getLow(), ocbc.getLow().startsWith("-1.61"));
        } finally {
            hold(market, before);
        }
    }

    @Test
    public void aDayWithoutLosersShowsNoData() throws Exception {
        QuoteHandlers market = QuoteHandlers.of(BrokerServer.start());
        Map<String, String> up = new LinkedHashMap<>();
        // Every stock at its upper limit leaves nothing that fell, so the Losers tab has no rows.
        for (String symbol : market.symbols()) {
            up.put(symbol, market.upperLimit(symbol));
        }
        Map<String, String> before = hold(market, up);
        try {
            AppRun app = open();
            app.click("Losers");
            assertEquals(0, names(app).size());
            assertNotNull(app.find("No data available"));
        } finally {
            hold(market, before);
        }
    }

    @Test
    public void aRowsMenuOpensItsQuote() throws Exception {
        QuoteHandlers market = QuoteHandlers.of(BrokerServer.start());
        Map<String, String> before = hold(market, Map.of("S68", market.upperLimit("S68")));
        try {
            AppRun app = open();
            ListView list = app.top().findViewById(R.id.gl_values_list);
            int row = names(app).indexOf("Singapore Exchange Ltd");
            // A ListView has child views only for visible rows, so the row is scrolled into view,
            // laid out by settle, and its child found by subtracting the first visible position.
            list.setSelection(row);
            app.settle();
            View view = list.getChildAt(row - list.getFirstVisiblePosition());
            app.contextMenu(view, "Quote");
            assertTrue(app.top() instanceof SearchQuotes);
            assertTrue(app.texts().contains("Singapore Exchange Ltd"));
        } finally {
            hold(market, before);
        }
    }

    @Test
    public void aGainersRowFollowsTheStreamAndItsMenuOpensTheTradeScreen() throws Exception {
        QuoteHandlers market = QuoteHandlers.of(BrokerServer.start());
        // UOB up 2.90 from its close of 33.60 (below its limit): the day's first gainer, on screen
        Map<String, String> before = hold(market, Map.of("U11", "36.50"));
        try {
            AppRun app = open();
            ListView list = app.top().findViewById(R.id.gl_values_list);
            int row = names(app).indexOf("United Overseas Bank Ltd");
            assertTrue(names(app).toString(), row >= 0);
            MarketRow uob = (MarketRow) list.getAdapter().getItem(row);

            // Traded after the screen opened: the row must follow the stream to 36.600, a change
            // of 3.00 from the 33.60 close.
            market.trade("U11", "36.60");
            // until waits for the same row object to update instead of re-reading the list.
            app.until(() -> "36.600".equals(uob.getLast()));
            assertTrue(uob.getLow(), uob.getLow().startsWith("3.00"));

            app.contextMenu(list.getChildAt(row - list.getFirstVisiblePosition()), "Trade");
            assertTrue(app.top() instanceof Trade);
            // The trade screen receives exchange code and symbol as a two-element array.
            assertEquals(Arrays.asList("SGX", "U11"), Arrays.asList(app.top().getIntent().getStringArrayExtra("symbolAddress")));
        } finally {
            hold(market, before);
        }
    }
}
