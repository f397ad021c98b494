/*
 * LpexMenuExtension hands the lifecycle a PlatformLogger for this.
 */
package biz.braledor.ide.lpex.menu.logic;

/**
 * Logging and tracing of a menu extension.
 */
public interface ILogger {

    void error(String message, Throwable exception);

    void warning(String message);

    void trace(String message);
}
