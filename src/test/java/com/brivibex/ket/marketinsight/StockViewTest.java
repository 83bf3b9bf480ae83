/*
 * Follows Frank's inbox links to StockView and MktTalkNew against a fresh broker server, and
 * checks what each screen shows and where its links lead. Each test opens a message through
 * InsightSteps.inboxLink. It then reads texts by view id through the static text helper, lays out
 * recycler rows with rowTexts, or asks the server directly with a 590 request to confirm that
 * views were counted. Downloads are completed through the shadow download manager, and the
 * resulting view intent is read from the app's toThePhone list.
 */
package com.brivibex.ket.marketinsight;

import static com.brivibex.ket.marketinsight.InsightSteps.ask;
import static com.brivibex.ket.marketinsight.InsightSteps.back;
import static com.brivibex.ket.marketinsight.InsightSteps.frank;
import static com.brivibex.ket.marketinsight.InsightSteps.inboxLink;
import static com.brivibex.ket.marketinsight.InsightSteps.tap;
import static com.brivibex.ket.marketinsight.InsightSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivibex.ket.AppRun;
import com.brivibex.ket.R;
import com.brivibex.ket.marketinsight.chart.ConsensusChartActivity;
import com.brivibex.ket.trade.confirmorder.ConfirmOrder;
import com.brivibex.ket.tradenew.Trade;
import com.brivibex.ket.vieworders.ViewOrders;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;

import order.OrderItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * StockView, opened from an inbox link (MKTTALK/Stock|Research/SG/D05_...): the stock's quote,
 * consensus and related research; the talk article and research note it passes on to MktTalkNew;
 * the consensus chart, FactSet disclaimer and Trade (an order ends on ViewOrders).
 */
