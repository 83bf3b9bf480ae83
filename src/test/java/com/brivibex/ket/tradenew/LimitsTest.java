package com.brivibex.ket.tradenew;

import static com.brivibex.ket.tradenew.TradeSteps.home;
import static com.brivibex.ket.tradenew.TradeSteps.placeOrder;
import static com.brivibex.ket.tradenew.TradeSteps.quote;
import static com.brivibex.ket.tradenew.TradeSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.brivibex.ket.AppRun;
import com.brivibex.ket.R;
import com.brivibex.ket.trade.viewlimits.ViewLimits;

import java.io.Serializable;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Limits of Trade, as its dialog and as the ViewLimits screen: the account's balances as the server keeps them. */
@RunWith(RobolectricTestRunner.class)
public class LimitsTest {

    /** The value shown right after the label in the dialog's table. */
    private static String row(List<String> texts, String label) {
        int i = texts.indexOf(label);
        return i < 0 || i + 1 >= texts.size() ? null : texts.get(i + 1);
    }

    @Test
    public void theLimitsShowTheCashAndWhatAPendingBuyHolds() throws Exception {
        AppRun app = home("alice", "secret");
        placeOrder(app, "D05", "100", "37.00").click("OK");
        app.top().onBackPressed();
        app.settle();

        tap(app, R.id.home_tradenow_layout);
        quote(app, "D05");
        tap(app, R.id.viewLimitsButton);
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("Limits"));
        assertEquals("250,000", row(texts, "Cash Balance"));
        assertEquals("0", row(texts, "Margin Limit"));
        assertEquals("3,700", row(texts, "Pending Buy Orders"));
        assertEquals("246,300", row(texts, "Buying Power"));

        // The same 456 reply as the ViewLimits screen (nothing in the app starts it: the test does).
        java.lang.reflect.Field reply = Trade.class.getDeclaredField("limitsParser");
        reply.setAccessible(true);
        app.click("Cancel");
        app.top().startActivity(new Intent(app.top(), ViewLimits.class).putExtra("response", (Serializable) reply.get(app.top())));
        app.settle();
        assertTrue(app.top() instanceof ViewLimits);
        texts = app.texts();
        assertEquals("250,000", row(texts, "Cash Balance"));
        assertEquals("3,700", row(texts, "Pending Buy Orders"));
        assertEquals("246,300", row(texts, "Buying Power"));
        app.click("Close");
        assertTrue(app.top() instanceof Trade);
    }
}
