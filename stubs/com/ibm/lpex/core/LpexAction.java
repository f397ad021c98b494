/*
 * Stands in for LPEX's action type, which no package registry serves. Not part of the library's jar.
 */
package com.ibm.lpex.core;

/**
 * An action that can be defined in an LPEX view under a name.
 */
public interface LpexAction {
}
