/*
 * Public abstract entry point that exposes the inherited static range helpers.
 */
package app.ranges;

public abstract class RangeBase extends RangeFunctions {}
