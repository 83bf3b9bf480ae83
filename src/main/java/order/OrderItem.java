package order;

import java.util.Hashtable;

/**
 * Plain mutable holder. Every field is null until its setter is called, and the adapter passes
 * these values straight to setText.
 */
public class OrderItem{

	private String productName;
	private String side;
	private String quantity;
	private String price;
	private String time;
	private String total;
	/**
	 * extras is a raw Hashtable and is handed out by reference without copying.
	 */
	private Hashtable extras;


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

	public void setSide(String s){
		this.side = s;
	}


	public void setExtras(Hashtable h){
		this.extras = h;
	}

	public void setProductName(String s){
		this.productName = s;
	}

	
	public void setQuantity(String s){
		this.quantity = s;
	}


	public void setTotal(String s){
		this.total = s;
	}

	public void setTime(String s){
		this.time = s;
	}

	public void setPrice(String s){
		this.price = s;
	}

	

}
