package app.theme;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.google.android.material.R;

import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.color.MaterialColors;
import androidx.core.graphics.ColorUtils;

public class ElevationOverlayProvider {

    private final int overlayColor;
    private final int surfaceColor;
    private final float displayDensity;
    private final boolean themeElevationOverlayEnabled;

    public ElevationOverlayProvider(@NonNull Context context) {
        themeElevationOverlayEnabled =
                MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        overlayColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, Color.TRANSPARENT);
        surfaceColor = MaterialColors.getColor(context, R.attr.colorSurface, Color.TRANSPARENT);
        displayDensity = context.getResources().getDisplayMetrics().density;
    }

    private boolean isSurfaceColor(@ColorInt int color) {
        // Only the given color's alpha is forced to 255; surfaceColor is compared exactly as read
        // from the theme.
        return ColorUtils.setAlphaComponent(color, 255) == surfaceColor;
    }

    /**
     * Returns the overlay amount, expressed as a fraction from 0f to 1f, of {@code overlayColor}
     * which should be applied to a surface at the given elevation in order to simulate elevation.
     *
     * @param elevation The elevation of the surface, in pixels.
     */
    public float calculateOverlayAlphaFraction(float elevation) {
        // A zero density would divide by zero below. Flat or negative elevation gets no overlay,
        // so such surfaces keep their exact color.
        if (displayDensity <= 0 || elevation <= 0) {
            return 0f;
        }

        float elevationDp = elevation / displayDensity;
        // Worked example: 16px at density 2 is 8dp, and log1p(8) ≈ 2.197, so (2.197 * 4.5 + 2) /
        // 100 ≈ 0.119 of the overlay color.
        float factor = ((float) Math.log1p(elevationDp) * 4.5f + 2f) / 100f;

        // The cap keeps the result a valid alpha fraction.
        return Math.min(factor, 1f);
    }

    /**
     * "Composites" the given {@code overlayColor} on-top of {@code backgroundColor}, taking into
     * account the {@code elevation} value
     *
     * @param backgroundColor The surface's background color.
     * @param elevation       The elevation, in pixels, of the surface.
     * @return The color to use.
     */
    public int compositeOverlay(@ColorInt int backgroundColor, float elevation) {
        float alphaFraction = calculateOverlayAlphaFraction(elevation);
        int backgroundAlpha = Color.alpha(backgroundColor);
        // Blend on an opaque background, then put the caller's alpha back, so a translucent
        // surface stays translucent.
        backgroundColor = ColorUtils.setAlphaComponent(backgroundColor, 255);
        int compositeColor = MaterialColors.layer(backgroundColor, overlayColor, alphaFraction);
        compositeColor = ColorUtils.setAlphaComponent(compositeColor, backgroundAlpha);
        return compositeColor;
    }

    /**
     * If the given {@code backgroundColor} corresponds to the surface color and {@code
     * R.attr.elevationOverlayEnabled} is {@code true} for the current theme, then the {@code
     * overlayColor} will be composited on-top of the {@code backgroundColor}, however with an
     * alpha level that corresponds to the given {@code elevation}. Else the given
     * {@code backgroundColor} will be returned as-is.
     *
     * @param backgroundColor The surface's background color.
     * @param elevation       The elevation, in pixels, of the surface.
     * @return The color to use.
     */
    @ColorInt
    public int compositeOverlayIfNeeded(@ColorInt int backgroundColor, float elevation) {
        // Only backgrounds matching the theme surface color are tinted. Any other color passes
        // through unchanged.
        if (themeElevationOverlayEnabled && isSurfaceColor(backgroundColor)) {
            return compositeOverlay(backgroundColor, elevation);
        }

        return backgroundColor;
    }

    public boolean isThemeElevationOverlayEnabled() {
        return themeElevationOverlayEnabled;
    }
}
