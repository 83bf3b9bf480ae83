/*
 * Color helpers: theme attributes and color resources are resolved through ThemeUtils, alpha
 * changes go through ColorMath, and two colors resolved from a view can be mixed channel by
 * channel.
 */
package theme.colors;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorRes;

import app.font.ColorMath;
import theme.ThemeUtils;

public class ThemeColors {

    public static int getThemeColor(Context context, @AttrRes int attrColor, int fallbackColor) {
        TypedValue value = ThemeUtils.resolveAttribute(context, attrColor);
        // A null resolution returns the caller's fallback; otherwise value.data is returned as the
        // color without checking its type.
        return value != null ? value.data : fallbackColor;
    }

    public static int getResourceColor(Context context, @ColorRes int resColor, String hint) {
        return ThemeUtils.resolveColor(context, resColor, hint);
    }

    public static int getViewColor(View vw, @AttrRes int attrColor) {
        return ThemeUtils.resolveViewColor(vw, attrColor);
    }

    public static int getViewThemeColor(View vw, @AttrRes int attrColor, int fallbackColor) {
        return getThemeColor(vw.getContext(), attrColor, fallbackColor);
    }

    /**
     * Argument order differs: alpha comes first here but second in the ColorMath call.
     */
    public static int withAlpha(int alpha, int color) {
        return ColorMath.setAlpha(color, alpha);
    }

    /**
     * Scales the color's own alpha by factor, e.g. alpha 200 with factor 0.5 gives 100.
     */
    public static int withAlphaFactor(int alpha, int color, float factor) {
        return ColorMath.withAlpha(color, Math.round(Color.alpha(color) * factor));
    }

    public static int blendViewColors(View vw, @AttrRes int attrColor1, @AttrRes int attrColor2, float ratio) {
        return blendArgb(
                getViewColor(vw, attrColor1),
                getViewColor(vw, attrColor2),
                ratio);
    }

    /**
     * Linear mix per ARGB channel: ratio 0 gives color1 and 1 gives color2; e.g. red 200 and 100
     * at ratio 0.25 give round(150 + 25) = 175.
     */
    private static int blendArgb(int color1, int color2, float ratio) {
        float inverse = 1f - ratio;
        return Color.argb(
                Math.round(Color.alpha(color1) * inverse + Color.alpha(color2) * ratio),
                Math.round(Color.red(color1) * inverse + Color.red(color2) * ratio),
                Math.round(Color.green(color1) * inverse + Color.green(color2) * ratio),
                Math.round(Color.blue(color1) * inverse + Color.blue(color2) * ratio));
    }
}
