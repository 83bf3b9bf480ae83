package com.brivibex.chart.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One indicator definition of the indicator XML (or JSON): its name, a description for the
 * picker, its inputs (name, default value, type: "int" or "double") and its outputs (the key of
 * the series the server sends, the line type: "line", "histogram" or "dot", and the plot type:
 * "inline" over the price chart, anything else in its own pane). The lists of one kind run in
 * parallel, index by index. Serializable: it travels in an Intent extra and in deep clones of the
 * chart settings.
 */
public class IndicatorData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String description;
	private List<String> inputName = new ArrayList<String>();
	private List<String> inputDefault = new ArrayList<String>();
	private List<String> inputType = new ArrayList<String>();
	private List<String> outputKey = new ArrayList<String>();
	private List<String> outputLineType = new ArrayList<String>();
	private List<String> outputPlotType = new ArrayList<String>();

	public IndicatorData(String name, String description) {
		this.name = name;
		this.description = description;
	}

	/**
	 * Adds an input; a missing type counts as "int".
	 */
	public void addInput(String name, String defaultValue, String type) {
		inputName.add(name);
		inputDefault.add(defaultValue == null ? "" : defaultValue);
		inputType.add(type == null || type.length() == 0 ? "int" : type);
	}

	/**
	 * Adds an output; a missing line type counts as "line" and a missing plot type as "outline".
	 */
	public void addOutput(String key, String lineType, String plotType) {
		outputKey.add(key);
		outputLineType.add(lineType == null || lineType.length() == 0 ? "line" : lineType);
		outputPlotType.add(plotType == null || plotType.length() == 0 ? "outline" : plotType);
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public List<String> getInputName() {
		return inputName;
	}

	public List<String> getInputDefault() {
		return inputDefault;
	}

	public List<String> getInputType() {
		return inputType;
	}

	public List<String> getOutputKey() {
		return outputKey;
	}

	public List<String> getOutputLineType() {
		return outputLineType;
	}

	public List<String> getOutputPlotType() {
		return outputPlotType;
	}
}
