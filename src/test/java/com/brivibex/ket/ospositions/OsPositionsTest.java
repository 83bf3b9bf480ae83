/*
 * Checks the outstanding-positions list opened from Home's tile. rows() pulls the PositionItem
 * objects from the result ListView's adapter, contract() picks one by its Symbol extra, and due()
 * gives the expected settlement date. The first test places a filled buy and finds it beside an
 * earlier D05 contract. It then opens that contract's details and starts Trade from the new
 * contract's context menu. The second test switches the payment mode spinner to Contra. The
 * assertions read the contract number from getProfitLoss, price times quantity from
 * getMarketValue, the amount from getQuantity and the due date from getAveragePrice.
 */
package com.brivibex.ket.ospositions;

import static com.brivibex.ket.tradenew.TradeSteps.alert;
import static com.brivibex.ket.tradenew.TradeSteps.home;
import static com.brivibex.ket.tradenew.TradeSteps.item;
import static com.brivibex.ket.tradenew.TradeSteps.placeFilledBuy;
import static com.brivibex.ket.tradenew.TradeSteps.tap;
import static com.brivibex.ket.tradenew.TradeSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.brivibex.ket.AppRun;
import com.brivibex.ket.R;
import com.brivibex.ket.tradenew.Trade;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import trading.positions.PositionItem;

/** Outstanding positions from Home: the unsettled contracts the server keeps, cash and contra; Trade from a contract. */
@RunWith(RobolectricTestRunner.class)
public class OsPositionsTest {

    /**
     * Reads items straight from the adapter, so rows scrolled off screen are included; with no
     * adapter the result is an empty list.
     */
    private static List<PositionItem> rows(AppRun app) {
        ListAdapter a = ((ListView) app.top().findViewById(R.id.result)).getAdapter();
        List<PositionItem> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            out.add((PositionItem) a.getItem(i));
        }
        return out;
    }

    /**
     * Returns the first row whose Symbol extra matches, and fails the test if none does.
     */
    private static PositionItem contract(List<PositionItem> rows, String symbol) {
        for (PositionItem p : rows) {
            if (symbol.equals(p.getExtras().get("Symbol"))) {
                return p;
            }
        }
        throw new AssertionError("no contract of " + symbol);
    }

    /** The trade date plus two business days (settlement.days of the server's data). */
    private static String due(LocalDate trade) {
        LocalDate d = trade;
        // Counts down only on weekdays. A Friday trade steps over Saturday and Sunday to Monday (1
        // left) and Tuesday (0 left), so it is due on Tuesday. Public holidays are not skipped.
        for (int days = 2; days > 0; ) {
            d = d.plusDays(1);
            if (d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY) {
                days--;
            }
        }
        // English month abbreviations keep the text the same whatever the default locale is.
        return d.format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH));
    }

    @Test
    public void aFilledBuyJoinsTheOutstandingContractsDueInTwoBusinessDays() throws Exception {
        AppRun app = home("alice", "secret");
        placeFilledBuy(app, "Z74", "1000");
        assertTrue(alert(), alert().matches("Order \\d+ filled: BUY 1000 Z74 at [0-9.]+\\."));
        // Dismisses the fill alert and goes back to Home before opening the positions tile.
        app.click("OK");
        app.top().onBackPressed();
        app.settle();

        tap(app, R.id.home_os_layout);
        List<PositionItem> rows = rows(app);
        PositionItem earlier = contract(rows, "D05");
        assertEquals("C240001", earlier.getProfitLoss());
        assertEquals("38.10 X 500", earlier.getMarketValue());
        assertEquals("19,050.000", earlier.getQuantity());
        // The D05 contract is expected to fall due two business days after yesterday.
        assertEquals(due(LocalDate.now().minusDays(1)), earlier.getAveragePrice());
        PositionItem bought = contract(rows, "Z74");
        assertEquals("B", bought.getSide());
        assertTrue(bought.getMarketValue(), bought.getMarketValue().endsWith(" X 1,000"));
        assertEquals(due(LocalDate.now()), bought.getAveragePrice());

        item(app, R.id.result, rows.indexOf(earlier));
        assertTrue(app.top() instanceof OsPositionsDetails);
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("C240001") && texts.contains("19,050.000")
                && texts.contains(due(LocalDate.now().minusDays(1))));

        app.top().onBackPressed();
        app.settle();
        ListView list = (ListView) app.top().findViewById(R.id.result);
        // getChildAt indexes only the views on screen, so the bought row's adapter position minus
        // the first visible position finds its view.
        app.contextMenu(list.getChildAt(rows.indexOf(bought) - list.getFirstVisiblePosition()), "Trade");
        assertTrue(app.top() instanceof Trade);
        assertEquals("Z74", text(app, R.id.symbolInput));
    }

    @Test
    public void contraShowsTheGainOrLossDue() throws Exception {
        AppRun app = home("alice", "secret");
        tap(app, R.id.home_os_layout);
        Spinner payType = (Spinner) app.top().findViewById(R.id.paymentModeSpinner);
        // Chooses Contra by its position in the spinner's string adapter rather than by a fixed
        // index.
        payType.setSelection(((ArrayAdapter<String>) payType.getAdapter()).getPosition("Contra"));
        app.settle();
        List<PositionItem> rows = rows(app);
        assertEquals(1, rows.size());
        assertEquals("S240101", rows.get(0).getProfitLoss());
        assertEquals("Singapore Exchange Ltd", rows.get(0).getSymbol());
        assertEquals("180.000", rows.get(0).getQuantity());
    }
}
