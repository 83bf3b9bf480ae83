/*
 * Draws the candlestick or OHLC bars for one series. drawSeries reads four flat coordinate arrays
 * keyed high, low, open and close, with x at even indices and y at the following odd index. It
 * picks a bar width from the chart type and the point interval, and stores that width plus 5 as
 * the end-point space on the settings. It then draws each point's high-low wick, and either a
 * thick body line or open and close ticks, filling NaN y values in the arrays in place.
 */
package com.brivibex.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.brivibex.chart.dataset.XYMultipleSeriesDataset;
import com.brivibex.chart.draw.ChartConstants;
import com.brivibex.chart.settings.ChartSettings;
import com.brivibex.chart.util.ChartMath;

import java.util.Hashtable;

/**
 * The Candle OHLC Chart class.
 */
public class CandleOHLCChart extends XYChart {
	private float candleStickWidth = 3;
	private int ohlcWidth = 3;
	
	/**
	 * Builds a new candle OHLC chart instance.
	 * 
	 * @param context
	 *            the context
	 * @param dataset
	 *            the multiple series dataset
	 * @param renderer
	 *            the chart settings
	 */
	public CandleOHLCChart(Context context, XYMultipleSeriesDataset dataset,
			ChartSettings renderer) {
		super(context, dataset, renderer);
		// The tick size inherited from XYChart is replaced only when the settings ask for Y labels
		// adjusted to the tick size.
		if (mRenderer.isAdjustYLabelBasedOnTickSize()) {
			tickSize = mRenderer.getTickSize();
		}
	}

	@Override
	public void drawSeries(Canvas canvas, Paint paint,
			Hashtable<String, float[]> seriesPoints, float startPoint) {
		paint.setStyle(Paint.Style.FILL);

		float[] arrHighPoints = (float[]) seriesPoints.get("high");
		float[] arrLowPoints = (float[]) seriesPoints.get("low");
		float[] arrOpenPoints = (float[]) seriesPoints.get("open");
		float[] arrClosePoints = (float[]) seriesPoints.get("close");
		
		float highDefaultValue = ChartMath.minOfOddIndices(arrHighPoints);
		float lowDefaultValue = ChartMath.minOfOddIndices(arrLowPoints);
		float openDefaultValue = ChartMath.minOfOddIndices(arrOpenPoints);
		float closeDefaultValue = ChartMath.minOfOddIndices(arrClosePoints);
		float drawWidth = 0;

		if (mRenderer.getChartType() == ChartConstants.ChartType.CandleStickChart) {
			// Width grows only past the base interval; an interval of 20 gives 3 * (20 / 10) = 6,
			// while an interval at or below the base keeps 3.
			if (mRenderer.getIntervalBtwPoints() > mRenderer.getBaseIntervalBtwPoints()) {
				drawWidth = candleStickWidth*(mRenderer.getIntervalBtwPoints() / 10f);
			} else {
				drawWidth = candleStickWidth;
			}
		} else if (mRenderer.getChartType() == ChartConstants.ChartType.OHLCChart) {
			if (mRenderer.getIntervalBtwPoints() > mRenderer.getBaseIntervalBtwPoints()) {
				drawWidth = ohlcWidth*(mRenderer.getIntervalBtwPoints() / 10f);
			} else {
				drawWidth = ohlcWidth;
			}
		}
		
		// For any other chart type drawWidth stays 0, so the end space is 5.
		mRenderer.setEndPointSpace(drawWidth + 5);

		// k indexes x and temp = k + 1 indexes y; the open, low and close arrays must be at least
		// as long as the high array.
		for (int k = 0; k < arrHighPoints.length; k += 2) {

			int temp = k + 1;
			// The colour is chosen before NaN filling, and any comparison with NaN is false, so
			// such a point gets the negative colour here.
			paint.setColor(arrOpenPoints[temp] >= arrClosePoints[temp] ? mRenderer
					.getCandlePositiveColor()
					: mRenderer.getCandleNegativeColor());

			if (Float.valueOf(arrHighPoints[temp]).isNaN()) {
				arrHighPoints[temp] = highDefaultValue;
			}

			if (Float.valueOf(arrLowPoints[temp]).isNaN()) {
				arrLowPoints[temp] = lowDefaultValue;
			}

			if (Float.valueOf(arrOpenPoints[temp]).isNaN()) {
				arrOpenPoints[temp] = openDefaultValue;
			}

			if (Float.valueOf(arrClosePoints[temp]).isNaN()) {
				arrClosePoints[temp] = closeDefaultValue;
			}
			
			
			paint.setStrokeWidth(1);
			
			if(mRenderer.getChartType() == ChartConstants.ChartType.CandleStickChart && ChartSettings.haIndicator.equals("HA")){
				paint.setColor(Color.WHITE);
			}
			
			canvas.drawLine(arrHighPoints[k], arrHighPoints[temp],
					arrLowPoints[k], arrLowPoints[temp], paint);

			// In HA mode the wick is drawn white, and the colour is then recomputed from the
			// filled values.
			if (mRenderer.getChartType() == ChartConstants.ChartType.CandleStickChart && ChartSettings.haIndicator.equals("HA")) {
				paint.setColor(arrOpenPoints[temp] >= arrClosePoints[temp] ? mRenderer
						.getCandlePositiveColor()
						: mRenderer.getCandleNegativeColor());
			}

			if (mRenderer.getChartType() == ChartConstants.ChartType.CandleStickChart) {

				// Equal open and close would give a zero-length body, so close is shifted by 2 to
				// keep it visible.
				if (arrOpenPoints[temp] == arrClosePoints[temp]) {
					arrClosePoints[temp] = arrOpenPoints[temp] + 2;
				}
				paint.setStrokeWidth(drawWidth * 2);
				
				canvas.drawLine(arrOpenPoints[k], arrOpenPoints[temp], arrOpenPoints[k], arrClosePoints[temp], paint);

			} else if (mRenderer.getChartType() == ChartConstants.ChartType.OHLCChart) {

				// OHLC ticks keep stroke width 1: open extends drawWidth to the left, and close
				// extends drawWidth to the right.
				canvas.drawLine(arrOpenPoints[k], arrOpenPoints[temp],
						arrOpenPoints[k] - drawWidth, arrOpenPoints[temp], paint);

				canvas.drawLine(arrClosePoints[k], arrClosePoints[temp],
						arrClosePoints[k] + drawWidth, arrClosePoints[temp],
						paint);
			}

		}

	}
}
