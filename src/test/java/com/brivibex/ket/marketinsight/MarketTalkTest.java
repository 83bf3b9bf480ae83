/*
 * Drives the older market insight landing, and the MarketTalk screens that it and inbox links
 * open, as Alice or Frank against a fresh broker server in each test. landingCard and the
 * InsightSteps helpers do the tapping and settling. The assertions read screen texts, recycler
 * rows laid out one by one, or list adapters. Every search here takes two taps: one on the insight
 * screen's button, which opens SymbolSearchForInsight, and one on that screen's own button.
 * Results lead on to StockView, whose checks reuse StockViewTest.text.
 */
package com.brivibex.ket.marketinsight;

import static com.brivibex.ket.marketinsight.InsightSteps.back;
import static com.brivibex.ket.marketinsight.InsightSteps.frank;
import static com.brivibex.ket.marketinsight.InsightSteps.home;
import static com.brivibex.ket.marketinsight.InsightSteps.inboxLink;
import static com.brivibex.ket.marketinsight.InsightSteps.item;
import static com.brivibex.ket.marketinsight.InsightSteps.rowTexts;
import static com.brivibex.ket.marketinsight.InsightSteps.tap;
import static com.brivibex.ket.marketinsight.InsightSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivibex.ket.AppRun;
import com.brivibex.ket.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The (older) landing's four cards; MarketTalk: the macro talk an inbox link opens, the landing's
 * lists, its search (through SymbolSearchForInsight to StockView, and the search's results), the
 * favourite mark of a row and the growth tile; and MktTalkNew's search.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketTalkTest {

    /** Alice on the (older) market insight landing, then on the card with this id. */
    static AppRun landingCard(int card) throws Exception {
        AppRun app = home("alice", "secret");
        // The landing is started from Home's activity rather than through a Home tile, and settle
        // lets it load before the card is tapped.
        app.top().startActivityForResult(new Intent(app.top(), MarketInsightLanding.class), 1);
        app.settle();
        return tap(app, card);
    }

    @Test
    public void theLandingFillsItsFourCards() throws Exception {
        AppRun app = home("alice", "secret");
        app.top().startActivityForResult(new Intent(app.top(), MarketInsightLanding.class), 1);
        // Only presence is checked, not which card holds a headline, so a headline moving between
        // cards still passes.
        List<String> shown = app.settle().texts();
        // The newest of Model_Portfolio + CN_LIST_COVER_N, CN_LIST_COVER_Y (top by COUNT, and the
        // newest as trending) and INSIGHT_HOME of Singapore.
        assertTrue(shown.toString(), shown.contains("UOB: Asset quality holds up"));
        // The DBS headline appears twice: once as the top card by COUNT and once as the newest
        // trending item.
        assertEquals(2, java.util.Collections.frequency(shown, "DBS: Record fee income lifts earnings"));
        assertTrue(shown.contains("Singapore GDP beats forecasts"));
    }

    @Test
    public void theLandingsStrongBuyAndSellTilesListTheirStocks() throws Exception {
        AppRun app = landingCard(R.id.mi_strong_buy_layout);
        assertTrue(app.top() instanceof GrowthYieldValue);
        // WATCHLIST strong_buy / strong_sell: at least 70% buy / 35% sell calls (insight_stocks.csv)
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("D05", "Z74")) && !app.texts().contains("C6L"));
        // Back returns to the landing, so its strong sell tile can be tapped next.
        back(app);
        tap(app, R.id.mi_strong_sell_layout);
        assertTrue(app.texts().toString(), app.texts().contains("C6L") && !app.texts().contains("D05"));
    }

    @Test
    public void aTalkLinkOpensTheMacroTalkOfTheMarket() throws Exception {
        AppRun app = inboxLink(frank(), "Singapore GDP beats forecasts");
        assertTrue(app.top() instanceof MarketTalk);
        // TALK_LISTING (CATEGORY=Macro) and MACRO_LIST TILE_NAME=Macro of Singapore.
        List<String> rows = rowTexts(app, R.id.mi_insight_recycler);
        // One row comes from the talk listing and one from the macro list. rowTexts joins each
        // row's visible texts with " | ", which is why the date follows the title that way.
        assertEquals(2, rows.size());
        assertTrue(rows.toString(), rows.get(0).contains("Singapore GDP beats forecasts | 12 Dec,08.00"));
        assertTrue(rows.toString(), rows.get(1).contains("Singapore GDP: Growth beats forecasts"));
    }

    @Test
    public void whatsHappeningListsTheMarketsResearchNewestFirst() throws Exception {
        AppRun app = landingCard(R.id.mi_wats_happen_layout);
        assertTrue(app.top() instanceof MarketTalk);
        assertTrue(app.texts().contains("What's Happening"));
        // CN_LIST, SECTOR_DETAILS, MACRO_LIST Model_Portfolio and Strategy of Singapore, merged.
        List<String> rows = rowTexts(app, R.id.mi_insight_recycler);
        // Nine company notes, two sector notes and one row each of Model_Portfolio and Strategy
        // make 13 rows. The first and last rows pin the newest-first order across the merged
        // sources.
        assertEquals(9 + 2 + 1 + 1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("DBS: Record fee income lifts earnings"));
        assertTrue(rows.get(1), rows.get(1).contains("Singapore Banks: Margins past their peak"));
        assertTrue(rows.get(rows.size() - 1), rows.get(rows.size() - 1).contains("DBS: Dividend outlook stays generous"));
    }

    @Test
    public void searchFindsTheStockAndOpensItsStockView() throws Exception {
        AppRun app = landingCard(R.id.mi_wats_happen_layout);
        // The text goes into the landing's search bar. The first searchButton tap only opens
        // SymbolSearchForInsight; the second, on that screen's button, runs the search. Finding
        // DBS therefore shows that the typed query reached the new screen.
        type(app, R.id.searchbar, "DBS");
        tap(app, R.id.searchButton);
        assertTrue(app.top() instanceof SymbolSearchForInsight);
        tap(app, R.id.searchButton);
        assertTrue(app.texts().contains("DBS Group Holdings Ltd"));
        item(app, R.id.ResultList, 0);
        assertTrue(app.top() instanceof StockView);
        assertTrue(app.texts().contains("DBS Group Holdings Ltd"));
        // The rating matches the one StockViewTest checks for D05 through an inbox link, so both
        // ways in show the same record.
        assertEquals("4.4", StockViewTest.text(app, R.id.mi_consensus_rating));
    }

    @Test
    public void theSymbolSearchListsEveryMatchOfTheNewQueryOnly() throws Exception {
        AppRun app = landingCard(R.id.mi_wats_happen_layout);
        type(app, R.id.searchbar, "Bank");
        tap(app, R.id.searchButton);
        tap(app, R.id.searchButton);
        // The adapter is read directly, so the counts below do not depend on how many rows are
        // laid out.
        ListView results = app.top().findViewById(R.id.ResultList);
        // 372 on SGX: the two names holding "Bank" (prices.csv).
        assertEquals(2, results.getAdapter().getCount());
        assertTrue(app.texts().contains("Oversea-Chinese Banking Corp"));
        assertTrue(app.texts().contains("United Overseas Bank Ltd"));
        // The rows' black text stands on white, not on the screen's dark blue.
        assertEquals(0xFFFFFFFF, ((android.graphics.drawable.ColorDrawable) results.getChildAt(0).getBackground()).getColor());
        // Later queries go into SymbolSearchForInsight's own bar and reuse the same results list,
        // whose count must reflect only the latest query.
        type(app, R.id.SymbolSearchBar, "Nothing like it");
        tap(app, R.id.searchButton);
        // No match: the list is emptied and nothing is left loading.
        assertEquals(0, results.getAdapter().getCount());
        assertFalse(app.texts().contains("Loading..."));
        type(app, R.id.SymbolSearchBar, "D05");
        tap(app, R.id.searchButton);
        // Searching by the code D05 finds exactly its one stock.
        assertEquals(1, results.getAdapter().getCount());
        assertTrue(app.texts().contains("DBS Group Holdings Ltd"));
    }

    @Test
    public void theFavouriteMarkOfARowTurnsOnAndOff() throws Exception {
        AppRun app = landingCard(R.id.mi_wats_happen_layout);
        RecyclerView list = app.top().findViewById(R.id.mi_insight_recycler);
        // The button sits in the first recycler row, which is already bound once the landing card
        // has settled.
        ImageButton favourite = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.favorite_button);
        Drawable off = favourite.getDrawable();
        favourite.performClick();
        Drawable on = favourite.getDrawable();
        // Turning the mark on swaps in a different drawable object; only identity is compared, not
        // the image.
        assertNotSame(off, on);
        // The mark gains a background when turned on, and the second click takes it away again.
        assertTrue(favourite.getBackground() != null);
        favourite.performClick();
        assertFalse(favourite.getBackground() != null);
    }

    @Test
    public void theGrowthTileListsTheGrowthStocksWithTheirPrices() throws Exception {
        AppRun app = landingCard(R.id.mi_wats_happen_layout);
        tap(app, R.id.mi_growth_layout);
        assertTrue(app.top() instanceof GrowthYieldValue);
        List<String> shown = app.texts();
        assertTrue(shown.contains("GROWTH STOCKS"));
        // WATCHLIST WATCHLISTTYPE=growth: D05 and S68 of insight_stocks.csv, with live prices.
        assertTrue(shown.contains("D05"));
        assertTrue(shown.contains("S68"));
        assertFalse(shown.contains("O39"));
        View d05 = app.find("D05");
        // Climbs from the D05 text to its row layout, so the price label of that row, and not of
        // another, is read.
        while (d05.getId() != R.id.screener_item_layout) {
            d05 = (View) d05.getParent();
        }
        // Its price is the last price (prices.csv 38.52, moving by ticks), not the change.
        double price = Double.parseDouble(((TextView) d05.findViewById(R.id.priceLabel)).getText().toString());
        // The range is loose around 38.52 because ticks move the price during the run.
        assertTrue(String.valueOf(price), price > 31 && price < 41);
        back(app);
        // Back from the growth list returns to MarketTalk, not to the landing.
        assertTrue(app.top() instanceof MarketTalk);
    }

    @Test
    public void mktTalkNewsSearchOpensTheSymbolSearch() throws Exception {
        AppRun app = inboxLink(frank(), "Market talk: DBS leads the banks");
        // The talk link opens MktTalkNew rather than MarketTalk, and its search takes the same
        // two-tap route.
        assertTrue(app.top() instanceof MktTalkNew);
        type(app, R.id.searchbar, "Oversea");
        tap(app, R.id.searchButton);
        assertTrue(app.top() instanceof SymbolSearchForInsight);
        tap(app, R.id.searchButton);
        // The first result for "Oversea" must lead to the OCBC stock, which is checked on
        // StockView.
        item(app, R.id.ResultList, 0);
        assertTrue(app.top() instanceof StockView);
        assertTrue(app.texts().contains("Oversea-Chinese Banking Corp"));
    }
}
