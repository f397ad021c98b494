/*
 * Stands in for LPEX's view listener adapter, which no package registry serves. Not part of the
 * library's jar.
 */
package com.ibm.lpex.core;

/**
 * A listener on an LPEX view whose methods do nothing until overridden.
 */
public class LpexViewAdapter {

    /** Called after the view took the LPEX settings again. */
    public void updateProfile(LpexView view) {
    }

    /** Called when the view is disposed. */
    public void disposed(LpexView view) {
    }
}
