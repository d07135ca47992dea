/*
 * Runs a Handler on a dedicated background thread that keeps one COMMIT message pending, due 20000
 * ms after the latest reset. Each COMMIT or RESET it handles calls reset again, so the timer
 * re-arms itself for as long as the thread lives.
 */
package com.talnovex.clean.sqlite.timer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public class TimerPresenter extends Handler {
    private static final String TAG = TimerPresenter.class.toString();
    // milliseconds
    private static final int COMMIT_TIME = 20000;
    private static class Holder {

        /**
         * The thread must be started before getLooper, which returns null for a thread that is not
         * alive.
         */
        private static HandlerThread handlerThread = new HandlerThread("SqliteHandlerThread");
        static {
            handlerThread.start();
        }
        private static final TimerPresenter INSTANCE = new TimerPresenter(handlerThread.getLooper());
    }

    public static TimerPresenter instance() {
        return Holder.INSTANCE;
    }

    private TimerPresenter(Looper looper) {
        super(looper);
        reset();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // msg.what must be a valid Msg ordinal, or the array lookup throws.
        switch (Msg.values()[msg.what]) {
            case RESET:
                reset();
                break;
            case COMMIT:
                reset();
                break;
            default: break;
        }
    }

    public void reset() {
        // Removing the pending COMMIT first keeps at most one queued, so each call pushes the
        // deadline back to a full 20 seconds.
        removeMessages(Msg.COMMIT.ordinal());
        Message msg = obtainMessage();
        msg.what = Msg.COMMIT.ordinal();
        sendMessageDelayed(msg, COMMIT_TIME);
    }
}
