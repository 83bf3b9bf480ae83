package com.brivibex.ket.quote;

import static com.brivibex.chart.ChartRulesTest.render;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Spinner;

import app.chart.view.ChartView;

import brokerserver.BrokerServer;

import com.brivibex.chart.ChartRulesTest;
import com.brivibex.chart.dataset.XYSeries;
import com.brivibex.chart.draw.ChartConstants.ChartType;
import com.brivibex.chart.settings.ChartSettings;
import com.brivibex.ket.AppRun;
import com.brivibex.ket.R;
import com.brivibex.ket.app.LocalCache;

import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The quote screen's Charts tab: Home → Search Quotes → D05 → Charts, drawn from the server's
 * 812 → 814 chart values (price_intraday.csv for the session, price_history.csv for the longer
 * durations). What is checked is what the ChartView holds and draws.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartsTabTest {

    /** The chart colours SearchQuotes passes: price line and rising candles, falling candles. */
    static final int ORANGE = 0xFFFFB610;
    static final int RED = 0xFFFF0300;

    @Before
    public void freshProcess() {
        // The indicator XML marker lives in the process-wide LocalCache; each test is a new
        // install (its preferences are new), so it starts without it as a new process would.
        LocalCache.getInstance(RuntimeEnvironment.getApplication()).clearKeyValuepair("INDICATOR_REFRESH");
    }

    @Test
    public void lineChartDrawsTheSessionClosesWithTheVolumesBelow() throws Exception {
        AppRun app = openCharts("D05");
        ChartSettings price = pane(app, 0);
        assertEquals(ChartType.LineChart, price.getChartType());
        List<String[]> bars = lastSession("D05");
        assertEquals(closes(bars, 6), values(price, "close"));
        assertEquals("HH:mm", price.getDateFormat());
        assertTrue(app.texts().contains("Intraday"));
        // The volume pane: the session's volumes, from 0.
        assertEquals(2, chartView(app).getRenderer().size());
        ChartSettings volume = pane(app, 1);
        assertEquals("volume", volume.getIndicatorLabel());
        List<Double> shown = new ArrayList<>();
        for (double v : volume.getYAxisValue().get(0)) {
            shown.add(v);
        }
        assertEquals(closes(bars, 7), shown);
        assertEquals(0, volume.getYAxisMin(), 0);

        // The line passes through the last close, drawn in the line colour; the volume bars below.
        Bitmap b = render(chartView(app));
        int last = bars.size() - 1;
        assertTrue(near(b, x(price, last), y(price, at(bars, last, 6)), ORANGE, 2));
        assertTrue(countColour(b, 0, Math.round(price.getBottom()) + 1, b.getWidth(), Math.round(volume.getBottom()), ORANGE) > 20);
    }

    @Test
    public void chartTypeMenuRedrawsAsAreaOhlcAndCandles() throws Exception {
        AppRun app = openCharts("D05");
        List<String[]> bars = lastSession("D05");
        int mid = bars.size() / 2;
        int up = risingBar(bars);
        int down = fallingBar(bars);

        // Area: below the line, down to the axis, the area is filled (not the chart background).
        pickChartType(app, 1);
        ChartSettings price = pane(app, 0);
        assertEquals(ChartType.AreaChart, price.getChartType());
        assertTrue(price.isFillBelowLine());
        Bitmap b = render(chartView(app));
        int below = b.getPixel(Math.round(x(price, mid)), Math.round((y(price, at(bars, mid, 6)) + price.getBottom()) / 2));
        assertTrue(Integer.toHexString(below), Color.red(below) > 0xF0 && Color.blue(below) < 0x60);

        // OHLC: the four series; a bar's open tick points left of its x, the close tick right.
        pickChartType(app, 2);
        price = pane(app, 0);
        assertEquals(ChartType.OHLCChart, price.getChartType());
        assertEquals(closes(bars, 3), values(price, "open"));
        assertEquals(closes(bars, 4), values(price, "high"));
        assertEquals(closes(bars, 5), values(price, "low"));
        assertEquals(closes(bars, 6), values(price, "close"));
        b = render(chartView(app));
        assertTrue(near(b, x(price, up) - 2, y(price, at(bars, up, 3)), ORANGE, 1));
        assertTrue(near(b, x(price, up) + 2, y(price, at(bars, up, 6)), ORANGE, 1));

        // Candles: a rising body in the rising colour, a falling one in the falling colour.
        pickChartType(app, 3);
        price = pane(app, 0);
        assertEquals(ChartType.CandleStickChart, price.getChartType());
        b = render(chartView(app));
        assertTrue(near(b, x(price, up), (y(price, at(bars, up, 3)) + y(price, at(bars, up, 6))) / 2, ORANGE, 0));
        assertTrue(near(b, x(price, down), (y(price, at(bars, down, 3)) + y(price, at(bars, down, 6))) / 2, RED, 0));
    }

    @Test
    public void durationChoiceDrawsThreeMonthsOfDailyBars() throws Exception {
        AppRun app = openCharts("D05");
        pickDuration(app, 3);
        assertTrue(app.texts().contains("3 Months"));
        ChartSettings price = pane(app, 0);
        List<String[]> days = history("D05", 3);
        List<Double> shown = values(price, "close");
        // Every day of the span, then today's session (its close moves with the quote stream).
        assertEquals(days.size() + 1, shown.size());
        assertEquals(closes(days, 5), shown.subList(0, days.size()));
        assertEquals(date(days.get(0)[1]), price.getxLabelValue().get(0));
        assertEquals(LocalDate.parse(lastSession("D05").get(0)[1]), toLocalDate(price.getxLabelValue().get(days.size())));
        assertEquals("dd/MM", price.getDateFormat());
    }

    @Test
    public void inlineIndicatorChosenInTheIndicatorScreenIsDrawnOverThePrice() throws Exception {
        AppRun app = openCharts("D05");
        pickDuration(app, 3);
        addIndicator(app, "Simple Moving Average");
        ChartSettings price = pane(app, 0);
        List<Double> sma = values(price, "SMA:20");
        List<String[]> all = history("D05", 0);
        List<String[]> days = history("D05", 3);
        // SMA(20) of the closes, for each day of the span (today's moves with the stream).
        for (int i = 0; i < days.size(); i++) {
            int end = all.size() - days.size() + i;
            double sum = 0;
            for (int k = end - 19; k <= end; k++) {
                sum += at(all, k, 5);
            }
            assertEquals("day " + days.get(i)[1], sum / 20, sma.get(i), 0.00006);
        }
        assertTrue(String.join("|", app.texts()), app.texts().stream().anyMatch(t -> t.contains("SMA(20)")));
        assertEquals(2, chartView(app).getRenderer().size());
    }

    @Test
    public void separatePaneIndicatorGetsItsOwnPaneThatItsMarkRemoves() throws Exception {
        AppRun app = openCharts("D05");
        pickDuration(app, 3);
        addIndicator(app, "Relative Strength Index");
        ChartView view = chartView(app);
        assertEquals(3, view.getRenderer().size());
        ChartSettings rsi = pane(app, 2);
        assertEquals("RSI(14)", rsi.getIndicatorLabel());
        assertOnScreen(app, 1);
        assertOnScreen(app, 2);
        double[] shown = rsi.getYAxisValue().get(0);
        double[] expected = wilderRsi(closes(history("D05", 0), 5), 14);
        List<String[]> days = history("D05", 3);
        assertEquals(days.size() + 1, shown.length);
        for (int i = 0; i < days.size(); i++) {
            assertEquals("day " + days.get(i)[1], expected[expected.length - days.size() + i], shown[i], 0.00006);
        }
        // The pane draws its line under the volume pane.
        Bitmap b = render(view);
        assertTrue(countColour(b, 0, Math.round(pane(app, 1).getBottom()) + 1, b.getWidth(), Math.round(rsi.getBottom()), ORANGE) > 20);

        // The pane's remove mark follows its name at its top left (the last pane is as high as the
        // volume pane above it).
        float density = app.top().getResources().getDisplayMetrics().density;
        float paneTop = view.getHeight() - (rsi.getBottom() - pane(app, 1).getBottom());
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setTextSize(rsi.getChartTitleTextSize() * density);
        float markX = rsi.getLeftMargin() + 4 * density + paint.measureText(rsi.getIndicatorLabel() + "  ") + paint.getTextSize() / 2;
        float markY = paneTop + rsi.getTopMargin() + paint.getTextSize() / 2;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, markX, markY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, markX, markY, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        assertEquals(2, view.getRenderer().size());

        // The next chart (another duration) is asked and drawn without it.
        pickDuration(app, 4);
        assertTrue(app.texts().contains("6 Months"));
        assertEquals(2, chartView(app).getRenderer().size());
        for (int i = 1; i < 7; i++) {
            assertEquals("", new prefs.PreferenceStore(app.top()).getString("INDICATOR_VALUES_" + i));
        }
    }

    @Test
    public void crosshairFollowsTheTouchAndStaysOnWhenTheChartIsDrawnAgain() throws Exception {
        AppRun app = openCharts("D05");
        app.top().findViewById(R.id.cross_hair_button).performClick();
        app.settle();
        ChartView view = chartView(app);
        ChartSettings price = pane(app, 0);
        List<String[]> bars = lastSession("D05");
        int i = 10;
        float x = x(price, i);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x + 1, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + 1, 40, 0));
        Bitmap b = render(view);
        // The vertical hair runs down the plot at point i's x, the horizontal one at its close.
        assertTrue(hairRows(b, price, x) > 0.8);
        float y = y(price, at(bars, i, 6));
        assertTrue(isHair(b.getPixel(price.getLeftMargin() + 3, Math.round(y))) || isHair(b.getPixel(price.getLeftMargin() + 3, (int) Math.floor(y))));

        // The chart drawn again (as candles) starts with the crosshair on its latest point (over
        // the candle body the hair blends with it).
        pickChartType(app, 3);
        price = pane(app, 0);
        assertTrue(price.isShowCrossHairs());
        assertTrue(hairRows(render(chartView(app)), price, x(price, bars.size() - 1)) > 0.6);
    }

    @Test
    public void landscapeDrawsTheChartAgainAcrossTheScreenWithoutTheHeader() throws Exception {
        AppRun app = openCharts("D05");
        ChartView portrait = chartView(app);
        RuntimeEnvironment.setQualifiers("+land");
        app.top().onConfigurationChanged(app.top().getResources().getConfiguration());
        app.settle();
        assertEquals(View.GONE, app.top().findViewById(R.id.quote_header_layout).getVisibility());
        assertEquals(View.GONE, app.top().findViewById(R.id.chart_left_panel).getVisibility());
        assertEquals(View.GONE, app.top().findViewById(R.id.chart_right_panel).getVisibility());
        ChartView landscape = chartView(app);
        assertTrue(landscape != portrait);
        assertEquals(closes(lastSession("D05"), 6), values(pane(app, 0), "close"));
        assertTrue(landscape.getWidth() + " after " + portrait.getWidth(), landscape.getWidth() > portrait.getWidth());
        // back in portrait, a new symbol can be typed again
        RuntimeEnvironment.setQualifiers("+port");
        app.top().onConfigurationChanged(app.top().getResources().getConfiguration());
        app.settle();
        assertEquals(View.VISIBLE, app.top().findViewById(R.id.symbol_input_panel).getVisibility());
        assertEquals(View.VISIBLE, app.top().findViewById(R.id.refresh_quote_button).getVisibility());
    }

    // =====================================================================================
    // The way there, and what the chart holds
    // =====================================================================================

    static AppRun openCharts(String symbol) throws Exception {
        AppRun app = SearchQuotesTest.openQuote(symbol);
        app.click("Charts");
        assertTrue(app.top() instanceof SearchQuotes);
        assertNotNull(chartView(app));
        return app;
    }

    static void pickChartType(AppRun app, int index) throws Exception {
        pickChartType(app, R.id.chart_type_button, index);
    }

    /** Picks the chart type of that row of the popup the button opens. */
    public static void pickChartType(AppRun app, int button, int index) throws Exception {
        app.top().findViewById(button).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup rows = (ViewGroup) popup.getContentView();
        List<View> items = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i).hasOnClickListeners()) {
                items.add(rows.getChildAt(i));
            }
        }
        items.get(index).performClick();
        app.settle();
        assertFalse(popup.isShowing());
    }

    static void pickDuration(AppRun app, int position) throws Exception {
        ((Spinner) app.top().findViewById(R.id.chart_duration_spinner)).setSelection(position);
        app.settle();
    }

    /** Adds the indicator of that description with its default inputs and goes back to the chart. */
    static void addIndicator(AppRun app, String description) throws Exception {
        app.top().findViewById(R.id.indicator_button).performClick();
        app.settle();
        assertTrue(app.top() instanceof IndicatorScreen);
        Spinner spinner = app.top().findViewById(R.id.chart_spinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(description)) {
                spinner.setSelection(i);
            }
        }
        app.settle();
        app.click("Add");
        app.click("Search");
        assertTrue(app.top() instanceof SearchQuotes);
    }

    static ChartView chartView(AppRun app) {
        return ChartRulesTest.find(app.top().findViewById(R.id.chart_container));
    }

    /**
     * Pane i (i > 0) brought on screen as a user would scroll to it: all of its rows then show.
     * The panes below the price pane are each its share of the chart height, stacked to the end.
     */
    static void assertOnScreen(AppRun app, int i) {
        ChartView view = chartView(app);
        ChartSettings price = pane(app, 0);
        int h = Math.round(price.getChartHeight() * price.getOtherChartsHeightinPercentage() / 100f);
        int top = view.getHeight() - (view.getRenderer().size() - i) * h;
        android.graphics.Rect r = new android.graphics.Rect(0, top, view.getWidth(), top + h);
        view.requestRectangleOnScreen(new android.graphics.Rect(r), true);
        android.graphics.Rect shown = new android.graphics.Rect();
        android.graphics.Point at = new android.graphics.Point();
        view.getGlobalVisibleRect(shown, at);
        r.offset(at.x, at.y);
        assertTrue(i + ": " + r + " shown " + shown, shown.top <= r.top && r.bottom <= shown.bottom);
    }

    static ChartSettings pane(AppRun app, int i) {
        return (ChartSettings) chartView(app).getRenderer().get(i);
    }

    /** The y values of the pane's series of that title. */
    public static List<Double> values(ChartSettings pane, String title) {
        for (XYSeries s : pane.getDataset().getSeries()) {
            if (s.getTitle().equals(title)) {
                return s.getY();
            }
        }
        throw new AssertionError("no series " + title);
    }

    /** The pixel x of point i: its axis position, less the pan offset, after the left margin. */
    static float x(ChartSettings pane, int i) {
        return (float) (pane.getxAxisPositions().get(i) - pane.getVirtualValues() + pane.getLeftMargin());
    }

    static float y(ChartSettings pane, double value) {
        return (float) (pane.getBottom() - (value - pane.getYAxisMin()) * pane.getyPixelsPerUnit());
    }

    /** Whether a pixel within r of (x, y) has the colour (anti-aliasing aside). */
    static boolean near(Bitmap b, float x, float y, int colour, int r) {
        for (int dx = -r - 1; dx <= r + 1; dx++) {
            for (int dy = -r - 1; dy <= r + 1; dy++) {
                int px = Math.round(x) + dx;
                int py = Math.round(y) + dy;
                if (px >= 0 && py >= 0 && px < b.getWidth() && py < b.getHeight() && close(b.getPixel(px, py), colour)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether pixel p is the colour c laid over the white background with at least 30% cover (thin
     * lines are anti-aliased): every channel moved from white the same share of the way to c.
     */
    static boolean close(int p, int c) {
        int[] pc = {Color.red(p), Color.green(p), Color.blue(p)};
        int[] cc = {Color.red(c), Color.green(c), Color.blue(c)};
        double share = -1;
        for (int k = 0; k < 3; k++) {
            if (255 - cc[k] < 40) {
                if (255 - pc[k] > 24) {
                    return false;
                }
                continue;
            }
            double a = (255.0 - pc[k]) / (255 - cc[k]);
            if (share >= 0 && Math.abs(a - share) > 0.15) {
                return false;
            }
            share = share < 0 ? a : share;
        }
        return share >= 0.3;
    }

    static int countColour(Bitmap b, int left, int top, int right, int bottom, int colour) {
        int n = 0;
        for (int x = left; x < right; x++) {
            for (int y = Math.max(0, top); y < bottom; y++) {
                if (close(b.getPixel(x, y), colour)) {
                    n++;
                }
            }
        }
        return n;
    }

    /** The share of the price plot's rows in which the column at x shows the crosshair. */
    static double hairRows(Bitmap b, ChartSettings price, float x) {
        int dark = 0;
        int x0 = Math.min(b.getWidth() - 1, Math.round(x));
        int x1 = Math.min(b.getWidth() - 1, (int) Math.floor(x));
        for (int row = price.getTopMargin() + 2; row < price.getBottom() - 2; row++) {
            if (isHair(b.getPixel(x0, row)) || isHair(b.getPixel(x1, row))) {
                dark++;
            }
        }
        return dark / (price.getBottom() - 4 - price.getTopMargin());
    }

    /** The crosshair's grey (0xFF555555), possibly blended with the white background. */
    private static boolean isHair(int p) {
        return Color.red(p) < 0xC0 && Math.abs(Color.red(p) - Color.green(p)) < 12 && Math.abs(Color.red(p) - Color.blue(p)) < 12;
    }

    // =====================================================================================
    // The server's data
    // =====================================================================================

    static List<String[]> rows(String file, String symbol) throws Exception {
        List<String[]> out = new ArrayList<>();
        for (String line : Files.readAllLines(BrokerServer.start().dataDir().resolve(file))) {
            if (line.startsWith(symbol + ",")) {
                out.add(line.split(","));
            }
        }
        return out;
    }

    /** The 15-minute bars (symbol,date,time,open,high,low,close,volume) of the last session. */
    static List<String[]> lastSession(String symbol) throws Exception {
        List<String[]> all = rows("price_intraday.csv", symbol);
        String day = all.get(all.size() - 1)[1];
        List<String[]> out = new ArrayList<>();
        for (String[] r : all) {
            if (r[1].equals(day)) {
                out.add(r);
            }
        }
        return out;
    }

    /**
     * The daily bars (symbol,date,open,high,low,close,volume) after today less the months (all of
     * them for 0); today is the last session's day.
     */
    public static List<String[]> history(String symbol, int months) throws Exception {
        LocalDate start = LocalDate.parse(lastSession(symbol).get(0)[1]).minusMonths(months);
        List<String[]> out = new ArrayList<>();
        for (String[] r : rows("price_history.csv", symbol)) {
            if (months == 0 || LocalDate.parse(r[1]).isAfter(start)) {
                out.add(r);
            }
        }
        return out;
    }

    static double at(List<String[]> rows, int i, int column) {
        return Double.parseDouble(rows.get(i)[column]);
    }

    public static List<Double> closes(List<String[]> rows, int column) {
        List<Double> out = new ArrayList<>();
        for (String[] r : rows) {
            out.add(Double.parseDouble(r[column]));
        }
        return out;
    }

    static java.util.Date date(String isoDay) {
        return java.util.Date.from(LocalDate.parse(isoDay).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant());
    }

    static LocalDate toLocalDate(java.util.Date d) {
        return d.toInstant().atZone(java.time.ZoneId.systemDefault()).toLocalDate();
    }

    static int risingBar(List<String[]> bars) {
        for (int i = 0; i < bars.size(); i++) {
            if (Double.parseDouble(bars.get(i)[6]) - Double.parseDouble(bars.get(i)[3]) >= 0.03) {
                return i;
            }
        }
        throw new AssertionError("no rising bar");
    }

    static int fallingBar(List<String[]> bars) {
        for (int i = 0; i < bars.size(); i++) {
            if (Double.parseDouble(bars.get(i)[3]) - Double.parseDouble(bars.get(i)[6]) >= 0.03) {
                return i;
            }
        }
        throw new AssertionError("no falling bar");
    }

    /** Wilder's RSI as usually defined: first averages over `period` changes, then smoothed. */
    static double[] wilderRsi(List<Double> close, int period) {
        double[] out = new double[close.size()];
        double gain = 0;
        double loss = 0;
        for (int i = 1; i < close.size(); i++) {
            double c = close.get(i) - close.get(i - 1);
            if (i <= period) {
                gain += Math.max(c, 0) / period;
                loss += Math.max(-c, 0) / period;
            } else {
                gain = (gain * (period - 1) + Math.max(c, 0)) / period;
                loss = (loss * (period - 1) + Math.max(-c, 0)) / period;
            }
            out[i] = 100 - 100 / (1 + gain / loss);
        }
        return out;
    }
}
