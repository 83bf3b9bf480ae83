/*
 * Walks through alice's View Orders screen: the notices screen, the day and status filter buttons
 * over the stored orders, and amending and withdrawing an order placed through
 * TradeSteps.placeOrder. orders reads each row's OrderItem extras from vieworders_list, and column
 * takes one key from each row in list order. Together they let assertions compare lists of Status,
 * Quantity or Order Id.
 */
package com.brivibex.ket.vieworders;

import static com.brivibex.ket.tradenew.TradeSteps.alert;
import static com.brivibex.ket.tradenew.TradeSteps.dialogField;
import static com.brivibex.ket.tradenew.TradeSteps.home;
import static com.brivibex.ket.tradenew.TradeSteps.item;
import static com.brivibex.ket.tradenew.TradeSteps.placeOrder;
import static com.brivibex.ket.tradenew.TradeSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivibex.ket.AppRun;
import com.brivibex.ket.R;
import com.brivibex.ket.portfolio.CommonDisclaimerScreen;
import com.brivibex.ket.vieworders.details.ViewOrderDetails;
import com.brivibex.ket.vieworders.edit.EditOrder;
import com.brivibex.ket.vieworders.withdraw.OrderWithDraw;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import order.OrderItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** View Orders from Home: its notices, the day and status filters, and amending and withdrawing an order. */
@RunWith(RobolectricTestRunner.class)
public class ViewOrdersTest {

    private static List<Hashtable> orders(AppRun app) {
        ListAdapter a = ((ListView) app.top().findViewById(R.id.vieworders_list)).getAdapter();
        List<Hashtable> out = new ArrayList<>();
        // A null adapter gives an empty list rather than an exception, which the empty-screen
        // assertion relies on.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            out.add(((OrderItem) a.getItem(i)).getExtras());
        }
        return out;
    }

    private static List<String> column(List<Hashtable> orders, String key) {
        List<String> out = new ArrayList<>();
        for (Hashtable o : orders) {
            out.add((String) o.get(key));
        }
        return out;
    }

    @Test
    public void theDayAndStatusFiltersShowTheStoredOrders() throws Exception {
        AppRun app = home("alice", "secret");
        tap(app, R.id.home_vieworders_layout);
        // The screen opens with no rows, even though All Days below shows four stored orders.
        assertTrue(orders(app).isEmpty());
        assertEquals(View.VISIBLE, app.top().findViewById(R.id.vieworders_empty_data_msg).getVisibility());
        tap(app, R.id.termsandcondition);
        assertTrue(app.top() instanceof CommonDisclaimerScreen);
        String notices = ((TextView) app.top().findViewById(R.id.disclaimerTextView)).getText().toString();
        assertTrue(notices, notices.startsWith("Important Notices"));
        // onBackPressed returns to View Orders, and settle applies it before the filter buttons
        // are clicked.
        app.top().onBackPressed();
        app.settle();

        app.click("All Days");
        assertEquals(4, orders(app).size());
        app.click("Filled");
        // The filter buttons are clicked by their labels. Filled gives two rows with status F,
        // Closed gives two rows with E and C, and Pending gives none.
        assertEquals(List.of("F", "F"), column(orders(app), "Status"));
        app.click("Closed");
        List<String> closed = column(orders(app), "Status");
        // E and C may come in either order, hence the size and contains checks instead of a list
        // compare.
        assertTrue(closed.toString(), closed.size() == 2 && closed.contains("E") && closed.contains("C"));
        app.click("Pending");
        assertTrue(orders(app).isEmpty());

        app.click("Filled");
        item(app, R.id.vieworders_list, 0);
        assertTrue(app.top() instanceof ViewOrderDetails);
        // The details screen of a filled order disables both amend and withdraw.
        assertFalse(app.top().findViewById(R.id.ord_dtl_amnd_ordr).isEnabled());
        assertFalse(app.top().findViewById(R.id.ord_dtl_withdraw_ordr).isEnabled());
    }

    @Test
    public void amendingAPendingOrderChangesItInTheList() throws Exception {
        AppRun app = home("alice", "secret");
        // placeOrder leaves the confirmation alert open, and its OK leads to View Orders with the
        // new order as the only row.
        placeOrder(app, "D05", "300", "37.00").click("OK");
        assertEquals(List.of("300"), column(orders(app), "Quantity"));
        String id = (String) orders(app).get(0).get("Order Id");

        item(app, R.id.vieworders_list, 0);
        tap(app, R.id.ord_dtl_amnd_ordr);
        // Pressing Ok in the amend dialog with the quantity unchanged is refused with an alert,
        // and EditOrder does not open.
        app.click("Ok");
        assertEquals("Quantity cannot be same as previous order", alert());
        app.click("OK");

        tap(app, R.id.ord_dtl_amnd_ordr);
        dialogField(R.id.txt_ordview_quantity).setText("200");
        app.click("Ok");
        assertTrue(app.top() instanceof EditOrder);
        assertTrue(app.texts().contains("200"));
        app.click("Confirm");
        // The amend message prints prices without trailing zeros, so the typed 37.00 shows as 37.
        assertEquals("Order " + id + " amended from 300 @ 37 to 200 @ 37.", alert());
        app.click("OK");
        assertTrue(app.top() instanceof ViewOrders);
        assertEquals(List.of("200"), column(orders(app), "Quantity"));
    }

    @Test
    public void anAmendTheServerRefusesShowsItsMessage() throws Exception {
        AppRun app = home("alice", "secret");
        placeOrder(app, "D05", "300", "37.00").click("OK");
        item(app, R.id.vieworders_list, 0);
        tap(app, R.id.ord_dtl_amnd_ordr);
        dialogField(R.id.txt_ordview_quantity).setText("250");
        // 250 is not a multiple of the board lot of 100; the refusal comes after Confirm on
        // EditOrder, and the list keeps 300.
        app.click("Ok").click("Confirm");
        assertEquals("Quantity must be in multiples of the board lot (100).", alert());
        app.click("OK");
        assertEquals(List.of("300"), column(orders(app), "Quantity"));
    }

    @Test
    public void withdrawingAPendingOrderClosesIt() throws Exception {
        AppRun app = home("alice", "secret");
        placeOrder(app, "D05", "300", "37.00").click("OK");
        String id = (String) orders(app).get(0).get("Order Id");

        item(app, R.id.vieworders_list, 0);
        tap(app, R.id.ord_dtl_withdraw_ordr);
        assertTrue(app.top() instanceof OrderWithDraw);
        app.click("Confirm");
        // After the withdrawal, the order shows status C, Pending is empty, and Closed lists the
        // same id.
        assertEquals("Order " + id + " for 300 D05 has been withdrawn.", alert());
        app.click("OK");
        assertEquals(List.of("C"), column(orders(app), "Status"));
        app.click("Pending");
        assertTrue(orders(app).isEmpty());
        app.click("Closed");
        assertEquals(List.of(id), column(orders(app), "Order Id"));
    }
}
