/*
 * Tests the TopVolume screen opened from Home's top volume tile. open logs in and taps the tile,
 * list finds the list view, and symbols reads the MarketRow items behind it. The tests check the
 * set of symbols listed, a streamed price reaching a row, a row click opening its quote, the
 * context menu opening Trade, and the options menu opening SearchQuotes above Home.
 */
package com.brivibex.ket.topvolume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import brokerserver.BrokerServer;
import brokerserver.QuoteHandlers;

import com.brivibex.ket.AppRun;
import com.brivibex.ket.R;
import com.brivibex.ket.home.Home;
import com.brivibex.ket.quote.SearchQuotes;
import com.brivibex.ket.tradenew.Trade;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ui.MarketRow;

/** TopVolume from Home: the exchange's stocks by the day's volume, with live prices. */
@RunWith(RobolectricTestRunner.class)
public class TopVolumeTest {

    static AppRun open() throws Exception {
        AppRun app = AppRun.toLogin().login("alice", "secret");
        app.top().findViewById(R.id.home_topvol_layout).performClick();
        app.settle();
        assertTrue(app.top() instanceof TopVolume);
        return app;
    }

    static ListView list(AppRun app) {
        return app.top().findViewById(R.id.top_volume_list);
    }

    static List<String> symbols(AppRun app) {
        List<String> out = new ArrayList<>();
        // Checks for a null adapter on each pass, so a list not yet filled gives an empty result
        // instead of failing.
        for (int i = 0; list(app).getAdapter() != null && i < list(app).getAdapter().getCount(); i++) {
            out.add(((MarketRow) list(app).getAdapter().getItem(i)).getSymbol());
        }
        return out;
    }

    @Test
    public void listsTheExchangesStocksWithLivePrices() throws Exception {
        AppRun app = open();
        // Sorting first makes the check independent of the volume order; exactly these nine
        // symbols must be listed.
        assertEquals(Arrays.asList("C38U", "C6L", "D05", "ES3", "O39", "S68", "U11", "Y92", "Z74"),
                symbols(app).stream().sorted().toList());
        // Keeps the row object itself, so its updated last price can be read later.
        MarketRow thaiBev = (MarketRow) list(app).getAdapter().getItem(symbols(app).indexOf("Y92"));
        assertEquals("Thai Beverage PCL", thaiBev.getDescription());

        // Y92 is among the rows on screen (the largest volume), which the stream updates
        QuoteHandlers market = QuoteHandlers.of(BrokerServer.start());
        // Trades 0.010 above the last price so the row's price must change, e.g. 0.520 becoming
        // 0.530, shown as "0.530" after setScale(3).
        String traded = market.trade("Y92", new BigDecimal(market.last("Y92")).add(new BigDecimal("0.010")).toPlainString());
        String shown = new BigDecimal(traded).setScale(3).toPlainString();
        // Waits on the MarketRow object, then checks the screen text, so both the row data and the
        // view must be updated.
        app.until(() -> shown.equals(thaiBev.getLast()));
        assertTrue(app.texts().contains(shown));
    }

    @Test
    public void aRowOpensItsQuoteAndItsMenuTheTradeScreen() throws Exception {
        AppRun app = open();
        int row = symbols(app).indexOf("Z74");
        // Scrolls to the row so its view is laid out and can be found later for the context menu.
        list(app).setSelection(row);
        app.settle();
        shadowOf(list(app)).performItemClick(row);
        app.settle();
        assertTrue(app.top() instanceof SearchQuotes);
        assertTrue(app.texts().contains("Singapore Telecommunications Ltd"));
        app.top().onBackPressed();
        app.settle();

        // getChildAt takes an index among the views on screen, so the adapter position is offset
        // by the first visible one: row 7 with position 4 first on screen is child 3.
        View view = list(app).getChildAt(row - list(app).getFirstVisiblePosition());
        app.contextMenu(view, "Trade");
        assertTrue(app.top() instanceof Trade);
        assertEquals(Arrays.asList("SGX", "Z74"), Arrays.asList(app.top().getIntent().getStringArrayExtra("symbolAddress")));
    }

    @Test
    public void theOptionsMenusQuoteOpensSearchQuotesThroughHome() throws Exception {
        AppRun app = open();
        app.top().openOptionsMenu();
        shadowOf(app.top()).clickMenuItem(R.id.items_quote);
        app.settle();
        assertTrue(app.top() instanceof SearchQuotes);
        // below is the activity under the top one: the quote item goes through Home rather than
        // opening straight over TopVolume.
        assertTrue(app.below() instanceof Home);
    }
}
