/*
 * Tests the advance order features of the Trade form with TradeSteps helpers: home logs in, tap
 * clicks a view by id, type fills a field, quote picks a symbol, alert reads the latest alert text
 * and text reads a field. A trigger button first leads to AdvanceOrderTC; once its checkbox is
 * ticked and the terms accepted, AccountDetails records the acceptance and Trade shows the trigger
 * fields. The other tests reach the form through TradeSteps.advanceOrderForm and cover a price
 * trigger on another stock, a market order, backing out of the terms, and the three info pages.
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
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivibex.ket.AppRun;
import com.brivibex.ket.R;
import com.brivibex.ket.account.AccountDetails;
import com.brivibex.ket.portfolio.CommonDisclaimerScreen;
import com.brivibex.ket.symbolsearch.SymbolSearch;
import com.brivibex.ket.trade.confirmorder.ConfirmOrder;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The advance order terms that unlock contingent orders, a contingent order, and the info pages. */
@RunWith(RobolectricTestRunner.class)
public class AdvanceOrderTest {

    @Test
    public void acceptingTheTermsUnlocksAContingentOrderThatTheServerQueues() throws Exception {
        AppRun app = home("alice", "secret");
        tap(app, R.id.home_tradenow_layout);
        // With the terms not yet accepted, a trigger button opens the terms screen instead of the
        // trigger fields.
        tap(app, R.id.stopTriggerButton);
        assertTrue(app.top() instanceof AdvanceOrderTC);
        // Accept with the checkbox unticked only shows an alert and stays on the terms.
        tap(app, R.id.accept);
        assertEquals("Please acknowledge the advance order risks to proceed.", alert());
        app.click("OK");
        ((CheckBox) app.top().findViewById(R.id.checkBox)).setChecked(true);
        tap(app, R.id.accept);
        assertTrue(app.top() instanceof Trade);
        // Acceptance is kept in the AccountDetails instance, so later trigger taps go straight to
        // the fields.
        assertTrue(AccountDetails.getInstance(app.top()).isReachTCAccepted());

        quote(app, "D05");
        type(app, R.id.quantityEdit, "100");
        // With the terms accepted, the stop trigger shows the stop price field.
        tap(app, R.id.stopTriggerButton);
        assertEquals(View.VISIBLE, app.top().findViewById(R.id.stopPriceEdit).getVisibility());
        // Submitting while the stop price is empty is refused with an alert.
        tap(app, R.id.withoutPasswordButton);
        assertEquals("Stop Price is empty", alert());
        app.click("OK");

        // The stop is set 0.50 above the limit price read back from the form, e.g. 37.00 giving
        // 37.50.
        BigDecimal stop = new BigDecimal(text(app, R.id.priceEdit)).add(new BigDecimal("0.50"));
        type(app, R.id.stopPriceEdit, stop.toPlainString());
        // The submit button leads to confirmation, and Confirm sends the order, which the server
        // answers as queued.
        tap(app, R.id.withoutPasswordButton).click("Confirm");
        // The pattern accepts any order number.
        assertTrue(alert(), alert().matches("Order \\d+ accepted\\. It is queued until its trigger condition is met\\."));
    }

