/*
 * Checks LogHelper when it runs as a plain JUnit test: warnings and errors go to System.err with a
 * "[LpexMenuExtension]" prefix and the exception's text, and tracing is off.
 */
package biz.braledor.ide.lpex.helper;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class LogHelperTest {

    @Test
    void outsideOsgiMessagesGoToTheConsoleAndTracingIsOff() {
        PrintStream err = System.err;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        // Autoflush makes every line reach the buffer before it is read.
        System.setErr(new PrintStream(console, true));
        try {
            LogHelper.logWarning("careful");
            LogHelper.logError("broken", new IllegalStateException("cause"));
        } finally {
            // Restored in finally, so a failing log call does not leave later output going into
            // the buffer.
            System.setErr(err);
        }

        String text = console.toString();
        assertTrue(text.contains("[LpexMenuExtension] careful"));
        assertTrue(text.contains("[LpexMenuExtension] broken"));
        assertTrue(text.contains("IllegalStateException: cause"));
        assertFalse(LogHelper.isTraceEnabled());
    }
}
