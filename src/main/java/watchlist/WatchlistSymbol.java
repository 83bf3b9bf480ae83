/*
 * Market row that also carries the exchange the symbol belongs to, as a plain settable string.
 */
package watchlist;

import ui.MarketRow;

public class WatchlistSymbol extends MarketRow {
    private String exchange;

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }
}
