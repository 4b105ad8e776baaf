package app.reflect;

import app.functions.Function0;

/**
 * Zero-argument accessor; get returns the current value.
 */
public interface ValueGetter extends Descriptor, Function0 {
    Object get();
}
