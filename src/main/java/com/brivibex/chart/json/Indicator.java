/*
 * Reads one indicator definition out of a JSON object with fromJSON and hands it to the chart as
 * IndicatorData through toIndicatorData. Inputs are held as three-string arrays of name, default
 * and type, and outputs as OutputList objects. Both are copied into the IndicatorData in the order
 * they were read.
 */
package com.brivibex.chart.json;

import com.brivibex.chart.xml.IndicatorData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One indicator of the JSON indicator list:
 * {@code {"name":"SMA","description":"...","inputs":[{"name":"Period","default":"20","type":"int"}],
 * "outputs":[{"key":"SMA","linetype":"line","plottype":"inline"}]}}.
 */
public class Indicator implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String description;
	private List<String[]> inputs = new ArrayList<String[]>();
	private List<OutputList> outputs = new ArrayList<OutputList>();

	public void fromJSON(JSONObject object) throws JSONException {
		this.name = object.optString("name");
		// A missing description falls back to the name read on the line above, so the name has to
		// be set first.
		this.description = object.optString("description", this.name);
		// Fresh lists, so calling fromJSON a second time replaces the earlier entries instead of
		// appending to them.
		this.inputs = new ArrayList<String[]>();
		this.outputs = new ArrayList<OutputList>();
		JSONArray in = object.optJSONArray("inputs");
		for (int i = 0; in != null && i < in.length(); i++) {
			JSONObject input = in.getJSONObject(i);
			// optString gives an empty string for a missing key, and addInput later turns an empty
			// type into int.
			this.inputs.add(new String[] { input.optString("name"), input.optString("default"), input.optString("type") });
		}
		JSONArray out = object.optJSONArray("outputs");
		for (int i = 0; out != null && i < out.length(); i++) {
			OutputList output = new OutputList();
			output.fromJSON(out.getJSONObject(i));
			this.outputs.add(output);
		}
	}

	public String getName() {
		return this.name;
	}

	/**
	 * The same definition in the form the chart reads.
	 */
	public IndicatorData toIndicatorData() {
		IndicatorData data = new IndicatorData(this.name, this.description);
		for (String[] input : this.inputs) {
			data.addInput(input[0], input[1], input[2]);
		}
		for (OutputList output : this.outputs) {
			data.addOutput(output.getKey(), output.getLinetype(), output.getPlottype());
		}
		return data;
	}
}
