/*
 * Drives the app through the screens to its consensus chart against the broker server, draws the
 * chart view into a bitmap and reads its pixels back. Bars are located by scanning columns for
 * sell-coloured pixels. Each bar's buy, hold and sell pixel counts in its middle column are
 * compared with the rating counts of the matching consensus_history.csv row. The price lines are
 * checked by total pixel count and by which colour reaches higher near the last bar. A second test
 * checks that a symbol with no history shows the server's message and no chart.
 */
package com.brivibex.ket.marketinsight.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import brokerserver.BrokerServer;

import com.brivibex.ket.AppRun;
import com.brivibex.ket.R;
import com.brivibex.ket.marketinsight.StockView;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The consensus chart (StockView → Consensus Chart): the monthly rating bars (buy, hold and sell
 * shares stacked to 100%) and the actual and target price lines, from the server's
 * CONSENSUS_CHART ratings and prices (consensus_history.csv).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConsensusChartTest {

    // RatingsChart's colours: the 100% bar (buy on top), hold + sell, sell; actual and target price.
    static final int BUY = 0xffA7C547;
    static final int HOLD = 0xffF7CA41;
    static final int SELL = 0xffE84E4B;
    /**
     * The alpha byte of these colours plays no part, because same() compares only red, green and
     * blue.
     */
    static final int ACTUAL = 0xff9E90A3;
    static final int TARGET = 0xff00C2BB;

    @Test
    public void drawsTheRatingBarsAndPriceLinesOfTheServer() throws Exception {
        AppRun app = openConsensusChart("D05");

        ViewGroup holder = app.top().findViewById(R.id.consensus_chart_holder);
        assertEquals(1, holder.getChildCount());
        GraphicalView chart = (GraphicalView) holder.getChildAt(0);
        // The bitmap takes the size the view was laid out to. Real pixels reach it only because
        // the class runs in Robolectric's NATIVE graphics mode.
        Bitmap b = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(b));

        // One bar a month, oldest first; each bar's buy, hold and sell parts are the shares of
        // that month's ratings.
        List<String[]> months = history("D05");
        // The test relies on the CSV keeping the symbol's rows in the same oldest-first order as
        // the bars.
        List<int[]> bars = bars(b);
        // One bar per CSV row of the symbol. A bar with no sell pixels would not be found by
        // bars(), so the sizes would differ.
        assertEquals(months.size(), bars.size());
        for (int m = 0; m < months.size(); m++) {
            // Fields 3, 4 and 5 of a row are the buy, hold and sell counts, and field 2 only
            // labels the failure messages. For example, 6 buy, 3 hold and 1 sell give n = 10 and
            // an expected buy share of 0.6.
            double n = Integer.parseInt(months.get(m)[3]) + Integer.parseInt(months.get(m)[4]) + Integer.parseInt(months.get(m)[5]);
            int[] c = bars.get(m);
            // The bar is stacked to 100%, so total is its height in pixels. A 120-pixel bar with
            // 72 buy pixels gives 0.6, and the 0.03 tolerance absorbs antialiased edge pixels.
            double total = c[0] + c[1] + c[2];
            assertEquals("buy " + months.get(m)[2], Integer.parseInt(months.get(m)[3]) / n, c[0] / total, 0.03);
            assertEquals("hold " + months.get(m)[2], Integer.parseInt(months.get(m)[4]) / n, c[1] / total, 0.03);
            assertEquals("sell " + months.get(m)[2], Integer.parseInt(months.get(m)[5]) / n, c[2] / total, 0.03);
        }

        // Both price lines are drawn, the target above the actual price at the last month.
        int last = bars.get(bars.size() - 1)[3];
        // More than 100 pixels rules out a few stray matching pixels counting as a drawn line.
        assertTrue(count(b, ACTUAL) > 100);
        assertTrue(count(b, TARGET) > 100);
        // A smaller row index is higher on screen. firstRow returns Integer.MAX_VALUE for a colour
        // it does not find near the column.
        assertTrue(firstRow(b, last, TARGET) < firstRow(b, last, ACTUAL));
    }

    @Test
    public void aStockWithoutConsensusHistoryShowsTheServersMessage() throws Exception {
        // This symbol has no history rows, so the activity must show the server's exact message
        // instead of adding a chart.
        AppRun app = openConsensusChart("C6L");
        TextView error = app.top().findViewById(R.id.error_text);
        assertEquals(android.view.View.VISIBLE, error.getVisibility());
        assertEquals("No consensus history for C6L", error.getText().toString());
        assertEquals(0, ((ViewGroup) app.top().findViewById(R.id.consensus_chart_holder)).getChildCount());
        assertEquals(android.view.View.GONE, app.top().findViewById(R.id.consensus_chart_container).getVisibility());
    }

    /** Home → Market Insight → search → the stock's view → Consensus Chart. */
    static AppRun openConsensusChart(String symbol) throws Exception {
        // Each settle() lets queued work such as server replies and activity starts finish before
        // the next view is looked up.
        AppRun app = AppRun.toLogin().login("alice", "secret");
        app.top().findViewById(R.id.home_marketinsight_layout).performClick();
        app.settle();
        app.top().findViewById(R.id.iv_search).performClick();
        app.settle();
        ((TextView) app.top().findViewById(R.id.SymbolSearchBar)).setText(symbol);
        app.top().findViewById(R.id.searchButton).performClick();
        app.settle();
        // The first search result is taken, so the searched symbol must come back as the first
        // row.
        shadowOf((ListView) app.top().findViewById(R.id.ResultList)).performItemClick(0);
        app.settle();
        // These type checks make a wrong navigation fail here instead of later on a missing view.
        assertTrue(app.top() instanceof StockView);
        app.top().findViewById(R.id.mi_consensus_link).performClick();
        app.settle();
        assertTrue(app.top() instanceof ConsensusChartActivity);
        return app;
    }

    static List<String[]> history(String symbol) throws Exception {
        List<String[]> out = new ArrayList<>();
        // The rows are read straight from consensus_history.csv in the server's data directory.
        // The trailing comma in the prefix stops a longer symbol that begins with the same letters
        // from matching.
        for (String line : Files.readAllLines(BrokerServer.start().dataDir().resolve("consensus_history.csv"))) {
            if (line.startsWith(symbol + ",")) {
                // The split is a plain comma split with no quoting, so a field containing a comma
                // would shift the indexes used above.
                out.add(line.split(","));
            }
        }
        return out;
    }

    /** The bars left to right: the buy, hold and sell pixels of each one's middle column, and that column. */
    static List<int[]> bars(Bitmap b) {
        List<int[]> out = new ArrayList<>();
        int start = -1;
        // The loop runs one step past the last column, where bar is forced false, so a bar that
        // touches the right edge is still closed and recorded.
        for (int x = 0; x <= b.getWidth(); x++) {
            // A column counts as part of a bar if it holds at least one sell-coloured pixel.
            boolean bar = x < b.getWidth() && countColumn(b, x, SELL) > 0;
            if (bar && start < 0) {
                start = x;
            } else if (!bar && start >= 0) {
                // x is the first column after the bar. With start 40 and x 51, mid is (40 + 50) /
                // 2 = 45.
                int mid = (start + x - 1) / 2;
                // Each entry is laid out as {buy pixels, hold pixels, sell pixels, column}.
                out.add(new int[] {countColumn(b, mid, BUY), countColumn(b, mid, HOLD), countColumn(b, mid, SELL), mid});
                start = -1;
            }
        }
        return out;
    }

    static int countColumn(Bitmap b, int x, int colour) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            if (same(b.getPixel(x, y), colour)) {
                n++;
            }
        }
        return n;
    }

    static int count(Bitmap b, int colour) {
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            n += countColumn(b, x, colour);
        }
        return n;
    }

    /**
     * Returns the topmost row where the colour appears within three columns either side of x, so a
     * thin sloping line near x is still caught. x must be at least 3 columns from either edge, or
     * getPixel throws.
     */
    static int firstRow(Bitmap b, int x, int colour) {
        for (int y = 0; y < b.getHeight(); y++) {
            for (int dx = -3; dx <= 3; dx++) {
                if (same(b.getPixel(x + dx, y), colour)) {
                    return y;
                }
            }
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Matches when every colour channel differs by less than 20, whatever the alpha. A channel of
     * 0x4B against 0x5A differs by 15 and matches; against 0x60 it differs by 21 and does not.
     */
    static boolean same(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) < 20 && Math.abs(Color.green(a) - Color.green(b)) < 20
                && Math.abs(Color.blue(a) - Color.blue(b)) < 20;
    }
}
