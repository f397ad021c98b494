/*
 * Reads and writes LPEX global profile settings by building query and command strings from a
 * parameter's name. Reads put current. or install. before the name and pass the string to
 * LpexView.globalQuery. Writes build set default. commands for LpexView.doGlobalCommand, and flush
 * sends profile flush as a separate command.
 */
package biz.braledor.ide.lpex.menu.platform;

import biz.braledor.ide.lpex.menu.logic.ILpexProfile;
import biz.braledor.ide.lpex.menu.logic.LpexParameter;

import com.ibm.lpex.alef.LpexPlugin;
import com.ibm.lpex.core.LpexView;

/**
 * LPEX profile access backed by {@link LpexView} and the global LPEX plug-in.
 */
public class LpexProfile implements ILpexProfile {

    private static final String CURRENT = "current."; //$NON-NLS-1$
    private static final String INSTALL = "install."; //$NON-NLS-1$

    private static final String SET_DEFAULT = "set default."; //$NON-NLS-1$
    private static final String INSTALL_VALUE = "install"; //$NON-NLS-1$
    private static final String PROFILE_FLUSH = "profile flush"; //$NON-NLS-1$

    @Override
    public boolean isAvailable() {
        // Availability depends only on whether the LPEX plug-in singleton exists.
        if (LpexPlugin.getDefault() != null) {
            return true;
        }
        return false;
    }

    @Override
    public String getCurrent(LpexParameter parameter) {
        // Example: a parameter named foo is read with the query current.foo.
        return LpexView.globalQuery(CURRENT + parameter.getName());
    }

    @Override
    public String getInstall(LpexParameter parameter) {
        return LpexView.globalQuery(INSTALL + parameter.getName());
    }

    @Override
    public void setDefault(LpexParameter parameter, String value) {
        // Example: a parameter named foo with value bar gives the command set default.foo bar. The
        // value is added unquoted, after one space.
        LpexView.doGlobalCommand(SET_DEFAULT + parameter.getName() + " " + value); //$NON-NLS-1$
    }

    @Override
    public void resetToInstall(LpexParameter parameter) {
        // Sends the same command as setDefault, with the literal word install as the value.
        LpexView.doGlobalCommand(SET_DEFAULT + parameter.getName() + " " + INSTALL_VALUE); //$NON-NLS-1$
    }

    @Override
    public void flush() {
        LpexView.doGlobalCommand(PROFILE_FLUSH);
    }

}
