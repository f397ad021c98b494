/*
 * UserEntriesStore implements it over an IPreferencesNode, keyed by the extension's name.
 */
package biz.braledor.ide.lpex.menu.logic;

/**
 * Remembers the user's entries of a menu extension while the extension is stopped.
 */
public interface IUserEntriesStore {

    UserEntries load();

    void replace(UserEntries entries);

    void merge(UserEntries entries);
}
