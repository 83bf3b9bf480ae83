package app.insight;

/**
 * Holds one quote row. Every field is a raw string with no parsing or checks. The adapter treats a
 * null, blank or "--" change percent or volume as absent and parses any other change percent as a
 * double.
 */
public class StockQuote {
    private String symbol;
    private String name;
    private String shortName;
    private String volume;
    private String price;
    private String changePercent;
    private String exchangeId;
    private String country;
    public String getCountry() {
        return country;
    }
    public String getExchangeId() { return exchangeId; }

    public String getPrice() {
        return price;
    }

    public String getChangePercent() {
        return changePercent;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getVolume() {
        return volume;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setExchangeId(String exchangeId) {
        this.exchangeId = exchangeId;
    }
    public void setPrice(String price) {
        this.price = price;
    }

    public void setChangePercent(String changePercent) {
        this.changePercent = changePercent;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }
}
