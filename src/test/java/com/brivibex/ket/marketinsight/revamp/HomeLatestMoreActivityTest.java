/*
 * Opens the "see more" lists behind rows of the Research and Home tabs and checks their titles and
 * rows. It changes the economics list's region spinner and checks that it reloads. It also checks
 * that a special hands its media link to the phone and that opening a document raises the server's
 * view count. Both seeMore overloads are shared with other tests: one looks a row up by text, the
 * other takes its position.
 */
package com.brivibex.ket.marketinsight.revamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.brivibex.ket.AppRun;
import com.brivibex.ket.R;
import com.brivibex.ket.marketinsight.MktInsightPdfActivity;

import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The "see more" lists (HomeLatestMoreActivity): their titles, the region spinner and the view counts. */
@RunWith(RobolectricTestRunner.class)
public class HomeLatestMoreActivityTest {

    /** Taps "See more" on the row of a Research tab list that shows the text. */
    static AppRun seeMore(AppRun app, int listId, String rowText) throws Exception {
        // Resolves the text to the row's adapter position, then taps that row's link.
        return seeMore(app, listId, Revamp.position(app, listId, rowText));
    }

    static AppRun seeMore(AppRun app, int listId, int position) throws Exception {
        // The tap goes to the see_more_text_view inside the row, not the row itself. settle()
        // returns the app, so calls can be chained.
        Revamp.rowView(app, listId, position).findViewById(R.id.see_more_text_view).performClick();
        return app.settle();
    }

    @Test
    public void theEconomicsListFollowsTheRegionSpinner() throws Exception {
        // the strategy list's rows: strategy, model portfolio, FX, economics, fixed income
        AppRun app = seeMore(Revamp.tab(Revamp.open(), 1), R.id.strategy_recycler, 3);
        assertTrue(app.top() instanceof HomeLatestMoreActivity);
        assertTrue(app.texts().toString(), app.texts().contains("STRATEGY,FX AND MORE"));
        // each note once, though the first load and the spinner's first selection both asked for them
        List<List<String>> sgRows = Revamp.rows(app.top(), R.id.home_lm_list_view);
        // The set drops equal rows, so equal sizes prove that no note was added twice by the first
        // load and the spinner's first selection.
        assertEquals(sgRows.toString(), new HashSet<>(sgRows).size(), sgRows.size());
        List<String> sg = ResearchFragmentTest.all(sgRows);
        assertTrue(sg.toString(), sg.contains("Singapore GDP: Growth beats forecasts"));

        ((Spinner) app.top().findViewById(R.id.region_spinner)).setSelection(2); // TH: no economics notes
        app.settle();
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        ((Spinner) app.top().findViewById(R.id.region_spinner)).setSelection(1); // MY
        app.settle();
        List<List<String>> rows = Revamp.rows(app.top(), R.id.home_lm_list_view);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).contains("Malaysia: Budget keeps the deficit on track"));
        // an economics note opens with its body (MACRO)
        assertTrue(Revamp.body(Revamp.tapRow(app, "Malaysia: Budget keeps the deficit on track")).contains("Budget keeps the deficit on track."));
    }

    @Test
    public void theCountryListHoldsTheMarketsNotesAndSectorReports() throws Exception {
        AppRun app = seeMore(Revamp.tab(Revamp.open(), 1), R.id.country_research_recyclerview,
                "DBS: Record fee income lifts earnings");
        assertTrue(app.texts().contains("COUNTRY RESEARCH"));
        List<String> all = ResearchFragmentTest.all(Revamp.rows(app.top(), R.id.home_lm_list_view));
        assertTrue(all.toString(), all.containsAll(List.of("DBS: Record fee income lifts earnings",
                "OCBC: Wealth franchise keeps growing", "Singapore Banks: Margins past their peak")));
    }

    @Test
    public void aSpecialsSeeMoreListsTheSpecialsOfItsType() throws Exception {
        AppRun app = seeMore(Revamp.tab(Revamp.open(), 1), R.id.specials_recycler, "Market Pulse Podcast Ep 52");
        assertTrue(app.texts().toString(), app.texts().contains("SPECIALS"));
        List<String> all = ResearchFragmentTest.all(Revamp.rows(app.top(), R.id.home_lm_list_view));
        assertTrue(all.toString(), all.containsAll(List.of("Market Pulse Podcast Ep 52", "Market Pulse Podcast Ep 51")));
        // A special of another type must be left out of this list.
        assertTrue(all.toString(), !all.contains("Chart Talk: STI at resistance"));
        // a special is counted as document 011 and plays in the phone's player
        Revamp.tapRow(app, "Market Pulse Podcast Ep 52");
        // The tap must not report the media as unavailable.
        assertTrue(app.texts().toString(), !app.texts().toString().contains("not available"));
        // The last intent the app sent out must carry the podcast's media address as its data.
        assertEquals("http://media.example/podcast/52.mp3", app.toThePhone.get(app.toThePhone.size() - 1).getDataString());
    }

    @Test
    public void aForYouSeeMoreListsTheDocumentsOfItsCategory() throws Exception {
        // This see-more starts from the Home tab's For You list instead of the Research tab.
        AppRun app = seeMore(Revamp.open(), R.id.rv_for_you, "Singapore Strategy 2026: Yield and value");
        assertTrue(app.top() instanceof HomeLatestMoreActivity);
        assertTrue(app.texts().toString(), app.texts().contains("FOR YOU"));
        List<String> all = ResearchFragmentTest.all(Revamp.rows(app.top(), R.id.home_lm_list_view));
        assertTrue(all.toString(), all.contains("Singapore Strategy 2026: Yield and value"));
        // the strategy note opens with its body (MACRO)
        assertTrue(Revamp.body(Revamp.tapRow(app, "Singapore Strategy 2026: Yield and value")).contains("We favour yield and value names into 2026."));
    }

    @Test
    public void openingADocumentCountsAView() throws Exception {
        // Resets the server so the view count starts from the value asserted below.
        Revamp.freshServer(); // the views counted so far
        AppRun app = Revamp.tap(Revamp.open(), R.id.tv_header_date);
        Revamp.tapRow(app, "Moutai: Demand steadies (not covered here)");
        assertTrue(app.top() instanceof MktInsightPdfActivity);
        assertTrue(app.texts().toString(), app.texts().contains("500 Views"));
        // Backs out of the document and the list to the revamp so the list can be opened afresh.
        Revamp.back(Revamp.back(app));
        // the list asked again has the view the server counted
        Revamp.tapRow(Revamp.tap(app, R.id.tv_header_date), "Moutai: Demand steadies (not covered here)");
        // The reopened list comes from the server again, so it shows the one view counted by the
        // first open.
        assertTrue(app.texts().toString(), app.texts().contains("501 Views"));
    }
}
