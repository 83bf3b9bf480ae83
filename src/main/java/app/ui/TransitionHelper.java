/*
 * Looks up Activity.overridePendingTransition by reflection once, in the static initializer, and
 * invokes it on a given context when the lookup succeeded. Reflection failures are printed rather
 * than thrown.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;

import log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TransitionHelper {
    /**
     * Stays null if the lookup fails, and overrideTransition then does nothing.
     */
    private static Method overrideTransitionMethod;

    private static void initTransitionMethod() {
        try {
            overrideTransitionMethod = Activity.class.getMethod("overridePendingTransition", new Class[]{Integer.TYPE, Integer.TYPE});
            Logger.log(" Success API is there ");
        } catch (NoSuchMethodException e) {
            Logger.log(" failure  API is not there ");
            e.printStackTrace();
        }
    }

    static {
        initTransitionMethod();
    }

    // The passed animations are ignored; fixed animation resources are always applied.
    public static void overrideTransition(Context context, int enterAnim, int exitAnim) {
        try {
            if (overrideTransitionMethod != null) {
                // invoke needs an Activity as the context. Any other type raises
                // IllegalArgumentException, which is caught below.
                overrideTransitionMethod.invoke(context, new Object[]{Integer.valueOf(2130772004), Integer.valueOf(2130771997)});
                Logger.log("Success API  called");
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
