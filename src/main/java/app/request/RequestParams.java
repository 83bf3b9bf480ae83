package app.request;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds keyed fields in a Hashtable, whose order is not kept, and raw fields in insertion order;
 * toString renders both.
 */
public class RequestParams {
	private int timeout = 0;
	private Hashtable<String, String> params = null;
	private Vector<String> rawParams = null;
	private String prefix = "";
	private String secCode = "";
	
	public RequestParams(){
		this.rawParams = new Vector<String>();
		this.params = new Hashtable<String, String>();
	}
	
	/**
	 * adds key value pair to the parameters list. both key and value will be ignored if either is null
	 * @param key key name
	 * @param value value
	 * @return RequestParams object
	 */
	public RequestParams put(String key, String value){
		if(value != null && key != null){
			this.params.put(key, value);
		}
		
		return this;
	}
	
	/**
	 * adds value to an array of raw parameters. value will be ignored if null.
	 * @param value value
	 * @return RequestParams object
	 */
	public RequestParams add(String value){
		if(value != null){
			this.rawParams.addElement(value);
		}
		
		return this;
	}
	
	/**
	 * Resets timeout and both collections but leaves prefix and secCode untouched.
	 */
	public void clear(){
		timeout = 0;
		params.clear();
		rawParams.clear();
	}
	
	public int getTimeout(){
		return timeout;
	}
	
	/**
	 * Returns comma-joined key=value pairs, or null when empty; {A=1,B=2} may come out as
	 * "A=1,B=2" or "B=2,A=1".
	 */
	public String buildQuery(){
		Enumeration<String> e = params.keys();
		String result = "";
		while(e.hasMoreElements()){
			String key = e.nextElement();
			result += ("," + key + "=" + params.get(key));
		}
		
		if(result.length() > 0){
			return result.substring(1);
		}
		
		return null;
	}
	
	public String getSecCode(){
		return secCode;
	}
	
	public void setTimeout(int timeout){
		this.timeout = timeout;
	}
	
	public void setSecCode(String secCode){
		this.secCode = secCode;
	}
	
	/**
	 * Example: timeout 800, raw ["X=1","Y=2"], keyed {K=v} gives "800 <X=1|Y=2>##K=v##"; with 888
	 * it gives "888 {(X=1)(Y=2)}##K=v##".
	 */
	@Override
	public String toString(){
		String result = null;
		String rawStr = "";
		String queryStr = buildQuery();
		int i = 0;
		int len = 0;
		
		// code 888 wraps each raw parameter in parentheses instead of joining them with '|'
		if(timeout == 888){
			len = rawParams.size();
			for(i=0; i<len; i++){
				rawStr += "(" + rawParams.elementAt(i) + ")";
			}

			result = timeout + " " + prefix + "{" + rawStr + "}";
			
			if(queryStr != null){
				result += ("##" + queryStr + "##");
			}
		}else{
			len = rawParams.size();
			for(i=0; i<len; i++){
				rawStr += "|" + rawParams.elementAt(i);
			}
			
			// Drops the leading '|'; no raw fields gives "<>".
			if(rawStr.length() > 0){
				rawStr = rawStr.substring(1);
			}
			
			result = timeout + " " + prefix + "<" + rawStr + ">";
			
			if(queryStr != null){
				result += ("##" + queryStr + "##");
			}
		}
		
		return result;
	}
}
