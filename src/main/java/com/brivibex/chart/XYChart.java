/*
 * Turns an XY dataset and its ChartSettings into pixels on an Android Canvas. It draws grids, axis
 * labels, inline indicators, drawn trend and retracement lines, pattern overlays, event markers,
 * cross-hairs and a magnifier around the series that subclasses paint through drawSeries. Each
 * draw or drawStreaming call picks the visible index window from the x positions and the scroll
 * offset, fits the y range to that window, and converts every series to interleaved x,y pixel
 * arrays. That pass also fills xValue and yValue with the visible close pixels (every series in
 * outline mode). The overlay, cross-hair and magnifier code snap to those lists, so they need a
 * prior draw. Start and end indexes, y range, pixel scale and visible dates are written back into
 * the renderer, and later steps read them from there.
 */
package com.brivibex.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.brivibex.chart.dataset.XYMultipleSeriesDataset;
import com.brivibex.chart.dataset.XYSeries;
import com.brivibex.chart.draw.ChartConstants;
import com.brivibex.chart.pattern.EventPoint;
import com.brivibex.chart.pattern.PatternLines;
import com.brivibex.chart.settings.ChartSettings;
import com.brivibex.chart.util.ChartMath;
import com.brivibex.chart.util.DateFormatter;
import com.brivibex.chart.xml.IndicatorData;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import app.chart.view.NotifyListener;

import app.rating.model.ChartPoint;
import app.rating.model.RatingItem;

/**
 * Base class for encapsulating the main chart functionality.
 */
public abstract class XYChart extends AbstractChart {
    /**
     * Shared by all instances; the grid and tick builders set its fraction digits to five.
     */
    private static final NumberFormat plainNumberFormat = NumberFormat.getNumberInstance();

    /**
     * A value of -1 means no tick snapping, and draw builds y labels with buildYGridValues. Any
     * other value makes draw use buildTickValues, which rounds the label step up to a multiple of
     * this size.
     */
    protected float tickSize = -1;
    protected XYMultipleSeriesDataset mDataset;
    protected ChartSettings mRenderer;
    protected int PSARWidth = 3;
    /**
     * Formats prices in labels, tags and cross-hairs. The constructor replaces this default with
     * one whose decimals follow the renderer's yLabelDecimalPoint and whose separator is always a
     * dot.
     */
    private DecimalFormat numberFormat = new DecimalFormat("####0.000");
    /**
     * Density-independent units reserved below the x labels. draw adds it to the letter height to
     * size the label band, and the cross-hair date box is placed from it.
     */
    private int extraSpaceInBottoom = 10;
    /**
     * Padding, in density-independent units, around the cross-hair value and date boxes.
     */
    private int surroundSpace = 5;
    /**
     * Display density taken in the constructor; scaleDp multiplies by it, so 4 becomes 8 px at
     * density 2.
     */
    private float scale;
    /**
     * Reused bounds of the letter "a" in the current paint. Several methods refresh it with
     * getTextBounds and others read its height as the text line height, so whichever method
     * measured last decides the size used.
     */
    private Rect measeureHeightRect;
    /**
     * Pixel x and y of the visible points gathered by buildSeriesPixels, in matching order. When
     * only the close series is gathered, index i in both lists is visible point startIndex + i.
     * Cross-hairs, magnifier, line overlays and event markers snap to these lists, so they depend
     * on a draw having run first.
     */
    private List<Float> xValue = new ArrayList<Float>();
    private List<Float> yValue = new ArrayList<Float>();
    /**
     * Dates of the visible window, refilled by updateVisibleRange and handed to the renderer as
     * its updated x label list. The same list object is cleared and reused on every call.
     */
    private ArrayList<Date> updatedXLabels = new ArrayList<Date>();
    /**
     * Per-indicator line colors, picked by position in the indicator key list. Indicators past the
     * end of this array keep whatever fill color was set last.
     */
    private int[] INLINE_IND_COLORS = {-6592949, -8269056, -6207251, -10052353, -16725143,
            -35528, -16727365, -6710887, -46851, -19456, -16730816,
            -16735489};
    /**
     * Separates an indicator name from its parameter suffix in indicator keys of the form
     * name:param.
     */
    protected String VALUE_SEPERATOR = ":";
    private NotifyListener notifyListener;
    /**
     * Reused payload sent to notifyListener when a streaming chart advances its window.
     */
    private ChartDimensions notifyChartData = new ChartDimensions();
    private ChartSettings chartSettings = new ChartSettings();

    /**
     * @param dataset the dataset
     * @param renderer the chartRenderer settings
     */
    public XYChart(Context context, XYMultipleSeriesDataset dataset, ChartSettings renderer) {
        mDataset = dataset;
        this.mRenderer = renderer;

        this.scale = context.getResources().getDisplayMetrics().density;

        measeureHeightRect = new Rect();
        String str = "";
        // Builds one zero per decimal place, so a setting of 2 yields the pattern "####0.00". A
        // setting of 0 takes the other branch, "####0", with no decimal point.
        for (int i = 0; i < mRenderer.getyLabelDecimalPoint(); i++) {
            str = str + "0";
        }
        if (mRenderer.getyLabelDecimalPoint() == 0) {
            this.numberFormat = new DecimalFormat("####0");
        } else {
            this.numberFormat = new DecimalFormat("####0." + str);
        }
        // Forces a dot separator so the formatted strings parse back with Double.parseDouble in
        // drawPriceTag, whatever the default locale.
        setDecimalSeparatorDot(numberFormat);
    }

    /**
     * Maps every series over the visible window [startIndex, endIndex) to an interleaved array
     * x0,y0,x1,y1 of length 2 × (endIndex − startIndex), keyed by series title; a repeated title
     * replaces the earlier array. X is the point's axis position minus the scroll offset plus the
     * left margin. Y is measured up from height: with yAxisMin 100, pixelsPerUnit 2 and height
     * 500, a value of 150 lands at y 400.
     */
    private Hashtable<String, float[]> buildSeriesPixels(float height, double pixelsPerUnit, List<Double> labelValues) {
        // The snap lists are rebuilt from scratch on each pass so they describe only the current
        // window.
        xValue.clear();
        yValue.clear();

        List<XYSeries> series = mDataset.getSeries();
        int length = series.size();
        Hashtable<String, float[]> yValuesAsHashTable = new Hashtable<String, float[]>();
        for (int i = 0; i < length; i++) {

            float[] pixelValues = new float[(mRenderer.getEndIndex() - mRenderer.getStartIndex()) * 2];
            int index = mRenderer.getStartIndex();
            for (int j = 0; j < pixelValues.length; j = j + 2) {
                // Subtracting the virtual scroll offset puts a point whose axis position equals
                // the offset exactly at the left margin.
                pixelValues[j] = (float) ((labelValues.get(index) - mRenderer.getVirtualValues() + mRenderer.getLeftMargin()));
                pixelValues[j + 1] = (float) (height - ((series.get(i).getY(index) - mRenderer.getYAxisMin()) * pixelsPerUnit));
                index++;

                // Only the close series feeds the snap lists, unless the outline-indicator flag is
                // set; then every series is appended, one after another.
                if (series.get(i).getTitle().equalsIgnoreCase("close") || mRenderer.isOutlineIndicator()) {
                    xValue.add(pixelValues[j]);
                    yValue.add(pixelValues[j + 1]);
                }
            }
            yValuesAsHashTable.put(series.get(i).getTitle(), pixelValues);
        }

        return yValuesAsHashTable;
    }

    /**
     * Fills in grid counts the renderer left at -1. X columns are sized to about 1.8 widths of the
     * text "MM/DD": 900 px with a 50 px sample gives 900 / 90 = 10 columns, and never fewer than
     * 2. The main chart sizes y rows to five text lines only when unset, while other charts
     * recompute three-line rows on every call. Integer division is used, and rows never drop below
     * 1. It reads measeureHeightRect, so the letter must be measured first, as draw does.
     */
    private void adjustGridCounts(int height, float width, Paint paint) {

        if (mRenderer.getXGridCount() == -1) {
            mRenderer.setXGridCount((int) (width / (paint.measureText("MM/DD") * 1.8)));
            if (mRenderer.getXGridCount() < 2) {
                mRenderer.setXGridCount(2);
            }
        }
        if (mRenderer.isMainChart()) {
            if (mRenderer.getYGridCount() == -1) {
                mRenderer.setYGridCount(height / (measeureHeightRect.height() * 5));
            }
        } else {
            mRenderer.setYGridCount(height / (measeureHeightRect.height() * 3));
        }
        if (mRenderer.getYGridCount() < 1) {
            mRenderer.setYGridCount(1);
        }
    }

    /**
     * Fits the y range to the values in the visible window and writes it back to the renderer,
     * where draw reads it. The column range gives the starting minimum and maximum. Round-off mode
     * widens them with niceBounds. The default mode, except the spark and partial-area types, adds
     * 10% headroom on top, so 100..200 becomes 100..210. Volume indicators always start at zero.
     */
    private void adjustYAxisRange() {
        List<double[]> values = mRenderer.getYAxisValue();
        mRenderer.getYAxisMin();
        mRenderer.getYAxisMax();
        // Only rows startIndex to endIndex are scanned, so updateVisibleRange must run before
        // this.
        double[] range = ChartMath.columnRanges(values, mRenderer.getStartIndex(), mRenderer.getEndIndex());

        double yAxisMin = range[0];
        double yAxisMax = range[1];
        if (mRenderer.isActualYValues()) {
            yAxisMin = range[0];
            yAxisMax = range[1];

        } else if (mRenderer.isRoundOffYValues()) {
            int[] bounds = ChartMath.niceBounds(yAxisMin, yAxisMax);
            yAxisMin = bounds[0];
            yAxisMax = bounds[1];
        } else {
            if (mRenderer.getChartType() != ChartConstants.ChartType.SparkLineChart
                    && mRenderer.getChartType() != ChartConstants.ChartType.SparkAreaChart
                    && mRenderer.getChartType() != ChartConstants.ChartType.SparkLineColoredChart
                    && mRenderer.getChartType() != ChartConstants.ChartType.SparkAreaColoredChart
                    && mRenderer.getChartType() != ChartConstants.ChartType.PartialAreaChart) {

                yAxisMax = (yAxisMax - yAxisMin) / 10 + yAxisMax;

                // With a target price, the top grows to cover the padded maximum, the max trend
                // boundary and the target, and is then padded again by 10% of its span. The bottom
                // drops to the larger of the lower point and the min trend boundary when that is
                // below the data minimum. Both strings must parse as numbers.
                if (mRenderer.getTargetPrice() != null) {
                    double targetPrice = Double.parseDouble(mRenderer.getTargetPrice());
                    double priceWithTarget = Math.max(yAxisMax, Math.max(mRenderer.getMaxtrendBoundary(), targetPrice));
                    yAxisMax = (priceWithTarget - yAxisMin) / 10 + priceWithTarget;
                    yAxisMin = Math.min(yAxisMin, Math.max(Double.parseDouble(mRenderer.getLowerpoint()), mRenderer.getMintrendBoundary()));
                }

                // A flat range would give a zero span and an unusable pixel scale, so it is spread
                // by 10% of the value on each side: 50..50 becomes 45..55.
                if (yAxisMin == yAxisMax) {
                    yAxisMin = yAxisMin - (yAxisMin * 10) / 100;
                    yAxisMax = yAxisMax + (yAxisMax * 10) / 100;
                }

            }
        }
        if (mRenderer.getIndicatorLabel().equals("volume")) {
            yAxisMin = 0;
        }
        mRenderer.setYAxisMin(yAxisMin);
        mRenderer.setYAxisMax(yAxisMax);
    }

    /**
     * Linear scan for the entry closest to target. On a tie the earlier entry wins, because only a
     * strictly smaller distance replaces the current best, and an empty list returns target
     * itself. With positions 0, 10, 20 and target 14, the result is 10. Callers apply indexOf to
     * the result to get a column.
     */
    private double findNearestValue(double target, List<Double> number) {
        double distance = Integer.MAX_VALUE;
        double nearestValue = target;

        for (Double candidate : number) {
            double d = Math.abs(candidate - target);
            if (d < distance) {
                distance = d;
                nearestValue = candidate;
            }
        }
        return nearestValue;
    }

    /**
     * Float twin of findNearestValue, used to snap touch or line coordinates to the pixel lists.
     * Callers pass the result to indexOf, which finds the first equal entry, and map -1 to 0.
     */
    private float findNearestFloatValue(float target, List<Float> number) {
        float distance = Integer.MAX_VALUE;
        float nearestValue = target;

        for (Float candidate : number) {
            float d = Math.abs(candidate - target);
            if (d < distance) {
                distance = d;
                nearestValue = candidate;
            }
        }
        return nearestValue;
    }

    private float scaleDp(float px) {
        return (px * this.scale);
    }

