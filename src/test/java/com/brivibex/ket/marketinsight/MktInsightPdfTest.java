package com.brivibex.ket.marketinsight;

import static com.brivibex.ket.marketinsight.InsightSteps.ask;
import static com.brivibex.ket.marketinsight.InsightSteps.row;
import static com.brivibex.ket.marketinsight.InsightSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.webkit.WebView;

import com.brivibex.ket.AppRun;
import com.brivibex.ket.R;

import d4.InsightItem;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * MktInsightPdfActivity, opened from a row of MarketTalk's "What's Happening" list (the landing's
 * card): the report's detail and body headings, its PDF downloaded and opened, a link of it shown
 * in WebViewActivity; and the report's record as the screen receives it through a parcel.
 */
@RunWith(RobolectricTestRunner.class)
public class MktInsightPdfTest {

    /** Alice on the report of the list's first row (research.csv 3001, DBS company note). */
    static AppRun report() throws Exception {
        AppRun app = row(MarketTalkTest.landingCard(R.id.mi_wats_happen_layout), R.id.mi_insight_recycler, 0);
        assertTrue(app.top() instanceof MktInsightPdfActivity);
        return app;
    }

    @Test
    public void aReportShowsItsBodyAndItsPdfDownloadsAndOpens() throws Exception {
        AppRun app = report();
        List<String> shown = app.texts();
        assertTrue(shown.contains("DBS Group Holdings Ltd"));
        assertTrue(shown.contains("12 Dec 2026 12:00 AM"));
        // CN_REPORT DOC_ID=3001: research/3001.txt, its headings listed above the body.
        assertTrue(shown.contains("Investment view"));
        assertTrue(shown.contains("Valuation"));
        assertTrue(StockViewTest.text(app, R.id.tv_synopsis).contains("We rate DBS Group Holdings Ltd BUY with a target price of SGD 42.50."));
        // Opening it counted a view (research.csv: 154): the next COUNT is the 156th.
        assertTrue(ask(app, "TYPE=COUNT|DOC_ID=3001|CATEGORY=TEST").contains("3001,156,"));

        tap(app, R.id.download_pdf);
        List<File> files = InsightSteps.finishDownloads(app);
        assertEquals(1, files.size());
        assertTrue(files.get(0).getName().endsWith("_3001.pdf"));
        assertTrue(new String(Files.readAllBytes(files.get(0).toPath())).startsWith("%PDF"));
        app.click("Open");
        Intent view = app.toThePhone.get(app.toThePhone.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertTrue(view.getDataString(), view.getDataString().contains("/research/3001.pdf"));
    }

    @Test
    public void aLinkOfTheReportOpensInTheWebView() throws Exception {
        AppRun app = report();
        WebView web = app.top().findViewById(R.id.web_view);
        String pdf = "http://127.0.0.1:18080/research/3001.pdf";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pdf);
        app.settle();
        assertTrue(app.top() instanceof WebViewActivity);
        WebView shown = app.top().findViewById(R.id.webView);
        // A PDF goes through the online viewer; the page stays (no loadData of the address after it).
        assertEquals("https://drive.google.com/viewerng/viewer?embedded=true&url=" + pdf, shadowOf(shown).getLastLoadedUrl());
        assertNull(shadowOf(shown).getLastLoadData());
    }

    @Test
    public void theReportsRecordSurvivesTheParcel() throws Exception {
        InsightItem sent = report().top().getIntent().getParcelableExtra("Details");
        Parcel p = Parcel.obtain();
        p.writeParcelable(sent, 0);
        p.setDataPosition(0);
        InsightItem got = p.readParcelable(InsightItem.class.getClassLoader());
        p.recycle();
        String[][] pairs = {
            {sent.getType(), got.getType()}, {sent.getDocId(), got.getDocId()}, {sent.getStockName(), got.getStockName()},
            {sent.getStockCode(), got.getStockCode()}, {sent.getExc(), got.getExc()}, {sent.getCountry(), got.getCountry()},
            {sent.getDate(), got.getDate()}, {sent.getSector(), got.getSector()}, {sent.getUrl(), got.getUrl()},
            {sent.getTitle(), got.getTitle()}, {sent.getReco(), got.getReco()},
        };
        for (String[] pair : pairs) {
            assertEquals(pair[0], pair[1]);
        }
        assertEquals("COMPANY", got.getType());
        assertEquals("3001", got.getDocId());
        assertEquals("D05", got.getStockCode());
    }
}
