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

    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The list screens show the columns Name, Last, Bid / Volume, Change (%), Ask. The adapters
     * bind changePct to the Bid cell, low to the Change (%) cell and high to the Ask cell, so these
     * three fill those slots, as GainersLosers does with setChangePct, setLow and setHigh.
     */
    public void setBid(String bid) {
        this.changePct = bid;
    }

    public void setChangeWithPercent(String changeWithPercent) {
        this.low = changeWithPercent;
    }

    public void setAsk(String ask) {
        this.high = ask;
    }
}
