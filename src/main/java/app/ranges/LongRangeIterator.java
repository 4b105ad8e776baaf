/*
 * Long counterpart of the int iterator. It yields start, start + step and so on up to and
 * including end.
 */
package app.ranges;

import kotlin.collections.LongIterator;

import java.util.NoSuchElementException;

public final class LongRangeIterator extends LongIterator {
    private final long end;
    private boolean hasMore;
    private long nextValue;
    private final long step;

    public LongRangeIterator(long start, long end, long step) {
        this.step = step;
        this.end = end;
        // Example: step -2, start 5 and end 1 is non-empty and yields 5, 3, 1. With start 0
        // instead, 0 >= 1 fails and the iterator is empty from the start.
        this.hasMore = step > 0 ? start <= end : start >= end;
        this.nextValue = this.hasMore ? start : end;
    }

    @Override
    public boolean hasNext() {
        return this.hasMore;
    }

    @Override
    public long nextLong() {
        long j = this.nextValue;
        if (j == this.end) {
            if (this.hasMore) {
                this.hasMore = false;
            } else {
                throw new NoSuchElementException();
            }
        } else {
            this.nextValue += this.step;
        }
        return j;
    }
}
