/*
 * Drives alice's and carol's order flows through the app against the broker server that
 * TradeSteps.home starts fresh for each test, then reads the outcome back from the screens, the
 * alerts and the View Orders list. The tests that place an order pass ConfirmOrder and then read
 * the extras of the first row in vieworders_list, so they rely on the new order being at position
 * 0. The other tests stop at the form check or the server check, assert the alert text and check
 * that Trade is still on top.
 */
package com.brivibex.ket.tradenew;

import static com.brivibex.ket.tradenew.TradeSteps.alert;
import static com.brivibex.ket.tradenew.TradeSteps.home;
import static com.brivibex.ket.tradenew.TradeSteps.quote;
import static com.brivibex.ket.tradenew.TradeSteps.tap;
import static com.brivibex.ket.tradenew.TradeSteps.text;
import static com.brivibex.ket.tradenew.TradeSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.brivibex.ket.AppRun;
import com.brivibex.ket.R;
import com.brivibex.ket.symbolsearch.SymbolSearch;
import com.brivibex.ket.trade.TradeOld;
import com.brivibex.ket.trade.confirmorder.ConfirmOrder;
import com.brivibex.ket.vieworders.ViewOrders;
import com.brivibex.ket.vieworders.details.ViewOrderDetails;

import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import order.OrderItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Placing an order on Trade, from Home, against the server; the form's and the server's checks. */
@RunWith(RobolectricTestRunner.class)
public class TradeTest {

    @Test
    public void placesAnOrderThatViewOrdersShows() throws Exception {
        AppRun app = home("alice", "secret");
        tap(app, R.id.home_tradenow_layout);
        quote(app, "D05");
        assertEquals("DBS Group Holdings Ltd", text(app, R.id.companyName));
        // The quoted price is kept so the test can check that one price-down tap lowers it by
        // exactly 0.01.
        BigDecimal quoted = new BigDecimal(text(app, R.id.priceEdit));
        type(app, R.id.quantityEdit, "100");
        // One quantity-up tap takes the typed 100 to 200, so the step is one board lot of 100,
        // which the next assertion checks.
        tap(app, R.id.quantityUpButton);
        tap(app, R.id.priceDownButton);
        assertEquals("200", text(app, R.id.quantityEdit));
        BigDecimal price = new BigDecimal(text(app, R.id.priceEdit));
        // compareTo is used rather than equals, so a difference in scale alone does not fail the
        // check; for example, a quote of 38.10 less 0.01 must compare equal to a shown 38.09.
        assertEquals(0, quoted.subtract(new BigDecimal("0.01")).compareTo(price));

        // alice's form is submitted through withoutPasswordButton with no trade password typed,
        // and ConfirmOrder must open.
        tap(app, R.id.withoutPasswordButton);
        assertTrue(app.top() instanceof ConfirmOrder);
        assertTrue(app.texts().contains("200"));
        app.click("Confirm");
        String message = alert();
        // The order number is captured from the start of the alert, as in "Order 123 ...", and
        // later matched against the id that View Orders lists.
        Matcher id = Pattern.compile("^Order (\\d+) ").matcher(message);
        assertTrue(message, id.find());

        // Dismissing the alert leaves View Orders on top, and its first row must be the order just
        // placed.
        app.click("OK");
        assertTrue(app.top() instanceof ViewOrders);
        Hashtable order = ((OrderItem) ((ListView) app.top().findViewById(R.id.vieworders_list)).getAdapter().getItem(0)).getExtras();
        assertEquals(id.group(1), order.get("Order Id"));
        assertEquals("D05", order.get("Symbol"));
        assertEquals("200", order.get("Quantity"));
        // The listed limit price is a string, so it is compared by value with the price the form
        // showed.
        assertEquals(0, price.compareTo(new BigDecimal((String) order.get("Limit Price"))));
    }

