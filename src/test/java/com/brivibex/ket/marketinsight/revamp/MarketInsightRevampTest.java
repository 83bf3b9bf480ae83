/*
 * Opens Market Insight from Home and steps through its four tabs by index, 1, 2 and 3 and then
 * back to 0. For each tab it checks which fragment is shown and one text from its page, then
 * checks that Close returns to Home.
 */
package com.brivibex.ket.marketinsight.revamp;

import static org.junit.Assert.assertTrue;

import com.brivibex.ket.AppRun;
import com.brivibex.ket.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Home's Market Insight tile opens the revamp: its four tabs, each with its fragment (AppCompat themed). */
@RunWith(RobolectricTestRunner.class)
public class MarketInsightRevampTest {

    @Test
    public void theTileOpensTheFourTabsAndEachShowsItsPage() throws Exception {
        AppRun app = Revamp.open();
        assertTrue(app.top() instanceof MarketInsightRevamp);
        assertTrue(app.texts().containsAll(List.of("Market Insight", "Close", "Home", "Research", "Model Portfolios", "Chart Analytics")));
        assertTrue(Revamp.shownFragment(app) instanceof HomeFragment);

        // Tab indexes 0 to 3 follow the order of the tab labels checked above.
        Revamp.tab(app, 1);
        assertTrue(Revamp.shownFragment(app) instanceof ResearchFragment);
        assertTrue(app.texts().contains("Singapore Strategy 2026: Yield and value"));

        Revamp.tab(app, 2);
        assertTrue(Revamp.shownFragment(app) instanceof ModelPortfolioFragment);
        assertTrue(app.texts().contains("Top Regional Model Portfolios"));

        Revamp.tab(app, 3);
        assertTrue(Revamp.shownFragment(app) instanceof TechnicalInsightFragment);
        assertTrue(app.texts().contains("Bullish Patterns"));

        Revamp.tab(app, 0);
        assertTrue(Revamp.shownFragment(app) instanceof HomeFragment);
        // Close must finish the revamp and leave Home on top.
        Revamp.tap(app, R.id.button_close);
        assertTrue(app.top() instanceof com.brivibex.ket.home.Home);
    }
}
