/*
 * Reaches a system service class by reflection and forwards named actions to its execute method.
 * The class and its getInstance object are looked up once, when this class loads. If any lookup
 * fails, the fields stay null and every execute call returns null.
 */
package com.vivo.vturbo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class GameWatchDelegate {

    private static GameWatchDelegate sGameWatchDelegate = new GameWatchDelegate();

    private Class<?> mGwClass;

    private Object mGameWatchManager;

    private Method mExecute;

    private GameWatchDelegate() {
        try {
            mGwClass = Class.forName("com.vivo.gamewatch.common.GameWatchManager");
            Method method = mGwClass.getMethod("getInstance");
            // getInstance is static, so it is invoked with a null receiver.
            mGameWatchManager = method.invoke(null);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException |
                InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    static GameWatchDelegate getInstance() {
        return sGameWatchDelegate;
    }

    Object[] execute(String action, Object... args) {
        if (mGameWatchManager != null && mGwClass != null) {
            try {
                if (mExecute == null) {
                    // The Method is looked up on the first call and cached for later calls.
                    mExecute = mGwClass.getMethod("execute",
                            String.class, Object[].class);
                }
                // action and the varargs array map onto the target's (String, Object[])
                // parameters.
                return (Object[]) mExecute.invoke(mGameWatchManager, action, args);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        // Null means the service is missing or the call failed, so callers must handle it.
        return null;
    }
}
