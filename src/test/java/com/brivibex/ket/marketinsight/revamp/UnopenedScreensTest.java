package com.brivibex.ket.marketinsight.revamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.brivibex.ket.AppRun;
import com.brivibex.ket.R;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The revamp's screens that nothing in the app opens (README), started as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class UnopenedScreensTest {

    @Test
    public void myModelPortfolioDoctorListsAWatchListsStocksWithTheirCloses() throws Exception {
        AppRun app = Revamp.start(MyModelPortfolioDoctor.class);
        // 404 the lists, 412 the first one's stocks (watchlists.csv), 812 each stock's closes (its 10 last drawn)
        assertEquals("Singapore Banks", ((Spinner) app.top().findViewById(R.id.watchListSpinner)).getSelectedItem());
        List<String> shown = ResearchFragmentTest.all(Revamp.rows(app.top(), R.id.stockRecyclerView));
        assertTrue(shown.toString(), shown.containsAll(List.of("DBS Group Holdings Ltd", "Oversea-Chinese Banking Corp",
                "United Overseas Bank Ltd")));
        LineChart closes = Revamp.rowView(app, R.id.stockRecyclerView, 0).findViewById(R.id.live_chart);
        assertEquals(10, closes.getData().getDataSets().get(0).getEntryCount());
    }

    /** No request: its tabs hold fixed texts (period buttons, notes, two empty placeholders). */
    @Test
    public void fundsDetailedScreenShowsItsTabs() throws Exception {
        AppRun app = Revamp.start(FundsDetailedScreen.class);
        assertTrue(app.texts().containsAll(List.of("Overview", "Info", "Charges", "Subscribe", "1M", "1Y")));
        ((TabLayout) app.top().findViewById(R.id.tab_layout_funds)).getTabAt(1).select();
        assertTrue(app.settle().texts().stream().anyMatch(t -> t.contains("You are responsible for your own investment decisions.")));
    }

    /** No request: the chart patterns of its adapter. */
    @Test
    public void historicalEventsListsItsPatterns() throws Exception {
        AppRun app = Revamp.start(HistoricalEvents.class);
        assertEquals(List.of(List.of("Relative Stength Index(RSI)"), List.of("Inside Bar"), List.of("Gang up"),
                List.of("Relative Stength Index(RSI)")), Revamp.rows(app.top(), R.id.recyclerevents));
        assertTrue(app.texts().containsAll(List.of("CHART ANALYTICS", "Inside Bar")));
    }

    /** No request and no items: it runs, its list empty. */
    @Test
    public void portfolioDescriptionExtendedActivityRunsWithAnEmptyList() throws Exception {
        AppRun app = Revamp.start(PortfolioDescriptionExtendedActivity.class);
        assertTrue(app.top() instanceof PortfolioDescriptionExtendedActivity);
        assertEquals(0, Revamp.rows(app.top(), R.id.recycler_view).size());
    }
}
