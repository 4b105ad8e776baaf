/*
 * Annotated declaration that exposes its name as a string.
 */
package app.reflect;

public interface NamedDescriptor extends Declaration, kotlin.reflect.KAnnotatedElement {
    String getName();
}
