/*
 * Declares an empty abstract base type with no fields or methods.
 */
package app.notification;

public abstract class ChannelBaseA {
}
