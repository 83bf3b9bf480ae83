/*
 * Keeps constraint widgets in a growable array, where widgetCount marks how many leading slots are
 * filled.
 */
package constraint;

import androidx.constraintlayout.solver.widgets.ConstraintWidget;
import androidx.constraintlayout.solver.widgets.ConstraintWidgetContainer;

import java.util.Arrays;

/**
 * Holds a group of widgets.
 */
public class WidgetGroup extends ConstraintWidget implements WidgetContainer {
    public int widgetCount = 0;
    public ConstraintWidget[] widgets = new ConstraintWidget[4];

    /**
     * Clear the widgets list
     */
    @Override
    public void clear() {
        widgetCount = 0;
        // Nulls every slot so the old widgets are no longer referenced, but keeps the array at its
        // grown size.
        Arrays.fill(widgets, null);
    }

    @Override
    public void add(ConstraintWidget widget) {
        if (widget == this) {
            return; // cannot add itself!
        }
        if (widget == null) {
            return; // null is ignored
        }
        // Capacity doubles when the array is full: the fifth add turns 4 slots into 8, so adds
        // stay amortized constant time. Duplicates are not checked.
        if (widgetCount + 1 > widgets.length) {
            widgets = Arrays.copyOf(widgets, widgets.length * 2);
        }
        widgets[widgetCount] = widget;
        widgetCount = widgetCount + 1;
    }

    @Override
    public void applyLayout(ConstraintWidgetContainer system) {
    }
}
