/*
 * Stands in for LPEX's command type, which no package registry serves. Not part of the library's jar.
 */
package com.ibm.lpex.core;

/**
 * A command that can be defined in an LPEX view under a name.
 */
public interface LpexCommand {
}
