/*
 * Stands in for LPEX's multi-window, which no package registry serves. Not part of the library's
 * jar.
 */
package com.ibm.lpex.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The widget of a split editor: it holds several LpexWindows, one of them active.
 */
public class LpexMultiWindow extends Composite {

    private final List<LpexActiveWindowListener> listeners = new ArrayList<LpexActiveWindowListener>();

    public LpexMultiWindow(Composite parent) {
        super(parent, SWT.NONE);
    }

    public void addActiveWindowListener(LpexActiveWindowListener listener) {
        listeners.add(listener);
    }

    public void removeActiveWindowListener(LpexActiveWindowListener listener) {
        listeners.remove(listener);
    }

    /**
     * Makes the window active and tells the listeners.
     */
    public void setActiveWindow(LpexWindow window) {
        for (LpexActiveWindowListener listener : new ArrayList<LpexActiveWindowListener>(listeners)) {
            listener.activeWindowChanged(window);
        }
    }
}
