/*
 * Tracks LPEX editor views across the Eclipse workbench and hands each one to a ViewExtender.
 * start schedules registration on the SWT display thread and retries until the workbench is
 * running. Registration then installs window, workbench and part listeners and scans editors that
 * are already open. Window and part events route through hookEditor, which attaches every view of
 * an editor's document and listens on its enclosing LpexMultiWindow for active-window changes.
 * stop sets a volatile flag that every callback checks, then unregisters on the display thread, or
 * only clears bookkeeping when the display is gone.
 */
package biz.braledor.ide.lpex.menu.view;

import biz.braledor.ide.lpex.helper.LogHelper;
import biz.braledor.ide.lpex.menu.logic.UserEntries;

import com.ibm.lpex.alef.LpexAbstractTextEditor;
import com.ibm.lpex.core.LpexActiveWindowListener;
import com.ibm.lpex.core.LpexMultiWindow;
import com.ibm.lpex.core.LpexView;
import com.ibm.lpex.core.LpexWindow;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ViewExtensionTracker implements IWindowListener, IPartListener2, IWorkbenchListener {

    /**
     * Milliseconds between retries while the workbench is not yet running; with MAX_START_ATTEMPTS
     * at 120, the tracker waits roughly 119 × 500 ms, about a minute, before giving up.
     */
    private static final int START_DELAY = 500;
    private static final int MAX_START_ATTEMPTS = 120;

    private ViewExtender extender;
    private Runnable shutdownHandler;
    /**
     * Identity maps used as sets: the value is always TRUE and keys are compared by reference, so
     * each window is hooked at most once.
     */
    private Map<IWorkbenchWindow, Boolean> windows;
    private Map<LpexMultiWindow, Boolean> multiWindows;
    private LpexActiveWindowListener activeWindowListener;
    private DisposeListener multiWindowDisposeListener;
    private Display display;
    /**
     * Volatile because stop may run on any thread while listener callbacks read it on the display
     * thread.
     */
    private volatile boolean isStopped;
    /**
     * Set only after the workbench listeners are added, so unregister removes listeners only when
     * they were actually added.
     */
    private boolean isStarted;
    private UserEntries restoredEntries;

    public ViewExtensionTracker(ViewExtender extender, Runnable shutdownHandler) {
        this.extender = extender;
        this.shutdownHandler = shutdownHandler;
        this.windows = new IdentityHashMap<IWorkbenchWindow, Boolean>();
        this.multiWindows = new IdentityHashMap<LpexMultiWindow, Boolean>();
        // When the user switches panes in a split LPEX editor, the newly active window's views are
        // attached without restored entries.
        this.activeWindowListener = new LpexActiveWindowListener() {
            public void activeWindowChanged(LpexWindow window) {
                if (window != null) {
                    attachViews(window.getLpexView(), null);
                }
            }
        };
        // The listener is only added to multiwindows, so event.widget is the map key itself;
        // removing it keeps disposed widgets out of the map.
        this.multiWindowDisposeListener = new DisposeListener() {
            public void widgetDisposed(DisposeEvent event) {
                multiWindows.remove(event.widget);
            }
        };
    }

    public void start(UserEntries restoredEntries) {

        this.restoredEntries = restoredEntries;
        this.display = Display.getDefault();

        // One runnable instance reschedules itself with timerExec, so its attempts counter
        // accumulates across retries.
        Runnable registerAction = new Runnable() {

            private int attempts = 0;

            public void run() {

                // If stop ran before registration, the pending or rescheduled attempt ends here
                // without hooking anything.
                if (isStopped) {
                    return;
                }

                if (!PlatformUI.isWorkbenchRunning()) {
                    if (++attempts < MAX_START_ATTEMPTS) {
                        display.timerExec(START_DELAY, this);
                    } else {
                        LogHelper.logWarning("Workbench not running. LPEX views are not extended.");
                    }
                    return;
                }

                try {
                    register();
                } catch (Throwable e) {
                    LogHelper.logError("Could not start tracking LPEX views.", e);
                }
            }
        };
        // asyncExec runs registration on the UI thread even when start is called from another
        // thread.
        display.asyncExec(registerAction);
    }

    public void stop() {

        isStopped = true;

        try {
            // Without a live display no widget or workbench call can be made, so only the
            // bookkeeping is cleared and extensions are detached with false.
            if (display == null || display.isDisposed()) {
                LogHelper.trace("Tracker stopped (display disposed): views=" + extender.getViewCount());
                windows.clear();
                multiWindows.clear();
                extender.detachAll(false);
            } else if (display.getThread() == Thread.currentThread()) {
                unregister();
            } else {
                Runnable unregisterAction = new Runnable() {
                    public void run() {
                        unregister();
                    }
                };
                display.asyncExec(unregisterAction);
            }
        } catch (Throwable e) {
            LogHelper.logError("Could not stop tracking LPEX views.", e);
        }
    }

    private void register() {

        IWorkbench workbench = PlatformUI.getWorkbench();
        workbench.addWindowListener(this);
        workbench.addWorkbenchListener(this);
        // Set before the window scan, so if hooking a window throws, unregister still removes the
        // workbench listeners.
        isStarted = true;

        for (IWorkbenchWindow window : workbench.getWorkbenchWindows()) {
            // Only this initial scan passes the restored entries; editors hooked later by events
            // get null.
            hookWindow(window, restoredEntries);
        }

        LogHelper.trace("Tracker started: windows=" + windows.size() + ", views=" + extender.getViewCount() + ", restoredEntries=" + restoredEntries);
    }

    private void unregister() {

        boolean removeExtensions = false;

        try {
            if (isStarted && PlatformUI.isWorkbenchRunning()) {
                // removeExtensions is true only when the workbench is not closing, and it is
                // passed to detachAll in the finally block.
                removeExtensions = !PlatformUI.getWorkbench().isClosing();
                PlatformUI.getWorkbench().removeWindowListener(this);
                PlatformUI.getWorkbench().removeWorkbenchListener(this);
                // Iterates a copy because unhookWindow removes entries from the same map.
                for (IWorkbenchWindow window : new ArrayList<IWorkbenchWindow>(windows.keySet())) {
                    unhookWindow(window);
                }
            }

            for (LpexMultiWindow multiWindow : new ArrayList<LpexMultiWindow>(multiWindows.keySet())) {
                // Disposed multiwindows are skipped, since listeners cannot be removed from a
                // disposed widget.
                if (!multiWindow.isDisposed()) {
                    multiWindow.removeActiveWindowListener(activeWindowListener);
                    multiWindow.removeDisposeListener(multiWindowDisposeListener);
                }
            }

            LogHelper.trace("Tracker stopped: views=" + extender.getViewCount() + ", removeExtensions=" + removeExtensions);
        } catch (Throwable e) {
            LogHelper.logError("Could not stop tracking LPEX views.", e);
        } finally {
            windows.clear();
            multiWindows.clear();
            extender.detachAll(removeExtensions);
            isStarted = false;
        }
    }

    private void hookWindow(IWorkbenchWindow window, UserEntries userEntries) {

        // Makes hooking idempotent: activation and open events for the same window repeat freely.
        if (window == null || windows.containsKey(window)) {
            return;
        }

        windows.put(window, Boolean.TRUE);
        window.getPartService().addPartListener(this);

        for (IWorkbenchPage page : window.getPages()) {
            for (IEditorReference reference : page.getEditorReferences()) {
                // getEditor(false) does not restore editors that have not been created yet; it
                // returns null for them, which hookEditor rejects.
                hookEditor(reference.getEditor(false), userEntries);
            }
        }
    }

    private void unhookWindow(IWorkbenchWindow window) {
        if (windows.remove(window) != null) {
            window.getPartService().removePartListener(this);
        }
    }

    private void hookPart(IWorkbenchPartReference partReference) {

        // Only editor parts can hold LPEX views; view parts are ignored.
        if (isStopped || !(partReference instanceof IEditorReference)) {
            return;
        }

        hookEditor(((IEditorReference)partReference).getEditor(false), null);
    }

    private void hookEditor(final IEditorPart editor, final UserEntries userEntries) {
        if (!(editor instanceof LpexAbstractTextEditor)) {
            return;
        }
        try {
            LpexView view = ((LpexAbstractTextEditor)editor).getFirstLpexView();
            if (view == null) {
                return;
            }
            attachViews(view, userEntries);
            // Runs after attaching, so a failure while finding the multiwindow does not undo the
            // attachment.
            hookMultiWindow(view);
        } catch (Throwable e) {
            LogHelper.logError("Could not track LPEX editor: " + editor.getTitle(), e);
        }
    }

    private void attachViews(LpexView view, UserEntries userEntries) {

        if (isStopped || view == null) {
            return;
        }

        // getLpexViews yields every view on the same document, covering split views; on null only
        // the given view is attached.
        LpexView[] views = view.getLpexViews();
        if (views == null) {
            extender.attach(view, userEntries);
            return;
        }

        for (LpexView documentView : views) {
            extender.attach(documentView, userEntries);
        }
    }

    private void hookMultiWindow(LpexView view) {

        LpexWindow window = view.window();
        if (window == null) {
            return;
        }

        Composite parent = window.getParent();
        // Walks up the SWT parent chain; parent ends as null when the editor is not inside an
        // LpexMultiWindow.
        while (parent != null && !(parent instanceof LpexMultiWindow)) {
            parent = parent.getParent();
        }

        if (parent == null || parent.isDisposed()) {
            return;
        }

        LpexMultiWindow multiWindow = (LpexMultiWindow)parent;
        // Ensures each multiwindow gets only one active-window listener and one dispose listener.
        if (multiWindows.containsKey(multiWindow)) {
            return;
        }

        multiWindows.put(multiWindow, Boolean.TRUE);
        multiWindow.addActiveWindowListener(activeWindowListener);
        multiWindow.addDisposeListener(multiWindowDisposeListener);
    }

    /* IWindowListener */

    public void windowActivated(IWorkbenchWindow window) {
        // Activation also hooks, so windows opened before the listener was added are still picked
        // up.
        hookWindow(window, null);
    }

    public void windowDeactivated(IWorkbenchWindow window) {
    }

    /**
     * Only stops listening to parts; views from that window stay attached until detachAll.
     */
    public void windowClosed(IWorkbenchWindow window) {
        unhookWindow(window);
    }

    public void windowOpened(IWorkbenchWindow window) {
        hookWindow(window, null);
    }

    /* IWorkbenchListener */

    public boolean preShutdown(IWorkbench workbench, boolean forced) {
        // Never vetoes shutdown.
        return true;
    }

    public void postShutdown(IWorkbench workbench) {

        // Skipped after stop, so the handler does not run during a shutdown the extension has
        // already started itself.
        if (isStopped || shutdownHandler == null) {
            return;
        }

        LogHelper.trace("Workbench shut down: stopping menu extension");
        try {
            shutdownHandler.run();
        } catch (Throwable e) {
            LogHelper.logError("Could not stop LPEX menu extension at shutdown.", e);
        }
    }

    /* IPartListener2 */

    public void partActivated(IWorkbenchPartReference partReference) {
        // Several part events funnel into hookPart so editors are attached whenever they become
        // active, visible or get new input.
        hookPart(partReference);
    }

    public void partBroughtToTop(IWorkbenchPartReference partReference) {
        hookPart(partReference);
    }

    /**
     * Closing is not tracked here; views are only released through detachAll when the tracker
     * stops.
     */
    public void partClosed(IWorkbenchPartReference partReference) {
    }

    public void partDeactivated(IWorkbenchPartReference partReference) {
    }

    public void partOpened(IWorkbenchPartReference partReference) {
        hookPart(partReference);
    }

    public void partHidden(IWorkbenchPartReference partReference) {
    }

    public void partVisible(IWorkbenchPartReference partReference) {
        hookPart(partReference);
    }

    public void partInputChanged(IWorkbenchPartReference partReference) {
        hookPart(partReference);
    }
}
