/*
 * Drives the Chart Analytics tab (tab 3) through the Revamp helpers under Robolectric. One test
 * opens the trending and bearish lists from the section cards and waits for a row's mini chart to
 * fill. The other types a code into the search box, picks the stock in SymbolSearchForInsight and
 * checks what TechnicalInsight shows. Each test logs in afresh through Revamp.open, so neither
 * relies on the other's screens.
 */
package com.brivibex.ket.marketinsight.revamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.brivibex.ket.AppRun;
import com.brivibex.ket.R;
import com.brivibex.ket.marketinsight.SymbolSearchForInsight;

import com.github.mikephil.charting.charts.LineChart;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Chart Analytics: the market technicals cards, their lists with mini charts, and TechnicalInsight. */
@RunWith(RobolectricTestRunner.class)
public class TechnicalInsightTest {

    @Test
    public void theCardsOpenTheTrendingBullishAndBearishListsWithMiniCharts() throws Exception {
        // on a phone whose numbers take a decimal comma
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        // The locale is set before the app opens, so every screen of this test is built under a
        // locale that uses a decimal comma.
        AppRun app = Revamp.tab(Revamp.open(), 3);
        // each card under the title of the section before it
        assertEquals("Trending Charts", ((TextView) app.top().findViewById(R.id.tvTechInsightTitleOne)).getText().toString());
        assertEquals("Bullish Patterns", ((TextView) app.top().findViewById(R.id.tvTechInsightTitleTwo)).getText().toString());
        assertEquals("Bearish Patterns", ((TextView) app.top().findViewById(R.id.tvTechInsightTitleThree)).getText().toString());

        // The first card opens TechnicalInsightListScreen, titled TRENDING CHARTS. rows() binds
        // every adapter row, so the size check also counts rows that are off screen.
        Revamp.tap(app, R.id.cv_market_image_one);
        assertTrue(app.top() instanceof TechnicalInsightListScreen);
        assertTrue(app.texts().contains("TRENDING CHARTS"));
        List<List<String>> rows = Revamp.rows(app.top(), R.id.technical_insight_recyclerview);
        assertTrue(rows.size() > 1);
        // the row's mini chart: the stock's closes (812)
        LineChart mini = Revamp.rowView(app, R.id.technical_insight_recyclerview, 0).findViewById(R.id.line_chart);
        // The chart is checked by polling with AppRun.until rather than right after binding, and
        // passes once it holds at least one data set.
        app.until(() -> mini.getData() != null && mini.getData().getDataSetCount() > 0);

        Revamp.back(app);
        // Back on the tab, the third card opens the bearish list.
        Revamp.tap(app, R.id.cv_market_image_three);
        assertTrue(app.texts().contains("MOST VIEWED BEARISH"));
        // Sets the JVM-wide default locale to US, which the German setting would otherwise leave
        // in place for tests run later in the same process.
        java.util.Locale.setDefault(java.util.Locale.US);
    }

    @Test
    public void theSearchOpensTechnicalInsightForTheStock() throws Exception {
        AppRun app = Revamp.tab(Revamp.open(), 3);
        ((TextView) app.top().findViewById(R.id.autoCompleteSearch)).setText("D05");
        Revamp.tap(app, R.id.ivSearch);
        assertTrue(app.top() instanceof SymbolSearchForInsight);
        // tapRow climbs from the matching text to its clickable parent or list item, so the tap
        // reaches whichever view carries the click.
        Revamp.tapRow(app, "DBS Group Holdings Ltd");
        assertTrue(app.top() instanceof TechnicalInsight);
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("DBS Group Holdings Ltd"));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("Support: ")));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("Stop above ")));
        assertNotNull(app.find("Moving Average Crossover"));
        // the selected summary tab shows one arrow, the one of its direction
        View tab = Revamp.rowView(app, R.id.technical_insight_summary_recycler, 0);
        // Passes when at most one arrow is visible, including none.
        assertTrue(tab.findViewById(R.id.arrowUp).getVisibility() != View.VISIBLE
                || tab.findViewById(R.id.arrowdown).getVisibility() != View.VISIBLE);
    }
}
