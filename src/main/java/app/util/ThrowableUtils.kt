/*
 * Looks up Throwable's suppressed-exception methods by reflection inside a holder object, which
 * Kotlin initializes on first access. addSuppressed forwards through that lookup, so it does
 * nothing when the runtime has no matching method; createRandom returns a Random from a factory
 * call.
 */
package app.util

import java.lang.reflect.Method
import kotlin.random.Random

open class ThrowableUtils {
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // The ?. operator skips the reflective call when the lookup found nothing, so no exception
        // is thrown on runtimes without the method.
        SuppressedMethodHolder.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createRandom(): Random = kotlin.random.b_2()

    // Throwable methods looked up reflectively; null where the runtime lacks them.
    private object SuppressedMethodHolder {
        @JvmField
        val addSuppressedMethod: Method? =
            Throwable::class.java.methods.firstOrNull { method ->
                method.name == "addSuppressed" &&
                    method.parameterTypes.singleOrNull() == Throwable::class.java
            }

        @JvmField
        val getSuppressedMethod: Method? =
            Throwable::class.java.methods.firstOrNull { method ->
                method.name == "getSuppressed"
            }
    }
}
