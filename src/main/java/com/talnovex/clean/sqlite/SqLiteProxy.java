/*
 * Keeps one SqLiteConnection per database name in a process-wide singleton and forwards writes,
 * commits and queries to it by name. Calls for an unknown name do nothing or return an empty
 * value. execSql with arguments on the scan databases is held in a FIFO queue until
 * setHasScanFinish replays it in order. Query methods block the caller on a fresh lock object
 * until the connection fills it and calls notify. Building the singleton also resets
 * TimerPresenter, which schedules its first delayed commit message.
 */
package com.talnovex.clean.sqlite;

import android.content.Context;

import com.talnovex.clean.sqlite.bean.CacheSql;
import com.talnovex.clean.sqlite.model.CountLock;
import com.talnovex.clean.sqlite.model.QueryLock;
import com.talnovex.clean.sqlite.timer.TimerPresenter;
import com.talnovex.clean.sqlite.utils.LogUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SqLiteProxy {
    /**
     * Class.toString gives "class " plus the full class name, and LogUtils.d adds its own prefix
     * to it.
     */
    private static final String TAG = SqLiteProxy.class.toString();
    /**
     * Keyed by database name; initDatabase and reset change it only while holding lock.
     */
    private final Map<String, SqLiteConnection> liteConnectionMap = new ConcurrentHashMap<>();
    /**
     * Per-database openBackTransaction flag; commit reads it to decide whether to commit.
     */
    private final Map<String, Boolean> settingMap = new ConcurrentHashMap<>();
    /**
     * Makes the check-then-put in initDatabase and the remove-then-close in reset atomic with
     * respect to each other.
     */
    private final Object lock = new Object();
    /**
     * Statements deferred by execSql, guarded by their own monitor rather than lock.
     */
    private final LinkedList<CacheSql> sqlLink = new LinkedList<>();
    /**
     * Volatile so that the unlocked first check in execSql sees a flag set by setHasScanFinish on
     * another thread.
     */
    private volatile boolean hasScanFinish = false;
    /**
     * The first call to instance() runs this, so the commit timer starts when the proxy is first
     * used.
     */
    private SqLiteProxy() {
        TimerPresenter.instance().reset();
    }

    /**
     * Holder idiom: class initialization builds INSTANCE lazily and once, with the JVM's
     * initialization locking.
     */
    private static class Holder {
        private static final SqLiteProxy INSTANCE = new SqLiteProxy();
    }

    public static SqLiteProxy instance() {
        return Holder.INSTANCE;
    }

    /**
     * A repeated name is only logged, and the first connection and its flag stay in place.
     */
    public void initDatabase(Context context, String dbName, Boolean openBackTransaction) {
        synchronized (lock) {
            if (!liteConnectionMap.containsKey(dbName)) {
                SqLiteConnection connect = new SqLiteConnection(context, dbName, openBackTransaction);
                liteConnectionMap.put(dbName, connect);
                settingMap.put(dbName, openBackTransaction);
            } else {
                LogUtils.d(TAG, "repeat init " + dbName);
            }
        }
    }

    /**
     * Closes the connection of dbName, if any, and opens it again, e.g. after the native scanner
     * has rewritten the database file.
     */
    public void reset(Context context, String dbName, Boolean openBackTransaction) {
        // Both map entries are removed before close, so a lookup by name can no longer return the
        // closing connection; with no old entry this acts as a plain init.
        synchronized (lock) {
            SqLiteConnection old = liteConnectionMap.remove(dbName);
            settingMap.remove(dbName);
            if (old != null) {
                old.close();
            }
        }
        initDatabase(context, dbName, openBackTransaction);
    }

    /**
     * Flushes cached scan-database statements in the order they were cached.
     */
    public void setHasScanFinish() {
        // The flag is set inside the sqlLink monitor, so the recheck in execSql cannot queue a
        // statement after this replay starts; replayed calls see the flag and go straight to the
        // connection.
        synchronized (sqlLink) {
            hasScanFinish = true;
            for (CacheSql sql : sqlLink) {
                execSql(sql.getDbName(), sql.getSql(), sql.getArg());
            }
        }
    }

    public boolean isHasScanFinish() {
        return hasScanFinish;
    }

    /**
     * Returns true when the map is empty, and false as soon as any connection reports failure.
     */
    public boolean initDbSuccess() {
        for (SqLiteConnection connect: liteConnectionMap.values()) {
            if (!connect.initSuccess()) {
                return false;
            }
        }
        return true;
    }

    /**
     * A missing, null or false flag means no commit, and an unknown name is ignored.
     */
    public void commit(String dbName) {
        SqLiteConnection connection = liteConnectionMap.get(dbName);
        if (connection != null) {
            Boolean openBackTransaction = settingMap.get(dbName);
            if (openBackTransaction!= null && openBackTransaction) {
                connection.commit();
            }
        }
    }

    private boolean isScanDb(String dbName) {
        // Exact, case-sensitive names; only these two databases are deferred.
        return "file_model.db".equals(dbName) || "media.db".equals(dbName);
    }

    /**
     * Example: before the scan finishes, execSql("media.db", ...) is queued and logged, while
     * "other.db" runs at once; after it finishes both run directly.
     */
    public void execSql(String dbName, String sql, Object[] arg) {
        // Statements for scan databases are cached until the scan has finished
        if (!hasScanFinish && isScanDb(dbName)) {
            synchronized (sqlLink) {
                // Rechecked under the monitor because setHasScanFinish may have run between the
                // unlocked check and here; queuing then would leave the statement out of a replay
                // that has already happened.
                if (!hasScanFinish) {
                    sqlLink.addLast(new CacheSql(dbName, sql, arg));
                    LogUtils.d(TAG, "skip: " + sql);
                    return;
                }
            }
        }
        // An unknown name drops the statement silently.
        SqLiteConnection connection = liteConnectionMap.get(dbName);
        if (connection != null) {
            connection.execSql(sql, arg);
        }
    }

    /**
     * Unlike the overload with arguments, this one never defers, even for the scan databases.
     */
    public void execSql(String dbName, String sql) {
        SqLiteConnection connection = liteConnectionMap.get(dbName);
        if (connection != null) {
            connection.execSql(sql);
        }
    }

    public void saveSql(String dbName, String tableName, String sql, Object[] argArr) {
        SqLiteConnection connection = liteConnectionMap.get(dbName);
        if (connection != null) {
            connection.saveSql(tableName, sql, argArr);
        }
    }

    /**
     * Holding lock's monitor while rawQuery is issued means a notify, which must own the monitor,
     * can only happen after wait() has released it.
     */
    public <T> List<T> query(String dbName, String sql, String arg[], Class<T> clz) {
        SqLiteConnection connection = liteConnectionMap.get(dbName);
        if (connection == null) {
            return new ArrayList<>();
        }
        QueryLock<T> lock = new QueryLock<>();
        try {
            synchronized (lock) {
                connection.rawQuery(sql, arg, clz, lock);
                // If interrupted, the method returns whatever list the lock holds at that moment.
                lock.wait();
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            LogUtils.d(TAG, LogUtils.getStackTrace(ex));
        }
        return lock.getRetList();
    }

    /**
     * Same blocking pattern as query, returning 0L when the name is unknown.
     */
    public Long count(String dbName, String sql, String arg[]) {
        SqLiteConnection connection = liteConnectionMap.get(dbName);
        if (connection == null) {
            return 0L;
        }
        CountLock lock = new CountLock();
        try {
            synchronized (lock) {
                connection.count(sql, arg, lock);
                lock.wait();
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            LogUtils.d(TAG, LogUtils.getStackTrace(ex));
        }
        return lock.getCount();
    }

    /**
     * Uses CountLock as a single-value holder, like count.
     */
    public Long queryLong(String dbName, String sql, String []arg) {
        SqLiteConnection connection = liteConnectionMap.get(dbName);
        if (connection == null) {
            return 0L;
        }
        CountLock lock = new CountLock();
        try {
            synchronized (lock) {
                connection.queryLong(sql, arg, lock);
                lock.wait();
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            LogUtils.d(TAG, LogUtils.getStackTrace(ex));
        }
        return lock.getCount();
    }

    public List<String> queryString(String dbName, String sql, String []arg) {
        SqLiteConnection connection = liteConnectionMap.get(dbName);
        if (connection == null) {
            return new ArrayList<>();
        }
        QueryLock<String> lock = new QueryLock<>();
        try {
            synchronized (lock) {
                connection.queryString(sql, arg, lock);
                lock.wait();
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            LogUtils.d(TAG, LogUtils.getStackTrace(ex));
        }
        return lock.getRetList();
    }

    /**
     * Returns the first string of the result, or "" when the name is unknown or no rows come back.
     */
    public String queryString2(String dbName, String sql, String[] arg) {
        SqLiteConnection connection = liteConnectionMap.get(dbName);
        if (connection == null) {
            return "";
        }
        QueryLock<String> lock = new QueryLock<>();
        try {
            synchronized (lock) {
                connection.queryString(sql, arg, lock);
                lock.wait();
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            LogUtils.d(TAG, LogUtils.getStackTrace(ex));
        }
        if (lock.getRetList().size() > 0) {
            return lock.getRetList().get(0);
        }
        return "";
    }
}
