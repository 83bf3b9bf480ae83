/*
 * Drives the quote screen end to end under Robolectric: each test logs in through the app and
 * reaches SearchQuotes by a symbol search, the watchlist or an inbox link, then checks what the
 * screen shows. openQuote builds on SymbolSearchTest.search and is the usual entry point, text
 * reads a TextView by id, and market wraps BrokerServer.start() in QuoteHandlers. With market a
 * test places a trade, then waits with AppRun.until for the streamed price to reach the screen.
 * The circuit breaker test trades a symbol at its upper limit and trades back to the earlier last
 * price in a finally block. The document link tests start GlossaryLinkActivity directly with a URL
 * extra.
 */
package com.brivibex.ket.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import brokerserver.BrokerServer;
import brokerserver.QuoteHandlers;

import com.brivibex.ket.AppRun;
import com.brivibex.ket.R;
import com.brivibex.ket.home.Home;
import com.brivibex.ket.quote.screener.GlossaryLinkActivity;
import com.brivibex.ket.symbolsearch.SymbolSearchTest;
import com.brivibex.ket.tradenew.Trade;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SearchQuotes from Home: the quote of a symbol, its live updates, its tabs and its trade buttons. */
@RunWith(RobolectricTestRunner.class)
public class SearchQuotesTest {

    /** Home's Search Quotes tile, the symbol typed and searched, the first match picked. */
    static AppRun openQuote(String typed) throws Exception {
        // Runs the search from Home; the returned run already has SymbolSearch on top with its
        // matches listed.
        AppRun app = SymbolSearchTest.search(typed);
        // Clicks position 0 of the result list, so the caller's text must put the wanted symbol
        // first; the pick is handed back and SearchQuotes opens with it.
        shadowOf((ListView) app.top().findViewById(R.id.symbolResultList)).performItemClick(0);
        app.settle();
        assertTrue(app.top() instanceof SearchQuotes);
        return app;
    }

    /**
     * Casts the found view to TextView, so a non-text view fails with a ClassCastException and an
     * id absent from the activity with a NullPointerException.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Builds a new QuoteHandlers on every call; tests use it to read a symbol's last price and
     * upper limit and to place trades.
     */
    static QuoteHandlers market() throws Exception {
        return QuoteHandlers.of(BrokerServer.start());
    }

    @Test
    public void aSymbolGivesItsQuoteAndTheStreamMovesItsPrice() throws Exception {
        AppRun app = openQuote("DBS");
        Activity quote = app.top();
        // The typed text and the shown code differ: the pick replaces the input with the match's
        // symbol code.
        assertEquals("D05", text(quote, R.id.symbolInput));
        assertEquals("DBS Group Holdings Ltd", text(quote, R.id.stock_name));
        assertEquals("Straits Times Index, FTSE ST Financials", text(quote, R.id.indicators_text));

        // Trades 0.05 above the current last price so the new price differs from what is on
        // screen, e.g. a last of 37.00 gives a trade at 37.05; the test waits for the price string
        // the trade returns.
        String traded = market().trade("D05", new BigDecimal(market().last("D05")).add(new BigDecimal("0.05")).toPlainString());
        // setScale(3) with no rounding mode pads to three decimals, 37.05 becoming 37.050, the
        // form the screen shows; it would throw ArithmeticException for a price with more than
        // three decimals.
        String shown = new BigDecimal(traded).setScale(3).toPlainString();
        // Polls until the streamed update reaches last_price, so the check does not depend on when
        // the update arrives.
        app.until(() -> shown.equals(text(quote, R.id.last_price)));
        // Once the update has arrived, the bid must show the same value as the last trade.
        assertEquals(shown, text(quote, R.id.bid_price));
    }

    /** The change line's grouping (NumberFormatter), as a fall of 1,000 or more would show. */
    @Test
    public void aNegativeChangeIsGroupedAfterItsSign() {
        // The minus sign stays in front and is not counted in a group of three, so "-1234.50"
        // becomes "-1,234.50"; digits after the decimal point are not grouped.
        assertEquals("-1,234.50", app.util2.NumberFormatter.addGroupingSeparators("-1234.50", 3));
        // With no fraction the whole integer part is grouped: seven digits take two separators.
        assertEquals("-1,234,567", app.util2.NumberFormatter.addGroupingSeparators("-1234567", 3));
    }