    @Test
    public void aPriceTriggerOnAnotherStockIsCheckedAgainstItsQuote() throws Exception {
        AppRun app = TradeSteps.advanceOrderForm("D05");
        type(app, R.id.quantityEdit, "100");
        tap(app, R.id.priceTriggerButton);
        // The monitored stock goes into the contingent symbol field, separate from the order's own
        // symbol.
        EditText monitored = (EditText) app.top().findViewById(R.id.contingentSymbolInput);
        monitored.setText("S68");
        // The editor action opens SymbolSearch for the typed symbol instead of taking the text as
        // it stands.
        monitored.onEditorAction(6);
        app.settle();
        assertTrue(app.top() instanceof SymbolSearch);
        // Picking the first match returns to Trade with the trigger price already filled.
        TradeSteps.item(app, R.id.symbolResultList, 0);
        assertTrue(app.top() instanceof Trade);
        // The prefilled trigger price is taken as the ask that the next checks compare against.
        BigDecimal ask = new BigDecimal(text(app, R.id.triggerPriceEdit));

        // A trigger of 0.01 lies below the ask and is refused.
        type(app, R.id.triggerPriceEdit, "0.01");
        tap(app, R.id.withoutPasswordButton);
        assertEquals("Trigger Price Value is less than Ask value", alert());
        app.click("OK");

        // 0.10 above the ask passes, e.g. an ask of 12.11 giving a trigger of 12.21.
        type(app, R.id.triggerPriceEdit, ask.add(new BigDecimal("0.10")).toPlainString());
        tap(app, R.id.withoutPasswordButton).click("Confirm");
        assertTrue(alert(), alert().matches("Order \\d+ accepted\\. It is queued until its trigger condition is met\\."));
    }

    @Test
    public void aMarketOrderTakesNoPriceAndFillsAtOnce() throws Exception {
        AppRun app = TradeSteps.advanceOrderForm("D05");
        Spinner type = (Spinner) app.top().findViewById(R.id.orderTypeSpinner);
        // Selects "Market" by its position in the adapter rather than a fixed index.
        type.setSelection(((ArrayAdapter<String>) type.getAdapter()).getPosition("Market"));
        app.settle();
        // A market order disables and empties the price field, so only a quantity is typed.
        assertFalse(app.top().findViewById(R.id.priceEdit).isEnabled());
        assertEquals("", text(app, R.id.priceEdit));
        type(app, R.id.quantityEdit, "100");
        tap(app, R.id.withoutPasswordButton);
        // Submitting leads to ConfirmOrder, whose texts include the order type.
        assertTrue(app.top() instanceof ConfirmOrder);
        assertTrue(app.texts().toString(), app.texts().contains("Market"));
        app.click("Confirm");
        // A market order fills at once; the pattern accepts any fill price.
        assertTrue(alert(), alert().matches("Order \\d+ filled: BUY 100 D05 at [0-9.]+\\."));
    }

    @Test
    public void backingOutOfTheTermsLeavesTheOrderWithoutTrigger() throws Exception {
        AppRun app = home("alice", "secret");
        tap(app, R.id.home_tradenow_layout);
        tap(app, R.id.sessionTriggerButton);
        assertTrue(app.top() instanceof AdvanceOrderTC);
        // Back reaches the terms screen as a real key-down event.
        app.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.settle();
        assertTrue(app.top() instanceof Trade);
        // Leaving without accepting keeps acceptance false, leaves no trigger selected and the
        // session trigger fields hidden.
        assertFalse(AccountDetails.getInstance(app.top()).isReachTCAccepted());
        assertTrue(app.top().findViewById(R.id.noTriggerButton).isSelected());
        assertEquals(View.GONE, app.top().findViewById(R.id.sessionTriggerLayout).getVisibility());
    }

    @Test
    public void theInfoButtonsOpenTheirPages() throws Exception {
        AppRun app = home("alice", "secret");
        tap(app, R.id.home_tradenow_layout);
        // Each row gives the info button's id name, the page title expected, and a word the page
        // body must contain.
        String[][] pages = {{"orderTypeInfoButton", "Order Type Info", "Limit"},
                {"validityInfoButton", "Validity Info", "GTD"}, {"contingentInfoButton", "Contingent Info", "Stop"}};
        for (String[] page : pages) {
            // Resolves the button id from its name at run time through the app's resources.
            tap(app, app.top().getResources().getIdentifier(page[0], "id", app.top().getPackageName()));
            assertTrue(app.top() instanceof CommonDisclaimerScreen);
            assertEquals(page[1], text(app, R.id.screen_title));
            String body = ((TextView) app.top().findViewById(R.id.disclaimerTextView)).getText().toString();
            assertTrue(body, body.contains(page[2]));
            // Back returns to the Trade form so the next button can be tapped.
            app.top().onBackPressed();
            app.settle();
        }
    }
}
