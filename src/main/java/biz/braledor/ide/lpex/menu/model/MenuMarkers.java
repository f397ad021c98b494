/*
 * Immutable pair of marker words around a block, such as "exampleMenuStart" and "exampleMenuEnd"
 * in the example; equality is Object's identity.
 */
package biz.braledor.ide.lpex.menu.model;

/**
 * The start and end marker of a menu block in an LPEX popup menu.
 */
public class MenuMarkers {

    private final String start;
    private final String end;

    public MenuMarkers(String start, String end) {
        this.start = start;
        this.end = end;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }
}
