/*
 * Lays out one x position per label, starting one end-point space in from zero and stepping by
 * increment, then stores the positions and the total width in the chart settings.
 */
package chart;

import com.brivibex.chart.settings.ChartSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Calculates the x-axis positions for the chart labels.
 */
public class AxisPositionCalculator {
    /**
     * @param increment distance added between two consecutive label positions
     */
    public void calculate(ChartSettings chartSettings, float increment) {
        double curPosition = 0;
        List<Double> axisPosition = new ArrayList<>();
        int count = chartSettings.getxLabelValue().size();
        curPosition = curPosition + chartSettings.getEndPointSpace();
        for (int i = 0; i < count; i++) {
            axisPosition.add(curPosition);
            // There is no step after the last label, so with 3 labels, end space 10 and increment
            // 20 the positions are 10, 30, 50 and maxX is 50 + 10 = 60.
            if (i != count - 1) {
                curPosition = curPosition + increment;
            }
        }

        chartSettings.setMaxX(curPosition + chartSettings.getEndPointSpace());
        chartSettings.setxAxisPositions(axisPosition);
    }

}
