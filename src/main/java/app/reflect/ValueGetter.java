/*
 * Kotlin property read with no arguments, usable as a zero-argument function.
 */
package app.reflect;

import kotlin.jvm.functions.Function0;

public interface ValueGetter extends kotlin.reflect.KProperty, Function0 {
    Object get();
}
