/*
 * Drives the app under Robolectric from Home into the portfolio screen. It checks what the
 * server's holdings show: the list rows, one holding's details and the Trade screen opened from
 * them, the quantity after a filled buy, and the figures on the trust balance tab. portfolio
 * navigates in and closes the disclaimer; rows and row then read the list it shows, so each test
 * passes through portfolio before reading rows.
 */
package com.brivibex.ket.portfolio;

import static com.brivibex.ket.tradenew.TradeSteps.alert;
import static com.brivibex.ket.tradenew.TradeSteps.home;
import static com.brivibex.ket.tradenew.TradeSteps.item;
import static com.brivibex.ket.tradenew.TradeSteps.placeFilledBuy;
import static com.brivibex.ket.tradenew.TradeSteps.tap;
import static com.brivibex.ket.tradenew.TradeSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.brivibex.ket.AppRun;
import com.brivibex.ket.R;
import com.brivibex.ket.tradenew.Trade;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The portfolio from Home: the holdings the server keeps, their details, Trade from them, the trust balance. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the title bar's button measured as on a phone
public class PortfolioTest {

    /**
     * Reads the items from the list's adapter rather than from drawn views, so rows scrolled out
     * of sight still count; with no adapter set it returns an empty list.
     */
    private static List<PortfolioItem> rows(AppRun app) {
        ListAdapter a = ((ListView) app.top().findViewById(R.id.portfolio_list)).getAdapter();
        List<PortfolioItem> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            out.add((PortfolioItem) a.getItem(i));
        }
        return out;
    }

    /**
     * Matches on the "Symbol" entry of each item's details map, taking the first hit; with no
     * match the test fails here, so callers always get a valid index.
     */
    private static int row(List<PortfolioItem> rows, String symbol) {
        for (int i = 0; i < rows.size(); i++) {
            if (symbol.equals(rows.get(i).getDetails().get("Symbol"))) {
                return i;
            }
        }
        throw new AssertionError("no holding of " + symbol);
    }

    /** Home → Portfolio, past the disclaimer it opens with once a day. */
    private static AppRun portfolio(AppRun app) throws Exception {
        tap(app, R.id.home_portfolio_layout);
        // The disclaimer may or may not come up, so both paths are accepted; either way Portfolio
        // must end on top.
        if (app.top() instanceof CommonDisclaimerScreen) {
            assertTrue(app.texts().contains("DISCLAIMER"));
            // the title area holds its bar's button whole
            assertTrue(AppRun.shownWhole(app.top().findViewById(R.id.homeBtn)));
            app.click("Close");
        }
        assertTrue(app.top() instanceof Portfolio);
        assertTrue(AppRun.shownWhole(app.top().findViewById(R.id.refreshBtn)));
        return app;
    }

    @Test
    public void showsTheHoldingsAndTradesFromTheirDetails() throws Exception {
        AppRun app = portfolio(home("alice", "secret"));
        List<PortfolioItem> rows = rows(app);
        assertEquals(3, rows.size());
        int dbs = row(rows, "D05");
        // The quantity is compared as shown, with its thousands separator.
        assertEquals("1,000", rows.get(dbs).getQuantity());

        item(app, R.id.portfolio_list, dbs);
        assertTrue(app.top() instanceof PortfolioDetails);
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("DBS Group Holdings Ltd") && texts.contains("35.2000"));
        tap(app, R.id.sellBtn);
        assertTrue(app.top() instanceof Trade);
        assertEquals("D05", text(app, R.id.symbolInput));
        assertEquals("DBS Group Holdings Ltd", text(app, R.id.companyName));
        assertTrue(app.top().findViewById(R.id.sellBtn).isSelected());
    }

    @Test
    public void aFilledBuyAddsToTheHolding() throws Exception {
        AppRun app = home("alice", "secret");
        placeFilledBuy(app, "D05", "100");
        // The order number and fill price vary between runs, so the pattern fixes only the side,
        // quantity and symbol.
        assertTrue(alert(), alert().matches("Order \\d+ filled: BUY 100 D05 at [0-9.]+\\."));
        app.click("OK");
        // Backs out of the order screen and settles before portfolio taps the Home tile again.
        app.top().onBackPressed();
        app.settle();
        List<PortfolioItem> rows = rows(portfolio(app));
        // The 1,000 held before plus the 100 bought gives 1,100.
        assertEquals("1,100", rows.get(row(rows, "D05")).getQuantity());
    }

    @Test
    public void theTrustBalanceTabShowsTheBalancesAndWhatIsDue() throws Exception {
        AppRun app = portfolio(home("alice", "secret"));
        tap(app, R.id.trust_balance_btn);
        List<String> texts = app.texts();
        // Each figure is the text right after its label; lastIndexOf takes the last "Trust
        // Balance" text, the one the figure follows.
        assertEquals("12500.00", texts.get(texts.lastIndexOf("Trust Balance") + 1));
        assertEquals("250000.00", texts.get(texts.indexOf("Cash Balance") + 1));
        BigDecimal due = new BigDecimal(texts.get(texts.indexOf("Amount Due") + 1));
        // compareTo rather than equals, so a different scale such as 19050.0 still passes this
        // lower bound.
        assertTrue(due.toString(), due.compareTo(new BigDecimal("19050.00")) >= 0);
        // Cash 250000.00 plus trust 12500.00 gives 262500.00, less the due shown;
        // BigDecimal.equals also compares scale, so the net must be shown with two decimals.
        assertEquals(new BigDecimal("262500.00").subtract(due), new BigDecimal(texts.get(texts.indexOf("Net Balance") + 1)));
    }
}
