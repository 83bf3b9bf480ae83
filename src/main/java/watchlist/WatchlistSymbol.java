package watchlist;

import ui.MarketRow;

public class WatchlistSymbol extends MarketRow {
    private String symbol2;

    public String getSymbol2() {
        return symbol2;
    }

    public void setSymbol2(String symbol2) {
        this.symbol2 = symbol2;
    }
}
