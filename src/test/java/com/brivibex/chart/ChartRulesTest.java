/*
 * Drives the real chart builder and view under Robolectric with native graphics and checks the
 * numbers each pane holds after drawing. Test data comes from dailyCloses, which builds a
 * Hashtable of weekday bars that settings wraps in a ChartSettings. build then puts the chart into
 * a fixed-size LinearLayout and lays it out, find digs out the ChartView, and render draws it into
 * a bitmap so the panes work out their axes. panes reads the pane settings back from the view's
 * renderer. The indicator test instead parses definitions served over HTTP by a local
 * BrokerServer.
 */
package com.brivibex.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.chart.view.ChartBuilder;
import app.chart.view.ChartView;

import brokerserver.BrokerServer;

import com.brivibex.chart.draw.ChartConstants;
import com.brivibex.chart.settings.ChartSettings;
import com.brivibex.chart.xml.IndicatorData;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The rules the price charts rest on: the indicator definitions as the app reads them, and the
 * engine's axis, range, pan and date-label rules.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartRulesTest {

    /**
     * Each input and output attribute comes back as a list in document order, so index 0 of every
     * list belongs to the first input or output.
     */
    @Test
    public void indicatorDefinitionsOfTheServerAreReadWithTheirInputsAndOutputs() throws Exception {
        // The running server, or one on free ports.
        BrokerServer server = BrokerServer.start(0, 0, java.nio.file.Paths.get(System.getProperty("brokerserver.dataDir", "stubs/server/data")));
        String xml = new String(new URL("http://127.0.0.1:" + server.httpPort() + "/app/indicator.xml").openStream().readAllBytes(),
                StandardCharsets.UTF_8);
        ChartSettings settings = new ChartSettings();
        settings.parseXMLContent(xml);
        Hashtable<String, IndicatorData> all = settings.getFullIndicatorData();
        assertEquals(6, all.size());
        IndicatorData bb = all.get("BB");
        assertEquals("Bollinger Bands", bb.getDescription());
        assertEquals(Arrays.asList("Period", "Deviations"), bb.getInputName());
        assertEquals(Arrays.asList("20", "2.0"), bb.getInputDefault());
        assertEquals(Arrays.asList("int", "double"), bb.getInputType());
        assertEquals(Arrays.asList("BB_UPPER", "BB_MIDDLE", "BB_LOWER"), bb.getOutputKey());
        assertEquals(Arrays.asList("inline", "inline", "inline"), bb.getOutputPlotType());
        assertEquals(Arrays.asList("line", "line", "histogram"), all.get("MACD").getOutputLineType());
        assertEquals("outline", all.get("RSI").getOutputPlotType().get(0));

        // An unterminated tag: the parse must not throw out of the test and must leave no
        // indicators, so earlier results do not survive a failed parse.
        settings.parseXMLContent("<indicators><indicator");
        assertTrue(settings.getFullIndicatorData().isEmpty());
    }

    // =====================================================================================
    // The engine
    // =====================================================================================

    @Test
    public void pointsSpreadOverThePlotAndThePriceAxisLeavesATenthAbove() throws Exception {
        // Type 3 draws a candle chart of 11 bars closing at 10, 11, up to 20 in a 300 by 400 box.
        // The second pane is expected to be volume even though no indicators are asked for.
        ChartSettings s = settings(dailyCloses(10, 20, 11), ChartConstants.XLabelDateFormat.DEFAULT);
        List<ChartSettings> panes = draw(s, 3, 300, 400);
        ChartSettings price = panes.get(0);
        // Candles keep 5 px at both ends; 11 points over the plot width, the last at its end.
        double width = price.getWidth();
        List<Double> positions = price.getxAxisPositions();
        assertEquals(11, positions.size());
        assertEquals(5, positions.get(0), 1e-6);
        // Ten gaps share the plot width less the 5 px kept at each end, so for a width w each step
        // is (w - 10) / 10.
        assertEquals((width - 10) / 10, positions.get(1) - positions.get(0), 1e-3);
        assertEquals(width - 5, positions.get(10), 1e-3);
        assertEquals(width, price.getMaxX(), 1e-3);
        // Lows 9.5 .. highs 20.5: the axis ends a tenth of the span above the highest high.
        assertEquals(9.5, price.getYAxisMin(), 1e-9);
        // Lows start at 9.5 and highs reach 20.5, a span of 11. A tenth of it, 1.1, is added above
        // only, while the minimum stays at the lowest low.
        assertEquals(20.5 + 1.1, price.getYAxisMax(), 1e-9);
        // The volume pane starts at 0.
        assertEquals("volume", panes.get(1).getIndicatorLabel());
        assertEquals(0, panes.get(1).getYAxisMin(), 0);
        // Volumes run from 1000 to 1000 + 100 * 10 = 2000 on the eleventh bar. The top adds 100, a
        // tenth of that 1000 span, even though the axis starts at 0.
        assertEquals(1000 + 100 * 10 + 100, panes.get(1).getYAxisMax(), 1e-6);
    }

    @Test
    public void aFlatSeriesGetsTenPercentEitherSide() throws Exception {
        // Type 0 is a line chart of five bars all closing at 50. The expected 45 and 55 are 50
        // minus and plus 10 percent, not values derived from the highs and lows of 50.5 and 49.5.
        ChartSettings s = settings(dailyCloses(50, 50, 5), ChartConstants.XLabelDateFormat.DEFAULT);
        ChartSettings price = draw(s, 0, 300, 400).get(0);
        assertEquals(45, price.getYAxisMin(), 1e-9);
        assertEquals(55, price.getYAxisMax(), 1e-9);
    }

    @Test
    public void dragsPanAllPanesTogetherWithinThePoints() throws Exception {
        // Default zoom-in is on for 100 bars, so they do not all fit the 300 px width and the plot
        // runs wider than the view.
        ChartSettings s = settings(dailyCloses(10, 20, 100), ChartConstants.XLabelDateFormat.DEFAULT);
        s.setDefaultZoomIn(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChartView view = build(activity, s, 0, 300, 400);
        List<ChartSettings> panes = panes(view);
        ChartSettings price = panes.get(0);
        // The largest pan offset, which is how far the full plot reaches past the visible width.
        double last = price.getMaxX() - price.getWidth();
        // More points than fit: the chart opens on the latest ones.
        assertTrue(last > 0);
        assertEquals(last, price.getVirtualValues(), 1e-6);

        // Dragging right by 120 px moves the view toward older points and lowers the offset by the
        // same 120. The volume pane must carry exactly the same offset.
        drag(view, 100, 100 + 120);
        assertEquals(last - 120, price.getVirtualValues(), 1e-3);
        assertEquals(price.getVirtualValues(), panes.get(1).getVirtualValues(), 0);
        // A drag far beyond either end clamps the offset at 0 on the left and at last on the
        // right.
        drag(view, 100, 100 + 100000);
        assertEquals(0, price.getVirtualValues(), 0);
        drag(view, 100, 100 - 100000);
        assertEquals(last, price.getVirtualValues(), 1e-6);
        assertEquals(last, panes.get(1).getVirtualValues(), 1e-6);
        // The drawn points follow: the first one shown is the one at the offset.
        render(view);
        // Steps until the next position lies past the offset, with 1e-6 of slack for rounding.
        // This leaves first at the last point at or left of the visible edge, and the drawn range
        // must start there.
        int first = 0;
        while (price.getxAxisPositions().get(first + 1) <= last + 1e-6) {
            first++;
        }
        assertEquals(first, price.getStartIndex());
        // The end index equals the bar count, 100, while the bars are numbered 0 to 99.
        assertEquals(100, price.getEndIndex());
    }

    @Test
    public void dateLabelsFollowTheSpanAndTheChosenFormat() throws Exception {
        // Five bars on one day, a quarter hour apart. Their Date strings carry times, so the
        // labels switch to hours and minutes and the caption shows the single day.
        Hashtable day = dailyCloses(10, 20, 5);
        String[] times = {"2026/12/16 09:00:00", "2026/12/16 09:15:00", "2026/12/16 09:30:00", "2026/12/16 09:45:00", "2026/12/16 10:00:00"};
        day.put("Date", times);
        ChartSettings intraday = draw(settings(day, ChartConstants.XLabelDateFormat.DEFAULT), 0, 300, 400).get(0);
        assertEquals("HH:mm", intraday.getDateFormat());
        assertEquals("Dec 16, 2026", intraday.getIntraDate());

        // Twenty weekday bars form four full Monday-to-Friday weeks. The caption therefore runs
        // from the first bar's date to the fourth Friday, and the labels show month and day.
        ChartSettings month = draw(settings(dailyCloses(10, 20, 20), ChartConstants.XLabelDateFormat.DEFAULT), 0, 300, 400).get(0);
        assertEquals("MM/dd", month.getDateFormat());
        assertEquals("Nov 02, 2026 - Nov 27, 2026", month.getIntraDate());

        // A chosen format wins over the one picked from the span: DAY_MONTH_ddMM gives dd/MM for
        // the same bars.
        ChartSettings chosen = draw(settings(dailyCloses(10, 20, 20), ChartConstants.XLabelDateFormat.DAY_MONTH_ddMM), 0, 300, 400).get(0);
        assertEquals("dd/MM", chosen.getDateFormat());
    }

    /**
     * Calls LineChart.drawSeries directly on a canvas that only records the paths painted in the
     * positive-area colour.
     */
    @Test
    public void aColouredSparkAreaFollowsACloseThatDipsForOnePointAndRisesAgain() {
        ChartSettings s = new ChartSettings();
        s.setChartType(ChartConstants.ChartType.SparkAreaColoredChart);
        // the previous close (0) lies at y 100
        s.setBottom(100);
        // One unit per pixel from a minimum of 0 puts the previous-close line at y 100. The series
        // stays above it at y 50 except at x 20 (y 150). From (20,150) to (30,50), y falls 10 per
        // pixel, so it crosses 100 halfway, at x 25.
        s.setyPixelsPerUnit(1);
        s.setYAxisMin(0);
        List<float[]> above = new ArrayList<>();
        Canvas canvas = new Canvas(Bitmap.createBitmap(50, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                if (paint.getColor() == s.getPositiveAreaColor()) {
                    // approximate returns triples of fraction, x and y along the path, which is
                    // why the loop below reads offsets 1 and 2 of each triple.
                    above.add(path.approximate(0.1f));
                }
            }
        };
        Hashtable<String, float[]> points = new Hashtable<>();
        points.put("close", new float[] {0, 50, 10, 50, 20, 150, 30, 50, 40, 50});
        new LineChart(Robolectric.buildActivity(Activity.class).get(), null, s).drawSeries(canvas, new Paint(), points, 100);
        // the area above comes back at x 25, where the close crosses up again, and takes in x 30
        assertEquals(1, above.size());
        List<String> corners = new ArrayList<>();
        for (int i = 0; i < above.get(0).length; i += 3) {
            corners.add(Math.round(above.get(0)[i + 1]) + "," + Math.round(above.get(0)[i + 2]));
        }
        // containsAll lets the path hold other corners too, so only the crossing and the point
        // after it are pinned. The corner list is printed in the failure message.
        assertTrue(corners.toString(), corners.containsAll(List.of("25,100", "30,50")));
    }

    // =====================================================================================
    // Helpers
    // =====================================================================================

    /**
     * n weekday bars from 2026/11/02, closes running evenly from `from` to `to`, opens a quarter
     * below, highs and lows half a point around the close, volumes 1000 + 100 a day.
     */
    static Hashtable dailyCloses(double from, double to, int n) {
        String[] dates = new String[n];
        double[] open = new double[n], high = new double[n], low = new double[n], close = new double[n], volume = new double[n];
        java.time.LocalDate d = java.time.LocalDate.of(2026, 11, 2);
        for (int i = 0; i < n; i++) {
            // Skips Saturday and Sunday (ISO day values 6 and 7) before each bar, so the dates run
            // over weekdays only.
            while (d.getDayOfWeek().getValue() > 5) {
                d = d.plusDays(1);
            }
            dates[i] = d.format(java.time.format.DateTimeFormatter.ofPattern("yyyy/MM/dd"));
            d = d.plusDays(1);
            // With n of 1 the single close is from, which avoids 0/0. Otherwise bar i gets from +
            // (to - from) * i / (n - 1); for example, 10 to 20 over 11 bars steps by 1.
            close[i] = n == 1 ? from : from + (to - from) * i / (n - 1);
            open[i] = close[i] - 0.25;
            high[i] = close[i] + 0.5;
            low[i] = close[i] - 0.5;
            volume[i] = 1000 + 100 * i;
        }
        // A raw Hashtable keyed by column name: Date holds strings and the other columns hold
        // double arrays.
        Hashtable data = new Hashtable();
        data.put("Date", dates);
        data.put("Open", open);
        data.put("High", high);
        data.put("Low", low);
        data.put("Close", close);
        data.put("Volume", volume);
        return data;
    }

    static ChartSettings settings(Hashtable data, ChartConstants.XLabelDateFormat labels) {
        ChartSettings s = new ChartSettings();
        s.setChartData(data);
        // An empty indicator list, so the only extra panes are the ones the builder adds by
        // itself, such as volume.
        s.setIndicatorNameAndValues(new ArrayList<>());
        // Off by default, so every point is laid across the width. The pan test turns it on after
        // calling this.
        s.setDefaultZoomIn(false);
        s.setxLabelDateFormat(labels);
        return s;
    }

    /** Draws the chart type (0 line .. 3 candle) into a box of that size; the panes as drawn. */
    static List<ChartSettings> draw(ChartSettings s, int type, int width, int height) {
        // setup() runs the activity through its created, started and resumed states before any
        // views are built from it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChartView view = build(activity, s, type, width, height);
        render(view);
        return panes(view);
    }

    static ChartView build(Activity activity, ChartSettings s, int type, int width, int height) {
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        // A container of the screen's layout, with its id (the builder tells it from its own root by id).
        box.setId(View.generateViewId());
        // Laid out before building and again after it. The second pass measures and places the
        // views the builder added, which would otherwise stay at zero size.
        layout(box, width, height);
        ChartBuilder builder = new ChartBuilder(activity);
        // Types 0 to 3 pick line, area, OHLC and candle, and any other value falls through to
        // candle.
        if (type == 0) {
            builder.drawLineChart(s, box, 0xFFFFB610);
        } else if (type == 1) {
            builder.drawAreaChart(s, box, 0xFFFFB610, 0xFFFFB610);
        } else if (type == 2) {
            builder.drawOhlcChart(s, box, 0xFFFFB610, 0xFFFF0300);
        } else {
            builder.drawCandleChart(s, box, 0xFFFFB610, 0xFFFF0300);
        }
        layout(box, width, height);
        // The builder places the chart somewhere under the container, so the view is searched for
        // rather than taken as a direct child.
        return find(box);
    }

    private static void layout(View v, int width, int height) {
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, width, height);
    }

    /** The ChartView in v (the builder puts it in the container it draws into). */
    public static ChartView find(View v) {
        // Depth-first with children in order: the first ChartView found is returned, and null
        // means there is none.
        if (v instanceof ChartView) {
            return (ChartView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ChartView f = find(((ViewGroup) v).getChildAt(i));
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static List<ChartSettings> panes(ChartView view) {
        // The test reads the renderer as the list of pane settings, one per pane, with the price
        // pane at index 0.
        return (List<ChartSettings>) view.getRenderer();
    }

    public static Bitmap render(View v) {
        // At least 1 by 1, because Bitmap.createBitmap rejects a zero width or height, as a view
        // that was never laid out would have.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /**
     * Down, move and up share one down time and come 100 ms apart at y 50. The view sees a single
     * gesture whose whole x movement, toX - fromX, arrives in one move event.
     */
    static void drag(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, 50, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, toX, 50, 0));
    }



}
