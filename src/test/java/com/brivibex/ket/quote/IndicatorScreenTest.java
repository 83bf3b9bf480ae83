/*
 * Exercises the indicator screen reached from a quote's chart. The offered indicators must match
 * the descriptions in the server's indicator.xml. Each Add writes the indicator and its
 * parameters, as in "BB:10:2.0", into the next of six preference slots. A repeated indicator or a
 * blank parameter is refused with an alert, and Clear empties every slot and returns to
 * SearchQuotes. Each test runs freshProcess first, then openIndicators, then choose to select by
 * description; slot reads the slots back.
 */
package com.brivibex.ket.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import com.brivibex.ket.AppRun;
import com.brivibex.ket.R;
import com.brivibex.ket.app.LocalCache;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prefs.PreferenceStore;

/**
 * IndicatorScreen from the quote's chart: the indicators of the server's indicator.xml, picked
 * with their parameters into the six slots kept in the preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class IndicatorScreenTest {

    @Before
    public void freshProcess() {
        // The "indicator XML fetched" marker is process-wide, the fetched XML is in the
        // preferences of the install: each test is a new install in a new process.
        LocalCache.getInstance(RuntimeEnvironment.getApplication()).clearKeyValuepair("INDICATOR_REFRESH");
    }

    /** Home → Search Quotes → D05 → Charts, three months (indicators need daily bars) → Indicators. */
    static AppRun openIndicators() throws Exception {
        AppRun app = SearchQuotesTest.openQuote("D05");
        app.click("Charts");
        ((Spinner) app.top().findViewById(R.id.chart_duration_spinner)).setSelection(3);
        app.settle();
        app.top().findViewById(R.id.indicator_button).performClick();
        app.settle();
        assertTrue(app.top() instanceof IndicatorScreen);
        return app;
    }

    /**
     * Selects the first item whose toString equals the description and settles, so the parameter
     * fields update before the caller edits them; an unknown description fails the test.
     */
    static void choose(AppRun app, String description) throws Exception {
        Spinner spinner = app.top().findViewById(R.id.chart_spinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(description)) {
                spinner.setSelection(i);
                app.settle();
                return;
            }
        }
        throw new AssertionError("no " + description);
    }

    /**
     * Slots are numbered 1 to 6; an unused slot reads as "".
     */
    static String slot(AppRun app, int i) {
        return new PreferenceStore(app.top()).getString("INDICATOR_VALUES_" + i);
    }

    @Test
    public void theServersIndicatorsArePickedWithTheirParametersIntoTheSlots() throws Exception {
        AppRun app = openIndicators();
        List<String> served = new ArrayList<>();
        // A regex over the raw file collects every description attribute, keeping duplicates as
        // they appear.
        Matcher m = Pattern.compile("description=\"([^\"]+)\"")
                .matcher(Files.readString(Paths.get("stubs/server/data/indicator.xml")));
        while (m.find()) {
            served.add(m.group(1));
        }
        Spinner spinner = app.top().findViewById(R.id.chart_spinner);
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            offered.add(spinner.getItemAtPosition(i).toString());
        }
        // Both lists are sorted, so the spinner's order is not checked, only the same names with
        // the same counts.
        assertEquals(served.stream().sorted().toList(), offered.stream().sorted().toList());

        choose(app, "Bollinger Bands");
        assertEquals("Period", ((TextView) app.top().findViewById(R.id.param1_lbl)).getText().toString());
        // The second parameter's default shows before any edit; only the period is changed, to 10.
        assertEquals("2.0", ((TextView) app.top().findViewById(R.id.param2_et)).getText().toString());
        ((TextView) app.top().findViewById(R.id.param1_et)).setText("10");
        app.click("Add");
        // The slot keeps the code and parameters joined by colons, and the list entry reads
        // "Bollinger Bands (10,2.0)".
        assertEquals("BB:10:2.0", slot(app, 1));
        assertNotNull(app.find("Bollinger Bands (10,2.0)"));
        choose(app, "Relative Strength Index");
        app.click("Add");
        // The second Add fills slot 2, with RSI's default period of 14.
        assertEquals("RSI:14", slot(app, 2));

        app.click("Search");
        assertTrue(app.top() instanceof SearchQuotes);
        // Leaving through Search keeps the slots as they were.
        assertEquals("BB:10:2.0", slot(app, 1));
    }

    @Test
    public void theSameIndicatorTwiceOrAnEmptyParameterIsRefused() throws Exception {
        AppRun app = openIndicators();
        choose(app, "Exponential Moving Average");
        app.click("Add");
        // The second Add repeats the same indicator with the same defaults; after the alert, slot
        // 2 is still empty.
        app.click("Add");
        assertNotNull(app.find("This indicator has already been added."));
        app.click("OK");
        assertEquals("", slot(app, 2));

        ((TextView) app.top().findViewById(R.id.param1_et)).setText(" ");
        app.click("Add");
        assertNotNull(app.find("Please enter all the indicator parameters."));
        app.click("OK");
        assertEquals("", slot(app, 2));
    }

    @Test
    public void sixSlotsFillUpAndClearEmptiesThem() throws Exception {
        AppRun app = openIndicators();
        choose(app, "Simple Moving Average");
        // Each period differs, so none of the six SMAs is refused as a repeat and all six slots
        // fill.
        for (String period : new String[] {"5", "10", "20", "50", "100", "200"}) {
            ((TextView) app.top().findViewById(R.id.param1_et)).setText(period);
            app.click("Add");
        }
        assertEquals("SMA:200", slot(app, 6));
        // With every slot used, Add is disabled.
        assertFalse(app.top().findViewById(R.id.add_btn).isEnabled());

        // Clear also leaves the screen, back to SearchQuotes.
        app.click("Clear");
        assertTrue(app.top() instanceof SearchQuotes);
        for (int i = 1; i <= 6; i++) {
            assertEquals("", slot(app, i));
        }
    }
}
