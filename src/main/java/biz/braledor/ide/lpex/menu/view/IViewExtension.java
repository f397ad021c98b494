package biz.braledor.ide.lpex.menu.view;

import biz.braledor.ide.lpex.menu.model.UserAction;
import biz.braledor.ide.lpex.menu.model.UserCommand;
import biz.braledor.ide.lpex.menu.model.UserKeyAction;
import biz.braledor.ide.lpex.menu.model.UserMouseAction;

/**
 * A view-scoped LPEX extension.
 * <p>
 * A view extension declares user actions, commands, key actions, and mouse
 * actions to be installed into LPEX editor views. In addition it may add
 * menu items to the popup menu of the edit areas.
 */
public interface IViewExtension {

    /**
     * Returns the name of the product.
     */
    String getName();

    /**
     * Returns the symbolic name (without version) of the bundle that
     * contributes this extension. Used for diagnostics only.
     */
    String getBundleName();

    /**
     * Returns the classloader of the bundle that contributed this
     * extension. The product's view classes are resolved through this
     * classloader.
     */
    ClassLoader getClassLoader();

    /**
     * Returns the user actions to define in each LPEX editor view, or
     * <code>null</code>.
     */
    UserAction[] getViewUserActions();

    /**
     * Returns the user commands to define in each LPEX editor view, or
     * <code>null</code>.
     */
    UserCommand[] getViewUserCommands();

    /**
     * Returns the user key actions to set in each LPEX editor view, or
     * <code>null</code>.
     */
    UserKeyAction[] getViewUserKeyActions();

    /**
     * Returns the user mouse actions to set in each LPEX editor view, or
     * <code>null</code>.
     */
    UserMouseAction[] getViewUserMouseActions();

    /**
     * Returns an extended value of the popup menu of the edit area, so that
     * menu items of the product may be contained.
     *
     * @param popupMenu
     *            current value of the popup menu to be extended
     * @return extended value of the popup menu
     */
    String addViewPopupMenuItems(String popupMenu);

}
