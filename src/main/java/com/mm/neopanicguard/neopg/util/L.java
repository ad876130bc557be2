/*
 * Logging methods that accept messages and exceptions and discard them.
 */
package com.mm.neopanicguard.neopg.util;

public class L {

    public static void d(String message) {}

    public static void e(String message) {}

    public static void e(String message, Throwable e) {}
}
