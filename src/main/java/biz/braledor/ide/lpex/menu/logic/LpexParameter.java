/*
 * Maps each parameter to its key in the LPEX settings; the tests read these same keys straight
 * from the LPEX preference store.
 */
package biz.braledor.ide.lpex.menu.logic;

/**
 * The LPEX parameters that a menu extension reads and changes.
 */
public enum LpexParameter {

    USER_ACTIONS("updateProfile.userActions"), //$NON-NLS-1$
    USER_COMMANDS("updateProfile.userCommands"), //$NON-NLS-1$
    USER_KEY_ACTIONS("updateProfile.userKeyActions"), //$NON-NLS-1$
    USER_MOUSE_ACTIONS("updateProfile.userMouseActions"), //$NON-NLS-1$
    POPUP("popup"); //$NON-NLS-1$

    private final String name;

    private LpexParameter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the parameters that hold the user's entries, actions first.
     */
    public static LpexParameter[] userParameters() {
        // Builds a new array on each call, so callers may change it; POPUP is not among them.
        return new LpexParameter[] {USER_ACTIONS, USER_COMMANDS, USER_KEY_ACTIONS, USER_MOUSE_ACTIONS};
    }
}
