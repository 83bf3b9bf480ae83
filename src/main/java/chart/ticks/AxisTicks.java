package chart.ticks;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class AxisTicks {
	private static final NumberFormat numberFormat = NumberFormat.getNumberInstance();
	
	/**
	 * Returns {first tick, last tick, step}; the step is negative when value1 > value2, so ticks
	 * run from value1 toward value2.
	 */
	private static double[] computeTickSteps(double value1, double value2, int nTargetSteps){
		double[] tickStepInfo = new double[3];
		boolean reversed = false;
		double candidateTickStep = 0;
		double startValue = 0;
		double stopValue = 0;
		
		// check if value1 and value2 are very close
		if(Math.abs(value1-value2) < 0.0000001f){
			tickStepInfo[0] = value1;
			tickStepInfo[1] = value1;
			tickStepInfo[2] = 0.0;
			return tickStepInfo;
		}
		
		// make sure value1 < value 2
		startValue = value1;
		stopValue = value2;
		if(value1 > value2){
			startValue = value2;
			stopValue = value1;
			reversed = true;
		}
		
		// determine the tick step size
		candidateTickStep = niceStep((stopValue-startValue)/(double)nTargetSteps);
		
		// compute the start of tick marks
		startValue = Math.ceil(startValue/candidateTickStep - 0.0000001) * candidateTickStep;
		
		// compute the end of tick marks
		stopValue = Math.floor(stopValue/candidateTickStep + 0.0000001) * candidateTickStep;
		
		// update tickStepInfo using computed values
		if(reversed){
			tickStepInfo[0] = stopValue;
			tickStepInfo[1] = startValue;
			tickStepInfo[2] = -1.0*candidateTickStep;
		}else{
			tickStepInfo[0] = startValue;
			tickStepInfo[1] = stopValue;
			tickStepInfo[2] = candidateTickStep;
		}
		
		return tickStepInfo;
	}
	
	public static List<Double> generateTicks(double value1, double value2, int nTargetSteps){
		List<Double> tickValues = new ArrayList<Double>();
		double[] tickStepInfo = null;
		
		// Zero or negative targets return an empty list before any division.
		if(nTargetSteps <= 0){
			return tickValues;
		}
		
		numberFormat.setMaximumFractionDigits(5);
		tickStepInfo = computeTickSteps(value1, value2, nTargetSteps);
		
		for(int i=0; i<(((int)Math.round((tickStepInfo[1]-tickStepInfo[0])/tickStepInfo[2]))+1); i++){
			double result = tickStepInfo[0]+(double)i*tickStepInfo[2];
			
			try{
				// The format/parse round trip rounds to 5 fraction digits, turning
				// 0.30000000000000004 into 0.3.
				result = numberFormat.parse(numberFormat.format(result)).doubleValue();
			}catch(ParseException ex){
				// keep the unrounded value if it cannot be parsed back
			}
			tickValues.add(Double.valueOf(result));
		}
		
		return tickValues;
	}
	
	/**
	 * range must be positive, since log10(0) is -infinity. Example: 0.034 has exponent -2 and
	 * fraction 3.4, which becomes 5, giving 0.05.
	 */
	private static double niceStep(double range){
		// rounds the step up to 1, 2, 5 or 10 times the largest power of ten not above it
		int exponent = (int) Math.floor(Math.log10(range));
		double fraction = range * (Math.pow(10, -exponent));
		
		            if(fraction > 5){
		               fraction = 10;
		            }else if(fraction > 2){
		                fraction = 5;
		            }else if(fraction > 1){
		                fraction = 2;
		            }
		
		return fraction * Math.pow(10, exponent);
	}
}
