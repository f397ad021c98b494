/*
 * Tells whether a class named by string, looked up through the class loader given at construction,
 * extends LpexAction or LpexCommand and has a public no-argument constructor.
 */
package biz.braledor.ide.lpex.menu.platform;

import biz.braledor.ide.lpex.menu.logic.IClassChecker;

import com.ibm.lpex.core.LpexAction;
import com.ibm.lpex.core.LpexCommand;

/**
 * Class checks backed by the class loader of the contributing plug-in.
 */
public class LpexClassChecker implements IClassChecker {

    private final ClassLoader classLoader;

    public LpexClassChecker(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    @Override
    public boolean isAction(String className) {
        return isInstantiable(className, LpexAction.class);
    }

    @Override
    public boolean isCommand(String className) {
        return isInstantiable(className, LpexCommand.class);
    }

    private boolean isInstantiable(String className, Class<?> type) {
        try {
            // Passing false loads the class without running its static initializers, and any
            // failure, such as an unknown name, ends in the catch and returns false.
            Class<?> clazz = Class.forName(className, false, classLoader);
            if (!type.isAssignableFrom(clazz)) {
                return false;
            }
            // getConstructor finds only a public no-argument constructor and throws when there is
            // none, so the check fails without ever creating an instance.
            clazz.getConstructor();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

}
