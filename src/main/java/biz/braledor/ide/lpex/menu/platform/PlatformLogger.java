/*
 * Forwards errors, warnings and trace messages unchanged to the static LogHelper methods, so logic
 * code can use an ILogger instead of calling LogHelper directly.
 */
package biz.braledor.ide.lpex.menu.platform;

import biz.braledor.ide.lpex.helper.LogHelper;
import biz.braledor.ide.lpex.menu.logic.ILogger;

/**
 * {@link ILogger} implementation that delegates to the project LogHelper.
 */
public class PlatformLogger implements ILogger {

    @Override
    public void error(String message, Throwable exception) {
        LogHelper.logError(message, exception);
    }

    @Override
    public void warning(String message) {
        LogHelper.logWarning(message);
    }

    @Override
    public void trace(String message) {
        LogHelper.trace(message);
    }

}
