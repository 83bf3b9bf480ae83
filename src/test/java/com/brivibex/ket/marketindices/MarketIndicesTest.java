/*
 * Checks that the Market Indices screen reached from Home lists the country's indices, and that
 * the telecommunications row follows the price of its single member. The test moves Z74 through
 * the broker server's quote handlers, logs in, opens the screen and reads rows through the row
 * helper. It then moves the price again and refreshes, to see the row computed anew. The finally
 * block puts Z74's earlier last price back whether or not the assertions pass.
 */
package com.brivibex.ket.marketindices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import app.indices.MarketIndexItem;

import brokerserver.BrokerServer;
import brokerserver.QuoteHandlers;

import com.brivibex.ket.AppRun;
import com.brivibex.ket.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MarketIndices from Home: the country's indices, worked out by the server from their members' prices. */
@RunWith(RobolectricTestRunner.class)
public class MarketIndicesTest {

    /**
     * Scans the adapter's items rather than the laid-out child views, so rows off screen still
     * count. Returns the first item whose name equals the given one; otherwise it fails with every
     * name it saw, which makes a misspelt or missing index easy to spot.
     */
    static MarketIndexItem row(AppRun app, String name) {
        ListView list = app.top().findViewById(R.id.market_indices_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            MarketIndexItem item = (MarketIndexItem) list.getAdapter().getItem(i);
            if (name.equals(item.getName())) {
                return item;
            }
            names.add(item.getName());
        }
        throw new AssertionError("no " + name + " in " + names);
    }

    @Test
    public void showsTheIndicesFromTheirMembersPrices() throws Exception {
        QuoteHandlers market = QuoteHandlers.of(BrokerServer.start());
        // Read before any trade, so the finally block can restore it.
        String before = market.last("Z74");
        try {
            // Z74, the telecommunications index's one member, held at its upper limit (3.43)
            market.trade("Z74", market.upperLimit("Z74"));
            AppRun app = AppRun.toLogin().login("alice", "secret");
            app.top().findViewById(R.id.home_marketindices_layout).performClick();
            app.settle();
            assertTrue(app.top() instanceof MarketIndices);
            assertEquals(4, ((ListView) app.top().findViewById(R.id.market_indices_list)).getAdapter().getCount());
            // Each of these calls is itself an assertion, because row throws when the name is
            // absent.
            row(app, "Straits Times Index");
            row(app, "FTSE ST Financials");
            row(app, "FTSE ST Real Estate Investment Trusts");
            // 780 x 3.43 / 3.12
            MarketIndexItem telecoms = row(app, "FTSE ST Telecommunications");
            // 857.5 less the open of 780 gives the change of 77.5 checked next; each figure
            // carries three decimals.
            assertEquals("857.500", telecoms.getLast());
            assertEquals("77.500 (9.940%)", telecoms.getChangeText());
            assertEquals("780.000", telecoms.getOpen());

            // refresh: the rows computed again, Z74 now at its lower limit (2.81): 780 x 2.81 / 3.12
            market.trade("Z74", market.lowerLimit("Z74"));
            app.top().findViewById(R.id.secure_theme_refresh_button).performClick();
            app.settle();
            assertEquals("702.500", row(app, "FTSE ST Telecommunications").getLast());
        } finally {
            market.trade("Z74", before);
        }
    }
}
