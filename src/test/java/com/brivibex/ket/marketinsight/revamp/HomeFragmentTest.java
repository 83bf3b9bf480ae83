package com.brivibex.ket.marketinsight.revamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageButton;

import com.brivibex.ket.AppRun;
import com.brivibex.ket.R;
import com.brivibex.ket.marketinsight.MktInsightPdfActivity;
import com.brivibex.ket.marketinsight.SymbolSearchForInsight;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The revamp's Home tab: Top Views, For You, the model portfolio row, bookmarks and its links. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void showsTopViewsForYouAndTheModelPortfolioRow() throws Exception {
        AppRun app = Revamp.open();
        // the two most viewed documents, their synopsis from the document body
        assertTrue(app.texts().containsAll(List.of("Kweichow Moutai", "Moutai: Demand steadies (not covered here)",
                "We rate Kweichow Moutai HOLD with a target price of CNY 1700.", "DBS Group Holdings Ltd",
                "DBS: Record fee income lifts earnings")));
        // For You: the newest document of each of the user's five most viewed categories, in that order
        List<String> forYou = new ArrayList<>();
        for (List<String> row : Revamp.rows(app.top(), R.id.rv_for_you)) {
            forYou.addAll(row);
        }
        List<String> titles = List.of("DBS: Record fee income lifts earnings", "Singapore GDP: Growth beats forecasts",
                "Model Portfolio: December rebalance", "Morning Brief 20 May", "Singapore Strategy 2026: Yield and value");
        int last = -1;
        for (String title : titles) {
            int at = forYou.indexOf(title);
            assertTrue(title + " in " + forYou, at > last);
            last = at;
        }
        // the first section of the model portfolios
        List<List<String>> portfolios = Revamp.rows(app.top(), R.id.rv_for_you_summary);
        assertEquals(2, portfolios.size());
        assertTrue(portfolios.get(0).containsAll(List.of("Singapore Dividend", "Blue chips with growing dividends.")));
    }

    @Test
    public void aTopViewsCardOpensItsDocument() throws Exception {
        Revamp.freshServer(); // the views counted so far
        AppRun app = Revamp.tap(Revamp.open(), R.id.card_top_view_card);
        assertTrue(app.top() instanceof MktInsightPdfActivity);
        assertTrue(app.texts().containsAll(List.of("TOP VIEWS", "Kweichow Moutai", "500 Views")));
        // a company note: its body (CN_REPORT) and its PDF
        assertTrue(Revamp.body(app), Revamp.body(app).contains("We rate Kweichow Moutai HOLD with a target price of CNY 1700."));
        assertTrue(Revamp.download(app).endsWith("/research/3010.pdf"));
    }

    @Test
    public void theDateOpensTheTopViewsListNewestFirst() throws Exception {
        AppRun app = Revamp.tap(Revamp.open(), R.id.tv_header_date);
        assertTrue(app.top() instanceof HomeLatestMoreActivity);
        assertTrue(app.texts().contains("TOP VIEWS"));
        List<List<String>> rows = Revamp.rows(app.top(), R.id.home_lm_list_view);
        assertEquals(10, rows.size());
        // newest first: 12 Dec (DBS, Moutai) before the notes of 11 Dec
        assertTrue(rows.get(0).contains("12 Dec"));
        assertTrue(rows.get(rows.size() - 1).toString(), !rows.get(rows.size() - 1).contains("12 Dec"));
    }

    @Test
    public void searchOpensTheSymbolSearch() throws Exception {
        AppRun app = Revamp.tap(Revamp.open(), R.id.iv_search);
        assertTrue(app.top() instanceof SymbolSearchForInsight);
        assertTrue(app.top().getIntent().getBooleanExtra("IS_FROM_MKT_INSIGHT", false));
    }

    @Test
    public void theBookmarkButtonsStoreTheTwoTopViewsOnce() throws Exception {
        Revamp.freshServer(); // the top two by views: Moutai, then DBS
        Revamp.newInstallBookmarks();
        AppRun app = Revamp.open();
        // before any tap, each button shows the pair for a card not yet bookmarked
        for (int id : new int[] {R.id.btn_prev, R.id.btn_next}) {
            ImageButton button = app.top().findViewById(id);
            assertEquals(app.top().getDrawable(R.drawable.ic_bookmark_white).getConstantState(), button.getDrawable().getConstantState());
            assertEquals(app.top().getDrawable(R.drawable.circular_button_disable).getConstantState(), button.getBackground().getConstantState());
        }
        Revamp.tap(app, R.id.btn_prev);
        Revamp.tap(app, R.id.btn_next);
        assertEquals(List.of("3010", "3001"), Revamp.bookmarksOnceSettled(app, List.of("3010", "3001")));
        // a bookmarked document is not stored twice
        Revamp.tap(app, R.id.btn_prev);
        assertEquals(List.of("3010", "3001"), Revamp.bookmarks(app));
    }

    @Test
    public void aSpecialThatNoAppOfThePhoneOpensLeavesTheTapWithoutEffect() throws Exception {
        // an interview (a special of neither podcast nor video type) viewed most: its type is one
        // of alice's For You categories
        Revamp.serverDataWith("revamp_specials.csv", given -> given.replace("Prime Time Interviews", "Interviews")
                .replace("pti-9.mp4,,1,12", "pti-9.mp4,,1,900"));
        try {
            AppRun app = Revamp.open();
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            Revamp.rowView(app, R.id.rv_for_you, Revamp.position(app, R.id.rv_for_you, "CEO interview: Singapore Exchange")).performClick();
            app.settle();
            assertTrue(app.top() instanceof MarketInsightRevamp);
        } finally {
            Revamp.serverOwnData();
        }
    }
}