@RunWith(RobolectricTestRunner.class)
public class StockViewTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the title bar's button measured as on a phone
    public void aStockLinkShowsTheQuoteConsensusAndRelatedResearch() throws Exception {
        AppRun app = inboxLink(frank(), "DBS: our research view");
        assertTrue(app.top() instanceof StockView);
        // The close button must be fully visible, not clipped by the title bar.
        assertTrue(AppRun.shownWhole(app.top().findViewById(R.id.mi_close_button)));
        List<String> shown = app.texts();
        assertTrue(shown.contains("DBS Group Holdings Ltd"));
        assertTrue(shown.contains("SGD"));
        // STOCK_VIEW CONSENSUS of insight_stocks.csv: 14 buy, 4 hold, 1 sell, target 42.10.
        assertEquals("4.4", text(app, R.id.mi_consensus_rating));
        assertEquals("42.10", text(app, R.id.mi_consensus_target));
        assertEquals("BUY", text(app, R.id.mi_consensus_recommendation));
        // The shares come from 19 calls: 14/19 ≈ 73.7% shows as 74%, 4/19 ≈ 21.1% as 21% and 1/19
        // ≈ 5.3% as 5%, so each is rounded to a whole percent.
        assertEquals("74%", text(app, R.id.mi_consensus_buy));
        assertEquals("21%", text(app, R.id.mi_consensus_hold));
        assertEquals("5%", text(app, R.id.mi_consensus_sell));
        // the quote's time: the part after the space of the 312's "yyyy/MM/dd HH:mm:ss"
        assertTrue(text(app, R.id.mi_quote_time), text(app, R.id.mi_quote_time).matches("\\d\\d:\\d\\d:\\d\\d"));
        // RELATED_RESEARCH on D05 (with the quote's trade symbol), newest first, each with its synopsis.
        List<String> related = InsightSteps.rowTexts(app, R.id.mi_related_recycler);
        // rowTexts scrolls to each position before reading it, so both rows count even if only one
        // fits on screen.
        assertEquals(2, related.size());
        assertTrue(related.get(0), related.get(0).contains("DBS: Record fee income lifts earnings"));
        assertTrue(related.get(1), related.get(1).contains("DBS: Dividend outlook stays generous"));
        // The rows' dark text stands on white, not on the screen's dark blue.
        ViewGroup rows = app.top().findViewById(R.id.mi_related_recycler);
        // 0xFFFFFFFF is opaque white in ARGB, and the first child is the first laid-out row.
        assertEquals(0xFFFFFFFF, ((android.graphics.drawable.ColorDrawable) rows.getChildAt(0).getBackground()).getColor());
    }

    @Test
    public void aTalkLinkOpensTheArticleInMktTalkNewAndCountsTheView() throws Exception {
        AppRun app = inboxLink(frank(), "Market talk: DBS leads the banks");
        assertTrue(app.top() instanceof MktTalkNew);
        ExpandableListView list = app.top().findViewById(R.id.mi_talk_list);
        // Keeps the index of the last expanded group; the next assertion requires that group to be
        // the DBS article.
        int open = -1;
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            if (list.isGroupExpanded(g)) {
                open = g;
            }
        }
        // Only the title prefix up to "@@##" is compared; whatever follows it in the group's text
        // is not checked.
        assertTrue(list.getExpandableListAdapter().getGroup(open).toString().startsWith("DBS: DBS leads the banks higher@@##"));
        // TALK_LISTING with COUNTRY=Singapore and no EXCHANGE (the link names none): Singapore's five articles only
        assertEquals(5, list.getExpandableListAdapter().getGroupCount());
        // Its PDF link downloads the research note's PDF from the server and opens it in a viewer.
        assertTrue(app.texts().contains("Click here to view the PDF"));
        // The storage permissions are granted before the tap, so the link's download runs under
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        InsightSteps.tapLink(app, (TextView) app.find("Click here to view the PDF"));
        // finishDownloads stands in for the download service. It fetches each requested address
        // into its destination and broadcasts completion, after which the app sends the view
        // intent checked below.
        List<File> files = InsightSteps.finishDownloads(app);
        assertEquals(1, files.size());
        assertTrue(new String(Files.readAllBytes(files.get(0).toPath())).startsWith("%PDF"));
        Intent view = app.toThePhone.get(app.toThePhone.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The viewer gets the file Uri of the file that was just downloaded.
        assertEquals(Uri.fromFile(files.get(0)), view.getData());
        // Expanding the article counted a view on the server (TREND_COUNT).
        assertTrue(ask(app, "TYPE=TALK_LISTING|CATEGORY=Stock|STOCKCODE=D05").contains(",DBS,"));
        String listing = ask(app, "TYPE=TREND_COUNT|ARTICLEID=5002");
        // The reply must hold "|5002," followed by a count from 2 to 9 or a count of two or more
        // digits, so at least 2. For example, |5002,3 and |5002,12 pass, but |5002,1 followed by a
        // non-digit does not.
        assertTrue(listing, listing.matches("(?s).*\\|5002,([2-9]|\\d\\d).*"));
    }

    @Test
    public void aResearchLinkOpensTheNoteInMktTalkNew() throws Exception {
        AppRun app = inboxLink(frank(), "New research: DBS");
        assertTrue(app.top() instanceof MktTalkNew);
        ExpandableListView list = app.top().findViewById(R.id.mi_talk_list);
        // The research link expands the first group, the article summarising note 3001.
        assertTrue(list.isGroupExpanded(0));
        // RESEARCH 3001: the talk article summarising the note, under the stock's name.
        assertTrue(app.texts().toString(), app.texts().contains("DBS Group Holdings Ltd| DBS: DBS leads the banks higher"));
        assertTrue(app.texts().contains("DBS rose 1.2% after our upgrade. Fee income hit a record in the last quarter. See www.broker.example/research for the note."));
    }

    @Test
    public void theConsensusLinkOpensTheConsensusChart() throws Exception {
        // click takes the shown text of what to tap and returns the run, so calls chain as they do
        // in the Trade test.
        AppRun app = inboxLink(frank(), "DBS: our research view").click("Consensus Chart");
        assertTrue(app.top() instanceof ConsensusChartActivity);
        assertTrue(app.texts().contains("Description : DBS Group Holdings Ltd"));
        // Exactly one child has been added to the chart holder.
        assertEquals(1, ((ViewGroup) app.top().findViewById(R.id.consensus_chart_holder)).getChildCount());
    }

    @Test
    public void theFactSetLinkShowsTheDisclaimer() throws Exception {
        AppRun app = inboxLink(frank(), "DBS: our research view").click("FactSet Disclaimer");
        assertTrue(app.top() instanceof FactsetScreen);
        assertTrue(text(app, R.id.factset_text).startsWith("FactSet data"));
        // The disclaimer sits above StockView, so back returns to it.
        back(app);
        assertTrue(app.top() instanceof StockView);
    }

    @Test
    public void tradeOpensTheStocksOrderFormAndAnOrderEndsOnViewOrders() throws Exception {
        AppRun app = inboxLink(frank(), "DBS: our research view").click("Trade");
        assertTrue(app.top() instanceof Trade);
        assertEquals("DBS Group Holdings Ltd", text(app, R.id.companyName));
        type(app, R.id.quantityEdit, "100");
        // With a quantity of 100 typed in, this button leads to ConfirmOrder.
        tap(app, R.id.withoutPasswordButton);
        assertTrue(app.top() instanceof ConfirmOrder);
        // Confirm, then OK, places the order and ends on ViewOrders.
        app.click("Confirm").click("OK");
        assertTrue(app.top() instanceof ViewOrders);
        // The first row of the orders list carries the order's fields in a raw Hashtable keyed by
        // field name.
        Hashtable order = ((OrderItem) ((ListView) app.top().findViewById(R.id.vieworders_list)).getAdapter().getItem(0)).getExtras();
        assertEquals("D05", order.get("Symbol"));
        assertEquals("100", order.get("Quantity"));
    }

    /**
     * Returns the text of the TextView with this id on the top screen; the cast fails if the view
     * is of another type. MarketTalkTest and MktInsightPdfTest use it too.
     */
    static String text(AppRun app, int id) {
        return ((TextView) app.top().findViewById(id)).getText().toString();
    }
}
