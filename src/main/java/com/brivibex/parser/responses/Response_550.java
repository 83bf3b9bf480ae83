/*
 * Parses an order listing in which '|' separates orders and each order is a comma-separated list
 * of key=value pairs. A reply with no '=' is stored raw as a message. Otherwise every order map is
 * keyed by its order id, and repeated ids get a numeric suffix. Ids are grouped under their status
 * and under "All". Each group is cut into pages of PAGE_LIMIT ids, stored under
 * "<status>_<start>-<end>", and each status name maps to its list of page keys. The status-key
 * vector must be stored before createStatusKeys reads it.
 */
package com.brivibex.parser.responses;

import com.brivibex.parser.util.MSFHashtable;
import com.brivibex.parser.util.StringUtils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Response_550 extends ResponseParser {

	
	public static final String VIEW_ORDERS_MAP = "viewordersmap";
	public static final String VIEW_ORDERS_STATUS_KEYS = "statuskeys";
	public static final String VIEW_ORDERS_MSG_KEY = "Orders Msg";
	/**
	 * Per-instance count of renames for each repeated order id, created on first use.
	 */
	private Hashtable orderIDCounter;
	
	public Response_550(String response){
		super();
		this.responseCode = 550;
		parseResponse(response);
	}

	public Response_550(String response, String modifier){
		this(response);
		parseExternalModifier(modifier);		
	}

	/**
	 * The first repeat of "A7" returns "A7-1" and records "1"; the next repeat returns "A7-2".
	 * Counts are kept as strings and parsed back each time.
	 */
	private String nextUniqueOrderId(String orderId){
		String result = null;
		String aux = null;
				
		if (orderIDCounter == null){
			orderIDCounter = new Hashtable();		
		}
		
		aux = (String)orderIDCounter.get(orderId);
		
		if (aux == null){
			result = orderId + "-1";
			orderIDCounter.put(orderId, "1");
		}else {
			int val = Integer.parseInt(aux) + 1;
			result = orderId + "-" + val;
			orderIDCounter.put(orderId, "" + val);
		}
		
		return result;
		
	}
	
	/**
	 * Each pair must contain '='; a pair without one has no index 1, and the put throws.
	 */
	private MSFHashtable parseOrderMap(String ordersParam){
		String[] data = StringUtils.split(ordersParam, ',');
		
		MSFHashtable auxHT = new MSFHashtable(data.length);
		
		String[] propertiesValue = null;
		for (int i = 0; i < data.length; i++){
			propertiesValue = StringUtils.split(data[i], '=');
			auxHT.put(propertiesValue[0], propertiesValue[1]);
		}

		return auxHT;
	}
	
	private void parseResponse(String response){
		Object objectToStoreInMap = response;
		
		String[] msf_orders = StringUtils.split(response, '|');	//multiple order selection
		String mapKey = null;
		// Without any '=' the reply is a plain message, so no status keys or pages are built.
		if (response.indexOf('=') < 0){
			mapKey = VIEW_ORDERS_MSG_KEY;
		}else{
			mapKey = VIEW_ORDERS_MAP;
			MSFHashtable auxHT = new MSFHashtable();
			objectToStoreInMap = auxHT;
			MSFHashtable statusOrdersMap = new MSFHashtable();
			// The vector is stored first because createStatusKeys fetches it through getValue;
			// adding "All" next puts it at the head of the list.
			putValue(VIEW_ORDERS_STATUS_KEYS, new Vector());
			createStatusKeys("All");
			
			Hashtable order = null;
			String status = null;
			String orderID = null;

			for (int i=0; i < msf_orders.length; i++){
				order = parseOrderMap(msf_orders[i]);
				status= (String)order.get("Status");
				orderID = (String)order.get("Order Id");
				
				//Validate if order id exists in orders table
				if (auxHT.get(orderID) != null)
					orderID = nextUniqueOrderId(orderID);
				
				// A repeated id was renamed just above, so the earlier order with that id is not
				// overwritten.
				auxHT.put(orderID, order);
				
				createStatusKeys(status);
				// Each id goes under its own status and under "All", so "All" holds every order in
				// reply order.
				addStatusOrders(status, orderID, statusOrdersMap);
				addStatusOrders("All", orderID, statusOrdersMap);
			}
			
			// Every status name is stored with its page-key vector, whose keys locate the stored
			// pages.
			Enumeration keysEnum = statusOrdersMap.keys();
			while (keysEnum.hasMoreElements()) {
				String keyEnum = (String) keysEnum.nextElement();
				putValue(keyEnum, createPageList((Vector) statusOrdersMap.get(keyEnum), keyEnum));
			}
		}
		
		
		
		putValue(mapKey, objectToStoreInMap);
		
		
	}

	

	protected void addStatusOrders(String statusKey, String orderValue, MSFHashtable statusOrdersMap){
		Vector currentStatusOrders = (Vector)statusOrdersMap.get(statusKey);
		
		if (currentStatusOrders == null){
			currentStatusOrders = new Vector();
			statusOrdersMap.put(statusKey, currentStatusOrders);
		}
		currentStatusOrders.addElement(orderValue);
	}
	
	/**
	 * With a page limit of 10 and 23 ids: ceil(23/10) = 3 pages, keys "1-10" and "11-20", and the
	 * last page ends at 30 - 7 = 23, giving "21-23".
	 */
	protected Vector createPageList(Vector pageOrders, String statusKey){
		int totalOrders = pageOrders.size();
		// A float divisor keeps the division from truncating, so ceil rounds a partial page up.
		float valOfOrders = Float.parseFloat(Integer.toString(ResponseParser.PAGE_LIMIT));
		int numberOfPages = (int)Math.ceil(totalOrders / valOfOrders);
		int totalOrdersInAllPages = numberOfPages * ResponseParser.PAGE_LIMIT;
		int totalDummyValues = totalOrdersInAllPages - totalOrders;

		Vector statusPageKeys = new Vector();
		int startPageIndex = 0;
		int endPageIndex = 0;
		String pageLimitKey = null;

		for (int i=0; i<numberOfPages; i++){
			
			startPageIndex = (i * ResponseParser.PAGE_LIMIT);
			endPageIndex = (ResponseParser.PAGE_LIMIT * (i+1));
			
			pageLimitKey = String.valueOf(startPageIndex+1) + "-" +String.valueOf(endPageIndex);
			
			Vector auxOrders = new Vector();
			
			// The last page ends at the real id count rather than a full page boundary, so its key
			// and loop bound are recomputed.
			if (i == (numberOfPages-1)){
				//This case holds for last page
				endPageIndex = totalOrdersInAllPages - totalDummyValues;
				pageLimitKey = String.valueOf(startPageIndex+1) + "-" +String.valueOf(endPageIndex);
			}
			
			for (int j=startPageIndex; j<endPageIndex; j++){
				auxOrders.addElement((String)pageOrders.elementAt(j));
			}
			
			putValue(statusKey + "_" + pageLimitKey, auxOrders);
			statusPageKeys.addElement(pageLimitKey);
						
		}

		return statusPageKeys;
	}
	
	/**
	 * Adds a status only once, keeping first-seen order.
	 */
	protected void createStatusKeys(String statusKey){
		Vector statusKeysList = (Vector)getValue(VIEW_ORDERS_STATUS_KEYS);
		
		if (statusKeysList.indexOf(statusKey) == -1)
			statusKeysList.addElement(statusKey);
	}
	
}
