/*
 * A plain mutable holder of four strings for one symbol search result, each read and written
 * through its own getter and setter with no checks, so any field stays null until set.
 * SymbolListAdapter reads the description and the symbol when it draws a row.
 */
package symbols;

/**
 * One symbol search result: the symbol code and its description (company name).
 */
public class SymbolEntry {
    private String symbol;
    private String description;
    private String exchange;
    private String tradeSymbol;

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public String getTradeSymbol() {
        return tradeSymbol;
    }

    public void setTradeSymbol(String tradeSymbol) {
        this.tradeSymbol = tradeSymbol;
    }
}
