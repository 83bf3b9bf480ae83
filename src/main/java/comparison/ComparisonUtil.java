/*
 * Final static facade that forwards each comparator helper unchanged to ChartItem's static method
 * of the same name, returning its result.
 */
package comparison;

import function.KeySelector;

import java.util.Comparator;

public final class ComparisonUtil extends SecurityHelper {

    public static Comparator compareBy(KeySelector  ... selector) {
        return ChartItem.compareBy(selector);
    }

    public static <T extends Comparable<?>> int compareValues(T t, T t2) {
        return ChartItem.compareValues(t, t2);
    }

    public static <T extends Comparable<? super T>> Comparator<T> naturalOrder() {
        return ChartItem.naturalOrder();
    }

    public static <T extends Comparable<? super T>> Comparator<T> reverseOrder() {
        return ChartItem.reverseOrder();
    }
}
