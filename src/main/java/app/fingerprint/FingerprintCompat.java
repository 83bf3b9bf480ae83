/*
 * Reports whether fingerprint hardware exists and whether fingerprints are enrolled. Both return
 * false below API 23 or when no FingerprintManager is obtained, and each query fetches the manager
 * again from the stored context.
 */
package app.fingerprint;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

@Deprecated
public class FingerprintCompat {

    private final Context context;

    private FingerprintCompat(Context context) {
        this.context = context;
    }

    public static FingerprintCompat of(Context context) {
        return new FingerprintCompat(context);
    }

    private static FingerprintManager getManager(Context context) {
        // On API 23 exactly, the manager is fetched without checking the feature flag. Above that,
        // it is fetched only when the package manager reports FEATURE_FINGERPRINT; otherwise the
        // result is null.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M
                || (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT))) {
            return context.getSystemService(FingerprintManager.class);
        } else {
            return null;
        }
    }

    public boolean hasEnrolledFingerprints() {
        // This guard keeps FingerprintManager out of reach on older releases, where the class does
        // not exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final FingerprintManager manager = getManager(context);
            return manager != null
                    && manager.hasEnrolledFingerprints();
        }

        return false;
    }

    public boolean isHardwareDetected() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final FingerprintManager manager = getManager(context);
            return manager != null
                    && manager.isHardwareDetected();
        }

        return false;
    }
}
