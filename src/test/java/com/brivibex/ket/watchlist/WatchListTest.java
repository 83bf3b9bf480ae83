/*
 * Opens alice's watch lists from Home and checks the lists and symbols the server holds, a live
 * price change, adding a symbol through the search, deleting it through the row's context menu,
 * and what a row opens. The static helpers read the list-name spinner and the symbol rows from
 * whatever screen is on top, so they must be called while WatchList is on top.
 */
package com.brivibex.ket.watchlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import brokerserver.BrokerServer;
import brokerserver.QuoteHandlers;

import com.brivibex.ket.AppRun;
import com.brivibex.ket.R;
import com.brivibex.ket.quote.SearchQuotes;
import com.brivibex.ket.symbolsearch.SymbolSearch;
import com.brivibex.ket.tradenew.Trade;
import com.brivibex.ket.watchlist.addsymbol.WatchListAddSymbol;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import watchlist.WatchlistSymbol;

/** WatchList from Home: the user's lists kept by the server, live prices, adding and deleting. */
@RunWith(RobolectricTestRunner.class)
public class WatchListTest {

    /**
     * The assertion makes the later helpers fail early if some other screen opened.
     */
    static AppRun openWatchList() throws Exception {
        AppRun app = AppRun.toLogin().login("alice", "secret");
        app.top().findViewById(R.id.home_watchlist_layout).performClick();
        app.settle();
        assertTrue(app.top() instanceof WatchList);
        return app;
    }

    static void selectList(AppRun app, String name) throws Exception {
        Spinner lists = app.top().findViewById(R.id.spWatchLists);
        // Matches the name against each spinner item and selects the match; settle then applies
        // the new selection before the rows are read.
        for (int i = 0; i < lists.getAdapter().getCount(); i++) {
            if (name.equals(lists.getAdapter().getItem(i))) {
                lists.setSelection(i);
                app.settle();
                return;
            }
        }
        // Reached only when no spinner entry has that name.
        throw new AssertionError("no list " + name);
    }