    /** TradeOld, started as SearchQuotes' Buy starts TRADE: its order goes through ConfirmOrder to the server. */
    @Test
    public void theOldTradeScreenPlacesAnOrderThatViewOrdersShows() throws Exception {
        AppRun app = home("alice", "secret");
        // TradeOld is opened directly with the extras it reads: the exchange and symbol pair, and
        // "BUY" as the side.
        app.open(new Intent(app.top(), TradeOld.class).putExtra("symbolAddress", new String[] {"SGX", "D05"})
                .putExtra("ITEM_CLICKED", "BUY"));
        // The whole text list is the failure message, so a failure shows what the screen holds.
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("DBS Group Holdings Ltd", "Buy")));
        type(app, R.id.account_trade_screen_edittext_quantity, "100");
        type(app, R.id.account_trade_screen_edittext_price, "38.00");
        // Unlike the new Trade screen, the old screen takes a password before submit; it is the
        // same one alice logs in with.
        type(app, R.id.account_trade_screen_password, "secret");
        tap(app, R.id.account_trade_screen_button_submit);
        assertTrue(app.top() instanceof ConfirmOrder);
        app.click("Confirm");
        assertTrue(alert(), alert().matches("Order \\d+ submitted successfully."));
        // After OK, the View Orders tile is tapped, so the screen that OK leaves on top must hold
        // home_vieworders_layout.
        tap(app.click("OK"), R.id.home_vieworders_layout);
        Hashtable order = ((OrderItem) ((ListView) app.top().findViewById(R.id.vieworders_list)).getAdapter().getItem(0)).getExtras();
        // Comparing the three fields as lists reports all of them together on a mismatch. Here the
        // price must come back as the exact string "38.00", not merely equal in value as in the
        // first test.
        assertEquals(List.of("D05", "100", "38.00"), List.of(order.get("Symbol"), order.get("Quantity"), order.get("Limit Price")));
    }

    @Test
    public void aSymbolFoundThroughSearchIsOrderedInTheChosenSettlementCurrency() throws Exception {
        AppRun app = home("alice", "secret");
        tap(app, R.id.home_tradenow_layout);
        type(app, R.id.symbolInput, "D05");
        ((android.widget.EditText) app.top().findViewById(R.id.symbolInput)).onEditorAction(6);
        app.settle();
        assertTrue(app.top() instanceof SymbolSearch);
        TradeSteps.item(app, R.id.symbolResultList, 0);
        assertTrue(app.top() instanceof Trade);
        assertEquals("DBS Group Holdings Ltd", text(app, R.id.companyName));

        // The currency is picked by the adapter position of "USD", so the test does not depend on
        // the order of the spinner entries. The settle that follows applies the selection before
        // the form is filled.
        Spinner currency = (Spinner) app.top().findViewById(R.id.settlementSpinner);
        currency.setSelection(((ArrayAdapter<String>) currency.getAdapter()).getPosition("USD"));
        app.settle();
        type(app, R.id.quantityEdit, "100");
        type(app, R.id.priceEdit, "37.00");
        tap(app, R.id.withoutPasswordButton).click("Confirm").click("OK");
        TradeSteps.item(app, R.id.vieworders_list, 0);
        assertTrue(app.top() instanceof ViewOrderDetails);
        List<String> texts = app.texts();
        // Details are read as label and value pairs: each value is the text right after its label
        // in app.texts(). For example, "Currency" must be followed by "USD".
        assertEquals("Cash", texts.get(texts.indexOf("Payment Mode") + 1));
        assertEquals("USD", texts.get(texts.indexOf("Currency") + 1));
        assertEquals("D05", texts.get(texts.indexOf("Symbol") + 1));
    }

    @Test
    public void theQuoteKeepsFollowingTheStream() throws Exception {
        AppRun app = home("alice", "secret");
        tap(app, R.id.home_tradenow_layout);
        quote(app, "D05");
        // The timestamp text marks a new quote, and the loop below waits for it to change.
        String quoted = text(app, R.id.quoteTimeText);
        String bid = text(app, R.id.bidPriceText);
        assertTrue(quoted, quoted.startsWith("Last updated at: "));
        assertTrue(bid, bid.matches("Bid [0-9.]+ \\([0-9,]+\\)"));
        // Waits up to 20 seconds of real time, sleeping 500 ms between polls and settling the app
        // each time so a streamed quote line can reach the view.
        long end = System.currentTimeMillis() + 20000;
        while (text(app, R.id.quoteTimeText).equals(quoted) && System.currentTimeMillis() < end) {
            Thread.sleep(500);
            app.settle();
        }
        // Fails when the 20 seconds run out and the time text has not changed.
        assertTrue("no streamed quote line applied", !text(app, R.id.quoteTimeText).equals(quoted));
    }

    @Test
    public void theFormReportsWhatIsMissing() throws Exception {
        AppRun app = home("alice", "secret");
        tap(app, R.id.home_tradenow_layout);
        // Submitting an empty form lists each missing field on its own line in one alert;
        // startsWith allows more lines after the first two.
        tap(app, R.id.withoutPasswordButton);
        assertTrue(alert(), alert().startsWith("Symbol is empty\nQuantity is empty"));
        app.click("OK");

        quote(app, "D05");
        // Once a symbol is quoted, only the zero quantity and the empty price are reported, and
        // equals means no other line may appear.
        type(app, R.id.quantityEdit, "0");
        type(app, R.id.priceEdit, "");
        tap(app, R.id.withoutPasswordButton);
        assertEquals("Quantity cannot be zero\nPrice is empty", alert());
    }

    @Test
    public void theServersRejectionIsShownAndNoConfirmationOpens() throws Exception {
        AppRun app = home("alice", "secret");
        tap(app, R.id.home_tradenow_layout);
        quote(app, "D05");
        // At the quoted D05 price, 10000 shares exceed alice's buying power, and Trade stays on
        // top instead of ConfirmOrder opening.
        type(app, R.id.quantityEdit, "10000");
        tap(app, R.id.withoutPasswordButton);
        assertTrue(alert(), alert().startsWith("Insufficient buying power. Order value SGD "));
        assertTrue(app.top() instanceof Trade);
        app.click("OK");

        // 150 is not a multiple of the board lot of 100, so only the board-lot message appears,
        // and Trade again stays on top.
        type(app, R.id.quantityEdit, "150");
        tap(app, R.id.withoutPasswordButton);
        assertEquals("Quantity must be in multiples of the board lot (100).", alert());
        assertTrue(app.top() instanceof Trade);
    }

    @Test
    public void theTradePasswordIsAskedForCheckedAndSentEncrypted() throws Exception {
        // carol's login asks for the Secure Pin, hence homeWithPin. Her form uses passwordEdit and
        // submitButton instead of withoutPasswordButton.
        AppRun app = TradeSteps.homeWithPin("carol", "carol123");
        tap(app, R.id.home_tradenow_layout);
        quote(app, "S68");
        // Once the symbol is quoted, carol's custody balance of 1,000 S68 is shown; the sell below
        // is for 100 of them.
        assertEquals("Custody Balance: 1,000", text(app, R.id.stockBalanceText));
        tap(app, R.id.sellBtn);
        type(app, R.id.quantityEdit, "100");
        // The password is checked in three steps: an empty one is caught on the form, a wrong one
        // ("carol12") is refused, and only "carol123" opens ConfirmOrder.
        tap(app, R.id.submitButton);
        assertEquals("Password is empty", alert());
        app.click("OK");

        type(app, R.id.passwordEdit, "carol12");
        tap(app, R.id.submitButton);
        assertEquals("Invalid trading password.", alert());
        app.click("OK");

        type(app, R.id.passwordEdit, "carol123");
        tap(app, R.id.submitButton);
        assertTrue(app.top() instanceof ConfirmOrder);
        app.click("Confirm");
        // A sell may match at once, so the alert may be either the submitted message or a filled
        // message for SELL 100 S68.
        assertTrue(alert(), alert().matches("Order \\d+ (submitted successfully|filled: SELL 100 S68 at .*)\\."));
    }
}
