package biz.braledor.ide.lpex.menu.logic;

import biz.braledor.ide.lpex.menu.model.MenuMarkers;

import java.util.Collection;
import java.util.List;

/**
 * What a menu extension adds to the LPEX settings and how its entries are recognized.
 */
public interface IMenuExtensionConfiguration {

    /** Returns the name of the extension, which also marks its stored entries. */
    String getName();

    /** Returns the entries the extension itself puts into the LPEX settings. */
    UserEntries getConfiguredEntries();

    /** Returns the ids of the actions the extension defines in the views. */
    Collection<String> getEnabledActionIds();

    /** Returns the markers of the extension's menu blocks in the popup menu. */
    List<MenuMarkers> getMenuMarkers();

    /** Returns the class name prefixes of the extension's actions and commands. */
    String[] getOwnedClassPrefixes();

    /** Returns the prefixes of the extension's action ids. */
    String[] getOwnedActionIdPrefixes();
}