    /**
     * Re-renders a date string from one SimpleDateFormat pattern to another in the default locale.
     * When the input does not match fromPattern, it prints the stack trace and returns null.
     */
    public static String formatDate(String dateIn, String fromPattern, String toPattern) {
        SimpleDateFormat fromFormat = new SimpleDateFormat(fromPattern);
        SimpleDateFormat toFormat = new SimpleDateFormat(toPattern);
        try {
            Date tempDate = fromFormat.parse(dateIn);
            return toFormat.format(tempDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Draws a filled tag at the right edge holding lastValue, at the height of that price, but
     * only when that height falls inside (top, bottom]. The box spans the text plus two "0" widths
     * and one letter height above and below the price line. The text starts one "0" width in,
     * leaving equal padding on each side. lastValue must be a plain decimal, which numberFormat's
     * ungrouped pattern and dot separator provide.
     */
    private void drawPriceTag(Canvas canvas, Paint paint, String lastValue, float right, float top, float bottom, double pixelsPerUnit, double yAxisMin, int color, int labelColor) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        float xPos = right;

        float yPos = (float) (bottom - (Double.parseDouble(lastValue) - yAxisMin) * pixelsPerUnit);
        if (yPos <= bottom && yPos > top) {
            xPos = right;
            RectF r = new RectF(xPos, yPos - measeureHeightRect.height(), xPos + paint.measureText(lastValue + "00"),
                    yPos + measeureHeightRect.height());
            canvas.drawRect(r, paint);

            paint.setColor(labelColor);
            canvas.drawText(lastValue, xPos + paint.measureText("0"), yPos + measeureHeightRect.height() / 2, paint);
        }
    }

    /**
     * Draws each retracement item from the renderer: a solid line between its two ends, then seven
     * dashed horizontal levels at 0, 23.6, 38.2, 50, 61.8, 78.6 and 100 percent of the vertical
     * span. It adds price labels and, in edit mode, handles. A new item arrives with pixel
     * coordinates and primaryIndex -1. It is converted once into data indexes and prices, so
     * afterwards it scrolls and rescales with the chart. Items outside the visible window are
     * skipped.
     */
    private void drawFiboLines(Canvas canvas, Paint paint, float height, double pixelsPerUnit, double yAxisMin, double yAxisMax, double left, double right, double top) {

        for (int index = 0; index < mRenderer.getFiboLineSeries().size(); index++) {
            float xLifted, xEnding;
            RatingItem item = mRenderer.getFiboLineSeries().get(index);

            // First sight of an item, when its scores still hold the pixel coordinates where it
            // was drawn. The x ends become axis positions relative to the first visible point and
            // are divided by the point interval; the start is floored and the end rounded up. With
            // interval 10, first visible position 300 and a start score of 45 at or past
            // xValue[0], the start index is floor(345 / 10) = 34.
            if (item.getPrimaryIndex() == -1) {
                xLifted = item.getPrimaryScore();
                xEnding = item.getSecondaryScore();

                double startIndex;
                if (xLifted < xValue.get(0)) {
                    startIndex = mRenderer.getxAxisPositions().get(mRenderer.getStartIndex())
                            - (xValue.get(0) - xLifted);
                } else {
                    startIndex = mRenderer.getxAxisPositions().get(mRenderer.getStartIndex()) + xLifted;
                }
                double endIndex;
                if (xEnding > xValue.get(xValue.size() - 1)) {
                    endIndex = xEnding - xValue.get(xValue.size() - 1) + xValue.get(xValue.size() - 1)
                            + mRenderer.getxAxisPositions().get(mRenderer.getStartIndex());
                } else {
                    endIndex = mRenderer.getxAxisPositions().get(mRenderer.getEndIndex() - 1)
                            - (xValue.get(xValue.size() - 1) - xEnding);
                }

                item.setPrimaryIndex((int) Math.floor(startIndex / mRenderer.getIntervalBtwPoints()));
                item.setRatingIndex((int) Math.floor(Math.ceil(endIndex / mRenderer.getIntervalBtwPoints())));
                // Pixel y is turned back into a price with the inverse of the plotting formula:
                // yAxisMin + (height − y) / pixelsPerUnit. The fourth score gives the first end's
                // price and the tertiary score the second's; the offset stores their midpoint.
                double primaryWeight = yAxisMin + (height - item.getFourthScore()) / pixelsPerUnit;
                item.setPrimaryWeight(primaryWeight);
                double secondaryWeight = yAxisMin + (height - item.getTertiaryScore()) / pixelsPerUnit;
                item.setSecondaryWeight(secondaryWeight);
                item.setOffset((primaryWeight + secondaryWeight) / 2);
            }

            // Drawn only when the visible window overlaps the item's index span. The stored prices
            // are re-projected with the current range, and toPixelX places both ends relative to
            // xValue[0]. The two end points and the midpoint are then saved on the item.
            if (mRenderer.getEndIndex() >= item.getPrimaryIndex() && mRenderer.getStartIndex() <= item.getRatingIndex()) {

                float yLifted, yEnding;
                yLifted = (float) (height - (Double.parseDouble(String.valueOf(item.getPrimaryWeight())) - yAxisMin) * pixelsPerUnit);
                yEnding = (float) (height - (Double.parseDouble(String.valueOf(item.getSecondaryWeight())) - yAxisMin) * pixelsPerUnit);

                xLifted = toPixelX(mRenderer.getStartIndex(), item.getPrimaryIndex(), mRenderer.getIntervalBtwPoints(), xValue.get(0));
                xEnding = toPixelX(mRenderer.getStartIndex(), item.getRatingIndex(), mRenderer.getIntervalBtwPoints(), xValue.get(0));

                item.setPrevAdapter(new ChartPoint(xLifted, yLifted));
                item.setNextAdapter(new ChartPoint(xEnding, yEnding));
                item.setOwner(new ChartPoint((xLifted + xEnding) / 2, (yLifted + yEnding) / 2));

                // While the stored pixel x is less than one point interval from the computed
                // column x, the stored value is used, so a line keeps its drawn x instead of
                // jumping to the column.
                if (item.getPrimaryScore() - xLifted > 0) {
                    if (item.getPrimaryScore() - xLifted < mRenderer.getIntervalBtwPoints()) {
                        if (item.getPrimaryScore() > xLifted) {
                            xLifted = item.getPrimaryScore();
                        }
                    }
                } else {
                    if (xLifted - item.getPrimaryScore() < mRenderer.getIntervalBtwPoints()) {
                        if (item.getPrimaryScore() < xLifted) {
                            xLifted = item.getPrimaryScore();
                        }
                    }
                }

                if (item.getSecondaryScore() - xEnding > 0) {
                    if (item.getSecondaryScore() - xEnding < mRenderer.getIntervalBtwPoints()) {
                        if (item.getSecondaryScore() > xEnding) {
                            xEnding = item.getSecondaryScore();
                        }
                    }
                } else {
                    if (xEnding - item.getSecondaryScore() < mRenderer.getIntervalBtwPoints()) {
                        if (item.getSecondaryScore() < xEnding) {
                            xEnding = item.getSecondaryScore();
                        }
                    }
                }

                // The dash effect is replaced here because the shared paint may still carry a
                // dashed effect from earlier drawing.
                paint.setColor(Color.BLACK);
                paint.setStyle(Style.STROKE);
                paint.setPathEffect(new DashPathEffect(new float[]{0, 0}, 0));

                paint.getTextBounds("a", 0, 1, measeureHeightRect);
                paint.setStrokeWidth(4);
                canvas.drawLine(xLifted, yLifted, xEnding, yEnding, paint);

                // Each level's label is the visible series value whose pixel y is nearest the
                // level line, read from yLabelValue at that point's index. The text therefore
                // shows a real data value near the level, not the exact level price. A missed
                // lookup falls back to index 0.
                float nearestYLifted = findNearestFloatValue(yLifted, yValue);

                int valuePos = yValue.indexOf(nearestYLifted);
                if (valuePos == -1) {
                    valuePos = 0;
                }

                // Levels are interpolated in pixels from the first end toward the second. With
                // yLifted 400 and yEnding 200, the 61.8% level sits at 400 − 200 × 0.618 ≈ 276.
                float fibo786Y = (float) (yLifted - ((yLifted - yEnding)) * 0.786);
                float fibo786ActualValue = findNearestFloatValue(fibo786Y, yValue);

                int valuePos786 = yValue.indexOf(fibo786ActualValue);
                if (valuePos786 == -1) {
                    valuePos786 = 0;
                }

                float fibo618Y = (float) (yLifted - ((yLifted - yEnding)) * 0.618);
                float fibo618ActualValue = findNearestFloatValue(fibo618Y, yValue);

                int valuePos618 = yValue.indexOf(fibo618ActualValue);
                if (valuePos618 == -1) {
                    valuePos618 = 0;
                }

                float fibo5Y = (float) (yLifted - ((yLifted - yEnding)) * 0.5);
                float fibo5ActualValue = findNearestFloatValue(fibo5Y, yValue);

                int valuePos5 = yValue.indexOf(fibo5ActualValue);
                if (valuePos5 == -1) {
                    valuePos5 = 0;
                }

                float fibo382Y = (float) (yLifted - ((yLifted - yEnding)) * 0.382);
                float fibo382ActualValue = findNearestFloatValue(fibo382Y, yValue);

                int valuePos382 = yValue.indexOf(fibo382ActualValue);
                if (valuePos382 == -1) {
                    valuePos382 = 0;
                }

                float fibo236Y = (float) (yLifted - ((yLifted - yEnding)) * 0.236);
                float fibo236ActualValue = findNearestFloatValue(fibo236Y, yValue);

                int valuePos236 = yValue.indexOf(fibo236ActualValue);
                if (valuePos236 == -1) {
                    valuePos236 = 0;
                }

                float fibo100ActualValue = findNearestFloatValue(yEnding, yValue);

                int valuePos100 = yValue.indexOf(fibo100ActualValue);
                if (valuePos100 == -1) {
                    valuePos100 = 0;
                }

                paint.setColor(Color.GRAY);
                paint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
                // Level lines start at whichever end is further left and run to 2000 px right of
                // the first end. The clip rectangle set in draw trims whatever passes the plot
                // edge.
                float xMin, xMax;
                if (xLifted > xEnding) {
                    xMax = xLifted + 2000;
                    xMin = xLifted - (xLifted - xEnding);
                } else {
                    xMax = xLifted + 2000;
                    xMin = xLifted;
                }

                canvas.drawLine(xMin, yLifted, xMax, yLifted, paint);
                canvas.drawLine(xMin, fibo786Y, xMax, fibo786Y, paint);
                canvas.drawLine(xMin, fibo618Y, xMax, fibo618Y, paint);
                canvas.drawLine(xMin, fibo5Y, xMax, fibo5Y, paint);
                canvas.drawLine(xMin, fibo382Y, xMax, fibo382Y, paint);
                canvas.drawLine(xMin, fibo236Y, xMax, fibo236Y, paint);
                canvas.drawLine(xMin, yEnding, xMax, yEnding, paint);

                paint.setColor(Color.BLACK);
                paint.setStyle(Style.STROKE);
                paint.setPathEffect(new DashPathEffect(new float[]{0, 0}, 0));

                paint.getTextBounds("a", 0, 1, measeureHeightRect);

                String level0 = numberFormat.format(mRenderer.getyLabelValue()[mRenderer.getStartIndex() + valuePos]);
                String level786 = numberFormat.format(mRenderer.getyLabelValue()[mRenderer.getStartIndex() + valuePos786]);
                String level618 = numberFormat.format(mRenderer.getyLabelValue()[mRenderer.getStartIndex() + valuePos618]);
                String level500 = numberFormat.format(mRenderer.getyLabelValue()[mRenderer.getStartIndex() + valuePos5]);
                String level382 = numberFormat.format(mRenderer.getyLabelValue()[mRenderer.getStartIndex() + valuePos382]);
                String level236 = numberFormat.format(mRenderer.getyLabelValue()[mRenderer.getStartIndex() + valuePos236]);
                String level100 = numberFormat.format(mRenderer.getyLabelValue()[mRenderer.getStartIndex() + valuePos100]);


                // In both branches the labels sit at the left-most end, and the 100% label is
                // raised 10 px above its line.
                if (xLifted > xEnding) {
                    xMax = xLifted - (xLifted - xEnding);
                    canvas.drawText(level0, xMax, yLifted, paint);
                    canvas.drawText(level786, xMax, fibo786Y, paint);
                    canvas.drawText(level618, xMax, fibo618Y, paint);
                    canvas.drawText(level500, xMax, fibo5Y, paint);
                    canvas.drawText(level382, xMax, fibo382Y, paint);
                    canvas.drawText(level236, xMax, fibo236Y, paint);
                    canvas.drawText(level100, xMax, yEnding - 10, paint);
                } else {
                    xMax = xLifted;
                    canvas.drawText(level0, xMax, yLifted, paint);
                    canvas.drawText(level786, xMax, fibo786Y, paint);
                    canvas.drawText(level618, xMax, fibo618Y, paint);
                    canvas.drawText(level500, xMax, fibo5Y, paint);
                    canvas.drawText(level382, xMax, fibo382Y, paint);
                    canvas.drawText(level236, xMax, fibo236Y, paint);
                    canvas.drawText(level100, xMax, yEnding - 10, paint);
                }

                //rectangle at the middle of the line

                if (mRenderer.isFiboLine()) {

                    // In edit mode, round handles mark both ends and a 20 px square marks the
                    // midpoint. When the delete flag is set, the handles become white rings with a
                    // red bar across each.
                    paint.setColor(Color.BLACK);
                    paint.setStyle(Style.FILL);
                    float radius = 3 * scale;
                    if (mRenderer.isDeleteFiboLine()) {
                        paint.setColor(Color.WHITE);
                        canvas.drawCircle(xLifted, yLifted, radius, paint);
                        canvas.drawCircle(xEnding, yEnding, radius, paint);
                        paint.setColor(Color.BLACK);
                        paint.setStyle(Style.STROKE);
                        canvas.drawCircle(xLifted, yLifted, radius, paint);
                        canvas.drawCircle(xEnding, yEnding, radius, paint);
                        paint.setColor(Color.RED);
                        canvas.drawLine(xLifted - radius - 1, yLifted, xLifted + radius - 1, yLifted, paint);
                        canvas.drawLine(xEnding - radius - 1, yEnding, xEnding + radius - 1, yEnding, paint);
                        paint.setStyle(Style.FILL);
                    } else {
                        canvas.drawCircle(xLifted, yLifted, radius, paint);
                        canvas.drawCircle(xEnding, yEnding, radius, paint);
                        paint.setColor(Color.BLACK);
                        paint.setStyle(Style.STROKE);
                    }
                    paint.setPathEffect(new DashPathEffect(new float[]{0, 0}, 0));
                    float midPointX = (xLifted + xEnding) / 2;
                    float midPointY = (yLifted + yEnding) / 2;

                    canvas.drawRect(midPointX - 10, midPointY - 10, midPointX + 10, midPointY + 10, paint);

                }
            }
        }
    }

    /**
     * Overlays inline indicators only. Each key such as sma:20 is split on the separator: sma
     * selects the IndicatorData, and the suffix :20, separator included, is appended to each
     * output name to find its pixel array. A key without a separator uses the bare output name,
     * and outputs with no pixel array are skipped.
     */
    private void drawIndicators(Canvas canvas, Paint paint, Hashtable<String, float[]> seriesPixels) {

        if (mRenderer.getIndicatorType() == ChartConstants.ChartIndicatorType.INLINE) {
            Hashtable<String, IndicatorData> indicatorHashtable = mRenderer.getFullIndicatorData();
            if (indicatorHashtable == null) {
                return;
            }
            for (int i = 0; i < mRenderer.getIndicatorKeyValue().size(); i++) {
                if (i < INLINE_IND_COLORS.length) {
                    mRenderer.setIndicatorFillColor(INLINE_IND_COLORS[i]);
                }

                IndicatorData indicatorData = indicatorHashtable.get(mRenderer.getIndicatorKeyValue().get(i).
                        split(VALUE_SEPERATOR)[0]);
                paint.setColor(mRenderer.getIndicatorFillColor());
                paint.setStrokeWidth(mRenderer.getIndicatorLineWidth());

                String suffix = "";
                if (mRenderer.getIndicatorKeyValue().get(i).contains(VALUE_SEPERATOR)) {
                    suffix = mRenderer.getIndicatorKeyValue().get(i).
                            substring(mRenderer.getIndicatorKeyValue().get(i).indexOf(VALUE_SEPERATOR));
                }

                for (String outputValue : indicatorData.getOutputKey()) {
                    // The line type is read from the parallel list at the output's position.
                    // indexOf returns the first match, so repeated output names share one type.
                    String series = indicatorData.getOutputLineType().get(indicatorData.getOutputKey().indexOf(outputValue));
                    if (seriesPixels.containsKey(outputValue + suffix)) {
                        float[] pixels = seriesPixels.get(outputValue + suffix);
                        // Dot outputs draw a 2 dp circle per point. A dot is colored negative when
                        // the close pixel is lower on screen (larger y) than the dot, and positive
                        // otherwise. This needs a series titled close in the map.
                        if (series.equalsIgnoreCase("dot")) {
                            float[] closePriceSeries = seriesPixels.get("close");
                            // The right margin is subtracted from the array length, so it is
                            // counted in array entries, two per point, and the trailing points are
                            // left undrawn.
                            for (int j = 0; j < pixels.length - mRenderer.getIndicatorYAxisRightMargin(); j = j + 2) {
                                paint.setColor(closePriceSeries[j + 1] > pixels[j + 1] ? mRenderer.getIndicatorNegativeColor() : mRenderer.getIndicatorPositiveColor());
                                paint.setStyle(Paint.Style.FILL);
                                canvas.drawCircle(pixels[j], pixels[j + 1], scaleDp(2), paint);
                            }


                        } else {
                            paint.setStyle(Paint.Style.STROKE);
                            drawPath(canvas, pixels, paint, false, mRenderer.getIndicatorYAxisRightMargin());
                        }

                    }
                }
            }
        }
    }


    /**
     * On the main chart, when enabled and non-zero, draws a dashed line and a label at the
     * previous close. It returns early when the line would fall below the plot bottom. The label
     * is "Prev.Close:" plus the value, or the bare value while isPannedPixels is set. It sits one
     * letter height above the line at the left edge. A private Paint is used, so the caller's
     * paint state is not touched.
     */
    private void drawPrevClose(Canvas canvas, float mLeft, float mRight, float mBottom, double pixelsPerUnit, double yAxisMin) {
        if (mRenderer.isMainChart() && mRenderer.isShowPrevClose() && mRenderer.getPrevClose() != 0) {

            float y = (float) (mBottom - (Double.valueOf(mRenderer.getPrevClose()) - yAxisMin) * pixelsPerUnit);

            if (y > mBottom) {
                return;
            }
            Paint paint = new Paint();
            paint.setTextSize(scaleDp(mRenderer.getPrevCloseTextFontSize()));
            paint.setColor(mRenderer.getPrevCloseLineColor());
            paint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 1));
            paint.setStrokeWidth(mRenderer.getPrevCloseLinewidth());
            canvas.drawLine(mLeft, y, mRight, y, paint);

            paint.setPathEffect(null);
            paint.setColor(mRenderer.getPrevCloseTextColor());
            paint.setTextAlign(Align.LEFT);
            Rect r = new Rect();
            paint.getTextBounds("a", 0, 1, r);
            canvas.drawText((mRenderer.isPannedPixels ? "" : "Prev.Close:") + numberFormat.format(mRenderer.getPrevClose()), mLeft + 5, y - r.height(), paint);
        }
    }

