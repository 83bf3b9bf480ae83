package com.brivibex.ket.tradenew;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import brokerserver.BrokerServer;

import com.brivibex.ket.AppRun;
import com.brivibex.ket.R;

import org.robolectric.shadows.ShadowDialog;

/** What a user does on the trading screens, for the trading tests. */
public final class TradeSteps {

    private TradeSteps() {
    }

    /** A fresh server (its orders and balances as the data files give them) and the user on Home. */
    public static AppRun home(String user, String password) throws Exception {
        BrokerServer.stop();
        return AppRun.toLogin().login(user, password);
    }

    /** As home, for a user whose login asks for the Secure Pin of the token (carol): the pin typed on the keypad. */
    public static AppRun homeWithPin(String user, String password) throws Exception {
        AppRun app = home(user, password);
        return app.keypad(brokerserver.LoginHandlers.of(BrokerServer.current()).currentSecurePin(user)).click("OK").click("Ok");
    }

    /** Taps a view of the top screen by id. */
    public static AppRun tap(AppRun app, int id) throws Exception {
        app.top().findViewById(id).performClick();
        return app.settle();
    }

    public static void type(AppRun app, int id, String text) {
        ((EditText) app.top().findViewById(id)).setText(text);
    }

    public static String text(AppRun app, int id) {
        return ((TextView) app.top().findViewById(id)).getText().toString();
    }

    /** On Trade: types the symbol, searches it (IME done) and picks the first result, which quotes it. */
    public static AppRun quote(AppRun app, String symbol) throws Exception {
        EditText field = (EditText) app.top().findViewById(R.id.symbolInput);
        field.setText(symbol);
        field.onEditorAction(6);
        app.settle();
        return item(app, R.id.symbolResultList, 0);
    }

    /** Taps the list row at the position (as the finger would: the list's item click). */
    public static AppRun item(AppRun app, int listId, int position) throws Exception {
        ListView list = (ListView) app.top().findViewById(listId);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        return app.settle();
    }

    /** A field of the open dialog. */
    public static EditText dialogField(int id) {
        return (EditText) ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** The message of the open alert, or null when none is open. */
    public static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            return null;
        }
        View v = d.findViewById(android.R.id.message);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    /** On Trade: a contingent order button opens the advance order terms, which are ticked and accepted. */
    public static AppRun acceptAdvanceOrderTerms(AppRun app) throws Exception {
        tap(app, R.id.priceTriggerButton);
        ((android.widget.CheckBox) app.top().findViewById(R.id.checkBox)).setChecked(true);
        return tap(app, R.id.accept);
    }

    /** alice's Trade from Home, the advance order terms accepted and the symbol quoted. */
    public static AppRun advanceOrderForm(String symbol) throws Exception {
        AppRun app = home("alice", "secret");
        tap(app, R.id.home_tradenow_layout);
        acceptAdvanceOrderTerms(app);
        return quote(app, symbol);
    }

    /** From Home: Trade Now, the symbol quoted, quantity and price typed, Submit, Confirm (E2E and the order). */
    public static AppRun placeOrder(AppRun app, String symbol, String quantity, String price) throws Exception {
        tap(app, R.id.home_tradenow_layout);
        quote(app, symbol);
        type(app, R.id.quantityEdit, quantity);
        type(app, R.id.priceEdit, price);
        return tap(app, R.id.withoutPasswordButton).click("Confirm");
    }

    /** From Home: a buy priced five ticks above the quote, so that it reaches the ask and fills at once. */
    public static AppRun placeFilledBuy(AppRun app, String symbol, String quantity) throws Exception {
        tap(app, R.id.home_tradenow_layout);
        quote(app, symbol);
        type(app, R.id.quantityEdit, quantity);
        for (int i = 0; i < 5; i++) {
            app.top().findViewById(R.id.priceUpButton).performClick();
        }
        return tap(app, R.id.withoutPasswordButton).click("Confirm");
    }
}
