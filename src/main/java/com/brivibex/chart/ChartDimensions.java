package com.brivibex.chart;

/*
 * Setters in this class do nothing.
 */
public class ChartDimensions {
	/**
	 * There are no fields, so nothing passed to these setters can be read back.
	 */
	public void setVisible(boolean isVisible){
		
	}
	
	public void setWidth(float chartWidth){
		
	}
	
	public void setHeight(float chartHeight){
		
	}
	
	public void setScale(double chartScale){
		
	}
	
}
