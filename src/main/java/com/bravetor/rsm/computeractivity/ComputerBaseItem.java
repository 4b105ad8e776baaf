/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.bravetor.rsm.computeractivity;

public abstract class ComputerBaseItem {
}
