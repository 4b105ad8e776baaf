/*
 * Kotlin property whose get takes two arguments, plus an accessor function that also reports
 * function modifiers.
 */
package app.reflect;

import kotlin.jvm.functions.Function2;

public interface MemberAccessor extends kotlin.reflect.KProperty, Function2 {
    Accessor getAccessor();

    Object get(Object obj, Object obj2);

    public interface Accessor extends FunctionModifiers, Function2 {
    }
}
