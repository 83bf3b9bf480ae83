/*
 * Resolves color state lists and drawables by resource id. On API 23 and later the platform call
 * is used directly; below that, getColorStateList checks a per-context cache, then inflates the
 * resource as XML and caches it, and finally falls back to ContextCompat. All cache access goes
 * through one lock, and each entry keeps the configuration it was built under, so a configuration
 * change drops it on the next lookup.
 */
package compat.resources;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;

import java.util.WeakHashMap;

import androidx.core.content.res.ColorStateListInflaterCompat;

@SuppressLint("RestrictedAPI")
public final class ColorResources {
	/**
	 * Per-thread scratch TypedValue, so isColorResource avoids allocating on each call and threads
	 * never share one instance.
	 */
	private static final ThreadLocal<TypedValue> tempValue = new ThreadLocal();
	/**
	 * Weak keys let a context be collected without removing it by hand; each value maps resource
	 * id to its cached entry.
	 */
	private static final WeakHashMap<Context, SparseArray<CacheEntry>> colorCache = new WeakHashMap(0);
	private static final Object cacheLock = new Object();
    
    private static void addToCache(@NonNull Context context, @ColorRes int resId, ColorStateList colors) {
        synchronized (cacheLock) {
          WeakHashMap<Context, SparseArray<CacheEntry>> cacheByContext = colorCache;
          SparseArray<CacheEntry> entries = cacheByContext.get(context);
          if (entries == null) {
            entries = new SparseArray<>();
            cacheByContext.put(context, entries);
          }
          // Stores the configuration current at caching time so getCachedColor can detect a later
          // change.
          entries.append(resId, new CacheEntry(colors, context.getResources().getConfiguration()));
        }
    }

    private static ColorStateList getCachedColor(@NonNull Context context, @ColorRes int resId) {
        synchronized (cacheLock) {
          final SparseArray<CacheEntry> entries = colorCache.get(context);
          if (entries != null && entries.size() > 0) {
            final CacheEntry entry = entries.get(resId);
            if (entry != null) {
              // On a configuration mismatch the stale entry is removed and null is returned, so
              // the caller inflates again.
              if (entry.config.equals(context.getResources().getConfiguration())) {
                return entry.colors;
              }
              // Configuration has changed, remove entry
              entries.remove(resId);
            }
          }
        }
        return null;
    }
    
    private static ColorStateList inflateColorStateList(@NonNull Context context, @ColorRes int resourceId) {
        // Plain color values are not XML, so null here sends them to the ContextCompat fallback in
        // getColorStateList.
        if (isColorResource(context, resourceId)) {
          // A plain color value is not inflated here.
          return null;
        }
        
        final Resources r = context.getResources();
        final XmlResourceParser parser = r.getXml(resourceId);
        try {
          // Any inflation error is logged and yields null, which also ends in the ContextCompat
          // fallback.
          return ColorStateListInflaterCompat.createFromXml(r, parser, context.getTheme());
        } catch (Exception e) {
          Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
          return null;
        }
    }
    
    private static boolean isColorResource(@NonNull Context context, @ColorRes int resId) {
        final Resources r = context.getResources();
        final TypedValue value = getTypedValue();
        // Passing true follows references to the final value before its type is checked.
        r.getValue(resId, value, true);
        return value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
    }
    
   public static ColorStateList getColorStateList(@NonNull Context context, @ColorRes int resId) {
        // From API 23 the Context method is called directly, skipping the local cache entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColorStateList(resId);
        }
        
        ColorStateList colorStateList = getCachedColor(context, resId);
        if (colorStateList != null) {
          return colorStateList;
        }
        
        colorStateList = inflateColorStateList(context, resId);
        if (colorStateList != null) {
          addToCache(context, resId, colorStateList);
          return colorStateList;
        }
        
        return ContextCompat.getColorStateList(context, resId);
    }
    
    public static Drawable getDrawable(@NonNull Context context, @DrawableRes int resId) {
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }
    
    /**
     * Creates the thread's TypedValue on first use and reuses it on later calls.
     */
    private static TypedValue getTypedValue() {
        ThreadLocal<TypedValue> tl = ColorResources.tempValue;
        TypedValue tv = tl.get();
        if (tv == null) {
          tv = new TypedValue();
          tl.set(tv);
        }
        return tv;
    }

	private static class CacheEntry {
		final ColorStateList colors;
		final Configuration config;
		
		CacheEntry(ColorStateList colors, Configuration config) {
			this.colors = colors;
			this.config = config;
		}
	}
}
