package builder;

import com.brivibex.chart.dataset.XYMultipleSeriesDataset;
import com.brivibex.chart.dataset.XYSeries;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Base of the chart builders: turns dates and value arrays into the engine's dataset.
 */
public class BaseChartBuilder {

	public BaseChartBuilder() {
	}

	/**
	 * One series per title: point k of series i is (dates[k].getTime(), values[i][k]). Each value
	 * array must be at least as long as the date list.
	 */
	protected XYMultipleSeriesDataset buildDataset(ArrayList<Date> dates, List<double[]> values, ArrayList<String> titles) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		for (int i = 0; i < titles.size(); i++) {
			XYSeries series = new XYSeries(titles.get(i));
			double[] v = values.get(i);
			for (int k = 0; k < dates.size(); k++) {
				series.add(dates.get(k).getTime(), v[k]);
			}
			dataset.addSeries(series);
		}
		return dataset;
	}
}
