/*
 * Carries the key, linetype and plottype strings of one output entry and maps them to and from a
 * JSON object that uses the same three key names.
 */
package com.brivibex.chart.json;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OutputList implements Serializable {

	private static final long serialVersionUID = 1L;
	private String key;
	private String linetype;
	private String plottype;

	public void fromJSON(JSONObject object) throws JSONException {
		// optString does not throw on a missing key, so a partial JSON object still parses.
		this.linetype = object.optString("linetype");
		this.key = object.optString("key");
		this.plottype = object.optString("plottype");
	}

	public String getKey() {
		return this.key;
	}

	public String getLinetype() {
		return this.linetype;
	}

	public String getPlottype() {
		return this.plottype;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setLinetype(String linetype) {
		this.linetype = linetype;
	}

	public void setPlottype(String plottype) {
		this.plottype = plottype;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject object = new JSONObject();
		// org.json's put removes the key when the value is null, so a field that is null is left
		// out of the result.
		object.put("linetype", this.linetype);
		object.put("key", this.key);
		object.put("plottype", this.plottype);
		return object;
	}
}
