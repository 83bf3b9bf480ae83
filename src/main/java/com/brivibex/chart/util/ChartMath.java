package com.brivibex.chart.util;

import java.util.Iterator;
import java.util.List;

/**
 * This class provides static helpful methods for calculations in the chart
 */
public class ChartMath {
	/**
	 * Finds the nearest level in a zValues for a value
	 * @param value The value we want to find the nearest level from the zValues
	 * @param zValues The zLevels where we should find the nearest value. For example, 
	 * the zValues could include {100, 200, 300, 500}. Now, we want the nearest value
	 * for a value like 222, it should return 200. For a value like 467,
	 * this method should return 500.
	 * @return The nearestValue 
	 */
	public static double nearestValue(double value, List<Double> zValues) {
		// An empty list returns the value itself. On equal distances the earlier level wins, since
		// only a strictly smaller difference replaces it.
		double nearestValue = value;
		double currDif = Integer.MAX_VALUE;
		double dif;
		Double vals;
		Iterator<Double> iter = zValues.iterator();
		while (iter.hasNext()) {
			vals = iter.next();
			dif = Math.abs(vals.doubleValue() - value);
			if (dif < currDif) {
				currDif = dif;
				nearestValue = vals.doubleValue();
			}	
		}
		return nearestValue;	
	}
	
	/**
	 * Widens the given range to rounder lower and upper bounds
	 * @return An array with the lower bound in the first position
	 * and the upper bound in the second position
	 */
	public static int[] niceBounds(double min, double max) {
        long logOrder;

        int niceMin;
        int niceMax;

        int minus;
        int plus;

        // Example: min 123, max 4567 gives diff 4444, step 100, bounds {100, 4600}; min 12, max 57
        // gives {11, 58}.
        int diff = (int) (max - min);

        if (diff < 100) {
            if (min % 10 == 0) {
                minus = (min > 0) ? 10 : -10;
            } else {
                minus = (min > 0) ? 1 : -1;
            }

            if (max % 10 == 0) {
                plus = (max > 0) ? 10 : -10;
            } else {
                plus = (max > 0) ? 1 : -1;
            }

        } else {

            String maxStr = Integer.toString(diff);
            // Step is 10 to the power of (digits in diff minus 2).
            logOrder = (long) Math.pow(10, maxStr.length() - 2);

            if (logOrder == 0) {
                logOrder = 1;
            } else if (1 == logOrder) {
                logOrder = 10;
            }

            minus = (int) (min < 0 ? -1 * min % logOrder : min % logOrder);
            plus = (int) (max % logOrder);

            if (minus == 0) {
                minus = (int) logOrder;
            }

            // Negative min rounds away from zero: -123 with step 100 leaves remainder 23, so minus
            // is -77 and niceMin -200.
            if (min <= 0) {
                if (minus != logOrder) {
                    minus = (int) logOrder - minus;
                }

                minus = -1 * minus;
            }

            // A max already on a multiple still gains a full step: 4500 becomes 4600.
            if (!(max < 0)) {
                plus = (int) (max > 0 ? logOrder - plus : -logOrder);
            }

        }

        niceMin = (int) (min > 0 ? min - minus : min + minus);
        niceMax = (int) (max > 0 ? max + plus : max - plus);

        int[] bounds = new int[2];
        bounds[0] = niceMin;
        bounds[1] = niceMax;
        return bounds;
    }
	
	
	/**
	 * Calculates the minimum and the maximum of all values in the given rows,
	 * from the start index (inclusive) to the end index (exclusive) of each row
	 * @return values An array with the minimum value in the first position
	 * and the maximum in the second position
	 */
	public static double[] columnRanges(List<double[]> values, int dataStartIndex, int dataEndIndex) {
		// One pair per row, then reduced to one. Each row needs an element at dataStartIndex; an
		// empty list yields {0, 0}.
		double[] minMax = new double[values.size() * 2];
		double min;
		double max;
		for (int i = 0, j = 0; i < values.size(); i += 1, j += 2) {
			min = values.get(i)[dataStartIndex];
			max = values.get(i)[dataStartIndex];
			for (int k = dataStartIndex + 1; k < dataEndIndex; k++) {
				if (values.get(i)[k] < min) {
					min = values.get(i)[k];
				}
				if (values.get(i)[k] > max) {
					max = values.get(i)[k];
				}
			}
			minMax[j] = min;
			minMax[j+1] = max;
		}
		
		return minMax(minMax);
	}
	
	/**
	 * Calculates the minimum and the maximum of all values in an array
	 * @return values A minMax array we get the minimum value in the first position
	 * and the maximum in the second position
	 */
	public static double[] minMax(double[] values) {
		if (values == null || values.length == 0)
			return new double[2];
		
		double min = values[0];
		double max = values[0];
		for (int i = 1; i < values.length; i++) {
			if (values[i] < min) {
				min = values[i];
			}
			if (values[i] > max) {
				max = values[i];
			}
		}
		return new double[] {min, max};
	}
	
	/**
	 * Calculates the minimum of the first value and the values in odd positions
	 * @return min The minimum of the first value and all values in odd positions
	 */
	public static float minOfOddIndices(float[] values) {
		// An empty array throws; index 0 is always included.
		float min = values[0];
		for (int i = 1; i < values.length; i += 2) {
			if (values[i] < min) {
				min = values[i];
			}
		}
		return min;
	}
	
	/**
	 * Returns the next level in zValies for a specific value
	 */
	public static double floorValue(double value, List<Double> zLevels) {
		double nearestValue = nearestValue(value, zLevels);
		
		// Levels {100, 200, 300, 500}: 222 gives 300, 467 gives 500, anything past 500 gives 500.
		if (nearestValue < value) {
			int i = zLevels.indexOf(Double.valueOf(nearestValue));
			if (i != zLevels.size() - 1) {
				i++;
			}
			
			nearestValue = zLevels.get(i).doubleValue(); 
		}
		
		return nearestValue;
	}
	
	/**
	 * Returns the previous level in zValies for a specific value
	 */
	public static double ceilingValue(double value, List<Double> zLevels) {
		double nearestValue = nearestValue(value, zLevels);
		
		// Levels {100, 200, 300, 500}: 222 gives 200, 467 gives 300, anything below 100 gives 100.
		if (nearestValue > value) {
			int i = zLevels.indexOf(Double.valueOf(nearestValue));
			if (i != 0) {
				i--;
			}
			
			nearestValue = zLevels.get(i).doubleValue();
		}
		
		return nearestValue;
	}
}
