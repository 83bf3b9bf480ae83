package com.brivibex.ket.marketinsight.revamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
}
