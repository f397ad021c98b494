/*
 * Routes plugin diagnostics to the Eclipse platform log, falling back to the console, and prints
 * trace lines to standard output when a system property turns tracing on.
 */
package biz.braledor.ide.lpex.helper;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public final class LogHelper {

    private static final String TRACE_PROPERTY = "biz.braledor.ide.lpex.menu.trace"; //$NON-NLS-1$
    private static final String TRACE_PREFIX = "[LpexMenuExtension] "; //$NON-NLS-1$
    /**
     * Read once when the class loads, so changing the property later has no effect; only the value
     * "true", in any letter case, enables tracing.
     */
    private static final boolean TRACE = Boolean.parseBoolean(System.getProperty(TRACE_PROPERTY, "false")); //$NON-NLS-1$

    private LogHelper() {
    }

    public static void logError(String message, Throwable throwable) {
        log(IStatus.ERROR, message, throwable);
    }

    public static void logWarning(String message) {
        log(IStatus.WARNING, message, null);
    }

    public static boolean isTraceEnabled() {
        return TRACE;
    }

    public static void trace(String message) {
        if (TRACE) {
            System.out.println(TRACE_PREFIX + message);
        }
    }

    /**
     * Any failure while logging, including a missing bundle outside OSGi, falls through to
     * standard error, where the severity is not shown.
     */
    private static void log(int severity, String message, Throwable throwable) {
        try {
            Bundle bundle = FrameworkUtil.getBundle(LogHelper.class);
            if (bundle != null) {
                Platform.getLog(bundle).log(new Status(severity, bundle.getSymbolicName(), message, throwable));
                // Returning here keeps a logged message from also reaching standard error.
                return;
            }
        } catch (Throwable ignored) {
            // ignore platform logging failure and fall back to console
        }

        System.err.println(TRACE_PREFIX + message);
        if (throwable != null) {
            throwable.printStackTrace();
        }
    }
}
