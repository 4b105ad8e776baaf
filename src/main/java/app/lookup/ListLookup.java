package app.lookup;

import androidx.appcompat.app.f0_2;

import j2.n_2;

import java.util.ArrayList;

final class ListLookup {
    private final ArrayList items = new ArrayList();

    public ListLookup() {
    }

    // Passes on the last item, then fails with a NullPointerException.
    public final void handleFirstMatch() {
        int lastIndex;
        lastIndex = n_2.g(this.items);
        // A negative result from the lookup skips the block, so the method then returns without
        // throwing.
        if (-1 < lastIndex) {
            f0_2.a(this.items.get(lastIndex));
            throw null;
        }
    }
}
