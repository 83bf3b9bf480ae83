package com.brivibex.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.brivibex.chart.dataset.XYMultipleSeriesDataset;
import com.brivibex.chart.settings.ChartSettings;
import com.brivibex.chart.xml.IndicatorData;

import java.util.Hashtable;

/**
 * Outline chart
 *
 */
public class OutlineChart extends XYChart {

	private String	HISTOGRAM	=	"histogram";

	public OutlineChart(Context c, XYMultipleSeriesDataset dataset,ChartSettings ChartSettings) {
		super(c, dataset, ChartSettings);
	}

	/**
	 * Draws each output of the first indicator key: histograms as vertical bars down to bottom,
	 * other outputs as paths.
	 */
	@Override
	public void drawSeries(Canvas canvas, Paint paint, Hashtable<String, float[]> pointsArray,float bottom) {

		float[]	values;
		String key = "";
		boolean isHistogramChart = false;

		paint.setStrokeWidth(mRenderer.getIndicatorLineWidth());
		paint.setColor(mRenderer.getOutlineIndPositiveColor());
		paint.setStyle(Paint.Style.STROKE);
		/*
		 * for outline chart, hour string needs to be excluded to fetch the key for fetching values
		 */
		Hashtable<String, IndicatorData> indHash = mRenderer.getFullIndicatorData();
		if(indHash == null){
			return ;
		}
		// The part before VALUE_SEPERATOR picks the indicator; the rest, separator included, is
		// appended to the output keys. split treats the separator as a regular expression.
		IndicatorData ind = indHash.get(((String) mRenderer.getIndicatorKeyValue().get(0)).split(VALUE_SEPERATOR)[0]);
		String hours = (((String) mRenderer.getIndicatorKeyValue().get(0)).contains(VALUE_SEPERATOR)?((String) mRenderer.getIndicatorKeyValue().get(0)).substring(((String) mRenderer.getIndicatorKeyValue().get(0)).indexOf(VALUE_SEPERATOR)):"");
		for(String outline: ind.getOutputKey()){
			// indexOf finds the first match, so duplicate output keys share one line type.
			String type = (String) ind.getOutputLineType().get(ind.getOutputKey().indexOf(outline));
			
			/**
			 * Use the MACD and MACD signal line colors
			 */
			if(outline.equalsIgnoreCase("macd"))
				paint.setColor(mRenderer.getOutlineMACDColor());
		
			if(outline.equalsIgnoreCase("macd_signal"))
				paint.setColor(mRenderer.getOutlineMACDSignalColor());
			
			//from the volume key on, the hours value is no longer appended.
			if(outline.equalsIgnoreCase("volume"))
				hours = "";
			// hours is never restored, so every output after volume also goes without it.
			key = hours;
			if(!pointsArray.containsKey(outline+key)){
				continue;
			}
			values = pointsArray.get(outline+key);
			
			//pin the last x position to the right edge when the view ends at the last position.
			if(mRenderer.getxAxisPositions().get(mRenderer.getEndIndex() - 1) == mRenderer.getxAxisPositions().get(mRenderer.getxAxisPositions().size() - 1)){
				for(int count =0;count < values.length;count ++){ 
					values[values.length - 2] = mRenderer.getWidth() + mRenderer.getLeftMargin();
				}
			}
			if(type.equalsIgnoreCase(HISTOGRAM)){
				paint.setColor(mRenderer.getOutlineIndPositiveColor());
				isHistogramChart = true;
			}else{
				isHistogramChart = false;
			}
			// Histograms in a technical insight chart draw nothing.
			if(isHistogramChart && !mRenderer.isTechnicalInsightChart){
				float x;
				int size = values.length;
				paint.setStyle(Paint.Style.FILL);
				float divideBy = 3f;
				/*
				 * Widen the bars when the points are spaced further apart
				 */
				if(mRenderer.getIntervalBtwPoints() > mRenderer.getBaseIntervalBtwPoints()){
					// Example: an interval of 20 gives a 6 px bar.
					divideBy = 3f * (mRenderer.getIntervalBtwPoints()/10f);
				}
				paint.setStrokeWidth(divideBy);
				// The right margin counts floats. Example: 20 floats with margin 4 draw 8 bars.
				for(int i = 0;i < size - mRenderer.getIndicatorYAxisRightMargin(); i += 2) {
					x =  values[i];
					//draw a line from x, y to x, bottom
					canvas.drawLine(x, values[i + 1],x,bottom, paint);
				}


			}else if(!isHistogramChart){
				drawPath(canvas, values, paint, false,mRenderer.getIndicatorYAxisRightMargin());
			} 

		}
	}

}
