/*
 * Tests the rules the Trade form keeps. One test types prices and presses the step buttons to
 * check the tick used in each price band. Another picks GTD validity, opens the calendar popup and
 * checks which days can be chosen, then submits and reads the expiry back from the order list. A
 * third checks how the account and payment mode narrow the short sell button, payment modes and
 * settlement currencies. cell searches the calendar's view tree for a day by its tag, while items
 * and choose read and set a spinner by its item texts.
 */
package com.brivibex.ket.tradenew;

import static com.brivibex.ket.tradenew.TradeSteps.alert;
import static com.brivibex.ket.tradenew.TradeSteps.home;
import static com.brivibex.ket.tradenew.TradeSteps.quote;
import static com.brivibex.ket.tradenew.TradeSteps.tap;
import static com.brivibex.ket.tradenew.TradeSteps.text;
import static com.brivibex.ket.tradenew.TradeSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.brivibex.ket.AppRun;
import com.brivibex.ket.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import order.OrderItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the trade form rests on: price steps by tick band, the GTD date limits. */
@RunWith(RobolectricTestRunner.class)
public class TradeRulesTest {

    @Test
    public void thePriceStepsByTheTickOfItsBand() throws Exception {
        AppRun app = home("alice", "secret");
        tap(app, R.id.home_tradenow_layout);
        quote(app, "Y92");
        // Each row holds a typed price and the results of one + and one - press; every press
        // starts again from the typed value.
        String[][] steps = {
                // typed, after +, after - (from the typed price)
                {"0.535", "0.540", "0.530"},
                {"0.995", "1.000", "0.990"},
                {"1.000", "1.010", "0.995"},
                {"0.200", "0.205", "0.199"},
                {"0.150", "0.151", "0.149"},
                {"38.50", "38.510", "38.490"}};
        // At a band edge + takes the tick of the band above and - the tick of the band below:
        // 1.000 goes up 0.01 to 1.010 but down 0.005 to 0.995, and 0.200 goes up 0.005 to 0.205
        // but down 0.001 to 0.199.
        for (String[] s : steps) {
            type(app, R.id.priceEdit, s[0]);
            tap(app, R.id.priceUpButton);
            // The message names the start price so a failing row can be told apart.
            assertEquals("+ from " + s[0], s[1], text(app, R.id.priceEdit));
            type(app, R.id.priceEdit, s[0]);
            tap(app, R.id.priceDownButton);
            assertEquals("- from " + s[0], s[2], text(app, R.id.priceEdit));
        }
    }

    @Test
    public void aGtdOrderTakesADateFromTodayToTheGtdDaysLimit() throws Exception {
        AppRun app = TradeSteps.advanceOrderForm("D05");
        type(app, R.id.quantityEdit, "100");
        type(app, R.id.priceEdit, "37.00");
        Spinner validity = (Spinner) app.top().findViewById(R.id.validitySpinner);
        validity.setSelection(((ArrayAdapter<String>) validity.getAdapter()).getPosition("GTD"));
        app.settle();
        // The calendar button opens a popup window, not an activity.
        tap(app, R.id.calendarButton);
        // Advances the main looper by 600 ms so delayed work posted by the tap runs before the
        // popup is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        app.settle();
        // The latest popup window's content view holds the calendar grid.
        View calendar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        // Yesterday may fall in the previous month and be absent from the grid, so a null cell
        // counts as not pickable.
        assertFalse("yesterday", cell(calendar, day.getTime()) != null && cell(calendar, day.getTime()).isEnabled());
        assertTrue("today", cell(calendar, new Date()).isEnabled());
        // Adding 31 to yesterday lands on today plus 30, the last day allowed; one day more is the
        // first day refused.
        day.add(Calendar.DATE, 31);
        Date last = day.getTime();
        day.add(Calendar.DATE, 1);
        Date beyond = day.getTime();
        // When the last allowed day lies in a later month, the calendar is moved one month
        // forward.
        if (cell(calendar, last) == null) {
            calendar.findViewById(R.id.next_month_icon).performClick();
            app.settle();
        }
        assertTrue("30 days ahead", cell(calendar, last).isEnabled());
        // The day beyond may be missing from the month shown; null counts as refused.
        assertFalse("31 days ahead", cell(calendar, beyond) != null && cell(calendar, beyond).isEnabled());
        cell(calendar, last).performClick();
        calendar.findViewById(R.id.calendarOkButton).performClick();
        app.settle();
        // The field shows a two-digit day ("dd MMM yyyy") while the cells are tagged "d MMM yyyy";
        // Locale.ENGLISH keeps month names the same under any default locale.
        String shown = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(last);
        assertEquals(shown, text(app, R.id.dateText));

        // A GTD order is answered as submitted, not queued like a triggered one.
        tap(app, R.id.withoutPasswordButton).click("Confirm");
        assertTrue(alert(), alert().matches("Order \\d+ submitted successfully\\."));
        app.click("OK");
        // After OK the orders list is on top; the extras of its first item hold the order's
        // fields.
        Hashtable order = ((OrderItem) ((ListView) app.top().findViewById(R.id.vieworders_list)).getAdapter().getItem(0)).getExtras();
        assertEquals("GTD", order.get("Expiry"));
        // Expiration is kept in the same "dd MMM yyyy" form the date field shows.
        assertEquals(shown, order.get("Expiration"));
    }

    private static List<String> items(AppRun app, int spinnerId) {
        // Every item is read as its toString text.
        SpinnerAdapter a = ((Spinner) app.top().findViewById(spinnerId)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            out.add(a.getItem(i).toString());
        }
        return out;
    }

    private static void choose(AppRun app, int spinnerId, String item) throws Exception {
        Spinner s = (Spinner) app.top().findViewById(spinnerId);
        // Selects by item text: setSelection takes the position found among the adapter's items.
        s.setSelection(items(app, spinnerId).indexOf(item));
        app.settle();
    }

    @Test
    public void shortSellAndSettlementCurrenciesFollowTheAccountAndPaymentMode() throws Exception {
        AppRun app = home("alice", "secret");
        tap(app, R.id.home_tradenow_layout);
        quote(app, "D05");
        // The default account shows the short sell button and three payment modes, and choosing
        // CPF leaves SGD as the only settlement currency.
        assertEquals(View.VISIBLE, app.top().findViewById(R.id.shortSellBtn).getVisibility());
        assertEquals(List.of("Cash", "CPF", "SRS"), items(app, R.id.paymentModeSpinner));
        assertEquals(List.of("SGD", "USD"), items(app, R.id.settlementSpinner));
        choose(app, R.id.paymentModeSpinner, "CPF");
        assertEquals(List.of("SGD"), items(app, R.id.settlementSpinner));

        // Switching to the margin account hides short sell and leaves Margin as the only payment
        // mode.
        choose(app, R.id.accountSpinner, "Alice Margin (Margin)");
        assertEquals(View.GONE, app.top().findViewById(R.id.shortSellBtn).getVisibility());
        assertEquals(List.of("Margin"), items(app, R.id.paymentModeSpinner));
    }

    /** The calendar's cell of a date (tagged "d MMM yyyy"), or null when the month shown lacks it. */
    private static View cell(View v, Date date) {
        // Formats with a one-digit day, the form the cells are tagged with.
        String day = new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH).format(date);
        // A match needs both the dateLayout id and the tag, so other tagged views are passed over.
        if (v.getId() == R.id.dateLayout && day.equals(v.getTag())) {
            return v;
        }
        // Searches depth first through the children in order; the first match wins, and null means
        // the month shown has no cell for the date.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = cell(((ViewGroup) v).getChildAt(i), date);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
