/*
 * An abstract type with no members of its own.
 */
package widgets;

public abstract class AbstractWidget {
}
