/*
 * Immutable pairing of a value with a time and its unit, equal to another only when all three
 * fields match. The unit must be non-null; the value may be null.
 */
package rx.schedulers;

import java.util.concurrent.TimeUnit;

import io.reactivex.internal.functions.ObjectHelper;

public final class Timed<T> {
    final T value;
    final long time;
    final TimeUnit unit;

    public Timed(T value, long time, TimeUnit unit) {
        this.value = value;
        this.time = time;
        // Rejecting a null unit here lets hashCode and equals use the unit without a null check.
        this.unit = ObjectHelper.requireNonNull(unit, "unit is null");
    }

    public long getTime() {
        return time;
    }

    public T getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Timed) {
            Timed<?> v = (Timed<?>) o;
            // Values are compared null-aware, so two instances with null values and the same time
            // and unit are equal.
            return ObjectHelper.equals(value, v.value)
                    && time == v.time
                    && ObjectHelper.equals(unit, v.unit);
        }
        return false;
    }

    @Override
    public int hashCode() {
        T v = value;
        int result = v != null ? v.hashCode() : 0;
        long t = time;
        // Folds the long time into an int by XOR with itself shifted right 31 bits; time 5 has no
        // high bits set, so it contributes 5.
        result = result * 31 + (int) (t ^ (t >>> 31));
        result = result * 31 + unit.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Timed[time=" + time + ", unit=" + unit + ", value=" + value + "]";
    }
}
