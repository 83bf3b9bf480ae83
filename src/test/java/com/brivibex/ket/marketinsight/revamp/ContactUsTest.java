/*
 * Opens the revamp's enquiry screens from a model portfolio, a thematic basket and a research
 * note, presses send and checks the e-mails the server recorded through RevampHandlers.emails.
 * Each sending test counts the recorded e-mails before sending, so it holds however many earlier
 * tests left there. The new one is the entry at that count. Sending is confirmed by waiting for
 * the on-screen result text before the server's list is read.
 */
package com.brivibex.ket.marketinsight.revamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import brokerserver.BrokerServer;
import brokerserver.RevampHandlers;

import com.brivibex.ket.AppRun;
import com.brivibex.ket.R;
import com.brivibex.ket.marketinsight.MktInsightPdfActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The enquiry forms: Send e-mail through EmailApi (Retrofit) to the server, which records it. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {

    /**
     * Passes app.until a condition that is true once app.find locates the text on screen.
     */
    static AppRun until(AppRun app, String text) throws Exception {
        return app.until(() -> app.find(text) != null);
    }

    @Test
    public void replicatingAPortfolioSendsTheEnquiryByEmail() throws Exception {
        AppRun app = Revamp.tap(ModelPortfolioTest.modelPortfolio(), R.id.replicate_portfolio);
        // The count is taken before sending, so sent.get(before) below is exactly the e-mail this
        // test caused.
        int before = RevampHandlers.emails(BrokerServer.current()).size();
        assertTrue(app.top() instanceof ContactUsActivity);
        assertTrue(app.texts().containsAll(List.of("DBS Group Holdings Ltd", "Singapore Telecommunications Ltd")));
        Revamp.tap(app, R.id.sendEmail);
        until(app, "Your e-mail has been sent to jason.lee@broker.example.");

        List<RevampHandlers.Email> sent = RevampHandlers.emails(BrokerServer.current());
        assertEquals(before + 1, sent.size());
        RevampHandlers.Email email = sent.get(before);
        assertEquals("jason.lee@broker.example", email.to());
        // The table starts with a TYPE=EMAIL marker, followed by pipe-separated rows of
        // comma-separated fields, each row ending in the constituent's weight.
        assertTrue(email.table(), email.table().startsWith("TYPE=EMAIL|DBS Group Holdings Ltd,Buy,"));
        assertTrue(email.table(), email.table().contains(",30.00%|"));
        assertTrue(email.message(), email.message().contains("I would like to replicate the Singapore Income Dividend Growth."));
    }

    @Test
    public void aThematicBasketsEnquiryGivesTheDealersNumberAndTheAccount() throws Exception {
        AppRun app = Revamp.tapRow(Revamp.tab(Revamp.open(), 2), "Travel Recovery");
        Revamp.tap(app, R.id.replicate_portfolio);
        assertTrue(app.top() instanceof ContactUsActivity);
        // The spacing between the label and the number is matched exactly.
        assertEquals("Contact Us     +66 62281021", ((TextView) app.top().findViewById(R.id.dial_text)).getText().toString());
        assertTrue(app.texts().toString(), app.texts().contains("Trading Account ID: 1100021"));
    }

    @Test
    public void aCompanyNoteOffersTheTradeEnquiry() throws Exception {
        AppRun app = Revamp.tab(Revamp.open(), 1);
        Revamp.rowView(app, R.id.country_research_recyclerview, 0).performClick();
        app.settle();
        assertTrue(app.top() instanceof MktInsightPdfActivity);
        Revamp.tap(app, R.id.trade_button);
        assertTrue(app.top() instanceof ContactUsFromCountryResearchActivity);
        assertTrue(app.texts().contains("Our dealer will help you trade DBS Group Holdings Ltd."));
        int before = RevampHandlers.emails(BrokerServer.current()).size();
        Revamp.tap(app, R.id.sendEmail);
        until(app, "Your e-mail has been sent to jason.lee@broker.example.");
        assertEquals(before + 1, RevampHandlers.emails(BrokerServer.current()).size());
    }

    @Test
    public void withoutADealerTheEnquiryIsNotSent() throws Exception {
        // This login is for a user with no dealer, so sending must show the no-recipient message
        // and record nothing.
        AppRun app = Revamp.open("frank", "frank123");
        Revamp.tapRow(Revamp.tab(app, 2), "Singapore Dividend");
        Revamp.tap(app, R.id.replicate_portfolio);
        int before = RevampHandlers.emails(BrokerServer.current()).size();
        Revamp.tap(app, R.id.sendEmail);
        until(app, "Your e-mail could not be sent: no recipient.");
        assertEquals(before, RevampHandlers.emails(BrokerServer.current()).size());
    }
}
