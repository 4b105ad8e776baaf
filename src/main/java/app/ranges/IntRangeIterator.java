/*
 * Walks an int progression from start toward end by step. It includes end when it reaches it. The
 * constructor decides once whether the range is empty. nextInt hands out values until it has
 * returned end.
 */
package app.ranges;

import kotlin.collections.IntIterator;

import java.util.NoSuchElementException;

public final class IntRangeIterator extends IntIterator {
    private final int end;
    private boolean hasMore;
    private int nextValue;
    private final int step;

    public IntRangeIterator(int start, int end, int step) {
        this.step = step;
        this.end = end;
        this.hasMore = step > 0 ? start <= end : start >= end;
        // An empty range parks nextValue at end, so a later nextInt call finds i == end with
        // hasMore false and throws NoSuchElementException.
        this.nextValue = this.hasMore ? start : end;
    }

    @Override
    public boolean hasNext() {
        return this.hasMore;
    }

    @Override
    public int nextInt() {
        int i = this.nextValue;
        if (i == this.end) {
            if (this.hasMore) {
                this.hasMore = false;
            } else {
                throw new NoSuchElementException();
            }
        } else {
            this.nextValue += this.step;
        }
        return i;
    }
}
