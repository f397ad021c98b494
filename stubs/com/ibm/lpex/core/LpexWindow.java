/*
 * Stands in for LPEX's window, which no package registry serves. Not part of the library's jar.
 */
package com.ibm.lpex.core;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The widget that shows one LPEX view.
 */
public class LpexWindow extends Composite {

    LpexView lpexView;

    public LpexWindow(Composite parent) {
        super(parent, SWT.NONE);
    }

    /**
     * Returns the view shown in this window, or null.
     */
    public LpexView getLpexView() {
        return lpexView;
    }
}