    @Test
    public void timeAndSalesAndSummaryListTheStocksTrades() throws Exception {
        AppRun app = openQuote("Z74");
        // The trade is placed after the quote is open, so both tabs must pick it up.
        String traded = market().trade("Z74", "3.25");
        app.click("Time & Sales");
        List<String> shown = app.texts();
        // Finds the trade price among all visible texts; the row's other columns follow it in that
        // list.
        int row = shown.indexOf(traded);
        // row > 0 also rejects -1, the result when the price is missing; the full text list goes
        // into the failure message.
        assertTrue(shown.toString(), row > 0);
        assertEquals("BUY", shown.get(row + 1));
        assertEquals("100", shown.get(row + 2));

        app.click("Summary");
        shown = app.texts();
        // The summary row for the same price is found the same way, and its next four texts are
        // compared.
        row = shown.indexOf(traded);
        assertTrue(shown.toString(), row > 0);
        // one trade of 100 shares, bought at the ask
        assertEquals(Arrays.asList("1", "100", "0", "100"), shown.subList(row + 1, row + 5));
    }

    @Test
    public void marketDepthShowsFiveLevelsAroundTheBestPrices() throws Exception {
        AppRun app = openQuote("S68");
        // Sets a known last price so the depth levels checked below are fixed values.
        String last = market().trade("S68", "12.10");
        app.click("Depth");
        ListView depth = app.top().findViewById(R.id.market_depth_list);
        // The adapter holds exactly five rows, one per level.
        assertEquals(5, depth.getAdapter().getCount());
        List<String> shown = app.texts();
        assertTrue(shown.toString(), shown.contains(last));
        // Besides the traded price, three fixed prices from the depth table must appear; their
        // order is not checked.
        assertTrue(shown.contains("12.06"));
        assertTrue(shown.contains("12.11"));
        assertTrue(shown.contains("12.15"));
    }

    @Test
    public void aStockAtItsLimitShowsTheCircuitBreakerFromItsRemark() throws Exception {
        // Reads the last price before the trade so the finally block can restore it.
        String before = market().last("C6L");
        try {
            // Trades at the upper limit before the quote opens, so the remark is already set when
            // the screen first loads.
            String limit = market().trade("C6L", market().upperLimit("C6L"));
            AppRun app = openQuote("C6L");
            String remark = text(app.top(), R.id.remark);
            // Only the prefix is compared; the rest of the remark is not checked.
            assertTrue(remark, remark.startsWith("Circuit breaker"));
            // Clicking the remark opens a dialog, found afterwards by its title text.
            app.top().findViewById(R.id.remark).performClick();
            app.settle();
            assertNotNull(app.find("Circuit Breaker"));
            List<String> shown = app.texts();
            // The dialog lists the limit price and two fixed prices, in any order.
            assertTrue(shown.toString(), shown.containsAll(Arrays.asList("6.52", limit, "5.87")));
            app.click("OK");
            // find returns null once the dialog is dismissed.
            assertEquals(null, app.find("Circuit Breaker"));
        } finally {
            // Runs even when an assertion fails, trading back at the earlier last price so the
            // symbol does not stay at its limit.
            market().trade("C6L", before);
        }
    }

    @Test
    public void aNormalRemarkOpensNothing() throws Exception {
        AppRun app = openQuote("O39");
        assertEquals("Normal trading", text(app.top(), R.id.remark));
        // With a normal remark the same click brings up no dialog.
        app.top().findViewById(R.id.remark).performClick();
        app.settle();
        assertEquals(null, app.find("Circuit Breaker"));
    }

    @Test
    public void buyAndSellOpenTheTradeScreenWithTheSymbol() throws Exception {
        AppRun app = openQuote("U11");
        app.click("Buy");
        assertTrue(app.top() instanceof Trade);
        // symbolAddress is a two-element array: exchange first, then the symbol code.
        assertEquals(Arrays.asList("SGX", "U11"), Arrays.asList(app.top().getIntent().getStringArrayExtra("symbolAddress")));
        // ITEM_CLICKED tells Trade which side was chosen: BUY here, SELL after the Sell button.
        assertEquals("BUY", app.top().getIntent().getStringExtra("ITEM_CLICKED"));
        assertTrue(app.texts().contains("United Overseas Bank Ltd"));
        // Back returns to the quote screen so Sell can be tried from it.
        app.top().onBackPressed();
        app.settle();
        assertTrue(app.top() instanceof SearchQuotes);
        app.click("Sell");
        assertTrue(app.top() instanceof Trade);
        assertEquals("SELL", app.top().getIntent().getStringExtra("ITEM_CLICKED"));
    }

    @Test
    public void theOptionsMenuLeadsHome() throws Exception {
        AppRun app = openQuote("D05");
        app.top().openOptionsMenu();
        // clickMenuItem runs the menu handler for the home item directly.
        shadowOf(app.top()).clickMenuItem(R.id.items_home);
        app.settle();
        assertTrue(app.top() instanceof Home);
    }

