package ui;

/**
 * Represents a row of market data
 */
public class MarketRow {
    /**
     * All values are display strings, and parsing happens in RowAdapter. change may contain
     * thousands separators or "--".
     */
    private String symbol;
    private String last;

    private String volume;
    /**
     * change controls the colour of the last-price text in RowAdapter.
     */
    private String change;
    private String changePct;


    private String open;
    private String low;
    private String high;


    public String getHigh() {
        return high;
    }

    public String getChangePct() {
        return changePct;
    }

    public String getChange() {
        return change;
    }

    public String getLow() {
        return low;
    }

    public String getLast() {
        return last;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getOpen() {
        return open;
    }

    public String getVolume() {
        return volume;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public void setChangePct(String changePct) {
        this.changePct = changePct;
    }

    public void setChange(String change) {
        this.change = change;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public void setLast(String last) {
        this.last = last;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }
}
