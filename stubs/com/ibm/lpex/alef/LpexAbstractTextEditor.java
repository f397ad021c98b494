/*
 * Stands in for LPEX's text editor, which no package registry serves. Not part of the library's jar.
 */
package com.ibm.lpex.alef;

import com.ibm.lpex.core.LpexView;

import org.eclipse.ui.part.EditorPart;

/**
 * An editor part that shows a document in LPEX views.
 */
public abstract class LpexAbstractTextEditor extends EditorPart {

    /**
     * Returns the view the editor was opened with, or null before it is created.
     */
    public abstract LpexView getFirstLpexView();
}
