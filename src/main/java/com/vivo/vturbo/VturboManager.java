/*
 * Public facade that turns game and app performance requests into numbered action codes and sends
 * them through GameWatchDelegate's "turbo" command, returning the first element of the result.
 * Failures fall back to fixed values: false from checkPermission and 1 from turboAction.
 * registerCallBack stores a listener and hands a Binder to the service. Incoming transactions with
 * code 1 are decoded into an action and a Bundle and forwarded to that listener.
 */
package com.vivo.vturbo;

import android.os.Binder;
import android.os.Bundle;

public class VturboManager {
    /**
     * The only transaction code BBinder handles itself; any other code goes to Binder's default
     * handling.
     */
    private static final int TRANSACTION_CALL_BACK = 1;
    /**
     * Action codes travel as the first turbo argument.
     */
    private final int GAME_START = 1;
    private final int GAME_END = 2;
    private final int GAME_LONG_TURBO = 3;
    private final int GAME_SHORT_TURBO = 4;
    private final int GAME_TURBO_END = 5;
    private final int UPDATE_GAME_INFO = 6;
    private final int GET_PHONE_INFO = 7;
    private final int APP_LONG_TURBO = 11;
    private final int APP_SHORT_TURBO = 12;
    private final int APP_TURBO_END = 13;
    private final int APP_INFO_NOTIFY = 1000;

    /**
     * Holds the most recently registered listener; each registerCallBack call replaces it.
     */
    CallBack mCallBack;

    public static VturboManager getInstance() {
        return VturboManager.Instance.INSTANCE;
    }

    public boolean checkPermission(String pkgName) {
        boolean installed = false;
        try {
            Object[] result = GameWatchDelegate.getInstance()
                    .execute("checkPermission", pkgName);
            // A null result from the delegate makes this line throw, and the catch leaves
            // installed false.
            if (result.length > 0) {
                installed = (boolean) result[0];
            }
        } catch (Exception ignored) {
        }

        return installed;
    }

    public void gameSceneStart() {
        turboAction(GAME_START, 0, 0, null);
    }

    public void gameSceneEnd() {
        turboAction(GAME_END, 0, 0, null);
    }

    public void gameLongTurbo(int target) {
        turboAction(GAME_LONG_TURBO, target, 0, null);
    }

    public void gameShortTurbo(int target) {
        turboAction(GAME_SHORT_TURBO, target, 0, null);
    }

    public void gameTurboEnd() {
        turboAction(GAME_TURBO_END, 0, 0, null);
    }

    public void updateGameInfo(String info) {
        turboAction(UPDATE_GAME_INFO, 0, 0, info);
    }

    public void appShortTurbo(int uid, int target) {
        turboAction(APP_SHORT_TURBO, uid, target, null);
    }

    public void appLongTurbo(int uid, int target) {
        turboAction(APP_LONG_TURBO, uid, target, null);
    }

    public void appTurboEnd() {
        turboAction(APP_TURBO_END, 0, 0, null);
    }

    public String notifySceneInfoToSystem(String info) {
        // Sends the literal 1000, the same value as APP_INFO_NOTIFY; the reply comes back as "1"
        // on failure and as "null" if the first element is null.
        return String.valueOf(turboAction(1000, 0, 0, info));
    }

    public String getPhoneInfo(int mode) {
        // mode is sent in the param4 slot, not param3.
        return String.valueOf(turboAction(GET_PHONE_INFO, 0, mode, null));
    }

    public Object turboAction(int action, int param3, int param4, String param5) {
        // 1 is returned when the delegate gives null (the NullPointerException is caught) or an
        // empty array.
        Object ret = 1;
        try {
            Object[] result = GameWatchDelegate.getInstance()
                    .execute("turbo", action, param3, param4, param5);
            if (result.length > 0) {
                ret = result[0];
            }
        } catch (Exception e) {
            ret = 1;
        }
        return ret;
    }


    private class BBinder extends Binder {

        @Override
        protected boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
                int flags) throws android.os.RemoteException {
            switch (code) {
                case TRANSACTION_CALL_BACK:
                    // The int must be read before the Bundle, in the order the sender wrote them.
                    int action = data.readInt();
                    Bundle bundle = new Bundle();
                    bundle.readFromParcel(data);
                    if (mCallBack != null) {
                        mCallBack.onCallBack(action, bundle);
                    }
                    // Writes the no-exception header that the caller's reply parsing expects.
                    reply.writeNoException();
                    return true;
                default:
                    break;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }

    public void registerCallBack(CallBack view, int action) {
        mCallBack = view;
        // A new Binder is created on each registration and handed to the service, which uses it to
        // call back.
        GameWatchDelegate.getInstance().execute("callback_register", action, new BBinder());
    }

    private static class Instance {
        private static VturboManager INSTANCE = new VturboManager();
    }
}
