/*
 * Renders price series for several line-style chart types onto an Android canvas, and drawSeries
 * picks the drawing path from the renderer's chart type. Input arrives as arrays of interleaved
 * pixel coordinates (x0, y0, x1, y1, ...) keyed by series title or by "close". Screen y grows
 * downward, so a smaller y is higher on the chart. The colored and partial variants turn the
 * renderer's previous close into a horizontal limit line and color or fill the parts above and
 * below it separately. Shapes go through the inherited drawPath, whose boolean flag is set for the
 * filled polygons, and copyOf trims or pads coordinate arrays.
 */
package com.brivibex.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.brivibex.chart.dataset.XYMultipleSeriesDataset;
import com.brivibex.chart.draw.ChartConstants.ChartType;
import com.brivibex.chart.settings.ChartSettings;
import com.brivibex.chart.util.ChartMath;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class LineChart extends XYChart {

	//	Color Codes
	private int green_color = -8534667;
	private int red_color 	= -41121;

	/**
	 * When the renderer asks for Y labels adjusted to the tick size, the inherited tickSize is
	 * taken from the renderer here, so it holds from construction on.
	 */
	public LineChart(Context ctx, XYMultipleSeriesDataset dataset,ChartSettings ChartSettings) {
		super(ctx, dataset, ChartSettings);
		if(mRenderer.isAdjustYLabelBasedOnTickSize()){
			tickSize = mRenderer.getTickSize();		
		}
	}

	/**
	 * Same contract as java.util.Arrays.copyOf: a negative length throws, and a length beyond src
	 * yields trailing zeros.
	 */
	public static float[] copyOf(float[] src,int length){
	    if(length < 0){
	        throw new NegativeArraySizeException(Integer.toString(length));
	    }
	    return copyOfRange(src,0,length);
	}
	/**
	 * Returns end - start floats from src starting at start; start must lie in 0..src.length and
	 * must not exceed end. Only the part that exists in src is copied and the rest stays 0, e.g. a
	 * src of 4 floats with start 0 and end 6 gives the 4 values followed by two zeros.
	 */
	public static float[] copyOfRange(float[] src, int start, int end) {
		 if (start > end) {
		    throw new IllegalArgumentException();
		 }
		int originalLength = src.length;
		if (start < 0 || start > originalLength) {
		    throw new ArrayIndexOutOfBoundsException();
		 }
		 int resultLength = end - start;
		 int copyLength = Math.min(resultLength, originalLength - start);
		 float[] result = new float[resultLength];
		 System.arraycopy(src, start, result, 0, copyLength);
		 return result;
	}

	/**
	 * Picks one of four paths: streaming (every series), spark line colored, spark area colored or
	 * partial area (both split at the previous-close line), or the plain branch, which is taken
	 * exactly for LineChart, AreaChart, SparkLineChart and SparkAreaChart. Any other type that the
	 * middle branch does not match draws nothing.
	 */
	@Override
	public void drawSeries(Canvas canvas, Paint paint, Hashtable<String, float[]> pointsArray,float bottom) {

		paint.setStrokeWidth(mRenderer.getLineChartLineWidth());

		float[]	values;
		float 	min,x,y,progressXPosition,progressYPosition,limitYPosition,ratio ;
		int 	seriesCount, yCount;
		Double valueOfLimit;

		/**
		 * Draw the streaming chart.
		 */
		if(mRenderer.getChartType() == ChartType.StreamingChart)
		{
			seriesCount = mDataset.getSeriesCount();
			for(int count = 0;count < seriesCount; count++){
				values	=	pointsArray.get(mDataset.getSeriesAt(count).getTitle());
				// The minimum is taken over the odd positions of the array, which hold the y
				// values.
				min = ChartMath.minOfOddIndices(values);

				/*
				 * Replace NaN values with the minimum so that the line is drawn from the beginning
				 */
				yCount = values.length;
				for(int i = 0; i < yCount;i++){
					if((new Float(values[i])).isNaN()){
						values[i] = min;
					}
				}
				// Series colors are indexed by series position, so getColors() needs at least as
				// many entries as the dataset has series.
				paint.setColor(mRenderer.getColors()[count]);
				drawPath(canvas, values, paint, false,0);
			}
		}else if(this.mRenderer.getChartType() != ChartType.LineChart && this.mRenderer.getChartType() != ChartType.AreaChart && this.mRenderer.getChartType() != ChartType.SparkLineChart && this.mRenderer.getChartType() != ChartType.SparkAreaChart){

			/**
			 * Draw the colored spark line, colored spark area and partial area charts.
			 */
			if(mRenderer.getChartType() == ChartType.SparkLineColoredChart ){
				paint.setStyle(Paint.Style.FILL);
				values = pointsArray.get("close");
				paint.setColor(this.mRenderer.getLineColor());
				valueOfLimit = Double.valueOf(mRenderer.getPrevClose());
				// Maps the previous close to a pixel row: bottom minus pixels per unit times its
				// distance above the axis minimum. E.g. bottom 200, 2 px per unit, axis min 100
				// and previous close 105 give row 190.
				limitYPosition = (float) (this.mRenderer.getBottom() - (this.mRenderer.getyPixelsPerUnit() * (valueOfLimit - this.mRenderer.getYAxisMin())));
				// Walks the points two floats at a time; each pass handles the segment from this
				// point to the next one.
				for(int i = 0;i < values.length;i = i+2) {
					progressXPosition = values[i];
					progressYPosition = values[i+1];

					// A start point below the limit line (larger y) uses the negative color,
					// otherwise the positive one.
					paint.setColor(limitYPosition < progressYPosition ? this.mRenderer.getNegativeLineColor() :this.mRenderer.getPositiveLineColor());
					// Draw up to the next point, splitting the segment where it crosses the limit

					if(i+3 <= values.length){
						// The segment crosses the limit only when its endpoints lie strictly on
						// opposite sides; an endpoint exactly on the limit is not a crossing.
						if((limitYPosition > progressYPosition  && limitYPosition < values[i+3]) || (limitYPosition <  progressYPosition  				
								&& limitYPosition > values[i+3])){
							// A next point above the limit means the segment rises through it, so
							// the first part is negative and the rest positive; the else branch is
							// the mirror case.
							if(limitYPosition > values[i+3]){
								paint.setColor(this.mRenderer.getNegativeLineColor());
								// Fraction of the segment before the crossing. E.g. from (10, 180)
								// to (20, 200) with the limit at 190 it is 0.5, so the first part
								// ends at (15, 190) and drawing resumes from there.
								ratio = (limitYPosition - progressYPosition) / (values[(i + 3)] - progressYPosition);
								//draw from progress to center
								canvas.drawLine(progressXPosition, progressYPosition,progressXPosition + ratio * (values[(i+2)] - progressXPosition) , limitYPosition, paint);
								paint.setColor(this.mRenderer.getPositiveLineColor());
								//From center to next position
								progressXPosition = 	progressXPosition + ((limitYPosition - progressYPosition) / (values[i + 3] - progressYPosition)) * (values[(i + 2)] - progressXPosition);
								progressYPosition = limitYPosition;
								x =  values[(i + 2)];
								y = values[(i + 3)];
							}else{
								paint.setColor(this.mRenderer.getPositiveLineColor());
								ratio = (limitYPosition - progressYPosition) / (values[(i + 3)] - progressYPosition);
								//draw from progress to center
								canvas.drawLine(progressXPosition, progressYPosition,progressXPosition + ratio * (values[(i+2)] - progressXPosition) , limitYPosition, paint);
								paint.setColor(this.mRenderer.getNegativeLineColor());							
								//From center to next position
								progressXPosition = 	progressXPosition + ((limitYPosition - progressYPosition) / (values[i + 3] - progressYPosition)) * (values[(i + 2)] - progressXPosition);
								progressYPosition = limitYPosition;
								x =  values[(i + 2)];
								y = values[(i + 3)];							
							}				
						} else {
							x =  values[(i + 2)];
							y = values[(i + 3)];					
						}
						// Draws the remaining part of the segment, or the whole segment when it
						// does not cross.
						canvas.drawLine(progressXPosition , progressYPosition, x, y, paint);
					}
				}
			}
			else if(mRenderer.getChartType() == ChartType.SparkAreaColoredChart){
				// Builds two polygons: first the region above the limit, filled with the positive
				// area color, then the region below it, filled with the negative color.
				values = pointsArray.get("close");
				valueOfLimit = Double.valueOf(mRenderer.getPrevClose());
				limitYPosition = (float) (this.mRenderer.getBottom() - (this.mRenderer.getyPixelsPerUnit() * (valueOfLimit - this.mRenderer.getYAxisMin())));
				boolean isPrevAbove = false;
				List<Float>	tempYValues = new ArrayList<Float>();
				// The polygon starts at the first point only when that point lies above the limit;
				// otherwise it starts at the first crossing.
				if(values[1] < limitYPosition){
					isPrevAbove = true;
					tempYValues.add(values[0]);
					tempYValues.add(values[1]);
				}
				for (int i = 3; i < values.length; i +=2) {
					// Current point is above the limit and previous was below or vice versa
					float y1 = values[i-2], y2 = values[i];
					if(((y1 < limitYPosition) && (y2 > limitYPosition)) || ((y1 > limitYPosition) && (y2 < limitYPosition))){
						float x1 = values[i-3], x2 = values[i-1];
						// Linear interpolation of the x where the segment meets the limit, e.g.
						// (10, 180) to (20, 200) with the limit at 190 gives 15.
						float newX = x1 + (((x2 - x1)*(limitYPosition - y1))/(y2 - y1));
						tempYValues.add(newX);
						tempYValues.add(limitYPosition);
						// Leaving the above side adds only the crossing, while entering it adds
						// the crossing and the new point. Every run of above points therefore
						// starts and ends on the limit, so consecutive runs are joined along the
						// limit line, which encloses no area.
						if(y2 > limitYPosition){
							isPrevAbove = false;
						}else{							
							tempYValues.add(values[i-1]);
							tempYValues.add(values[i]);
							isPrevAbove = true;
						}
						continue;
					}
					// Skips a point only while the walk is below the limit and the point is still
					// below; every other point becomes a vertex.
					if(!(isPrevAbove == false && values[i] > limitYPosition)){
						tempYValues.add(values[i-1]);
						tempYValues.add(values[i]);
					}
				}

				// Four extra floats close the shape with the vertices (last x, limit) and (first
				// x, limit).
				float[] abovePolygon = new float[tempYValues.size()+4];
				for (int i = 0; i < tempYValues.size(); i++) {
					abovePolygon[i] = tempYValues.get(i);
				}
				if(tempYValues.size() > 0){
					abovePolygon[tempYValues.size()] 	=	abovePolygon[tempYValues.size() - 2]; 
					abovePolygon[tempYValues.size() + 1] =	limitYPosition;
					abovePolygon[tempYValues.size() + 2] =	abovePolygon[0]; 
					abovePolygon[tempYValues.size() + 3] =	abovePolygon[tempYValues.size() + 1];
					yCount	=	abovePolygon.length;
					for(int counter = 0;counter < yCount;counter+=2){
						// y values above the canvas top are clamped to row 0.
						if(abovePolygon[counter+1]<0)
							abovePolygon[counter+1] = 0;
					}
					paint.setColor(mRenderer.getPositiveAreaColor());
					paint.setStyle(Paint.Style.FILL);
					drawPath(canvas, abovePolygon, paint, true,0);
				}

				// Mirror pass for the region below the limit, with every comparison reversed.
				isPrevAbove = false;
				tempYValues = new ArrayList<Float>();
				if(values[1] > limitYPosition){
					isPrevAbove = true;
					tempYValues.add(values[0]);
					tempYValues.add(values[1]);
				}
				for (int i = 3; i < values.length; i +=2) {
					// Current point is above the limit and previous was below or vice versa
					float y1 = values[i-2], y2 = values[i];
					
					/*
					 * Nudge a point lying exactly on the limit
					 */ 
					if(limitYPosition == y2)
						y2 = (float)(y2 - 0.00001);
					
					// After the nudge, a point exactly on the limit counts as slightly above, so
					// it ends a below run as a crossing instead of being skipped.
					if(((y1 < limitYPosition) && (y2 > limitYPosition)) || ((y1 > limitYPosition) && (y2 < limitYPosition))){
						float x1 = values[i-3], x2 = values[i-1];

						float newX = x1 + (((x2 - x1)*(limitYPosition - y1))/(y2 - y1));
						tempYValues.add(newX);
						tempYValues.add(limitYPosition);
						if(y2 < limitYPosition){
							isPrevAbove = false;
						}else{							
							tempYValues.add(values[i-1]);
							// Stores the nudged y2 rather than values[i].
							tempYValues.add(y2);
							isPrevAbove = true;
						}
						continue;
					}
					if(!(isPrevAbove == false && y2 < limitYPosition)){
						tempYValues.add(values[i-1]);
						tempYValues.add(y2);
					}
				}
				// Closed the same way as the above polygon, with (last x, limit) and (first x,
				// limit).
				float[] belowPolygon = new float[tempYValues.size()+4];
				for (int i = 0; i < tempYValues.size(); i++) {
					belowPolygon[i] = tempYValues.get(i);
				}
				if(tempYValues.size() > 0){
					belowPolygon[tempYValues.size()] 	=	belowPolygon[tempYValues.size() - 2]; 
					belowPolygon[tempYValues.size() + 1] =	limitYPosition;
					belowPolygon[tempYValues.size() + 2] =	belowPolygon[0]; 
					belowPolygon[tempYValues.size() + 3] =	belowPolygon[tempYValues.size() + 1];
					for(int counter = 0,len =  belowPolygon.length; counter < len;counter+=2){
						if(belowPolygon[counter+1]<0)
							belowPolygon[counter+1] = 0;
					}

					paint.setColor(mRenderer.getNegativeAreaColor());
					paint.setStyle(Paint.Style.FILL);
					drawPath(canvas, belowPolygon, paint, true,0);
				}
			}else if(mRenderer.getChartType() == ChartType.PartialAreaChart){

				/**
				 * Draw the partial area chart.
				 */
				values = pointsArray.get("close");
				valueOfLimit = Double.valueOf(mRenderer.getPrevClose());
				// Same limit and the same two-pass split as the colored area chart; in addition
				// each polygon can get a stroked outline over part of it.
				limitYPosition = (float) (this.mRenderer.getBottom() - (this.mRenderer.getyPixelsPerUnit() * (valueOfLimit - this.mRenderer.getYAxisMin())));
				boolean isPrevAbove = false;
				List<Float>	tempYValues = new ArrayList<Float>();
				if(values[1] < limitYPosition){
					isPrevAbove = true;
					tempYValues.add(values[0]);
					tempYValues.add(values[1]);
				}
				for (int i = 3; i < values.length; i +=2) {
					// Current point is above the limit and previous was below or vice versa
					float y1 = values[i-2], y2 = values[i];
					if(((y1 < limitYPosition) && (y2 > limitYPosition)) || ((y1 > limitYPosition) && (y2 < limitYPosition))){
						float x1 = values[i-3], x2 = values[i-1];
						float newX = x1 + (((x2 - x1)*(limitYPosition - y1))/(y2 - y1));
						tempYValues.add(newX);
						tempYValues.add(limitYPosition);
						if(y2 > limitYPosition){
							isPrevAbove = false;
						}else{							
							tempYValues.add(values[i-1]);
							tempYValues.add(values[i]);
							isPrevAbove = true;
						}
						continue;
					}
					if(!(isPrevAbove == false && values[i] > limitYPosition)){
						tempYValues.add(values[i-1]);
						tempYValues.add(values[i]);
					}
				}

				float[] abovePolygon = new float[tempYValues.size()+4];
				for (int i = 0; i < tempYValues.size(); i++) {
					abovePolygon[i] = tempYValues.get(i);
				}
				int length = tempYValues.size();
				if(length>0){
					// Shifts the polygon's first x one pixel right; the closing vertex copies
					// abovePolygon[0] afterwards, so the closing edge moves with it.
					abovePolygon[0] = abovePolygon[0] + 1; // offset the first x by one pixel
					abovePolygon[tempYValues.size()] 	=	abovePolygon[tempYValues.size() - 2]; 
					abovePolygon[tempYValues.size() + 1] =	limitYPosition;
					abovePolygon[tempYValues.size() + 2] =	abovePolygon[0]; 
					abovePolygon[tempYValues.size() + 3] =	abovePolygon[tempYValues.size() + 1];
					for(int counter = 0,len =  abovePolygon.length; counter < len;counter+=2){
						if(abovePolygon[counter+1]<0)
							abovePolygon[counter+1] = 0;
					}

					// The outline keeps as many leading floats as the absolute difference between
					// the renderer's partial value count and the polygon length; an empty result
					// skips the outline.
					float[] partialPolygon = copyOf(abovePolygon, Math.abs(this.mRenderer.getPartialValueCount() - abovePolygon.length));
					paint.setColor(mRenderer.getPositiveAreaColor());
					paint.setStyle(Paint.Style.FILL);
					// The fill is drawn before the stroke so the outline stays visible on top of
					// it.
					drawPath(canvas, abovePolygon, paint, true,0);
					if(partialPolygon.length != 0){
						paint.setColor(this.mRenderer.getPositiveLineColor());
						paint.setStyle(Paint.Style.STROKE);
						drawPath(canvas, partialPolygon, paint, false,0);
					}
				}

				isPrevAbove = false;
				boolean isLast = false;
				tempYValues = new ArrayList<Float>();
				if(values[1] > limitYPosition){
					isPrevAbove = true;
					tempYValues.add(values[0]);
					tempYValues.add(values[1]);
				}
				for (int i = 3; i < values.length; i +=2) {
					// Current point is above the limit and previous was below or vice versa
					float y1 = values[i-2], y2 = values[i];

					/*
					 * Nudge a point lying exactly on the limit
					 */ 
					if(limitYPosition == y2)
						y2 = (float)(y2 - 0.00001);

					// Index of the y value w points before the last point, where w is the partial
					// chart width; e.g. 10 points (20 floats) and width 2 give 15, the y of the
					// eighth point. isLast records whether that point reached the polygon.
					int partialValueCount = values.length - (2 * this.mRenderer.getPartialChartWidth()) - 1;
					if(((y1 < limitYPosition) && (y2 > limitYPosition)) || ((y1 > limitYPosition) && (y2 < limitYPosition))){
						float x1 = values[i-3], x2 = values[i-1];

						float newX = x1 + (((x2 - x1)*(limitYPosition - y1))/(y2 - y1));
						tempYValues.add(newX);
						tempYValues.add(limitYPosition);
						if(i == partialValueCount){ // if this checks to stop the last point of area
							isLast = true; 
						}
						if(y2 < limitYPosition){
							isPrevAbove = false;
						}else{							
							tempYValues.add(values[i-1]);
							tempYValues.add(y2);
							isPrevAbove = true;
							if(i == partialValueCount){ // if this checks to stop the last point of area
								isLast = true; 
							}
						}
						continue;
					}
					if(!(isPrevAbove == false && y2 < limitYPosition)){
						if(i == partialValueCount){ // if this checks to stop the last point of area
							isLast = true; 
						}
						tempYValues.add(values[i-1]);
						tempYValues.add(y2);
					}
				}

				float[] belowPolygon = new float[tempYValues.size()+4];
				for (int i = 0; i < tempYValues.size(); i++) {
					belowPolygon[i] = tempYValues.get(i);
				}
				length = tempYValues.size();
				if(length>0){
					belowPolygon[0] = belowPolygon[0] + 1; // offset the first x by one pixel
					belowPolygon[tempYValues.size()] 	=	belowPolygon[tempYValues.size() - 2]; 
					belowPolygon[tempYValues.size() + 1] =	limitYPosition;
					belowPolygon[tempYValues.size() + 2] =	belowPolygon[0]; 
					belowPolygon[tempYValues.size() + 3] =	belowPolygon[tempYValues.size() + 1];
					for(int counter = 0,len =  belowPolygon.length; counter < len;counter+=2){
						if(belowPolygon[counter+1]<0)
							belowPolygon[counter+1] = 0;
					}
					// When isLast is set, the outline drops the last 6 floats, which are the four
					// closing values plus the last point pair.
					int addonValue = 0;
					if(isLast)
						addonValue = 6; 
					float[] partialPolygon;
					// With a partial chart width of 0, only the four closing values are dropped,
					// whatever isLast says.
					if(this.mRenderer.getPartialChartWidth() == 0){
						partialPolygon = copyOf(belowPolygon, belowPolygon.length - 4);	
					} else{
						partialPolygon = copyOf(belowPolygon, belowPolygon.length - addonValue);
					}

					paint.setColor(mRenderer.getNegativeAreaColor());
					paint.setStyle(Paint.Style.FILL);
					drawPath(canvas, belowPolygon, paint, true,0);
					if(partialPolygon.length != 0){
						paint.setColor(this.mRenderer.getNegativeLineColor());
						paint.setStyle(Paint.Style.STROKE);
						drawPath(canvas, partialPolygon, paint, false,0);
					}

				}

			}
		} else 
		{

			/**
			 * Draw the line, area and spark line charts.
			 */

			values = pointsArray.get("close");

			/*
			 * Replace NaN values with the minimum so that the line is drawn from the beginning
			 */
			min = ChartMath.minOfOddIndices(values);
			yCount = values.length;
			for(int i = 0; i < yCount;i++){
				if((new Float(values[i])).isNaN()){
					values[i] = min;
				}
			}

			if(mRenderer.isFillBelowLine()){
				float[] tempYValues8;
				paint.setColor(this.mRenderer.getFillBelowLineColor());

				// A copy of the points plus four floats that close the area at the chart bottom:
				// (last x, bottom) and (first x, bottom).
				float[] tempYValues2 = new float[values.length+4];
				for (int i = 0; i < values.length; i++) {
					tempYValues2[i] = values[i];
				}
				// Runs after the copy, so it moves only the stroked line's first x one pixel
				// right, not the filled area.
				values[0] = values[0] +1 ;
				tempYValues2[values.length] 	=	tempYValues2[values.length - 2]; 
				tempYValues2[values.length + 1] =	bottom;
				tempYValues2[values.length + 2] =	tempYValues2[0]; 
				tempYValues2[values.length + 3] =	tempYValues2[values.length + 1];
				
				tempYValues8 = tempYValues2;
				tempYValues2 = null;
				
				paint.setStyle(Paint.Style.FILL);
				if(this.mRenderer.isApplyGradientColor()){
					// Vertical gradient from y 0 to the gradient height; rows past that height
					// keep the end color because of CLAMP.
					paint.setShader(new LinearGradient(0, 0, 0, this.mRenderer.getGradientHeight(), this.mRenderer.getGradientStartColor(), this.mRenderer.getGradientEndColor(),Shader.TileMode.CLAMP));
				}
				drawPath(canvas, tempYValues8, paint, true, 0);
				// Clearing the shader keeps the gradient off the line drawn next, and that line is
				// one pixel wider than the configured width whenever the area is filled.
				paint.setShader(null);
				paint.setStrokeWidth(mRenderer.getLineChartLineWidth()+1);
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(this.mRenderer.getLineColor());
			// In technical insight mode drawPath receives twice the extra value count, which is
			// that many x/y pairs expressed in floats; a null count is passed as 0.
			if(mRenderer.isTechnicalInsight){
				Integer extravalues = mRenderer.getExtravalues();
				drawPath(canvas, values, paint, false,0,(extravalues != null ? extravalues: 0) *2);
			}else{
				drawPath(canvas, values, paint, false,0);

			}
		}
	}

}
