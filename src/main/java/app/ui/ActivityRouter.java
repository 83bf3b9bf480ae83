/*
 * Turns a view code string into the activity Class that shows that view, falling back to the inbox
 * screen.
 */
package app.ui;

import com.brivibex.ket.fingerprintlogin.ChangePasswordScreen;
import com.brivibex.ket.gainerslosers.GainersLosers;
import com.brivibex.ket.helpandsettings.HelpAndSettingsScreen;
import com.brivibex.ket.home.Home;
import com.brivibex.ket.inbox.Inbox;
import com.brivibex.ket.init.SplashScreen;
import com.brivibex.ket.login.BrokerLogin;
import com.brivibex.ket.marketindices.MarketIndices;
import com.brivibex.ket.marketinsight.MarketTalk;
import com.brivibex.ket.marketinsight.StockView;
import com.brivibex.ket.marketinsight.revamp.MarketInsightRevamp;
import com.brivibex.ket.PushHandlerActivity;
import com.brivibex.ket.ospositions.OsPositions;
import com.brivibex.ket.portfolio.Portfolio;
import com.brivibex.ket.quote.SearchQuotes;
import com.brivibex.ket.topvolume.TopVolume;
import com.brivibex.ket.tradenew.Trade;
import com.brivibex.ket.vieworders.ViewOrders;
import com.brivibex.ket.watchlist.WatchList;

public class ActivityRouter {
    /**
     * Each code is matched by exact, case-sensitive equals, and no code appears twice, so the
     * order of checks doesn't change the result. "inbox" or a null view matches nothing and
     * reaches the fallback. For example, MKTTALK yields MarketInsightRevamp, while MKTTALK_ARTICLE
     * yields MarketTalk, and a long code is never matched by its prefix.
     */
    public static Class getActivityClass(String view) {
        if ("LAUNCH_APP".equals(view)) {
            return SplashScreen.class;
        }
        if ("INBOX".equals(view)) {
            return Inbox.class;
        }
        if ("TRADE".equals(view)) {
            return Trade.class;
        }
        if ("QUOTES".equals(view)) {
            return SearchQuotes.class;
        }
        if ("MKTTALK".equals(view)) {
            return MarketInsightRevamp.class;
        }
        if ("HOME".equals(view)) {
            return Home.class;
        }
        if ("TOPVOL".equals(view)) {
            return TopVolume.class;
        }
        if ("VIEWORDERS".equals(view)) {
            return ViewOrders.class;
        }
        if ("OSPOS".equals(view)) {
            return OsPositions.class;
        }
        if ("PORTFOLIO".equals(view)) {
            return Portfolio.class;
        }
        if ("WATCHLIST".equals(view)) {
            return WatchList.class;
        }
        if ("MKTINDICES".equals(view)) {
            return MarketIndices.class;
        }
        if ("GAINERLOSER".equals(view)) {
            return GainersLosers.class;
        }
        if ("LOGIN".equals(view)) {
            return BrokerLogin.class;
        }
        if ("STOCKVIEW".equals(view)) {
            return StockView.class;
        }
        if ("MKTTALK_ARTICLE".equals(view)) {
            return MarketTalk.class;
        }
        if ("HELP_AND_SETTINGS".equals(view)) {
            return HelpAndSettingsScreen.class;
        }
        if ("CHANGE_PASSWORD".equals(view)) {
            return ChangePasswordScreen.class;
        }
        if ("PUSH_HANDLER".equals(view)) {
            return PushHandlerActivity.class;
        }
        // Unknown views fall back to the inbox
        return Inbox.class;
    }
}
