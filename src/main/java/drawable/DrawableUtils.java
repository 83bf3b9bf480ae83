package drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Drawable helpers for the popups (e.g. the arrow of the GTD calendar popup, whose other end is
 * the same image turned round).
 */
public class DrawableUtils {

    /**
     * The drawable resource turned by the given degrees about its centre, as a new bitmap
     * drawable of the turned size. Null when the resource cannot be loaded.
     */
    public static Drawable rotate(Context context, int resId, float degrees) {
        Drawable source = ContextCompat.getDrawable(context, resId);
        if (source == null) {
            return null;
        }
        int width = Math.max(1, source.getIntrinsicWidth());
        int height = Math.max(1, source.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        source.setBounds(0, 0, width, height);
        source.draw(canvas);
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees, width / 2f, height / 2f);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return new BitmapDrawable(context.getResources(), rotated);
    }
}
