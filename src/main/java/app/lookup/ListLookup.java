package app.lookup;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;

final class ListLookup {
    private final ArrayList items = new ArrayList();

    public ListLookup() {
    }

    // Passes on the last item, then fails with a NullPointerException.
    public final void handleLastItem() {
        int lastIndex;
        lastIndex = CollectionsKt.getLastIndex(this.items);
        // A negative result from the lookup skips the block, so the method then returns without
        // throwing.
        if (-1 < lastIndex) {
            this.items.get(lastIndex);
            throw null;
        }
    }
}
