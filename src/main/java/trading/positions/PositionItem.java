/*
 * Mutable holder for one position's display values, each kept as a string exactly as it will be
 * shown, plus an untyped Hashtable of extra data. The no-argument constructor leaves every field
 * null until its setter is called. The getters return the stored references directly, so changes
 * made to the extras table through either side are seen by both.
 */
package trading.positions;

import java.util.Hashtable;

public class PositionItem {

    private String side;
    private String symbol;
    private String profitLoss;
    private String averagePrice;
    private String quantity;
    private String marketValue;
    /**
     * Raw Hashtable, so keys and values are Objects and callers must cast what they read.
     */
    private Hashtable extras;


    public PositionItem() {
    }

    public String getSide() {
        return side;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getProfitLoss() {
        return profitLoss;
    }

    public String getAveragePrice() {
        return averagePrice;
    }

    public Hashtable getExtras(){
        return extras;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getMarketValue() {
        return marketValue;
    }

    public void setSide(String side) {
        this.side = side;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setProfitLoss(String profitLoss) {
        this.profitLoss = profitLoss;
    }

    public void setAveragePrice(String averagePrice) {
        this.averagePrice = averagePrice;
    }

    public void setExtras(Hashtable extras){
        this.extras = extras;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setMarketValue(String marketValue) {
        this.marketValue = marketValue;
    }
}
