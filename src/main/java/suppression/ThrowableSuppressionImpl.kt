package suppression

import android.os.Build
import app.util.a_2

/**
 * Uses JDK7 suppressed exceptions if API level is >= 19 (KitKat), otherwise falls back to the
 * base implementation.
 */
open class ThrowableSuppressionImpl : a_2() {
    private fun isSdkAtLeast(sdkVersion: Int): Boolean {
        val sdkInt = BuildSdkVersion.sdkInt
        // treat null value as latest supported version i.e. rely on native implementation on unknown platforms
        return sdkInt == null || sdkInt >= sdkVersion
    }

    override fun a(cause: Throwable, exception: Throwable) {
        when {
            // An unknown SDK also takes this branch.
            isSdkAtLeast(Build.VERSION_CODES.KITKAT) -> cause.addSuppressed(exception)

            else -> super.a(cause, exception)
        }
    }

    private object BuildSdkVersion {
        /**
         * Reading SDK_INT reflectively gives null off Android instead of throwing; zero or
         * negative values also count as unknown.
         */
        val sdkInt: Int? = try {
            Class.forName("android.os.Build\$VERSION")
                .getField("SDK_INT")
                .get(null)
                ?.let { it as? Int }
        } catch (t: Throwable) {
            null
        }?.takeIf { it > 0 }
    }
}