    @Test
    public void backFromTheTradeScreenTheStreamResumes() throws Exception {
        AppRun app = openQuote("O39");
        Activity quote = app.top();
        app.click("Buy");
        assertTrue(app.top() instanceof Trade);
        app.top().onBackPressed();
        app.settle();
        // Identity compare: going back must reveal the very activity that opened Trade, not a new
        // quote screen.
        assertTrue(app.top() == quote);

        // A new price arriving after the return shows the quote's stream runs again.
        String traded = market().trade("O39", new BigDecimal(market().last("O39")).add(new BigDecimal("0.05")).toPlainString());
        String shown = new BigDecimal(traded).setScale(3).toPlainString();
        app.until(() -> shown.equals(text(quote, R.id.last_price)));
    }

    @Test
    public void anUnknownSymbolTypedOverAQuoteGivesNoDataAndBlanksIt() throws Exception {
        AppRun app = AppRun.toLogin().login("alice", "secret");
        // Opens the watchlist from Home; its first row opens SearchQuotes with a name already
        // filled in.
        app.top().findViewById(R.id.home_watchlist_layout).performClick();
        app.settle();
        shadowOf((ListView) app.top().findViewById(R.id.listView)).performItemClick(0);
        app.settle();
        assertTrue(app.top() instanceof SearchQuotes);
        assertTrue(text(app.top(), R.id.stock_name).length() > 0);

        // Spaces alone, with the Done key, search nothing.
        EditText input = app.top().findViewById(R.id.symbolInput);
        input.setText("  ");
        // Done on an input of only spaces starts no search, so the quote screen stays on top.
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertTrue(app.settle().top() instanceof SearchQuotes);

        ((EditText) app.top().findViewById(R.id.symbolInput)).setText("XYZ");
        // Details requests a quote for the typed text; for an unknown symbol an alert names the
        // symbol and the exchange.
        app.click("Details");
        assertNotNull(app.find("No data available for XYZ on SGX"));
        // The name is cleared to an empty string while last_price is set to a single space; the
        // input keeps the typed symbol.
        assertEquals("", text(app.top(), R.id.stock_name));
        assertEquals(" ", text(app.top(), R.id.last_price));
        assertEquals("XYZ", text(app.top(), R.id.symbolInput));
    }

    @Test
    public void anInboxLinkToAQuoteShowsIt() throws Exception {
        AppRun app = AppRun.toLogin().login("alice", "secret");
        app.top().findViewById(R.id.inboxBtn).performClick();
        app.settle();
        // find returns the view holding the message title; its parents are climbed until the row
        // layout with id title_layout, the view that takes the click.
        View row = app.find("DBS Group results");
        while (row.getId() != R.id.title_layout) {
            row = (View) row.getParent();
        }
        row.performClick();
        app.settle();
        TextView link = app.top().findViewById(R.id.mail_content_deeplink);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        app.settle();
        assertTrue(app.top() instanceof SearchQuotes);
        // The link opens the quote with the symbol it carries.
        assertEquals("D05", text(app.top(), R.id.symbolInput));
        assertEquals("DBS Group Holdings Ltd", text(app.top(), R.id.stock_name));
    }

    /**
     * The quote screen's document link (the address of a screener reply; no request of the app
     * asks for one yet) opens GlossaryLinkActivity with it, which shows the page in its WebView.
     */
    static AppRun openDocument(String url) throws Exception {
        AppRun app = openQuote("D05");
        // The address goes in the "URL" extra, the value the activity loads into its WebView.
        app.top().startActivity(new Intent(app.top(), GlossaryLinkActivity.class).putExtra("URL", url));
        app.settle();
        assertTrue(app.top() instanceof GlossaryLinkActivity);
        return app;
    }

    @Test
    public void theDocumentLinkShowsItsPageInTheGlossary() throws Exception {
        String url = "https://www.brivibex.com/research/glossary.html";
        AppRun app = openDocument(url);
        // The WebView's last loaded URL must equal the extra exactly.
        assertEquals(url, shadowOf((WebView) app.top().findViewById(R.id.Webview)).getLastLoadedUrl());
    }

    @Test
    public void theGlossaryLoadsOnlyWebPagesAndDialsPhoneLinks() throws Exception {
        // A file URL is refused: the WebView never loads it, so its last loaded URL stays null.
        AppRun app = openDocument("file:///sdcard/glossary.html");
        WebView page = app.top().findViewById(R.id.Webview);
        assertEquals(null, shadowOf(page).getLastLoadedUrl());

        // Calls the WebViewClient's shouldOverrideUrlLoading directly with a tel: link, as a tap
        // on such a link in the page would.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:+6562311111");
        app.settle();
        // toThePhone collects the intents sent out of the app; the last one is the one this link
        // produced.
        Intent dial = app.toThePhone.get(app.toThePhone.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:+6562311111"), dial.getData());
        // The dial intent goes out while the glossary stays on top.
        assertTrue(app.top() instanceof GlossaryLinkActivity);
    }
}
