/*
 * PreferencesNode implements it over a JFace store, where remove resets the key to its default and
 * flush saves.
 */
package biz.braledor.ide.lpex.menu.logic;

import java.io.IOException;

/**
 * A node of string preferences that can be saved.
 */
public interface IPreferencesNode {

    /** Returns the value of the key, or null when the node does not hold it. */
    String get(String key);

    void put(String key, String value);

    void remove(String key);

    void flush() throws IOException;
}