    /**
     * Uses the same first-sight conversion and visibility rules as drawFiboLines, but draws only
     * the line between the two ends, with rounded caps, plus two value labels. The start label
     * sits 50 px below the first end; the end label sits 70 px left of and 50 px below the second
     * end. Each label is the visible value whose pixel y is nearest that end.
     */
    private void drawTrendLines(Canvas canvas, Paint paint, float height, double pixelsPerUnit, double yAxisMin, double yAxisMax, double left, double right, double top, float chartWidth, float chartHeight) {

        System.out.println("chart drawtrendline");
        for (int index = 0; index < mRenderer.getTrendSeries().size(); index++) {
            float xLifted, xEnding;
            RatingItem item = mRenderer.getTrendSeries().get(index);

            // This conversion matches the one in drawFiboLines line for line; keeping the two
            // identical keeps both kinds of line mapped to the same columns and prices.
            if (item.getPrimaryIndex() == -1) {

                xLifted = item.getPrimaryScore();
                xEnding = item.getSecondaryScore();

                double startIndex;
                if (xLifted < xValue.get(0)) {
                    startIndex = mRenderer.getxAxisPositions().get(mRenderer.getStartIndex())
                            - (xValue.get(0) - xLifted);
                } else {
                    startIndex = mRenderer.getxAxisPositions().get(mRenderer.getStartIndex()) + xLifted;
                }
                double endIndex;
                if (xEnding > xValue.get(xValue.size() - 1)) {
                    endIndex = xEnding - xValue.get(xValue.size() - 1) + xValue.get(xValue.size() - 1)
                            + mRenderer.getxAxisPositions().get(mRenderer.getStartIndex());
                } else {
                    endIndex = mRenderer.getxAxisPositions().get(mRenderer.getEndIndex() - 1)
                            - (xValue.get(xValue.size() - 1) - xEnding);
                }

                item.setPrimaryIndex((int) Math.floor(startIndex / mRenderer.getIntervalBtwPoints()));
                item.setRatingIndex((int) Math.floor(Math.ceil(endIndex / mRenderer.getIntervalBtwPoints())));
                double primaryWeight = yAxisMin + (height - item.getFourthScore()) / pixelsPerUnit;
                item.setPrimaryWeight(primaryWeight);
                double secondaryWeight = yAxisMin + (height - item.getTertiaryScore()) / pixelsPerUnit;
                item.setSecondaryWeight(secondaryWeight);
                item.setOffset((primaryWeight + secondaryWeight) / 2);
            }

            if (mRenderer.getEndIndex() >= item.getPrimaryIndex() && mRenderer.getStartIndex() <= item.getRatingIndex()) {

                float yLifted, yEnding;
                yLifted = (float) (height - (Double.parseDouble(String.valueOf(item.getPrimaryWeight())) - yAxisMin) * pixelsPerUnit);
                yEnding = (float) (height - (Double.parseDouble(String.valueOf(item.getSecondaryWeight())) - yAxisMin) * pixelsPerUnit);

                xLifted = toPixelX(mRenderer.getStartIndex(), item.getPrimaryIndex(), mRenderer.getIntervalBtwPoints(), xValue.get(0));
                xEnding = toPixelX(mRenderer.getStartIndex(), item.getRatingIndex(), mRenderer.getIntervalBtwPoints(), xValue.get(0));

                item.setPrevAdapter(new ChartPoint(xLifted, yLifted));
                item.setNextAdapter(new ChartPoint(xEnding, yEnding));
                item.setOwner(new ChartPoint((xLifted + xEnding) / 2, (yLifted + yEnding) / 2));

                if (item.getPrimaryScore() - xLifted > 0) {
                    if (item.getPrimaryScore() - xLifted < mRenderer.getIntervalBtwPoints()) {
                        if (item.getPrimaryScore() > xLifted) {
                            xLifted = item.getPrimaryScore();
                        }
                    }
                } else {
                    if (xLifted - item.getPrimaryScore() < mRenderer.getIntervalBtwPoints()) {
                        if (item.getPrimaryScore() < xLifted) {
                            xLifted = item.getPrimaryScore();
                        }
                    }
                }

                if (item.getSecondaryScore() - xEnding > 0) {
                    if (item.getSecondaryScore() - xEnding < mRenderer.getIntervalBtwPoints()) {
                        if (item.getSecondaryScore() > xEnding) {
                            xEnding = item.getSecondaryScore();
                        }
                    }
                } else {
                    if (xEnding - item.getSecondaryScore() < mRenderer.getIntervalBtwPoints()) {
                        if (item.getSecondaryScore() < xEnding) {
                            xEnding = item.getSecondaryScore();
                        }
                    }
                }
                // Missed lookups fall back to index 0, the first visible point.
                float nearestYLifted = findNearestFloatValue(yLifted, yValue);
                int valuePos = yValue.indexOf(nearestYLifted);
                if (valuePos == -1) {
                    valuePos = 0;
                }
                float nearestYEnding = findNearestFloatValue(yEnding, yValue);
                int endValuePos = yValue.indexOf(nearestYEnding);
                if (endValuePos == -1) {
                    endValuePos = 0;
                }
                paint.setColor(Color.BLACK);
                paint.setStyle(Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setPathEffect(new DashPathEffect(new float[]{0, 0}, 0));

                paint.getTextBounds("a", 0, 1, measeureHeightRect);
                canvas.drawLine(xLifted, yLifted, xEnding, yEnding, paint);

                String level0 = numberFormat.format(mRenderer.getyLabelValue()[mRenderer.getStartIndex() + valuePos]);
                String level100 = numberFormat.format(mRenderer.getyLabelValue()[mRenderer.getStartIndex() + endValuePos]);
                canvas.drawText(level0, xLifted, yLifted + 50, paint);
                canvas.drawText(level100, xEnding - 70, yEnding + 50, paint);

                // Edit mode draws magenta handles normally, or white rings with red bars when
                // deleting, and in both cases a 20 px midpoint square.
                if (mRenderer.isTrendline()) {
                    //rectangle at the middle of the line

                    paint.setColor(Color.BLACK);
                    paint.setStyle(Style.FILL);
                    float radius = 3 * scale;
                    if (mRenderer.isDeleteTrendline()) {
                        paint.setColor(Color.WHITE);
                        canvas.drawCircle(xLifted, yLifted, radius, paint);
                        canvas.drawCircle(xEnding, yEnding, radius, paint);
                        paint.setColor(Color.BLACK);
                        paint.setStyle(Style.STROKE);
                        canvas.drawCircle(xLifted, yLifted, radius, paint);
                        canvas.drawCircle(xEnding, yEnding, radius, paint);
                        paint.setColor(Color.RED);
                        canvas.drawLine(xLifted - radius - 1, yLifted, xLifted + radius - 1, yLifted, paint);
                        canvas.drawLine(xEnding - radius - 1, yEnding, xEnding + radius - 1, yEnding, paint);
                        paint.setStyle(Style.FILL);
                    } else {
                        paint.setColor(Color.MAGENTA);
                        paint.setStyle(Style.FILL);
                        canvas.drawCircle(xLifted, yLifted, radius, paint);
                        canvas.drawCircle(xEnding, yEnding, radius, paint);
                        paint.setColor(Color.BLACK);
                        paint.setStyle(Style.STROKE);
                    }
                    paint.setPathEffect(new DashPathEffect(new float[]{0, 0}, 0));
                    float midPointX = (xLifted + xEnding) / 2;
                    float midPointY = (yLifted + yEnding) / 2;

                    canvas.drawRect(midPointX - 10, midPointY - 10, midPointX + 10, midPointY + 10, paint);
                }
            }
        }
    }

    /**
     * Draws the y axis lines and the vertical grid. The right axis appears on every chart with
     * axes on, the left one only on the main chart. Columns are width / (count − 1) apart and
     * shift by the scroll offset modulo that spacing, so they move with the data. With width 900
     * and 10 columns the spacing is 100 px, and a pan of 250 px shifts the columns by 50. Columns
     * outside [mLeft, mLeft + width] are skipped.
     */
    private void drawVerticalGrid(Canvas canvas, Paint paint, float mLeft, float mRight, float width, int top, float mBottom) {

        paint.setColor(mRenderer.getGridColor());
        paint.setStrokeWidth(mRenderer.getGridWidth());

        if (mRenderer.isShowAxis()) {
            if (mRenderer.isMainChart()) {
                // The axis runs from bottom to top.
                canvas.drawLine(mLeft, mBottom, mLeft, top, paint);
            }
            canvas.drawLine(width + mLeft - 1f, mBottom, width + mLeft - 1f, top, paint);
        }
        if (!mRenderer.isShowXGrid()) {
            return;
        }

        int hCount = mRenderer.getXGridCount();
        float space = width / (hCount - 1);
        double pannedXGridpixels = mRenderer.getPannedPixels() % space;
        for (double i = 0; i < hCount; i++) {
            float x = (float) (space * i + pannedXGridpixels + mRenderer.getLeftMargin());
            if ((x > width + mLeft) || (x < mLeft)) {
                //skip this case if the grid line  is already out our of the chart area
                continue;
            }

            //this line denotes the vertical line from top to bottom
            canvas.drawLine(x, mBottom, x, top, paint);
        }


    }

    /**
     * Draws a short tick and a date label under each visible grid column. The date comes from
     * series 0's x values, at the column whose axis position is nearest the column's x plus the
     * scroll offset. Each x value is rounded to a long and read as milliseconds since the epoch.
     * Labels are left-aligned from the tick when the y axis is on the right and right-aligned
     * otherwise. The method returns early when labels are hidden or the list is empty.
     */
    private void drawXLabels(List<Double> xLabels, Canvas canvas, Paint paint, float mLeft, float width, float mBottom, int hCount, boolean isRightAligned) {
        if (!mRenderer.isShowXLabels()) {
            return;
        }
        if (xLabels.size() < 1) {
            return;
        }

        DateFormat dateFormat = null;
        // createDateFormat returns null when the renderer has no date format or the pattern is
        // rejected.
        dateFormat = createDateFormat(mRenderer.getDateFormat());


        List<Double> xList = mRenderer.getxAxisPositions();
        float space = width / (hCount - 1);
        double pannedXGridpixels = mRenderer.getPannedPixels() % space;
        boolean isCustomDateFormat = false;

        ArrayList<String> mulPattern = new ArrayList<>();
        String longPattern = "";
        String shortPattern = "HH:mm";
        // pattern used to compare neighbouring labels
        String comparePattern = "yyyy";

        /////////////////////////////multiple date label start
        if (mRenderer.getChartType() != ChartConstants.ChartType.StreamingChart
                && !((String) android.text.format.DateFormat.format("MMM dd,yyyy", mRenderer.getxLabelValue().get(0)))
                .equalsIgnoreCase((String) android.text.format.DateFormat.format("MMM dd,yyyy", mRenderer.getxLabelValue().get(mRenderer.getxLabelValue().size() - 1)))
                && mRenderer.isShowCustomDateFormat()) {

            // Mixed labels apply to non-streaming charts whose first and last labels fall on
            // different calendar days and which have the custom format on. The configured format
            // selects three patterns: a long one that adds the coarser date parts, a short one,
            // and a compare pattern that detects when those coarser parts change. An unrecognised
            // format falls back to the hour-minute set.
            if (mRenderer.getDateFormat().equalsIgnoreCase("HH:mm")) {
                longPattern = "MM/dd HH:mm";
                shortPattern = "HH:mm";
                comparePattern = "dd MM yyyy";
            } else {
                if (mRenderer.getDateFormat().equalsIgnoreCase("MM/dd")) {
                    longPattern = "MM/dd/yyyy";
                    shortPattern = "MM/dd";
                    comparePattern = "yyyy";
                } else {
                    if (mRenderer.getDateFormat().equalsIgnoreCase("dd/MM")) {
                        longPattern = "dd/MM/yyyy";
                        shortPattern = "dd/MM";
                        comparePattern = "yyyy";
                    } else {
                        longPattern = "MM/dd HH:mm";
                        shortPattern = "HH:mm";
                        comparePattern = "dd MM yyyy";
                    }
                }
            }

            // Per-column patterns are built only when the configured format is exactly the short
            // pattern, one for each of the hCount columns in column order. A column gets the long
            // pattern when it, or the column one spacing to its left, maps to the first x
            // position, or when the two differ under the compare pattern. With HH:mm labels, the
            // first column after a day change reads MM/dd HH:mm and the others HH:mm.
            if (mRenderer.getDateFormat().equalsIgnoreCase(shortPattern)) {
                for (double i = 0; i < hCount; i++) {
                    double x = (space * i + pannedXGridpixels + mRenderer.getVirtualValues());
                    int columnIndex = xList.indexOf(findNearestValue(x, xList));
                    long columnTime = Math.round(xLabels.get(columnIndex));
                    Date columnDate = new Date(columnTime);
                    String columnKey = DateFormatter.format(comparePattern, columnDate);

                    int previousIndex = xList.indexOf(findNearestValue(x - space, xList));
                    long previousTime = Math.round(xLabels.get(previousIndex));
                    Date previousDate = new Date(previousTime);
                    String previousKey = DateFormatter.format(comparePattern, previousDate);

                    if (columnIndex == 0 || previousIndex == 0) {
                        mulPattern.add(longPattern);
                    } else {
                        if (columnKey.equalsIgnoreCase(previousKey))
                            mulPattern.add(shortPattern);
                        else
                            mulPattern.add(longPattern);
                    }
                }
                isCustomDateFormat = true;
            }
        }

        /////////////////////////////multiple date label end
        double maximumValueInXAxis = xLabels.get(mRenderer.getEndIndex() - 1);
        double minimumValueInXAxis = xLabels.get(mRenderer.getStartIndex());
        double ceilMax = Math.ceil(maximumValueInXAxis);
        double ceilMin = Math.ceil(minimumValueInXAxis);
        boolean dateMinInGrid = ((ceilMin % 2) > 0) ? true : false;
        boolean dateMaxInGrid = ((ceilMax % 2) > 0) ? true : false;


        for (int i = 0; i < hCount; i++) {
            double x = (i * space + pannedXGridpixels);

            int index = xList.indexOf(findNearestValue(x + mRenderer.getVirtualValues(), xList));
            long timeStamp = Math.round(xLabels.get(index));

            Date time = new Date(timeStamp);

            if (isCustomDateFormat) {
                dateFormat = createDateFormat(mulPattern.get(i));
            }

            // Columns are computed in window coordinates and then shifted by the left margin.
            // Columns off the plot are skipped, but they still consume their mulPattern entry,
            // because the pattern is fetched before this check.
            float currentX = (float) (x + mRenderer.getLeftMargin());
            if ((currentX > width + mLeft) || (currentX < mLeft)) {
                //skip this case if the grid line  is already out our of the chart area
                continue;
            }

            paint.setColor(mRenderer.getGridColor());
            paint.setStrokeWidth(mRenderer.getGridWidth());
            canvas.drawLine(currentX, mBottom, currentX, mBottom + 4, paint);

            if (isRightAligned) {
                paint.setTextAlign(Align.LEFT);
            } else {
                paint.setTextAlign(Align.RIGHT);
            }
            paint.setColor(mRenderer.getTextColor());
            // The baseline is 6 px below the tick end after adding the font ascent, which is
            // negative in Android metrics, so the text hangs just under the 4 px tick.
            canvas.drawText(dateFormat.format(time), currentX,
                    mBottom - paint.getFontMetricsInt().ascent + 4 + 2, paint);
        }
    }

    /**
     * Draws the x axis lines and the horizontal grid; the top axis appears only on the main chart.
     * Grid rows divide the plot into vCount equal bands and skip both edges: top 0, bottom 400 and
     * vCount 4 give lines at 300, 200 and 100.
     */
    private void drawHorizontalGrid
            (Canvas canvas, Paint paint, float mLeft, float mRight, float
                    mBottom, float mTop) {

        int vCount = mRenderer.getYGridCount();
        paint.setColor(mRenderer.getGridColor());
        paint.setStrokeWidth(mRenderer.getGridWidth());
        paint.setStyle(Style.STROKE);
        if (mRenderer.isShowAxis()) {
            if (mRenderer.isMainChart()) {
                canvas.drawLine(mLeft, mTop, mRight, mTop, paint);
            }
            canvas.drawLine(mLeft, mBottom, mRight, mBottom, paint);
        }

        if (!mRenderer.isShowYGrid()) {
            return;
        }
        for (int i = 1; i < vCount; i++) {
            float y = (vCount - i) * (mBottom - mTop) / vCount + mTop;
            canvas.drawLine(mLeft, y, mRight, y, paint);
        }

    }

    /**
     * Draws a 4 px tick and a text label for each value, from the bottom up, and draws nothing
     * when labels are hidden. On the main chart in last-label mode the step is height / (count −
     * 1) less 2 px: with height 400 and 5 labels they sit at bottom, −98, −196, −294 and −392,
     * keeping the top label inside the plot. Otherwise the step is height / count, which gives
     * bottom, −80, −160, −240 and −320 for the same case.
     */
    private void drawYLabels(List<Double> yLabels, Canvas canvas, Paint paint, float mLeft, float right, float mBottom, float mTop, boolean isRightAlign) {
        boolean toShow = mRenderer.isShowYLabels();
        int count = yLabels.size();
        float indicatorHeight = mBottom - mTop;
        float secondLast = indicatorHeight / (count - 1);
        for (int i = 0; i < count; i++) {
            double label = yLabels.get(i);
            String text = formatAxisValue(label);

            float y = (mRenderer.getShowYGridLastlabel() && mRenderer.isMainChart()) ?
                    (mBottom - (secondLast - 2) * i) : indicatorHeight * (count - i) / count + mTop;
            if (toShow) {
                paint.setColor(mRenderer.getTextColor());
                paint.setColor(mRenderer.getGridColor());
                paint.setStrokeWidth(mRenderer.getGridWidth());
                // Draws a 4 px tick on the axis line at the right edge.
                canvas.drawLine(right + 4, y, right, y, paint);
                paint.setTextSize(mRenderer.getChartTitleTextSize() * scale);
                paint.setColor(mRenderer.getTextColor());

                // Main-chart labels use numberFormat and are moved 5 px down in last-label mode.
                if (mRenderer.isMainChart()) {
                    if (mRenderer.getShowYGridLastlabel()) {
                        y = y + 5;
                    }
                    String formattedLabel = numberFormat.format(label);
                    if (isRightAlign) {
                        paint.setTextAlign(Align.LEFT);
                        canvas.drawText(formattedLabel, right + 5, y, paint);
                    } else {
                        paint.setTextAlign(Align.RIGHT);
                        canvas.drawText(formattedLabel, mLeft, y, paint);
                    }

                } else {
                    // Other charts pass the value through formatAxisValue and parse it back.
                    // Outline indicators use numberFormat; all others are rounded and abbreviated,
                    // so 25000 shows as 25K and 2,500,000 as 3M, because 2.5 rounds up.
                    paint.setTextSize(scaleDp(mRenderer.getChartTitleTextSize()));
                    String ylabelName = "";
                    if (mRenderer.getIndicatorType() == ChartConstants.ChartIndicatorType.OUTLINE) {
                        ylabelName = numberFormat.format(Float.parseFloat(text));
                    } else if (Float.parseFloat(text) < 10000) {
                        ylabelName = String.valueOf(Math.round(Float.parseFloat(text)));
                    } else if (Float.parseFloat(text) < 1000000) {
                        ylabelName = String.valueOf(Math.round(Float.parseFloat(text) / 1000) + "K");
                    } else if (Float.parseFloat(text) < 1000000000) {
                        ylabelName = String.valueOf(Math.round(Float.parseFloat(text) / 1000000) + "M");
                    } else if (Float.parseFloat(text) > 1000000000) {
                        ylabelName = String.valueOf(Math.round(Float.parseFloat(text) / 1000000000) + "B");
                    }

                    float xPosition = paint.measureText("0");
                    if (isRightAlign) {
                        canvas.drawText(ylabelName, right + xPosition, y, paint);
                    } else {
                        canvas.drawText(ylabelName, mLeft + xPosition, y, paint);
                    }
                }

            }
        }
    }

    /**
     * Places a data index relative to the first visible point; both branches compute lowerLimit +
     * gap × (indexValue − actualLowerLimit). With first visible index 10 at pixel 50 and 20 px
     * between points, index 13 maps to 110 and index 8 to 10.
     */
    private float toPixelX(int actualLowerLimit, int indexValue, float gap, float lowerLimit) {
        if (actualLowerLimit <= indexValue) {
            return lowerLimit + gap * (indexValue - actualLowerLimit);
        } else {
            return lowerLimit - gap * (actualLowerLimit - indexValue);
        }
    }

    /**
     * Matches by calendar day: both the target and each list entry are parsed with sdf and
     * reformatted with dayFormat. Entries are turned into strings with String.valueOf, so they must
     * parse with sdf. Any parse failure ends the scan and returns -1.
     */
    private int indexOfDate(List<Date> date, SimpleDateFormat sdf, SimpleDateFormat dayFormat, String time) {

        int value = -1;
        try {
            Date d = sdf.parse(time);
            String targetDay = dayFormat.format(d);

            for (int i = 0; i < date.size(); i++) {
                String entryDay = dayFormat.format(sdf.parse(String.valueOf(date.get(i))));
                if (entryDay.equals(targetDay)) {
                    value = i;
                    break;
                }
            }


        } catch (ParseException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Linear scan for the entry nearest in time. Entries equal to the target are ignored, so an
     * exact match is never returned, and an empty list yields the current time. Each iteration
     * logs the running best.
     */
    private Date findClosestDate(Date date, ArrayList<Date> dateValues) {
        Date closestDate = new Date();
        long difference = Long.MAX_VALUE;

        for (Date aDate : dateValues) {

            long currentDifference = Math.abs(aDate.getTime() - date.getTime());
            if (currentDifference < difference && !aDate.equals(date)) {
                closestDate = aDate;
                difference = currentDifference;
            }
            Log.d("dateDate", String.valueOf(closestDate));
        }
        return closestDate;
    }

    /**
     * Builds a SimpleDateFormat for the given pattern in the default locale. It returns null when
     * the pattern is rejected, and also when the renderer's own date format is null, even if a
     * pattern was passed.
     */
    private DateFormat createDateFormat(String dateFormat) {
        DateFormat dateFormatter = null;
        if (mRenderer.getDateFormat() != null) {
            try {
                dateFormatter = new SimpleDateFormat(dateFormat);
            } catch (Exception e) {
            }
        }
        return dateFormatter;
    }

    /**
     * Rounds a label step up to the next multiple of tickSize, so 25 with tick 10 gives 30. An
     * exact multiple still moves up a whole tick, so 30 gives 40.
     */
    private float snapToTickSize(float step, float tickSize) {
        float remainder = (step % tickSize);
        float toNextTick = tickSize - remainder;
        return step + toNextTick;
    }

    /**
     * Whole values print without a fraction, so 5.0 becomes "5"; other values use Double.toString,
     * so 2.5 stays "2.5".
     */
    private String formatAxisValue(double value) {
        String text;
        if (value == Math.round(value)) {
            text = Math.round(value) + "";
        } else {
            text = value + "";
        }
        return text;
    }

    /**
     * Finds the visible index window from the scroll offset and writes startIndex and the
     * exclusive endIndex to the renderer. The start is the position equal to the offset, or else
     * the next one above it. The end is the position at offset + width, or else the one below it,
     * plus one. With positions 0, 10, … 100, offset 25 and width 40, start is index 3 and end is
     * 7, so points 3 to 6 are visible. When the width alone reaches the last position, every point
     * through the end is included.
     */
    private void updateVisibleRange(List<Double> xList, float visibleWidth) {

        int startIndex = xList.indexOf(mRenderer.getVirtualValues());

        updatedXLabels.clear();
        if (startIndex == -1) {
            startIndex = xList.indexOf(ChartMath.ceilingValue(mRenderer.getVirtualValues(), xList));
        }
        int lastIndex = 0;
        if (xList.size() > 0) {
            if (visibleWidth >= xList.get(xList.size() - 1)) {
                lastIndex = xList.size();
            } else {
                lastIndex = xList.indexOf(mRenderer.getVirtualValues() + visibleWidth);
                if (lastIndex == -1) {
                    lastIndex = xList.indexOf(ChartMath.floorValue(mRenderer.getVirtualValues() + visibleWidth, xList));
                }
                lastIndex = lastIndex + 1;
            }
            // A streaming chart advances by one point interval when the window's right edge sits
            // exactly on the last position. It then reports the new offset plus one more interval
            // to the listener.
            if (mRenderer.getChartType() == ChartConstants.ChartType.StreamingChart) {
                if ((mRenderer.getVirtualValues() + visibleWidth) == xList.get(xList.size() - 1)) {
                    mRenderer.setVirtualValues(mRenderer.getVirtualValues() + mRenderer.getIntervalBtwPoints());
                    notifyChartData.setScale(mRenderer.getVirtualValues() + mRenderer.getIntervalBtwPoints());
                    if (notifyListener != null) {
                        notifyListener.onDataUpdated(notifyChartData);
                    }
                }
            }
        }

        mRenderer.setStartIndex(startIndex);
        mRenderer.setEndIndex(lastIndex);

        // The visible dates are copied in window order, so updatedXLabels[i] belongs to point
        // startIndex + i.
        for (int i = mRenderer.getStartIndex(); i < mRenderer.getEndIndex(); i++) {
            updatedXLabels.add(mRenderer.getxLabelValue().get(i));
        }
        mRenderer.setUpdatedXLabelValue(updatedXLabels);
    }

    /**
     * Returns evenly spaced y label values starting at minimumValue. On the main chart in
     * last-label mode, count + 1 values end exactly on the maximum: 100..200 with count 4 gives
     * 100, 125, 150, 175, 200. Other charts and the default mode give count values spaced (max −
     * min) / count that stop one step short of the maximum: 100, 125, 150, 175.
     */
    private List<Double> buildYGridValues(double minimumValue, double maximumValue, int maxValueCount) {

        if (mRenderer.getShowYGridLastlabel()) {
            float space = 0;
            XYChart.plainNumberFormat.setMaximumFractionDigits(5);
            List<Double> gridValues = new ArrayList<Double>();

            if (mRenderer.isMainChart()) {
                maxValueCount += 1;
            }

            double diff = (maximumValue - minimumValue);
            space = (float) (diff / (maxValueCount - 1));/// left scale gap value
            float otherChartSpace = ((float) (diff / (maxValueCount)));

            for (int i = 0; i <= maxValueCount - 1; i++) {
                double value = 0;

                if (mRenderer.isMainChart()) {
                    value = space * i + minimumValue;
                } else {

                    value = otherChartSpace * i + minimumValue;
                }

                try {
                    gridValues.add(value);
                } catch (Exception e) {
                }

            }
            return gridValues;

        } else {
            XYChart.plainNumberFormat.setMaximumFractionDigits(5);
            List<Double> gridValues = new ArrayList<Double>();
            double nextNumber = minimumValue;
            double diff = (maximumValue - minimumValue);
            float space = (float) (diff / maxValueCount);

            for (int i = 0; i <= maxValueCount - 1; i++) {
                double value = 0;
                value = space * i + nextNumber;
                try {
                    gridValues.add(value);
                } catch (Exception e) {
                }
            }

            return gridValues;


        }
    }

    /**
     * Identical to buildYGridValues in last-label mode. Otherwise the step is rounded up to the
     * tick size, and values are added until one reaches or passes the maximum, so the last value
     * can lie above it. For 0..100 with count 4 and tick 10, the step is 30 and the values are 0,
     * 30, 60, 90, 120.
     */
    private List<Double> buildTickValues(double minimumValue, double maximumValue, int maxValueCount) {
        if (mRenderer.getShowYGridLastlabel()) {
            float space = 0;
            XYChart.plainNumberFormat.setMaximumFractionDigits(5);
            List<Double> gridValues = new ArrayList<Double>();

            if (mRenderer.isMainChart()) {
                maxValueCount += 1;
            }

            double diff = (maximumValue - minimumValue);
            space = (float) (diff / (maxValueCount - 1));/// left scale gap value

            float otherChartSpace = ((float) (diff / (maxValueCount)));

            for (int i = 0; i <= maxValueCount - 1; i++) {
                double value = 0;

                if (mRenderer.isMainChart()) {
                    value = space * i + minimumValue;
                } else {
                    value = otherChartSpace * i + minimumValue;
                }

                try {
                    gridValues.add(value);
                } catch (Exception e) {
                }

            }
            return gridValues;


        } else {
            XYChart.plainNumberFormat.setMaximumFractionDigits(5);
            List<Double> gridValues = new ArrayList<Double>();
            double nextNumber = minimumValue;
            double diff = (maximumValue - minimumValue);
            float space = snapToTickSize((float) (diff / maxValueCount), tickSize); //snapping to tick size  for proper tick values
            int i = 0;
            double value;
            do {
                value = space * i + nextNumber;
                i++;
                try {
                    gridValues.add(value);
                } catch (Exception e) {
                }

            } while (maximumValue > value);

            return gridValues;


        }
    }

    /**
     * Replaces the format's symbols with the default locale's set but forces '.' as the decimal
     * separator; a null format is ignored.
     */
    private void setDecimalSeparatorDot(DecimalFormat df) {
        if (df != null) {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setDecimalSeparator('.');
            df.setDecimalFormatSymbols(symbols);
        }
    }

    /**
     * The graphical representation of the series.
     *
     * @param canvas      the canvas to paint to
     * @param paint       the paint to be used for drawing
     * @param series      the series plot values
     * @param indicatorHt the y pixel position of the base line
     */
    public abstract void drawSeries(Canvas canvas, Paint paint, Hashtable<String, float[]> series, float indicatorHt);


    /**
     * Draws one full frame, in an order that matters. The visible window is found first, the y
     * range is fitted to it, the pixel scale is derived, and series pixels and snap lists are
     * built before anything is drawn. Grid, series, indicators, trend and retracement lines,
     * patterns and event markers are drawn inside a clip of the plot. Axis labels, the last-price
     * tag and the previous close come after the clip is restored, so they can extend into the
     * margins.
     */
    @Override
    public void draw(Canvas canvas, float mLeft, int mTop, float width, int height) {
        Paint oPaint = new Paint();
        oPaint.setAntiAlias(true);
        oPaint.setTextSize(scaleDp(mRenderer.getChartTitleTextSize()));
        if (mRenderer.getTypeface() != null) {
            oPaint.setTypeface(mRenderer.getTypeface());
        }

        // Plot width excludes both margins; the left margin is added back for the right edge, so
        // right equals width minus the right margin.
        float xWidth = width - mRenderer.getRightMargin() - mRenderer.getLeftMargin();
        oPaint.getTextBounds("a", 0, 1, measeureHeightRect);
        int xLabelAreaHeight = measeureHeightRect.height() + (int) scaleDp(extraSpaceInBottoom);


        float left = mLeft + mRenderer.getLeftMargin();
        int top = mTop + mRenderer.getTopMargin();
        float right = xWidth + mRenderer.getLeftMargin();
        float mRight = right;
        mRenderer.setRight(mRight);
        mRenderer.setLeft(left);
        // With x labels shown, the bottom leaves room for one text line plus extraSpaceInBottoom
        // dp and the bottom margin. Otherwise a volume chart uses the full height, and other
        // charts keep 5 dp.
        float mBottom = mRenderer.isShowXLabels()
                ? mTop + height - xLabelAreaHeight - mRenderer.getBottomMargin()
                : mRenderer.isShowVolumeChart()
                ? mTop + height : mTop + height - scaleDp(5);

        mRenderer.setChartHeight(scaleDp(height));

        drawBackground(mRenderer, canvas, mLeft, mTop, (int) xWidth, height, oPaint);
        mRenderer.setWidth(xWidth);

        List<Double> xLabelsPositions = mRenderer.getxAxisPositions();
        // Sets startIndex and endIndex on the renderer; every step below reads them.
        updateVisibleRange(xLabelsPositions, xWidth);

        adjustYAxisRange();

        double yAxisMin = mRenderer.getYAxisMin();
        double yAxisMax = mRenderer.getYAxisMax();
        // Pixels per y unit: a plot 480 px tall showing 100..220 gives 4 px per unit. The value
        // and the bottom are also stored on the renderer.
        double pixelsPerUnit = (float) ((mBottom - top) / (yAxisMax - yAxisMin));/// scale gap value
        mRenderer.setyPixelsPerUnit(pixelsPerUnit);
        mRenderer.setBottom(mBottom);

        // Must follow updateVisibleRange and adjustYAxisRange, because it reads the window and
        // yAxisMin. It also refreshes the snap lists that the overlays below depend on.
        Hashtable<String, float[]> yValuesAsHashTable = buildSeriesPixels(mBottom, pixelsPerUnit, xLabelsPositions); //actual pixel values

        if (mRenderer.isShowChartTitle()) {
            oPaint.setTextSize(scaleDp(mRenderer.getChartTitleTextSize()));
            oPaint.setColor(mRenderer.getChartTitleColor());
            canvas.drawText(mRenderer.getChartTitle(), mLeft + xWidth / 2, scaleDp(10) + top, oPaint);
        }

        oPaint.setTextSize(scaleDp(mRenderer.getChartLabelTextSize()));
        oPaint.setTextAlign(Align.LEFT);
        adjustGridCounts(height, xWidth, oPaint);

        // X labels always come from series 0, so its x values must line up index for index with
        // the renderer's x positions.
        List<Double> xAxisValues = mDataset.getSeriesAt(0).getX();
        List<Double> yLabelsValues;
        if (tickSize == -1) {
            yLabelsValues = buildYGridValues(yAxisMin, yAxisMax, mRenderer.getYGridCount());
        } else {
            yLabelsValues = buildTickValues(yAxisMin, yAxisMax, mRenderer.getYGridCount());
        }
        double startPoint = yAxisMin;
        double endPoint = yAxisMax;

        if (mRenderer.isShowXLabels() || mRenderer.isShowYLabels()) {
            oPaint.setColor(mRenderer.getTextColor());
            oPaint.setTextSize(scaleDp(mRenderer.getChartTitleTextSize()));
            oPaint.setTextAlign(Align.LEFT);
        }
        canvas.save();
        // clip the graph to the view port
        canvas.clipRect(left, top, mRight, mBottom);

        drawVerticalGrid(canvas, oPaint, left, mRight, xWidth, top, mBottom);
        drawHorizontalGrid(canvas, oPaint, left, mRight, mBottom, top);
        // Base line for fills: the pixel row of value 0 when the range dips below zero, otherwise
        // the plot bottom. With yAxisMin −10 at 4 px per unit, it sits 40 px above the bottom.
        float baseValue = Math.min(mBottom, (float) (mBottom + pixelsPerUnit * startPoint));
        drawSeries(canvas, oPaint, yValuesAsHashTable, baseValue);
        drawIndicators(canvas, oPaint, yValuesAsHashTable);
        // These overlays read xValue, so they run after buildSeriesPixels. Each may convert newly
        // drawn items into indexes and prices the first time it sees them.
        drawTrendLines(canvas, oPaint, mBottom, pixelsPerUnit, startPoint, endPoint, left, mRight, top, xWidth, height);
        drawFiboLines(canvas, oPaint, mBottom, pixelsPerUnit, startPoint, endPoint, left, mRight, top);
        drawpattern(canvas, oPaint, mBottom, pixelsPerUnit);
        markEventPoint(canvas, oPaint, mBottom, pixelsPerUnit);
        canvas.restore();

        // code for Y axis text label
        oPaint.setTextSize(scaleDp(mRenderer.getChartTitleTextSize()));
        oPaint.setColor(mRenderer.getTextColor());
        oPaint.setStyle(Style.FILL);

        boolean isRightAligned = mRenderer.isYAxisRightAlign();
        drawXLabels(xAxisValues, canvas, oPaint, left, xWidth, mBottom, mRenderer.getXGridCount(), isRightAligned);/// draw x axis labels here
        drawYLabels(yLabelsValues, canvas, oPaint, left, mRight, mBottom, top, isRightAligned);

        // The last-price tag shows the label value at the last visible index, endIndex − 1.
        if (mRenderer.isMainChart() && mRenderer.isShowLastPrice() && mRenderer.isShowYLabels()) {
            String lastValue = numberFormat.format(mRenderer.getyLabelValue()[mRenderer.getEndIndex() - 1]);
            drawPriceTag(canvas, oPaint, lastValue, mRight, top, mBottom, pixelsPerUnit, startPoint, mRenderer.getLastPriceBG(), mRenderer.getLastPriceTextColor());
        }
        drawPrevClose(canvas, left, mRight, mBottom, pixelsPerUnit, startPoint);
    }

    /**
     * Draws a cross-hair at the visible point nearest the touch, using the lists built by the last
     * draw. x is clamped to the plot and snapped to the nearest pixel in xValue. The horizontal
     * line is drawn at that point's yValue, not at the touch y. The point's value and date, read
     * at startIndex plus its position, fill a box on the y-axis side and a box under the plot. On
     * the main chart, a date line, volume and OHLC values can be added at the top left.
     */
    @Override
    public void drawCrossHairs(Canvas canvas, float x, float y, float width, float height) {


        float left = mRenderer.getLeftMargin();
        float right = width - mRenderer.getRightMargin();
        float top = mRenderer.getTopMargin();
        float bottom = height - mRenderer.getBottomMargin();

        float maxX = right;
        float minX = left;

        if (x > maxX) {
            x = maxX;
        } else if (x < minX) {
            x = minX;
        }

        float snappedCrossHairPointX = findNearestFloatValue(x, xValue);
        int valuePos = xValue.indexOf(snappedCrossHairPointX);
        if (valuePos == -1) {
            valuePos = 0;
        }
        float actualCrossHairPointY = yValue.get(valuePos);

        Paint oPaint = new Paint();
        oPaint.setAntiAlias(true);
        oPaint.setTextSize(scaleDp(mRenderer.getChartTitleTextSize()));
        oPaint.setColor(mRenderer.getCrossHairsColor());
        oPaint.setStrokeWidth(mRenderer.getCrossHairsWidth());
        oPaint.getTextBounds("a", 0, 1, measeureHeightRect);

        if (mRenderer.getTypeface() != null) {
            oPaint.setTypeface(mRenderer.getTypeface());
        }
        canvas.drawLine(left, actualCrossHairPointY, right, actualCrossHairPointY, oPaint);
        canvas.drawLine(snappedCrossHairPointX, top, snappedCrossHairPointX, bottom, oPaint);

        String DATE_FORMAT = "";
        // A custom cross-hair format overrides the preset, and unknown presets fall back to
        // year/month/day. The hour preset uses kk, which counts hours 1–24.
        if (mRenderer.getCrossHairCustomDateFormat() == null) {
            switch (mRenderer.getCrossHairDateFormat()) {
                case MONTH_DAY_MMdd:
                    DATE_FORMAT = "MM/dd";
                    break;
                case MONTH_DAY_YEAR_MMddyyyy:
                    DATE_FORMAT = "MM/dd/yyyy";
                    break;
                case DAY_MONTH_YEAR_ddMMyyyy:
                    DATE_FORMAT = "dd/MM/yyyy";
                    break;
                case HOUR_MINUTES_HHmm:
                    DATE_FORMAT = "kk:mm";
                    break;
                default:
                    DATE_FORMAT = "yyyy/MM/dd";
                    break;
            }
        } else {
            DATE_FORMAT = mRenderer.getCrossHairCustomDateFormat();
        }

        // Value and date come from the full label arrays at startIndex plus the snapped position,
        // which relies on the snap lists holding one entry per visible point.
        String yvalue = numberFormat.format(mRenderer.getyLabelValue()[mRenderer.getStartIndex() + valuePos]);
        String xvalue = mRenderer.getxLabelValue() != null ? (String) android.text.format.DateFormat.format(DATE_FORMAT, mRenderer.getxLabelValue().get(mRenderer.getStartIndex() + valuePos)) : "";
        RectF r;
        // The value box sits just right of the plot when the y axis is on the right, otherwise
        // just left of it. It is as wide as the text plus surroundSpace dp on each side, and one
        // text line high plus the same padding.
        if (mRenderer.isYAxisRightAlign()) {
            r = new RectF(right, actualCrossHairPointY - scaleDp(surroundSpace) - measeureHeightRect.height() / 2, right + oPaint.measureText(String.valueOf(yvalue)) + scaleDp(surroundSpace * 2), actualCrossHairPointY + scaleDp(surroundSpace) + measeureHeightRect.height() / 2);
            canvas.drawRoundRect(r, scaleDp(5), scaleDp(5), oPaint);
        } else {
            r = new RectF(left - (oPaint.measureText(String.valueOf(yvalue)) + scaleDp(surroundSpace * 2)), actualCrossHairPointY - scaleDp(surroundSpace) - measeureHeightRect.height() / 2, left, actualCrossHairPointY + scaleDp(surroundSpace) + measeureHeightRect.height() / 2);
            canvas.drawRoundRect(r, scaleDp(5), scaleDp(5), oPaint);
        }
        // The date box is centered on the snapped x near the bottom of the view, placed up from
        // height using extraSpaceInBottoom and surroundSpace.
        r = new RectF(snappedCrossHairPointX - scaleDp(surroundSpace) - (int) oPaint.measureText(xvalue) / 2, height - scaleDp(extraSpaceInBottoom) - measeureHeightRect.height(), snappedCrossHairPointX + (int) oPaint.measureText(xvalue) / 2 + scaleDp(surroundSpace), height - scaleDp(extraSpaceInBottoom - surroundSpace * 2));
        canvas.drawRoundRect(r, scaleDp(5), scaleDp(5), oPaint);
        canvas.drawCircle(snappedCrossHairPointX, actualCrossHairPointY, scaleDp(4), oPaint);

        oPaint.setColor(mRenderer.getCrossHairsMeasureTextColor());
        oPaint.setTextAlign(Align.CENTER);
        canvas.drawText(xvalue, snappedCrossHairPointX, bottom + measeureHeightRect.height() / 2 + scaleDp(surroundSpace), oPaint);
        if (mRenderer.isYAxisRightAlign()) {
            oPaint.setTextAlign(Align.LEFT);
            canvas.drawText(yvalue, right + scaleDp(surroundSpace), actualCrossHairPointY + scaleDp(surroundSpace), oPaint);
        } else {
            oPaint.setTextAlign(Align.LEFT);
            canvas.drawText(yvalue, left - oPaint.measureText(String.valueOf(yvalue)) - scaleDp(surroundSpace), actualCrossHairPointY + scaleDp(surroundSpace), oPaint);
        }
        if (mRenderer.isMainChart() && mRenderer.isShowCrossHairDate()) {

            String DATE_FORMAT_MAIN_CHART = "";
            switch (mRenderer.getCrossHairMainChartDateFormat()) {
                case MONTH_DAY_MMdd:
                    DATE_FORMAT_MAIN_CHART = "MM/dd";
                    break;
                case MONTH_DAY_YEAR_MMMddyyyy:
                    DATE_FORMAT_MAIN_CHART = "MMM dd,yyyy";
                    break;
                case MONTH_DAY_YEAR_MMddyyyy:
                    DATE_FORMAT_MAIN_CHART = "MM/dd/yyyy";
                    break;
                case DAY_MONTH_YEAR_ddMMyyyy:
                    DATE_FORMAT_MAIN_CHART = "dd/MM/yyyy";
                    break;
                case HOUR_MINUTES_HHmm:
                    DATE_FORMAT_MAIN_CHART = "kk:mm";
                    break;
                default:
                    DATE_FORMAT_MAIN_CHART = "MMM dd,yyyy HH:mm:ss";
                    break;
            }
            DateFormat crossHairDate = new SimpleDateFormat(DATE_FORMAT_MAIN_CHART);
            String xreference = "";
            if (mRenderer.isShowVolumeChart()) {
                xreference = new StringBuilder(crossHairDate.format(mRenderer.getxLabelValue().get(mRenderer.getStartIndex() + valuePos))).toString();
                // Volume is appended from the renderer's volume array at the same index, truncated
                // to a whole number.
                xreference += " Vol: " + (long) mRenderer.getVolumeValues()[mRenderer.getStartIndex() + valuePos];
            } else {
                xreference = mRenderer.getxLabelValue() == null ? "" : new StringBuilder(crossHairDate.format(mRenderer.getxLabelValue().get(mRenderer.getStartIndex() + valuePos))).toString();

            }
            oPaint.setTextSize(scaleDp(mRenderer.getDateFontSize()));
            oPaint.setColor(mRenderer.getDateTextColor());
            Rect letterBounds = new Rect();
            oPaint.getTextBounds("a", 0, 1, letterBounds);
            oPaint.setTextAlign(Align.LEFT);
            canvas.drawText(xreference, left + scaleDp(5), top + (scaleDp(8) + letterBounds.height() / 2), oPaint);

            // The OHLC line collects the open, high and low series by title, ignoring case, and
            // reads them at the same full-series index as the close value, so all three series
            // must be present.
            if (mRenderer.isShowOHLCOnCrossHair() && (mRenderer.getChartType() == ChartConstants.ChartType.OHLCChart
                    || mRenderer.getChartType() == ChartConstants.ChartType.CandleStickChart)) {
                List<Double> openList = new ArrayList<>();
                List<Double> highList = new ArrayList<>();
                List<Double> lowList = new ArrayList<>();
                for (XYSeries s : mDataset.getSeries()) {
                    if (s.getTitle().equalsIgnoreCase("open")) {
                        openList.addAll(s.getY());
                    } else if (s.getTitle().equalsIgnoreCase("high")) {
                        highList.addAll(s.getY());
                    } else if (s.getTitle().equalsIgnoreCase("low")) {
                        lowList.addAll(s.getY());
                    }
                }
                int ohlcIndex = mRenderer.getStartIndex() + valuePos;
                String OHLC = "O : " + openList.get(ohlcIndex) + " ; H : " + highList.get(ohlcIndex) + " ; L : "
                        + lowList.get(ohlcIndex) + " ; C : " + yvalue;
                canvas.drawText(OHLC, left + scaleDp(5), top + (scaleDp(8) + letterBounds.height() * 3), oPaint);
            }

        }
    }

    /**
     * Draws a zoomed bitmap with a dashed red cross, plus the value and date of the snapped point;
     * nothing is drawn when the bitmap is null. In movable mode the lens follows the touch, one
     * bitmap width above it; otherwise it sits at the top center of the view. Snapping uses xValue
     * as drawCrossHairs does, but the text is fixed at 18 px and the custom date format is not
     * consulted.
     */
    @Override
    public void drawMagnifier(Canvas canvas, Bitmap bitmap, float x, float y, float width, float height) {
        if (bitmap != null) {

            int MAGNIFY_RADIUS = mRenderer.getMagnifyRadius();
            String DATE_FORMAT;

            if (mRenderer.isMagnifyMovable()) {
                Paint magnifierPaint = new Paint();
                magnifierPaint.setColor(Color.WHITE);
                canvas.drawCircle(x, y - bitmap.getWidth(), MAGNIFY_RADIUS, magnifierPaint);
                magnifierPaint.setColor(Color.BLACK);
                magnifierPaint.setStyle(Style.STROKE);
                magnifierPaint.setStrokeWidth(2);
                canvas.drawCircle(x, y - bitmap.getWidth(), MAGNIFY_RADIUS, magnifierPaint);

                canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2, y - bitmap.getHeight() - MAGNIFY_RADIUS, null);

                magnifierPaint.setColor(Color.RED);
                magnifierPaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
                canvas.drawLine(x - bitmap.getWidth() / 2, y - bitmap.getHeight() + 5, x + bitmap.getWidth() / 2, y - bitmap.getHeight() + 5, magnifierPaint);
                canvas.drawLine(x - MAGNIFY_RADIUS + bitmap.getWidth() / 2, y - bitmap.getHeight() - MAGNIFY_RADIUS, x - MAGNIFY_RADIUS + bitmap.getWidth() / 2, y - MAGNIFY_RADIUS, magnifierPaint);
                magnifierPaint.setPathEffect(new DashPathEffect(new float[]{0, 0}, 0));
                float left = mRenderer.getLeftMargin();
                float right = width - mRenderer.getRightMargin();
                mRenderer.getTopMargin();
                mRenderer.getBottomMargin();

                float maxX = right;
                float minX = left;

                if (x > maxX) {
                    x = maxX;
                } else if (x < minX) {
                    x = minX;
                }

                float snappedCrossHairPointX = findNearestFloatValue(x, xValue);
                int valuePos = xValue.indexOf(snappedCrossHairPointX);
                if (valuePos == -1) {
                    valuePos = 0;
                }
                switch (mRenderer.getCrossHairDateFormat()) {
                    case MONTH_DAY_MMdd:
                        DATE_FORMAT = "MM/dd";
                        break;
                    case MONTH_DAY_YEAR_MMddyyyy:
                        DATE_FORMAT = "MM/dd/yyyy";
                        break;
                    case DAY_MONTH_YEAR_ddMMyyyy:
                        DATE_FORMAT = "dd/MM/yyyy";
                        break;
                    case HOUR_MINUTES_HHmm:
                        DATE_FORMAT = "kk:mm";
                        break;
                    default:
                        DATE_FORMAT = "yyyy/MM/dd";
                        break;
                }
                String yvalue = numberFormat.format(mRenderer.getyLabelValue()[mRenderer.getStartIndex() + valuePos]);
                String xvalue = (String) android.text.format.DateFormat.format(DATE_FORMAT, mRenderer.getxLabelValue().get(mRenderer.getStartIndex() + valuePos));
                magnifierPaint.setColor(Color.BLACK);
                magnifierPaint.setStyle(Style.FILL);
                magnifierPaint.setTextSize((float) 18);
                magnifierPaint.getTextBounds("a", 0, 1, measeureHeightRect);
                canvas.drawText(yvalue, x + MAGNIFY_RADIUS, y - bitmap.getHeight() + measeureHeightRect.height() / 2, magnifierPaint);
                canvas.drawText(xvalue, x - magnifierPaint.measureText(xvalue) / 2, y - MAGNIFY_RADIUS + measeureHeightRect.height() + 5, magnifierPaint);

            } else {
                // Drawing magnifier image at the top center
                Paint magnifierPaint = new Paint();
                magnifierPaint.setColor(Color.WHITE);

                canvas.drawCircle(width / 2 - bitmap.getWidth() / 2, MAGNIFY_RADIUS + 5, MAGNIFY_RADIUS, magnifierPaint);
                magnifierPaint.setColor(Color.BLACK);
                magnifierPaint.setStyle(Style.STROKE);
                magnifierPaint.setStrokeWidth(2);
                canvas.drawCircle(width / 2 - bitmap.getWidth() / 2, MAGNIFY_RADIUS + 5, MAGNIFY_RADIUS, magnifierPaint);

                canvas.drawBitmap(bitmap, width / 2 - bitmap.getWidth(), 5, null);

                magnifierPaint.setColor(Color.RED);
                magnifierPaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
                canvas.drawLine(width / 2 - bitmap.getWidth(), bitmap.getHeight() / 2 + 5, width / 2, bitmap.getHeight() / 2 + 5, magnifierPaint);
                canvas.drawLine(width / 2 - bitmap.getWidth() / 2, 5, width / 2 - bitmap.getWidth() / 2, bitmap.getHeight() + 5, magnifierPaint);
                magnifierPaint.setPathEffect(new DashPathEffect(new float[]{0, 0}, 0));
                float left = mRenderer.getLeftMargin();
                float right = width - mRenderer.getRightMargin();
                mRenderer.getTopMargin();
                mRenderer.getBottomMargin();

                float maxX = right;
                float minX = left;

                if (x > maxX) {
                    x = maxX;
                } else if (x < minX) {
                    x = minX;
                }

                float snappedCrossHairPointX = findNearestFloatValue(x, xValue);
                int valuePos = xValue.indexOf(snappedCrossHairPointX);
                if (valuePos == -1) {
                    valuePos = 0;
                }
                switch (mRenderer.getCrossHairDateFormat()) {
                    case MONTH_DAY_MMdd:
                        DATE_FORMAT = "MM/dd";
                        break;
                    case MONTH_DAY_YEAR_MMddyyyy:
                        DATE_FORMAT = "MM/dd/yyyy";
                        break;
                    case DAY_MONTH_YEAR_ddMMyyyy:
                        DATE_FORMAT = "dd/MM/yyyy";
                        break;
                    case HOUR_MINUTES_HHmm:
                        DATE_FORMAT = "kk:mm";
                        break;
                    default:
                        DATE_FORMAT = "yyyy/MM/dd";
                        break;
                }
                String yvalue = numberFormat.format(mRenderer.getyLabelValue()[mRenderer.getStartIndex() + valuePos]);
                String xvalue = (String) android.text.format.DateFormat.format(DATE_FORMAT, mRenderer.getxLabelValue().get(mRenderer.getStartIndex() + valuePos));
                magnifierPaint.setColor(Color.BLACK);
                magnifierPaint.setStyle(Style.FILL);
                magnifierPaint.setTextSize((float) 18);
                magnifierPaint.getTextBounds("a", 0, 1, measeureHeightRect);
                canvas.drawText(yvalue, width / 2, bitmap.getWidth() / 2 + 5 + measeureHeightRect.height() / 2, magnifierPaint);
                canvas.drawText(xvalue, width / 2 - bitmap.getWidth() / 2 - magnifierPaint.measureText(xvalue) / 2, bitmap.getWidth() + 5 + 5 + measeureHeightRect.height(), magnifierPaint);

            }

        }
    }

    /**
     * Draws a frame for a streaming chart with the same layout and scaling steps as draw, but with
     * these differences. The y range input is rebuilt from every series' values before fitting.
     * Labels are always right-aligned, y labels always come from buildYGridValues, and no
     * indicators or overlays are drawn. Each series then gets its own last-value tag in its
     * renderer color with black text.
     */
    @Override
    public void drawStreaming(Canvas canvas, int mLeft, int mTop, float width, int height) {
        Paint oPaint = new Paint();
        oPaint.setAntiAlias(true);
        oPaint.setTextSize(scaleDp(mRenderer.getChartTitleTextSize()));

        float xWidth = width - mRenderer.getRightMargin() - mRenderer.getLeftMargin();
        oPaint.getTextBounds("a", 0, 1, measeureHeightRect);
        int xLabelAreaHeight = measeureHeightRect.height() + (int) scaleDp(extraSpaceInBottoom);


        float left = mLeft + mRenderer.getLeftMargin();
        int top = mTop + mRenderer.getTopMargin();
        float right = xWidth + mRenderer.getLeftMargin();
        float mRight = right;
        float mBottom = mRenderer.isShowXLabels()
                ? mTop + height - xLabelAreaHeight
                : mRenderer.isShowVolumeChart()
                ? mTop + height
                : mTop + height - scaleDp(2);

        mRenderer.setChartHeight(scaleDp(height));

        drawBackground(mRenderer, canvas, mLeft, mTop, (int) xWidth, height, oPaint);
        mRenderer.setWidth(xWidth);

        List<Double> xLabelsPositions = mRenderer.getxAxisPositions();

        updateVisibleRange(xLabelsPositions, xWidth);

        List<double[]> yValuesAllSeries = new ArrayList<double[]>();

        // Each series becomes one full-length array; adjustYAxisRange then passes these along with
        // the visible start and end indexes.
        for (XYSeries series : mDataset.getSeries()) {
            double[] yValues = new double[series.getY().size()];
            int yValueCount = series.getY().size();
            for (int index = 0; index < yValueCount; index++) {
                yValues[index] = series.getY(index);
            }

            yValuesAllSeries.add(yValues);
        }
        mRenderer.setYAxisValue(yValuesAllSeries);

        adjustYAxisRange();

        double yAxisMin = mRenderer.getYAxisMin();
        double yAxisMax = mRenderer.getYAxisMax();
        double pixelsPerUnit = (float) ((mBottom - top) / (yAxisMax - yAxisMin));/// scale gap value

        Hashtable<String, float[]> yValuesAsHashTable = buildSeriesPixels(mBottom, pixelsPerUnit, xLabelsPositions); //actual pixel values


        oPaint.setTextSize(scaleDp(mRenderer.getChartLabelTextSize()));

        oPaint.setTextAlign(Align.LEFT);
        adjustGridCounts(height, xWidth, oPaint);

        List<Double> xAxisValues = mDataset.getSeriesAt(0).getX();
        double startPoint = yAxisMin;
        double endPoint = yAxisMax;

        List<Double> yLabelsValues = buildYGridValues(startPoint, endPoint, mRenderer.getYGridCount());

        if (mRenderer.isShowXLabels() || mRenderer.isShowYLabels()) {
            oPaint.setColor(mRenderer.getTextColor());
            oPaint.setTextSize(scaleDp(mRenderer.getChartTitleTextSize()));
            oPaint.setTextAlign(Align.LEFT);
        }

        canvas.save();
        // clip the graph to the view port
        canvas.clipRect(left, top, mRight, mBottom);

        drawVerticalGrid(canvas, oPaint, left, mRight, xWidth, top, mBottom);
        drawHorizontalGrid(canvas, oPaint, left, mRight, mBottom, top);
        float baseValue = Math.min(mBottom, (float) (mBottom + pixelsPerUnit * startPoint));
        drawSeries(canvas, oPaint, yValuesAsHashTable, baseValue);
        canvas.restore();

        // code for Y axis text label
        oPaint.setTextSize(scaleDp(mRenderer.getChartTitleTextSize()));
        oPaint.setColor(mRenderer.getTextColor());
        oPaint.setStyle(Style.FILL);

        boolean isRightAligned = true;
        drawXLabels(xAxisValues, canvas, oPaint, left, mRight - left, mBottom, mRenderer.getXGridCount(), isRightAligned);/// draw x axis labels here
        drawYLabels(yLabelsValues, canvas, oPaint, left, mRight, mBottom, top, isRightAligned);

        int seriesIndex = 0;
        for (XYSeries series : mDataset.getSeries()) {
            // Each tag shows the series' last stored value, not its last visible one, and colors
            // are taken in series order from the renderer's color array.
            String lastValue = numberFormat.format(series.getY().get(series.getY().size() - 1));
            drawPriceTag(canvas, oPaint, lastValue, mRight, top, mBottom, pixelsPerUnit, startPoint, mRenderer.getColors()[seriesIndex++], Color.BLACK);
        }
    }

    /**
     * Draws stored chart patterns as lines or regions, plus target zones. Each pattern's start and
     * end are date strings with prices. The dates are cut to whole days, ordered and mapped to
     * visible columns, and ends outside the visible dates are moved to the plot edge along the
     * line's slope. Nothing is drawn until the snap lists hold points, and items missing any
     * coordinate are skipped.
     */
    public void drawpattern(Canvas canvas, Paint paint, float height, double pixelsPerUnit) {
        mRenderer.getxAxisPositions();

        if (xValue != null && xValue.size() > 0 && yValue != null && yValue.size() > 0) {

            for (int index = 0; index < mRenderer.getPatternLines().size(); index++) {

                PatternLines item = mRenderer.getPatternLines().get(index);
                if (item.getStartY() != null && item.getStopY() != null && item.getStartX() != null && item.getStopX() != null) {

                    Double startPrice = Double.parseDouble(item.getStartY());

                    Double endPrice = Double.parseDouble(item.getStopY());

                    double startOffset = ((startPrice - mRenderer.getYAxisMin()) * pixelsPerUnit);

                    double endOffset = ((endPrice - mRenderer.getYAxisMin()) * pixelsPerUnit);

                    float startPixelY = (float) (height - startOffset);

                    float endPixelY = (float) (height - endOffset);

                    String xAxisStartDate = item.getStartX();

                    String xAxisEndDate = item.getStopX();

                    // Item dates are read in an English layout like Date.toString's but with a
                    // numeric zone, then reformatted without the time, so only calendar days are
                    // compared.
                    SimpleDateFormat sdfrmt = new SimpleDateFormat("EEE MMM dd HH:mm:ss 'GMT'Z yyyy", Locale.ENGLISH);

                    SimpleDateFormat required = new SimpleDateFormat("EEE MMM dd yyyy", Locale.ENGLISH);

                    Date startDate = null;
                    try {
                        startDate = sdfrmt.parse(item.getStartX());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    String startDayText = required.format(startDate);

                    Date stopDate = null;
                    try {
                        stopDate = sdfrmt.parse(item.getStopX());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    String stopDayText = required.format(stopDate);

                    SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd yyyy", Locale.ENGLISH);
                    Date laterDay = null;
                    Date stopDay = null;

                    try {
                        laterDay = sdf.parse(startDayText);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    try {
                        stopDay = sdf.parse(stopDayText);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    float pixelXStart = 0;
                    float pixelXEnd = 0;

                    int valuePos;
                    int endValuePos;
                    // afterwards earlierDate holds the earlier date and laterDay the later one;
                    // startPrice and endPrice are the prices at those dates
                    Date earlierDate;

                    // After this block, earlierDate is the earlier day and laterDay the later one. When
                    // the input order was reversed, the two prices are swapped so each price stays
                    // with its own date.
                    if (laterDay.compareTo(stopDay) < 0) {
                        System.out.println("startdate is less than enddate");
                        earlierDate = laterDay;
                        laterDay = stopDay;
                    } else if (laterDay.compareTo(stopDay) > 0) {
                        System.out.println("startdate is greater than enddate");
                        earlierDate = stopDay;

                        Double temp = endPrice;
                        endPrice = startPrice;
                        startPrice = temp;
                    } else {
                        earlierDate = laterDay;
                        laterDay = stopDay;
                    }

                    double orderedStartOffset = ((startPrice - mRenderer.getYAxisMin()) * pixelsPerUnit);
                    double orderedEndOffset = ((endPrice - mRenderer.getYAxisMin()) * pixelsPerUnit);
                    startPixelY = (float) (height - orderedStartOffset);
                    endPixelY = (float) (height - orderedEndOffset);

                    long laterTime = 0;
                    long earlierTime = 0;

                    if (laterDay != null) {
                        laterTime = laterDay.getTime();
                    }

                    if (earlierDate != null) {
                        earlierTime = earlierDate.getTime();
                    }

                    // Slope is the price change per whole day. The millisecond gap is divided by
                    // 86,400,000 in long arithmetic, so partial days are dropped before the price
                    // division: 100 to 110 over 5 days gives 2 per day.
                    float slope = (float) ((endPrice - startPrice) / ((laterTime - earlierTime) / (1000 * 60 * 60 * 24)));

                    SimpleDateFormat firstDayFormat = new SimpleDateFormat("EEE MMM dd yyyy", Locale.ENGLISH);
                    // The first and last visible dates are also cut to whole days, so the
                    // comparisons below ignore time of day.
                    String firstVisibleDayText = firstDayFormat.format(mRenderer.getUpdatedXLabelValue().get(0));
                    Date firstVisibleDay = null;
                    try {
                        firstVisibleDay = sdf.parse(firstVisibleDayText);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    SimpleDateFormat lastDayFormat = new SimpleDateFormat("EEE MMM dd yyyy", Locale.ENGLISH);
                    String lastVisibleDayText = lastDayFormat.format(mRenderer.getUpdatedXLabelValue().get(mRenderer.getUpdatedXLabelValue().size() - 1));
                    Date lastVisibleDay = null;
                    try {
                        lastVisibleDay = sdf.parse(lastVisibleDayText);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    /*
                     * Compare the line's dates with the first and last visible dates to find whether
                     * each end of the line lies inside the chart. An end outside the chart is moved
                     * to the chart edge and its price is taken along the line's slope.
                     */
                    if (earlierDate != null && earlierDate.compareTo(firstVisibleDay) < 0) {
                        System.out.println("dateString1 is less than dateString2");

                        // For a start before the window, x goes to the first visible point and y
                        // to the line's price on the first visible day, startPrice + days × slope.
                        // A start at 100, three days earlier, with slope 2 gives 106.
                        pixelXStart = xValue.get(0);
                        if (firstVisibleDay != null && earlierDate != null) {
                            startPixelY = (float) (height - (startPrice + (((firstVisibleDay.getTime() - earlierDate.getTime()) / (1000 * 60 * 60 * 24)) * slope) - mRenderer.getYAxisMin()) * pixelsPerUnit);
                        }


                    } else {
                        // For a start inside the window, the column with the same calendar day is
                        // used, or else the day of the nearest other visible date.
                        valuePos = indexOfDate(mRenderer.getUpdatedXLabelValue(), sdfrmt, sdf, String.valueOf(earlierDate));
                        if (valuePos == -1) {
                            Date nearestDate = findClosestDate(earlierDate, mRenderer.getUpdatedXLabelValue());
                            valuePos = indexOfDate(mRenderer.getUpdatedXLabelValue(), sdfrmt, sdf, String.valueOf(nearestDate));
                            pixelXStart = xValue.get(valuePos);
                        } else {
                            pixelXStart = xValue.get(valuePos);

                        }
                    }

                    if (laterDay != null && laterDay.compareTo(lastVisibleDay) > 0) {

                        System.out.println("dateString1 is greater than dateString2");
                        // For an end after the window, x goes to the last visible point and the
                        // price is walked back along the slope by the negative whole-day gap to
                        // the last visible day.
                        pixelXEnd = xValue.get(xValue.size() - 1);
                        endPixelY = (float) (height - (endPrice + (slope * ((lastVisibleDay.getTime() - laterDay.getTime()) / (1000 * 60 * 60 * 24))) - mRenderer.getYAxisMin()) * pixelsPerUnit);

                    } else {
                        endValuePos = indexOfDate(mRenderer.getUpdatedXLabelValue(), sdfrmt, sdf, String.valueOf(laterDay));
                        if (endValuePos == -1) {
                            Date nearestDate = findClosestDate(laterDay, mRenderer.getUpdatedXLabelValue());
                            endValuePos = indexOfDate(mRenderer.getUpdatedXLabelValue(), sdfrmt, sdf, String.valueOf(nearestDate));
                            pixelXEnd = xValue.get(endValuePos);
                        } else {
                            pixelXEnd = xValue.get(endValuePos);
                        }
                    }

                    paint.setColor(item.getLineColor());
                    paint.setStrokeWidth(3);
                    paint.setStyle(Style.FILL);

                    // A region mark-up draws a red outline 10 px beyond both ends, and any other
                    // mark-up type draws the line. With no mark-up type, no shape is drawn.
                    if (item.getMarkUpType() != null) {
                        if (item.getMarkUpType().equalsIgnoreCase("region")) {

                            paint.setColor(Color.RED);
                            paint.setStyle(Style.STROKE);
                            paint.setStrokeWidth(2);
                            canvas.drawRect(Math.min(pixelXStart, pixelXEnd) - 10, Math.min(startPixelY, endPixelY) - 10, Math.max(pixelXStart, pixelXEnd) + 10, Math.max(startPixelY, endPixelY) + 10, paint);

                        } else {
                            canvas.drawLine(pixelXStart, startPixelY, pixelXEnd, endPixelY, paint);
                        }
                    }

                    // A target zone is drawn when the target day is after the first visible day
                    // and the item has breakout, upper and lower prices. It spans from the
                    // pattern's end column, or its nearest date, to the target's column, or to the
                    // last visible point when the target is not on screen.
                    if (mRenderer.getTargetDate() != null) {

                        SimpleDateFormat targetDayFormat = new SimpleDateFormat("EEE MMM dd yyyy", Locale.ENGLISH);
                        String targetDayText = targetDayFormat.format(mRenderer.getTargetDate());
                        Date targetDay = null;
                        try {
                            targetDay = sdf.parse(targetDayText);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        SimpleDateFormat firstDayFormatForTarget = new SimpleDateFormat("EEE MMM dd yyyy", Locale.ENGLISH);
                        String firstDayTextForTarget = firstDayFormatForTarget.format(mRenderer.getUpdatedXLabelValue().get(0));
                        Date firstDayForTarget = null;
                        try {
                            firstDayForTarget = sdf.parse(firstDayTextForTarget);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        if (targetDay.compareTo(firstDayForTarget) > 0) {

                            int CurrentPatternEndIndex = 0;
                            // The end point string is matched by day. When it is absent, the
                            // nearest visible date is used instead, and if that lookup also fails
                            // the zone starts at x 0.
                            CurrentPatternEndIndex = indexOfDate(mRenderer.getUpdatedXLabelValue(), sdfrmt, sdf, item.getEventEndPoint());
                            float PeakValuepixel = 0;

                            if (CurrentPatternEndIndex == -1) {
                                Date closestDate = findClosestDate(new Date(item.getEventEndPoint()), mRenderer.getUpdatedXLabelValue());
                                CurrentPatternEndIndex = indexOfDate(mRenderer.getUpdatedXLabelValue(), sdfrmt, sdf, String.valueOf(closestDate));
                                if (CurrentPatternEndIndex != -1)
                                    PeakValuepixel = xValue.get(CurrentPatternEndIndex);
                            } else {
                                PeakValuepixel = xValue.get(CurrentPatternEndIndex);

                            }

                            String breakoutPoint = item.getBreakoutPoint();
                            String uppoint = item.getUpperPoint();
                            String lowPoint = item.getLowerPoint();

                            if (breakoutPoint != null && uppoint != null && lowPoint != null) {
                                float breakoutPrice = (float) (height - (Double.parseDouble(breakoutPoint) - mRenderer.getYAxisMin()) * pixelsPerUnit);

                                int lastIndex = -1;
                                Date endDate = null;
                                try {
                                    // The target date is converted back to a string, parsed with
                                    // the item layout, and matched by day against each visible
                                    // date; only the first match is kept.
                                    endDate = sdfrmt.parse(String.valueOf(mRenderer.getTargetDate()));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                SimpleDateFormat endDayFormat = new SimpleDateFormat("EEE MMM dd yyyy", Locale.ENGLISH);
                                String targetDate = endDayFormat.format(endDate);
                                SimpleDateFormat df = new SimpleDateFormat("EEE MMM dd yyyy", Locale.ENGLISH);
                                for (int j = 0; j < mRenderer.getUpdatedXLabelValue().size(); j++) {
                                    Date labelDate = null;
                                    String labelDateText = String.valueOf(mRenderer.getUpdatedXLabelValue().get(j));
                                    try {
                                        labelDate = sdfrmt.parse(labelDateText);

                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    String s = "";
                                    if (labelDate != null) {
                                        s = df.format(labelDate);

                                    }
                                    if (s.equals(targetDate)) {
                                        lastIndex = j;
                                        break;
                                    } else {
                                        lastIndex = -1;
                                    }
                                }

                                float LastPointPixel;

                                if (lastIndex != -1)
                                    LastPointPixel = xValue.get(lastIndex);
                                else
                                    LastPointPixel = xValue.get(xValue.size() - 1);

                                float UpperPrice = (float) (height - (Double.parseDouble(uppoint) - mRenderer.getYAxisMin()) * pixelsPerUnit);
                                float LowerPrice = (float) (height - (Double.parseDouble(lowPoint) - mRenderer.getYAxisMin()) * pixelsPerUnit);

                                // Long and short event types pick their own fill colors, and other
                                // types keep the item's line color. Alpha is set after the color,
                                // so the band between breakout and upper price is fainter (5) than
                                // the band between upper and lower price (10).
                                if (item.getEventType().equalsIgnoreCase("long")) {
                                    paint.setColor(Color.rgb(18, 138, 48));
                                }
                                else if(item.getEventType().equalsIgnoreCase("short")) {
                                    paint.setColor(Color.rgb(138, 18, 48));
                                }

                                paint.setAlpha(5);
                                canvas.drawRect(PeakValuepixel, breakoutPrice, LastPointPixel, UpperPrice, paint);
                                paint.setAlpha(10);
                                canvas.drawRect(PeakValuepixel, UpperPrice, LastPointPixel, LowerPrice, paint);
                            }
                        }
                    }
                }


            }
        }
    }

    /**
     * Draws a shape at each event's date and price. The event date is first looked up by day in
     * the full date list, and if it is absent the nearest full-list date stands in. That date is
     * then looked up in the visible list, and events whose day is not on screen are skipped. Shape
     * names match case-insensitively, and unknown or null shapes draw nothing.
     */
    public void markEventPoint(Canvas canvas, Paint paint, float height, double pixelsPerUnit) {

        SimpleDateFormat sdfrmt = new SimpleDateFormat("EEE MMM dd HH:mm:ss 'GMT'Z yyyy", Locale.ENGLISH);
        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd yyyy", Locale.ENGLISH);
        float pixelX = 0;
        double eventPrice = 0;
        int valuePos;
        if (xValue != null && !xValue.isEmpty() && yValue != null && !yValue.isEmpty()) {

            for (int index = 0; index < mRenderer.getEventPoint().size(); index++) {

                EventPoint eventPoint = mRenderer.getEventPoint().get(index);

                int fullListIndex = indexOfDate(mRenderer.getxLabelValue(), sdfrmt, sdf, eventPoint.getEventDate());

                if (fullListIndex == -1) {


                    Date closestDate = findClosestDate(new Date(eventPoint.getEventDate()), mRenderer.getxLabelValue());
                    valuePos = indexOfDate(mRenderer.getUpdatedXLabelValue(), sdfrmt, sdf, String.valueOf(closestDate));
                } else {

                    valuePos = indexOfDate(mRenderer.getUpdatedXLabelValue(), sdfrmt, sdf, eventPoint.getEventDate());
                }

                if (valuePos != -1) {

                    if (valuePos <= xValue.size())
                        pixelX = xValue.get(valuePos);

                    if (eventPoint.getEventValue() != null) {
                        eventPrice = Double.parseDouble(eventPoint.getEventValue());
                    }

                    float pixelY = (float) (height - (eventPrice - mRenderer.getYAxisMin()) * pixelsPerUnit);
                    if (eventPoint.getShape() != null) {

                        switch (eventPoint.getShape().toLowerCase()) {

                            // A 20 px red square with its top-left corner at the event point, not
                            // centered on it.
                            case "rectangle":
                                paint.setColor(Color.RED);
                                paint.setStyle(Style.FILL);
                                canvas.drawRect(pixelX, pixelY, pixelX + 20, pixelY + 20, paint);
                                break;
                            case "triangleincircle":
                                paint.setColor(Color.rgb(18, 138, 48));
                                paint.setStyle(Style.FILL);
                                canvas.drawCircle(pixelX, pixelY, 15, paint);
                                paint.setStyle(Style.FILL);
                                // White triangle inside a 15 px circle. Its apex is 10.5 px above
                                // the point (15 × 0.7), its base 5.25 px below, and the base spans
                                // about ±9.1 px (√3⁄2 × 15 × 0.7) around the center.
                                double sideXO = Math.sqrt(3.0f) / 2;
                                double radius = 15;
                                double radiusFactor = 0.7f;
                                float radO = (float) (sideXO * radius * radiusFactor);
                                double sideYO = (Math.sqrt(3.0f) / 2);

                                float radQ = (float) (sideYO * radius * radiusFactor);

                                float y = pixelY + 5.25f;


                                Path path = new Path(); //three points of the triangle
                                path.moveTo(pixelX, pixelY - 15 * 0.7f);
                                path.lineTo(pixelX - radQ, y);
                                path.lineTo(pixelX + radO, y);
                                path.close();
                                paint.setColor(Color.WHITE);
                                canvas.drawPath(path, paint);
                                break;

                            case "triangleinrectangle":
                                paint.setColor(Color.RED);
                                paint.setStyle(Style.FILL);
                                canvas.drawRect(pixelX, pixelY, pixelX + 20, pixelY + 20, paint);

                                // white triangle pointing down inside the rectangle
                                float triApexY = pixelY + 10;
                                // The downward triangle sits in the upper part of the 20 px
                                // square: its base runs from x + 5 to x + 17 at y + 3, and its
                                // apex is at x + 12, y + 10.
                                float triTopY = triApexY - (pixelY + 22 - 5 - triApexY);

                                Path p = new Path();

                                p.moveTo(pixelX + 5, triTopY);
                                p.lineTo(pixelX + 22 - 5, triTopY);
                                p.lineTo(pixelX + 12, triApexY);
                                p.close();
                                paint.setColor(Color.WHITE);
                                canvas.drawPath(p, paint);
                                break;
                            case "circle":
                                paint.setColor(Color.rgb(18, 138, 48));
                                paint.setStyle(Style.FILL);
                                canvas.drawCircle(pixelX, pixelY, 15, paint);
                                break;
                            default:
                                break;

                        }
                    }

                }
            }
        }
    }

}
