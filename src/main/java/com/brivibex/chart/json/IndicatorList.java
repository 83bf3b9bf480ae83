/*
 * Turns the "IndicatorList" array of a JSON object into a list of Indicator objects, parsing each
 * JSON object element with Indicator.fromJSON, and hands that list out through getIndicators.
 */
package com.brivibex.chart.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndicatorList {
	private List<Indicator> indicators = new ArrayList<Indicator>();

	public void fromJSON(JSONObject jsonObject) throws JSONException {
		JSONArray jsonArray = jsonObject.getJSONArray("IndicatorList");
		// Each call replaces the earlier list instead of adding to it; getJSONArray throws
		// JSONException when the key is absent or not an array.
		this.indicators = new ArrayList<Indicator>(jsonArray.length());
		for (int i = 0;; i++) {
			if (i >= jsonArray.length())
				return;
			Object object = jsonArray.get(i);
			if ((object instanceof JSONObject)) {
				Indicator indicator = new Indicator();
				indicator.fromJSON((JSONObject) object);
				this.indicators.add(indicator);
			} else {
				this.indicators.add((Indicator) object);
			}
		}
	}

	public List<Indicator> getIndicators() {
		return this.indicators;
	}
}
