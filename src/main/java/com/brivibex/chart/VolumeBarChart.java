/*
 * Draws one vertical bar for each point of the "volume" array, from the point's y down to the
 * given bottom, in the renderer's volume bar color. In technical insight mode, bars whose index
 * falls within the last getExtravalues() floats of the array are skipped.
 */
package com.brivibex.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.brivibex.chart.dataset.XYMultipleSeriesDataset;
import com.brivibex.chart.settings.ChartSettings;

import java.util.Hashtable;

/**
 * Volume bar chart
 *
 */
public class VolumeBarChart extends XYChart {
	
	/**
	 * Base bar stroke width in pixels.
	 */
	private	float	volumeWidth	=	3;
	
	public VolumeBarChart(Context c, XYMultipleSeriesDataset dataset,ChartSettings ChartSettings) {
		super(c, dataset, ChartSettings);
	}

	@Override
	public void drawSeries(Canvas canvas, Paint paint, Hashtable<String, float[]> pointsArray,float bottom) {
		paint.setColor(mRenderer.getVolumeBarColor());
		paint.setStyle(Paint.Style.FILL);
		/*
		 * Widen the bars when the points are spaced further apart
		 */
		float divideBy = volumeWidth;
		float[] 	values	=	pointsArray.get("volume");
		// Above the base spacing the width scales with the interval, e.g. an interval of 20 gives
		// 3 * 2 = 6 pixels.
		if(mRenderer.getIntervalBtwPoints() > mRenderer.getBaseIntervalBtwPoints()){
			divideBy = volumeWidth * (mRenderer.getIntervalBtwPoints()/10f);
		}
		paint.setStrokeWidth(divideBy);
		for(int i = 0;i < values.length;i += 2) {
			float		x =  values[i],
						y = values[i + 1];
			int extravalues = mRenderer.getExtravalues();
			if(!mRenderer.isTechnicalInsight || (mRenderer.isTechnicalInsight && i < (values.length - extravalues))){
				canvas.drawLine(x, y, x, bottom, paint);
			}
		}
	}

}
