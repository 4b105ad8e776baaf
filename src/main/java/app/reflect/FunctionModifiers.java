/*
 * Kotlin callable that also reports whether it is external, infix, inline, operator or suspend.
 */
package app.reflect;

public interface FunctionModifiers extends kotlin.reflect.KCallable, kotlin.Function {
    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    boolean isSuspend();
}