    static List<String> listNames(AppRun app) {
        Spinner lists = app.top().findViewById(R.id.spWatchLists);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lists.getAdapter().getCount(); i++) {
            out.add((String) lists.getAdapter().getItem(i));
        }
        return out;
    }

    static ListView rows(AppRun app) {
        return app.top().findViewById(R.id.listView);
    }

    static List<String> symbols(AppRun app) {
        List<String> out = new ArrayList<>();
        ListView list = rows(app);
        // A null adapter, before any list has been loaded, gives an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add(((WatchlistSymbol) list.getAdapter().getItem(i)).getSymbol());
        }
        return out;
    }

    /** The view of a row, scrolled into sight. */
    static View rowView(AppRun app, int position) throws Exception {
        ListView list = rows(app);
        // Children are indexed from the first visible row. For example, position 5 with first
        // visible position 3 is child 2.
        list.setSelection(position);
        app.settle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static WatchlistSymbol row(AppRun app, String symbol) {
        // The adapter position is found by symbol through symbols(), so this works whatever order
        // the rows are in.
        return (WatchlistSymbol) rows(app).getAdapter().getItem(symbols(app).indexOf(symbol));
    }

    @Test
    public void showsTheUsersListsWithLivePrices() throws Exception {
        AppRun app = openWatchList();
        // Names and symbols are sorted before comparing, so the order in which the server returns
        // them does not matter.
        assertEquals(Arrays.asList("Blue Chips", "Empty List", "Singapore Banks"),
                listNames(app).stream().sorted().toList());
        selectList(app, "Blue Chips");
        assertEquals(Arrays.asList("C6L", "S68", "Z74"), symbols(app).stream().sorted().toList());
        assertEquals("Singapore Telecommunications Ltd", row(app, "Z74").getDescription());

        QuoteHandlers market = QuoteHandlers.of(BrokerServer.start());
        // A trade 0.03 above Z74's last price is made on the market; the returned string is the
        // traded price.
        String traded = market.trade("Z74", new BigDecimal(market.last("Z74")).add(new BigDecimal("0.03")).toPlainString());
        // The row shows the price with three decimals; for example, a trade at 3.45 shows as
        // 3.450.
        String shown = new BigDecimal(traded).setScale(3).toPlainString();
        // The test waits until the row's last price equals that value, then also requires the
        // shown text on screen.
        app.until(() -> shown.equals(row(app, "Z74").getLast()));
        assertTrue(app.texts().contains(shown));
    }

    @Test
    public void aSymbolAddedThroughTheSearchIsStoredAndDeletedAgain() throws Exception {
        AppRun app = openWatchList();
        selectList(app, "Singapore Banks");
        assertEquals(Arrays.asList("D05", "O39", "U11"), symbols(app).stream().sorted().toList());

        app.click("Add");
        assertTrue(app.top() instanceof WatchListAddSymbol);
        ((EditText) app.top().findViewById(R.id.symbolInput)).setText("Exchange");
        app.top().findViewById(R.id.searchButton).performClick();
        app.settle();
        assertTrue(app.top() instanceof SymbolSearch);
        // shadowOf's performItemClick clicks by position without needing the row's view, unlike
        // TradeSteps.item.
        shadowOf((ListView) app.top().findViewById(R.id.symbolResultList)).performItemClick(0);
        app.settle();
        assertTrue(app.top() instanceof WatchList);
        assertNotNull(app.find("S68 (Singapore Exchange Ltd) has been added to Singapore Banks."));
        app.click("Ok");
        assertEquals(Arrays.asList("D05", "O39", "S68", "U11"), symbols(app).stream().sorted().toList());

        // the server keeps it: the list opened again from Home still holds it
        app.top().onBackPressed();
        app.settle();
        app.top().findViewById(R.id.home_watchlist_layout).performClick();
        app.settle();
        selectList(app, "Singapore Banks");
        assertTrue(symbols(app).contains("S68"));

        // The row is scrolled into sight first, because the context menu is opened on its view.
        app.contextMenu(rowView(app, symbols(app).indexOf("S68")), "Delete");
        assertNotNull(app.find("S68 has been deleted from Singapore Banks."));
        app.click("Ok");
        assertEquals(Arrays.asList("D05", "O39", "U11"), symbols(app).stream().sorted().toList());
    }

    @Test
    public void aSymbolAlreadyInTheListIsNotAddedTwice() throws Exception {
        AppRun app = openWatchList();
        selectList(app, "Singapore Banks");
        app.click("Add");
        ((EditText) app.top().findViewById(R.id.symbolInput)).setText("O39");
        app.top().findViewById(R.id.searchButton).performClick();
        app.settle();
        // Picking a symbol the list already holds only shows a notice, and the three symbols stay
        // as they were.
        shadowOf((ListView) app.top().findViewById(R.id.symbolResultList)).performItemClick(0);
        app.settle();
        assertNotNull(app.find("O39 is already in Singapore Banks."));
        app.click("Ok");
        assertEquals(Arrays.asList("D05", "O39", "U11"), symbols(app).stream().sorted().toList());
    }

    @Test
    public void anEmptyListSaysSo() throws Exception {
        AppRun app = openWatchList();
        selectList(app, "Empty List");
        // An empty list still has an adapter, with zero rows, and a message says so.
        assertEquals(0, rows(app).getAdapter().getCount());
        assertNotNull(app.find("This group currently does not contain any Symbols."));
    }

    @Test
    public void aRowOpensItsQuoteAndItsMenuTheTradeScreen() throws Exception {
        AppRun app = openWatchList();
        selectList(app, "Singapore Banks");
        int u11 = symbols(app).indexOf("U11");
        // A plain click on a row opens SearchQuotes for that symbol. The Trade item in the row's
        // context menu opens Trade instead.
        shadowOf(rows(app)).performItemClick(u11);
        app.settle();
        assertTrue(app.top() instanceof SearchQuotes);
        assertEquals("United Overseas Bank Ltd", ((TextView) app.top().findViewById(R.id.stock_name)).getText().toString());
        app.top().onBackPressed();
        app.settle();

        app.contextMenu(rowView(app, u11), "Trade");
        assertTrue(app.top() instanceof Trade);
        // The intent carries symbolAddress as a string array of exchange then symbol, the same
        // form TradeTest passes to TradeOld.
        assertEquals(Arrays.asList("SGX", "U11"), Arrays.asList(app.top().getIntent().getStringArrayExtra("symbolAddress")));
    }
}
