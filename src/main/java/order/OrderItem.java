/*
 * Mutable holder for one order row, filled through setters and read by OrderListAdapter when it
 * binds a row. Every field is kept as display text, plus a table of extras.
 */
package order;

import java.util.Hashtable;

public class OrderItem{

	private String productName;
	private String side;
	private String quantity;
	private String price;
	private String time;
	private String total;
	/**
	 * The raw Hashtable leaves the key and value types of the extras unchecked.
	 */
	private Hashtable extras;


	/**
	 * Every field stays null until its setter is called.
	 */
	public OrderItem(){
	}

	

	public String getSide(){
		return side;
	}

	public Hashtable getExtras(){
		return extras;
	}

	public String getProductName(){
		return productName;
	}
	
	public String getQuantity(){
		return quantity;
	}

	public String getTotal(){
		return total;
	}

	public String getTime(){
		return time;
	}

	
	
	public String getPrice(){
		return price;
	}

	public void setSide(String side){
		this.side = side;
	}


	public void setExtras(Hashtable extras){
		this.extras = extras;
	}

	public void setProductName(String productName){
		this.productName = productName;
	}

	
	public void setQuantity(String quantity){
		this.quantity = quantity;
	}


	public void setTotal(String total){
		this.total = total;
	}

	public void setTime(String time){
		this.time = time;
	}

	public void setPrice(String price){
		this.price = price;
	}

	

}
