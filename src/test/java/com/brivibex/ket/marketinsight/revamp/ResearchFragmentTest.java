package com.brivibex.ket.marketinsight.revamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.brivibex.ket.AppRun;
import com.brivibex.ket.R;
import com.brivibex.ket.marketinsight.MktInsightPdfActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Research tab: trending card with like, country research, strategy/FX/macro, specials, newsletters. */
@RunWith(RobolectricTestRunner.class)
public class ResearchFragmentTest {

    static List<String> all(List<List<String>> rows) {
        List<String> out = new ArrayList<>();
        rows.forEach(out::addAll);
        return out;
    }

    @Test
    public void showsTrendingCountryResearchStrategySpecialsAndNewsletters() throws Exception {
        AppRun app = Revamp.tab(Revamp.open(), 1);
        // trending: the most viewed covered company note, its synopsis from its body
        assertTrue(app.texts().containsAll(List.of("DBS Group Holdings Ltd", "DBS: Record fee income lifts earnings",
                "We rate DBS Group Holdings Ltd BUY with a target price of SGD 42.50.")));
        // country research: each covered market's newest note, then the favourites and the newest newsletter
        List<String> country = all(Revamp.rows(app.top(), R.id.country_research_recyclerview));
        assertTrue(country.toString(), country.containsAll(List.of("DBS: Record fee income lifts earnings",
                "Your bookmarked research", "Morning Brief 20 May")));
        // strategy, model portfolio, FX, economics and fixed income: the newest of each tile
        List<List<String>> strategy = Revamp.rows(app.top(), R.id.strategy_recycler);
        assertEquals(5, strategy.size());
        assertTrue(all(strategy).containsAll(List.of("Singapore Strategy 2026: Yield and value",
                "We favour yield and value names into 2026.", "SGD: Steady against the basket", "SGS bonds: Curve to steepen")));
        // specials: one of each type, podcast first
        List<List<String>> specials = Revamp.rows(app.top(), R.id.specials_recycler);
        assertTrue(specials.get(0).contains("Market Pulse Podcast Ep 52"));
        assertTrue(all(specials).containsAll(List.of("Chart Talk: STI at resistance", "CEO interview: Singapore Exchange")));
        // the newsletter opens, its view counted (COUNT of a newsletter id)
        Revamp.rowView(app, R.id.country_research_recyclerview, Revamp.position(app, R.id.country_research_recyclerview, "Morning Brief 20 May"))
                .performClick();
        app.settle();
        assertTrue(app.top() instanceof MktInsightPdfActivity);
        assertTrue(app.texts().toString(), !app.texts().toString().contains("not available"));
    }

    @Test
    public void theTrendingLikeStoresTheDocumentAndTakingItBackRemovesIt() throws Exception {
        Revamp.newInstallBookmarks();
        AppRun app = Revamp.tab(Revamp.open(), 1);
        assertTrue(Revamp.bookmarks(app).toString(), !app.top().findViewById(R.id.trending_like_image_btn).isSelected());
        Revamp.tap(app, R.id.trending_like_image_btn);
        assertEquals(List.of("3001"), Revamp.bookmarksOnceSettled(app, List.of("3001")));
        assertTrue(app.top().findViewById(R.id.trending_like_image_btn).isSelected());
        Revamp.tap(app, R.id.trending_like_image_btn);
        assertEquals(List.of(), Revamp.bookmarksOnceSettled(app, List.of()));
        assertTrue(!app.top().findViewById(R.id.trending_like_image_btn).isSelected());
    }

    @Test
    public void seeMoreOpensTheTrendingList() throws Exception {
        AppRun app = Revamp.tap(Revamp.tab(Revamp.open(), 1), R.id.view_more_view);
        assertTrue(app.top() instanceof HomeLatestMoreActivity);
        assertTrue(app.texts().contains("TRENDING"));
        List<List<String>> rows = Revamp.rows(app.top(), R.id.home_lm_list_view);
        assertTrue(all(rows).contains("DBS: Record fee income lifts earnings"));
        // most viewed first, by the number of views (500 before 98)
        assertTrue(rows.toString(), rows.get(0).contains("Moutai: Demand steadies (not covered here)"));
    }

    @Test
    public void withTenStrategyNotesAndNoCompanyNotesTheTabShowsTheTenthAndStopsLoading() throws Exception {
        // the research of the server's data: ten Singapore strategy notes (MACRO_LIST ID 1 to 10, newest first)
        StringBuilder research = new StringBuilder("doc_id,type,tile,country,country_code,exchange,stock_code,stock_name,sector,"
                + "industry,product_name,title,reco,target_price,currency,is_cover,date,views\n");
        for (int i = 1; i <= 10; i++) {
            research.append(3300 + i).append(",Strategy,Strategy,Singapore,SG,SGX,,,,,Singapore Strategy,Strategy note ").append(i)
                    .append(",,,SGD,N,2026-12-").append(String.format("%02d", 11 - i)).append(" 07:00,1\n");
        }
        Revamp.serverDataWith("research.csv", given -> research.toString());
        try {
            AppRun app = Revamp.tab(Revamp.open(), 1);
            // no cover note to trend: the empty trending state, and the tab done loading
            assertEquals(View.VISIBLE, app.top().findViewById(R.id.no_trending_view).getVisibility());
            assertEquals(View.VISIBLE, app.top().findViewById(R.id.trending_layout).getVisibility());
            assertTrue(app.texts().toString(), !app.texts().contains("Loading..."));
            // the strategy tile takes the highest ID, 10 (not 9, as text would sort)
            List<String> strategy = all(Revamp.rows(app.top(), R.id.strategy_recycler));
            assertTrue(strategy.toString(), strategy.contains("Strategy note 10"));
        } finally {
            Revamp.serverOwnData();
        }
    }
}
