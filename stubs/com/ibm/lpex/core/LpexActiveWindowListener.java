/*
 * Stands in for LPEX's active window listener, which no package registry serves. Not part of the
 * library's jar.
 */
package com.ibm.lpex.core;

/**
 * Told when another window of an LpexMultiWindow becomes active.
 */
public interface LpexActiveWindowListener {

    void activeWindowChanged(LpexWindow window);
}
