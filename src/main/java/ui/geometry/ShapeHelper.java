package ui.geometry;

import com.google.android.material.shape.ShapePath;

public class ShapeHelper {
    boolean enabled() {
        return false;
    }

    // Default: a straight line along the x axis to tx.
    public void translateBy(float tx, float ty, float tz, ShapePath dest) {
        // ty and tz are not used, and the line stays at y = 0.
        dest.lineTo(tx, 0);
    }
}
