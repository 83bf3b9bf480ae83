package com.brivibex.ket.portfolio;

import java.util.Hashtable;

/**
 * Plain holder for one portfolio row. Every field stays null until it is set, so any getter may
 * return null.
 */
public class PortfolioItem {
	private String name = null;
	private Hashtable details = null;
	private String symbol =  null;
	private String change = null;
	private String lastPrice =  null;
	private String changePercent =  null;
	private String quantity =  null;
	public String getName() {
		return name;
	}
	public String getSymbol() {
		return symbol;
	}
	public Hashtable getDetails() {
		return details;
	}
	public String getQuantity() {
		return quantity;
	}
	
	public String getChange() {
		return change;
	}
	
	public String getLastPrice() {
		return lastPrice;
	}
	public String getChangePercent() {
		return changePercent;
	}
	public void setName(String name) {
		this.name = name;		
	}
	
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
	
	/**
	 * The table is stored by reference, not copied.
	 */
	public void setDetails(Hashtable details) {
		this.details = details;
	}
	
	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}
	
	public void setChange(String change) {
		this.change = change;
	}
	
	public void setLastPrice(String lastPrice) {
		this.lastPrice = lastPrice;
	}
	
	public void setChangePercent(String changePercent) {
		this.changePercent = changePercent;
	}

	// Portfolio's columns, held in the slots the adapter binds (holding_list_item places them
	// under the headers Name, Net Qty, Mkt Value / Date, Last Price, Unrealized P/L).
	public void setCompanyName(String companyName) {
		this.name = companyName;
	}

	public void setMarketValue(String marketValue) {
		this.change = marketValue;
	}

	public void setDate(String date) {
		this.symbol = date;
	}

	// Coloured by sign in the adapter's change-percent cell.
	public void setProfitLoss(String profitLoss) {
		this.changePercent = profitLoss;
	}
}
