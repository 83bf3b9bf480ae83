/*
 * Builds an AChartEngine view that shows three bar series of rating percentages per date, plus
 * actual and target price lines on a separate right-hand scale. createView reads the hashtable's
 * lists into the field arrays and derives the bar totals. It then parses yyyyMMdd dates, builds
 * the dataset through createDataset and addSeries, and styles the renderer through initRenderer
 * and configureRenderer. The lists ratingDates, seriesValues and actualPriceDates are scratch
 * buffers that are cleared and refilled during each createView call. density and densityDpi must
 * be set before the renderer helpers run.
 */
package app.ratings;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.view.View;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.chart.CombinedXYChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class RatingsChart
{
 // to get separate ratings from charthash
 private double buyTotals[], holdTotals[],buyOverweight[],holdRatings[],sellUnderweight[],ratings[],targetPrices[],actualPrices[];
 /**
  * dates holds the DATE list and priceDates the DATEOFPRICECHART list, both as yyyyMMdd strings
  * that are parsed later.
  */
 private String priceDates[],dates[];
 private Context context;
 /**
  * Display scale factor read in createView; it multiplies every text size, margin and line width,
  * so createView must set it before initRenderer runs.
  */
 float density;
 // to get colors
 int ratingsColor=0xffA7C547,buyColor=0xffF7CA41,holdColor=0xffE84E4B,sellColor=0xff9E90A3,priceColor=0xff00C2BB;
 /**
  * Compared against the exact values 120, 240, 320 and 480 to pick text sizes and margins; any
  * other dpi takes the default branch.
  */
 private int densityDpi;
 // to define labels
 String ratingLabels[] = new String[] {
		 	 "Buy    ",
			 "Hold    "	,
			 "Sell    "
			 };
			 
 /**
  * Scratch list holding one Date array per price series; it is cleared before refilling so
  * repeated createView calls on one instance don't accumulate entries.
  */
 List<Date[]> actualPriceDates = new ArrayList<Date[]>();

 /**
  * Holds the same parsed date array three times, one per rating bar series, because createDataset
  * reads xValues.get(i) for each label.
  */
 List<Date[]> ratingDates = new ArrayList<Date[]>();

 /**
  * Holds the three rating arrays first; it is then cleared and refilled with one price array
  * before each addSeries call.
  */
 List<double[]> seriesValues = new ArrayList<double[]>();
 
 DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
 
 /**
  * 86400000 ms is one day, so this is 20 days; the int product 1,728,000,000 stays below
  * Integer.MAX_VALUE, so it doesn't overflow before widening to double.
  */
 double leftPadMillis = 86400000*20;
 /**
  * Added twice beyond the last rating date to set the right edge of the initial view and of the
  * zoom and pan limits.
  */
 double rightPadMillis = 889032704;

 /**
  * Adds one TimeSeries per name to an existing dataset on scale pos, pairing xValues.get(i) with
  * yValues.get(i) by position. Each y array must be at least as long as its date array, or
  * indexing throws; extra y values are ignored. Values are added into the series, so the caller
  * may clear the lists afterwards.
  */
 public void addSeries(XYMultipleSeriesDataset dataset, String[] seriesNames,
	      List<Date[]> xValues, List<double[]> yValues,int pos) {
	    int length = seriesNames.length;
	    for (int i = 0; i < length; i++) {
	      TimeSeries series = new TimeSeries(seriesNames[i],pos);
	      Date[] xV = xValues.get(i);
	      double[] yV = yValues.get(i);
	      int seriesLength = xV.length;
	      for (int k = 0; k < seriesLength; k++) {
	        series.add(xV[k], yV[k]);
	      }
	      dataset.addSeries(series);
	    }
	  }
 /**
  * Builds a fresh dataset from parallel arrays the same way addSeries does, except that each
  * series is created without a scale argument.
  */
 protected XYMultipleSeriesDataset createDataset(String[] seriesNames,List<Date[]> xValues,List<double[]> yValues,XYMultipleSeriesRenderer render) {
		    XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		    
		    
		    int length = seriesNames.length;
		    for (int i = 0; i < length; i++) {
		      TimeSeries series = new TimeSeries(seriesNames[i]);
		      Date[] xV = xValues.get(i);
		      double[] yV = yValues.get(i);
		      int seriesLength = xV.length;
		      for (int k = 0; k < seriesLength; k++) {
		        series.add(xV[k], yV[k]);
		      }
		      dataset.addSeries(series);
		    }
		    return dataset;
		  }
 /**
  * Turns the hashtable into a combined chart view. Each value must be an ArrayList whose elements
  * print as a number, "NA" or empty text; "NA" and empty text leave 0.0 at that index, and other
  * text throws NumberFormatException. DATE must be present and non-empty, and each of the three
  * bar arrays needs at least as many entries as DATE. Missing or unparseable price dates raise
  * IllegalArgumentException.
  */
 public View createView(Context context, Hashtable chartHashtable) {
		this.context=context;
		density = context.getResources().getDisplayMetrics().density;
		densityDpi=context.getResources().getDisplayMetrics().densityDpi;
		// put chart hash values to arrays
			
		Enumeration enm=chartHashtable.keys();
		while (enm.hasMoreElements()) {
		     String chartKey=((String)enm.nextElement());
		     // Keys are matched ignoring case and Hashtable enumeration order is arbitrary, so
		     // each branch fills only its own arrays; work that combines two keys runs after the
		     // loop.
		     if(chartKey.equalsIgnoreCase("RATINGS"))
		     {
		    	 ArrayList chartArraystr =(ArrayList) chartHashtable.get(chartKey);
		   		 ratings = new double[chartArraystr.size()];
		   		 for(int i=0;i<chartArraystr.size();i++){
		   			 if(!chartArraystr.get(i).toString().equalsIgnoreCase("NA") && !chartArraystr.get(i).toString().equalsIgnoreCase("")){
		   				 ratings[i] = Double.parseDouble(chartArraystr.get(i).toString()) ;
		   			 }
		   		 }
		     }else if(chartKey.equalsIgnoreCase("SELLUNDERWEIGHTRATING"))
		     {
		    	 ArrayList chartArraystr =(ArrayList) chartHashtable.get(chartKey);
		   		 sellUnderweight = new double[chartArraystr.size()];
		   		 for(int i=0;i<chartArraystr.size();i++){
		   			 if(!chartArraystr.get(i).toString().equalsIgnoreCase("NA") && !chartArraystr.get(i).toString().equalsIgnoreCase("")){
		   				 sellUnderweight[i] = Double.parseDouble(chartArraystr.get(i).toString()) ;
		   			 }
		   		 }
		     }else if(chartKey.equalsIgnoreCase("BUYOVERWEIGHTRATTING"))
		     {
		    	 ArrayList chartArraystr =(ArrayList) chartHashtable.get(chartKey);
				 buyOverweight = new double[chartArraystr.size()];
				 // buyTotals is 100 at each index with a real buy value and 0 where the entry is
				 // NA or empty.
				 buyTotals = new double[chartArraystr.size()];
		   		  
		   		 for(int i=0;i<chartArraystr.size();i++)
		   		 {
		   			if(!chartArraystr.get(i).toString().equalsIgnoreCase("NA") && !chartArraystr.get(i).toString().equalsIgnoreCase("")){
		   			 	buyOverweight[i] = Double.parseDouble(chartArraystr.get(i).toString()) ;
		   			 	buyTotals[i] = 100;
		   			}
		   		}
		     }else if(chartKey.equalsIgnoreCase("HOLDRATING"))
		     {
		    	ArrayList chartArraystr =(ArrayList) chartHashtable.get(chartKey);
				holdRatings = new double[chartArraystr.size()];
				// holdTotals is only allocated here; its values are computed after the loop, once
				// sellUnderweight is also known.
				holdTotals = new double[chartArraystr.size()];
		   		
		   		for(int i=0;i<chartArraystr.size();i++){
		   			 if(!chartArraystr.get(i).toString().equalsIgnoreCase("NA") && !chartArraystr.get(i).toString().equalsIgnoreCase("")){
		   				 holdRatings[i] =  Double.parseDouble(chartArraystr.get(i).toString()) ;
		   			 }
		   		 }
		   		
		     }else if(chartKey.equalsIgnoreCase("DATE"))
		     {
		    	ArrayList chartArraystr =(ArrayList) chartHashtable.get(chartKey);
				dates = new String[chartArraystr.size()];
				 for(int i=0;i<chartArraystr.size();i++){
					 dates[i] = chartArraystr.get(i).toString() ;
				 }
		   		
		     }else if(chartKey.equalsIgnoreCase("TARGETPRICE"))
		     {
		    	 ArrayList chartArraystr =(ArrayList) chartHashtable.get(chartKey);
		   		 targetPrices = new double[chartArraystr.size()];
		   		 for(int i=0;i<chartArraystr.size();i++){
		   			 if(!chartArraystr.get(i).toString().equalsIgnoreCase("NA") && !chartArraystr.get(i).toString().equalsIgnoreCase("")){		   				 
		   			 targetPrices[i] =  Double.parseDouble(chartArraystr.get(i).toString()) ;
		   			 }
		   		 }
		     }else if(chartKey.equalsIgnoreCase("ACTUALPRICE"))
		     {
		    	 ArrayList chartArraystr =(ArrayList) chartHashtable.get(chartKey);
		   		 actualPrices = new double[chartArraystr.size()];
		   		 for(int i=0;i<chartArraystr.size();i++){
		   			 if(!chartArraystr.get(i).toString().equalsIgnoreCase("NA") && !chartArraystr.get(i).toString().equalsIgnoreCase("")){
		   				 actualPrices[i] = Double.parseDouble(chartArraystr.get(i).toString()) ;
		   			 }
		   		 }
		     }else if(chartKey.equalsIgnoreCase("DATEOFPRICECHART"))
		     {
		    	 ArrayList chartArraystr =(ArrayList) chartHashtable.get(chartKey);
		   		 priceDates = new String[chartArraystr.size()];
		   		 for(int i=0;i<chartArraystr.size();i++){
		   			 priceDates[i] = chartArraystr.get(i).toString() ;
		   		 }
		     }
		}	
		// calculate hold total
		if(holdRatings!=null && sellUnderweight!=null){
			// Height of the second bar series is hold plus sell; for example, hold 30 and sell 10
			// give 40. sellUnderweight must be at least as long as holdRatings. If
			// SELLUNDERWEIGHTRATING is missing, holdTotals keeps its zeros; if HOLDRATING is
			// missing, it stays null.
			for(int i=0;i<holdRatings.length;i++){
				holdTotals[i] = holdRatings[i] +sellUnderweight[i];
			}
		}
		// Sized from DATE, so a missing DATE key fails here with NullPointerException, outside the
		// try below.
		Date dt[]= new Date[dates.length];
		 
		 try{
			 // Any failure in this block, such as a ParseException from a malformed date, is
			 // rethrown as IllegalArgumentException with the cause kept.
			 for (int i = 0; i < dates.length; i++) {
				 dt[i] = dateFormat.parse(dates[i]);
		     }
		 		
			 
			 ratingDates.clear();
			 seriesValues.clear();
			 // The same array is added three times, so the three bar series share one x axis of
			 // rating dates.
			 ratingDates.add(dt);
			 ratingDates.add(dt);
			 ratingDates.add(dt);
			 
			 // Order must match ratingLabels and the first three renderers: series 0 is buy
			 // totals, 1 is hold plus sell, and 2 is sell.
			 seriesValues.add(buyTotals);
			 seriesValues.add(holdTotals);
			 seriesValues.add(sellUnderweight);	
			 
		 }catch(Exception e)
		 {
			 throw new IllegalArgumentException("Unparseable rating date", e);
		 }

			  // colors[i] and styles[i] go to renderer i, which draws dataset series i: three
			  // bars, then the actual and target price lines.
			  int[] colors = new int[] { ratingsColor,buyColor,holdColor,sellColor,priceColor};
			  
			  PointStyle[] styles = new PointStyle[] { PointStyle.POINT,PointStyle.POINT, PointStyle.POINT,PointStyle.POINT, PointStyle.POINT};
 
			  
			  // Five scales: 0 to 2 are used by the rating series and 3 and 4 by the two price
			  // series, matching the pos values passed to addSeries later.
			  XYMultipleSeriesRenderer render = new XYMultipleSeriesRenderer(5);
			  initRenderer(render, colors, styles);
			  // initRenderer adds one renderer per color, so this count is 5.
			  int length = render.getSeriesRendererCount();

			  for (int i = 0; i < length; i++) {
			      XYSeriesRenderer xyRenderer = (XYSeriesRenderer) render.getSeriesRendererAt(i);
		
				  float value = 10f;
				  // Value text size per dpi bucket, scaled by density; for example, 240 dpi with
				  // density 1.5 gives 11 × 1.5 = 16.5.
				  if(densityDpi == 320)
					  value = 12f;
				  else if(densityDpi == 240)
					  value = 11f;
				  else if(densityDpi == 120)
					  value = 9f;
				  else if(densityDpi == 480)
					  value = 13f;
				  xyRenderer.setChartValuesTextSize(density*value);
			    }
			XYMultipleSeriesDataset dataset = createDataset(ratingLabels,ratingDates,seriesValues,render);
			dataset.getSeriesAt(0);
			// initially show the last nine rating dates
			int firstShown = dt.length - 9;
			// The initial window starts 20 days before the ninth-last date. With 12 dates
			// firstShown is 3; with 5 dates it clamps to index 0.
			double minDate = dt[firstShown < 0 ? 0 : firstShown].getTime() - leftPadMillis;
			double maxDate = dt[dt.length-1].getTime();
			// X runs from the window start to the last date plus twice rightPadMillis. Y runs from
			// 0 to 109.5, which leaves room above a bar of 100.
			configureRenderer(render, "Number of Ratings", "Date",
	    	         "Recommendation (%)", minDate, rightPadMillis + (maxDate + rightPadMillis), 0, 109.5, Color.LTGRAY, Color.LTGRAY);
			render.setBarSpacing(1);
			render.setBarWidth(2);
			render.setYLabels(10);
			render.setXLabels(5);
			// Adds percent text labels every 10 from 0 to 100 on each of the three rating scales.
			for(int j=0;j<=2;j++)
			{
				render.addYTextLabel(0, "0% ",j);
				render.addYTextLabel(10, "10% ",j);
				render.addYTextLabel(20, "20% ",j);
				render.addYTextLabel(30, "30% ",j);
				render.addYTextLabel(40, "40% ",j);
				render.addYTextLabel(50, "50% ",j);
				render.addYTextLabel(60, "60% ",j);
				render.addYTextLabel(70, "70% ",j);
				render.addYTextLabel(80, "80% ",j);
				render.addYTextLabel(90, "90% ",j);
				render.addYTextLabel(100, "100% ",j);
				
			}
	
			render.setShowGrid(false);
			render.setShowLabels(true);
			render.setXLabelsAlign(Align.RIGHT);
			render.setYLabelsAlign(Align.RIGHT,0);
			render.setYLabelsAlign(Align.RIGHT,1);
			render.setYLabelsAlign(Align.RIGHT,2);
	        render.setXRoundedLabels(false);
			render.setZoomButtonsVisible(false);
			// Zoom and pan reach back to the first rating date, beyond the initial nine-date
			// window, with the same paddings; Y is limited to 0 to 109.
			double zoomLeft = dt[0].getTime()-leftPadMillis;
			double zoomRight= dt[dates.length-1].getTime()+rightPadMillis + rightPadMillis;
			render.setZoomLimits(new double[] {zoomLeft, zoomRight, 0.0, 109});
			render.setPanLimits(new double[] {zoomLeft, zoomRight, 0.0, 109});
			// Zooming and panning act on X only, so the percentage axis stays fixed.
			render.setZoomEnabled(true, false);
			render.setPanEnabled(true,false);
			render.setZoomRate(50);
			render.setLabelsColor(Color.WHITE);
			render.setXLabelsColor(Color.WHITE);
			render.setYLabelsColor(0, Color.WHITE);
			render.setYLabelsColor(1, Color.WHITE);
			render.setYLabelsColor(2, Color.WHITE);
			render.setYLabelsColor(3, Color.WHITE);
			render.setYLabelsColor(4, Color.WHITE);
			// Scale 3 carries the price axis on the right, and scale 4 uses the same side.
			render.setYTitle("Price", 3);
			render.setYAxisAlign(Align.RIGHT, 3);
			render.setYLabelsAlign(Align.LEFT, 3);
			
			
			render.setYAxisAlign(Align.RIGHT, 4);
			render.setYLabelsAlign(Align.LEFT, 4);
			render.setFitLegend(true);
			// Labels show at least three fraction digits; for example, 12.5 is shown as 12.500.
			NumberFormat format = NumberFormat.getInstance();
			format.setMinimumFractionDigits(3);
			
			render.setLabelFormat(format);
			
			render.setGridColor(colors[0],0);
			render.setGridColor(colors[1],3);
			
			try {
				actualPriceDates.clear();
			       // A missing DATEOFPRICECHART key leaves priceDates null; the resulting
			       // NullPointerException is caught and reported as the IllegalArgumentException
			       // below.
			       Date adt[]= new Date[priceDates.length];
			       
			       for(int i=0;i<priceDates.length;i++){
			    	   adt[i] = dateFormat.parse(priceDates[i]);
			       }
			       actualPriceDates.add(adt);
			       
			} catch (Exception e) {
				throw new IllegalArgumentException("Missing or unparseable price date", e);
			}

			// Cleared first because addSeries takes yValues.get(0) for its single name; the rating
			// arrays are already in the dataset.
			seriesValues.clear();
			seriesValues.add(actualPrices);
			// Actual price becomes dataset series 3 on scale 3.
			addSeries(dataset, new String[]{"Actual Price    "},actualPriceDates, seriesValues,3);
		  
			((XYSeriesRenderer)render.getSeriesRendererAt(0)).setDisplayChartValues(true);
			((XYSeriesRenderer)render.getSeriesRendererAt(1)).setDisplayChartValues(true);
			((XYSeriesRenderer)render.getSeriesRendererAt(2)).setDisplayChartValues(true);
			
			
			((XYSeriesRenderer)render.getSeriesRendererAt(0)).setAdditioanlValForConsensus(ratings);
			((XYSeriesRenderer)render.getSeriesRendererAt(4)).setStroke(BasicStroke.SOLID);
			((XYSeriesRenderer)render.getSeriesRendererAt(3)).setStroke(BasicStroke.SOLID);
			// Applies the same line width and flags to all five renderers, bars and lines alike.
			int rendererCount = render.getSeriesRendererCount();
			for(int i=0;i<rendererCount;i++)
			{				
				XYSeriesRenderer seriesRenderer = (XYSeriesRenderer) render.getSeriesRendererAt(i);
				seriesRenderer.setLineWidth(3*density);
				seriesRenderer.setAsConsensusChart(true);
				seriesRenderer.setDisplayOnlyLastChartValues(true);
				seriesRenderer.setLegendTextColorToWhite(true);
				seriesRenderer.setShowLegendItem(false);
			}
			seriesValues.clear();
			seriesValues.add(targetPrices);
			// Target prices reuse the price dates and become series 4 on scale 4, so targetPrices
			// needs at least as many entries as priceDates.
			addSeries(dataset, new String[]{"Target Price"},actualPriceDates, seriesValues,4);
			
			
			  
				// Scales 3 and 4 get one common range, the lower of the two minimums and the
				// higher of the two maximums, so both price lines are drawn against the same axis.
				XYSeries actualSeries = dataset.getSeriesAt(3);
			  	double minActual = actualSeries.getMinY();
				double maxActual = actualSeries.getMaxY();
				XYSeries targetSeries = dataset.getSeriesAt(4);
				double minTarget = targetSeries.getMinY();
				double maxTarget = targetSeries.getMaxY();

				if(minActual > minTarget)
				{
					render.setYAxisMin(minTarget, 3);
					render.setYAxisMin(minTarget, 4);
				}
				else
				{
					render.setYAxisMin(minActual, 3);
					render.setYAxisMin(minActual, 4);
				}

				if(maxActual > maxTarget)
				{
					render.setYAxisMax(maxActual, 3);
					render.setYAxisMax(maxActual, 4);
				}
				else
				{
					render.setYAxisMax(maxTarget, 3);
					render.setYAxisMax(maxTarget, 4);
				}
				

				  render.setYLabelsColor(4,Color.WHITE);
				  // To give some space at top for y labels
				  double minY = render.getYAxisMin(3);
				  // Adds 10% headroom above the price range: min 40 and max 60 give diff 20 and a
				  // new max of 62, set on both price scales.
				  double maxY = render.getYAxisMax(3);
				  double diff = maxY - minY;
				  double newMax  = maxY + (diff/10);
				  render.setYAxisMax(newMax,3);
				  render.setYAxisMax(newMax,4);
				  // One chart type per dataset series index: three bars, then two lines.
				  String[] types = new String[] { "Bar","Bar","Bar","Line","Line" };
			
				  // X axis dates are formatted with the "MM/yy" pattern passed here.
				  CombinedXYChart chart = new CombinedXYChart(dataset, render, types,"MM/yy");
			   return new GraphicalView(context,chart);
		  }
 /**
  * Sets X ranges for all five scales and Y ranges only for scales 0 to 2. The price scales get their Y range from the data
  * later.
  */
 protected void configureRenderer(XYMultipleSeriesRenderer renderer, String title,
		      String xTitle, String yTitle, double minX, double maxX, double minY,
		      double maxY, int axesColor, int labelsColor) {
		    renderer.setChartTitle(title);
		    renderer.setXTitle(xTitle);
		    renderer.setYTitle(yTitle);
		    for(int i=0;i<=2;i++)
		    {
			    renderer.setXAxisMin(minX,i);
			    renderer.setXAxisMax(maxX,i);
			    renderer.setYAxisMin(minY,i);
			    renderer.setYAxisMax(maxY,i);
		    }
		    for(int i=3;i<=4;i++)
		    {
			    renderer.setXAxisMin(minX,i);
			    renderer.setXAxisMax(maxX,i);
		    }
		    renderer.setAxesColor(axesColor);
		    renderer.setLabelsColor(labelsColor);
		  }
 /**
  * Sets text sizes and margins, then adds one series renderer per color; it must run after
  * createView has set density and densityDpi. Every branch below overwrites the four sizes set
  * first. For example, 320 dpi with density 2 gives 24 px text and margins {20, 100, 10, 100}.
  */
 protected void initRenderer(XYMultipleSeriesRenderer renderer, int[] colors,
		      PointStyle[] styles) {
		    
		    renderer.setAxisTitleTextSize(12*density);
		    renderer.setChartTitleTextSize(12*density);
		    renderer.setLabelsTextSize(12*density);
		    renderer.setLegendTextSize(12*density);
		    renderer.setPointSize(5f);
		    renderer.setXLabelsPadding(3.0f);
	    	renderer.setYLabelsPadding(6.0f);
		    
			int margin[] = {0,0,0,0};
			if(densityDpi == 320)
		    {
			    renderer.setAxisTitleTextSize(12*density);
			    renderer.setChartTitleTextSize(12*density);
			    renderer.setLabelsTextSize(12*density);
			    renderer.setLegendTextSize(12*density);
			    margin[0]=(int)(10*density);
			    margin[1]=(int)(50*density);
			    margin[2]=(int)(5*density);
			    margin[3]=(int)(50*density);
		    }else if(densityDpi == 240)
		    {
			    renderer.setAxisTitleTextSize(11*density);
			    renderer.setChartTitleTextSize(11*density);
			    renderer.setLabelsTextSize(11*density);
			    renderer.setLegendTextSize(11*density);
			    margin[0]=(int)(15*density);
			    margin[1]=(int)(45*density);
			    margin[2]=(int)(20*density);
			    margin[3]=(int)(45*density);
		    }else if(densityDpi == 120)
		    {
		    	 renderer.setAxisTitleTextSize(9*density);
		    	 renderer.setChartTitleTextSize(9*density);
		    	 renderer.setLabelsTextSize(9*density);
		    	 renderer.setLegendTextSize(9*density);
		    	 margin[0]=(int)(12*density);
				 margin[1]=(int)(35*density);
				 margin[2]=(int)(10*density);
				 margin[3]=(int)(35*density);
		    }else if(densityDpi == 480)
		    {
		    	renderer.setAxisTitleTextSize(13*density);
		    	renderer.setChartTitleTextSize(13*density);
		    	renderer.setLabelsTextSize(13*density);
		    	 renderer.setLegendTextSize(13*density);
		    	 margin[0]=(int)(9*density);
		    	 margin[1]=(int)(50*density);
		    	 margin[2]=(int)(15*density);
		    	 margin[3]=(int)(55*density);
		    }else
		    {
		    	 renderer.setAxisTitleTextSize(10*density);
		    	 renderer.setChartTitleTextSize(10*density);
		    	 renderer.setLabelsTextSize(10*density);
		    	 renderer.setLegendTextSize(10*density);
		    	 margin[0]=(int)(20*density);
				    margin[1]=(int)(40*density);
				    margin[2]=(int)(1*density);
				    margin[3]=(int)(40*density);
		    }
			
			 renderer.setMargins(margin);
		    

		    int length = colors.length;
		    for (int i = 0; i < length; i++) {
		      XYSeriesRenderer r = new XYSeriesRenderer();
		      r.setColor(colors[i]);
		      r.setPointStyle(styles[i]);
		      renderer.addSeriesRenderer(r);
		    }
		  }

}
