/*
 * Implemented by LpexProfile; LpexMenuExtension shares one instance between the lifecycle and the
 * view extender.
 */
package biz.braledor.ide.lpex.menu.logic;

/**
 * Access to the global LPEX settings.
 */
public interface ILpexProfile {

    boolean isAvailable();

    /** Returns the value in effect, or null when the parameter has none. */
    String getCurrent(LpexParameter parameter);

    /** Returns the value LPEX was installed with, or null when the parameter has none. */
    String getInstall(LpexParameter parameter);

    void setDefault(LpexParameter parameter, String value);

    void resetToInstall(LpexParameter parameter);

    void flush();
}
