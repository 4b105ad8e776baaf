/*
 * Static helpers that clamp int and long values to bounds and build Kotlin int ranges. The coerce
 * methods return the bound the value crosses, and otherwise the value itself. coerceIn rejects an
 * inverted pair of bounds with an IllegalArgumentException that names both bounds. downTo and
 * until build descending and half-open ranges through Kotlin's own factories.
 */
package app.ranges;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

abstract class RangeFunctions extends RangeSupport {
    public static int coerceAtLeast(int value, int minimumValue) {
        return value < minimumValue ? minimumValue : value;
    }

    public static long coerceAtLeast(long value, long minimumValue) {
        return value < minimumValue ? minimumValue : value;
    }

    public static int coerceAtMost(int value, int maximumValue) {
        return value > maximumValue ? maximumValue : value;
    }

    public static long coerceAtMost(long value, long maximumValue) {
        return value > maximumValue ? maximumValue : value;
    }

    /**
     * Example: coerceIn(12, 0, 10) returns 10 and coerceIn(-3, 0, 10) returns 0. coerceIn(5, 10,
     * 0) throws because the maximum 0 is below the minimum 10.
     */
    public static int coerceIn(int value, int minimumValue, int maximumValue) {
        if (minimumValue <= maximumValue) {
            if (value < minimumValue) {
                return minimumValue;
            }
            return value > maximumValue ? maximumValue : value;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Cannot coerce value to an empty range: maximum ");
        sb.append(maximumValue);
        sb.append(" is less than minimum ");
        sb.append(minimumValue);
        sb.append('.');
        throw new IllegalArgumentException(sb.toString());
    }

    public static long coerceIn(long value, long minimumValue, long maximumValue) {
        if (minimumValue <= maximumValue) {
            if (value < minimumValue) {
                return minimumValue;
            }
            return value > maximumValue ? maximumValue : value;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Cannot coerce value to an empty range: maximum ");
        sb.append(maximumValue);
        sb.append(" is less than minimum ");
        sb.append(minimumValue);
        sb.append('.');
        throw new IllegalArgumentException(sb.toString());
    }

    public static IntProgression downTo(int from, int to) {
        // Step -1 counts down inclusively, so downTo(3, 1) yields 3, 2, 1. When from is below to,
        // the progression is empty.
        return IntProgression.Companion.fromClosedRange(from, to, -1);
    }

    public static IntRange until(int from, int to) {
        // An exclusive end at the smallest int leaves nothing to include.
        if (to <= Integer.MIN_VALUE) {
            return IntRange.Companion.getEMPTY();
        }
        // until(2, 5) is 2..4. The guard above means to - 1 cannot wrap around to the largest int.
        return new IntRange(from, to - 1);
    }
}
