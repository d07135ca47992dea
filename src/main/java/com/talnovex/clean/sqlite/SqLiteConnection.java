/*
 * Wraps one SQLite database file behind a one-thread executor. Every open, write, commit, query
 * and close runs on that thread in the order it was called, and the database field is assigned
 * only there. Writes are fire-and-forget, with errors logged. Queries hand results back by filling
 * a CountLock or QueryLock and calling notify on it. With useTransaction set, writes pile up in an
 * open transaction that commitNoInThread ends and at once restarts. cacheSqlCount tracks writes
 * since the last commit(), and no commit happens until SqLiteProxy reports its scan finished.
 */
package com.talnovex.clean.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;

import com.talnovex.clean.sqlite.model.CountLock;
import com.talnovex.clean.sqlite.model.QueryLock;
import com.talnovex.clean.sqlite.utils.FieldHolder;
import com.talnovex.clean.sqlite.utils.FieldTypeUtils;
import com.talnovex.clean.sqlite.utils.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SqLiteConnection {
    private final static String TAG = SqLiteConnection.class.toString();
    /**
     * One worker thread is what serializes every operation; with more threads, statements, commits
     * and close could interleave.
     */
    final private ExecutorService singleThread = Executors.newFixedThreadPool(1);
    private final Context context;
    private final String dbName;
    private SQLiteDatabase sqLiteDatabase;
    /**
     * Counts writes since the last commit() and starts at 1, so the first commit() after the scan
     * finishes goes ahead even with no writes, and that call begins the first transaction.
     * Example: two writes raise it to 3, commit() resets it to 0, and a later query sees 0 and
     * skips committing.
     */
    private Integer cacheSqlCount = 1;
    private final Boolean useTransaction;

    SqLiteConnection(final Context context, final String dbName, final Boolean useTransaction) {
        this.useTransaction = useTransaction;
        this.context = context;
        this.dbName = dbName;
        // Queued first, this task retries initConnect every 100 ms until the database opens;
        // because the pool has one thread, every task queued later waits behind it.
        singleThread.execute(new Runnable() {
            @Override
            public void run() {
                while (sqLiteDatabase == null) {
                    initConnect(context, dbName);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Creates the file first when it is missing, because openDatabase with OPEN_READWRITE alone
     * does not create it. On failure the field stays null and a line is logged, and every later
     * task that finds it null tries again.
     */
    private void initConnect(Context context, String dbName) {
        if (!context.getDatabasePath(dbName).exists()) {
            try {
                android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(dbName).getPath(), null);
                db.close();
            } catch (Exception e) {
                LogUtils.d(TAG, "open database fail: " + LogUtils.getStackTrace(e) + " " + Thread.currentThread().getId());
            }
            // short pause after creating the database file
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        try {
            this.sqLiteDatabase = android.database.sqlite.SQLiteDatabase.openDatabase(context.getDatabasePath(dbName).getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
            LogUtils.d(TAG, dbName + " openDatabase fail thread id " + Thread.currentThread().getId());
        }
        LogUtils.d(TAG, dbName + " thread id " + Thread.currentThread().getId());
    }

    public boolean initSuccess() {
        return sqLiteDatabase != null;
    }

    /**
     * The counter is reset even when useTransaction is false, so on such a connection commit()
     * only clears it.
     */
    public void commit() {
        singleThread.execute(new Runnable() {
            @Override
            public void run() {
                if (needCommit()) {
                    cacheSqlCount = 0;
                } else {
                    return;
                }
                if (!useTransaction) {
                    return;
                }
                commitNoInThread();
            }
        });
    }

    /**
     * Must run on the executor thread. It ends the open transaction as successful, which writes
     * its statements, then begins a new one. If the database is not open it tries to open it and
     * returns without committing. It never changes cacheSqlCount, so queries that call it leave
     * the counter as it is, and the next query commits again.
     */
    private void commitNoInThread() {
        if (sqLiteDatabase == null) {
            initConnect(context, dbName);
            return;
        }
        if (!useTransaction) {
            return;
        }
        try {
            LogUtils.d(SqLiteConnection.TAG, "commit: " + dbName);
            // On the first call no transaction is open yet, so only beginTransaction runs.
            if (sqLiteDatabase.inTransaction()) {
                sqLiteDatabase.setTransactionSuccessful();
                sqLiteDatabase.endTransaction();
            }
            if (!sqLiteDatabase.inTransaction()) {
                sqLiteDatabase.beginTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(SqLiteConnection.TAG, "commitNoInThread: " + LogUtils.getStackTrace(e));
        }
    }

    /**
     * Errors are caught inside the task, so a failing statement does not stop the worker. If the
     * open failed, the NullPointerException from execSQL lands in the last catch and is logged.
     */
    void execSql(final String sql, final Object[] param) {
        singleThread.execute(new Runnable() {
            @Override
            public void run() {
                if (sqLiteDatabase == null) {
                    initConnect(context, dbName);
                }
                // The counter rises before execSQL, so even a failed statement marks the
                // connection as needing a commit.
                cacheSqlCount++;
                try {
                    sqLiteDatabase.execSQL(sql, param);
                } catch (SQLiteConstraintException e) {
                    e.printStackTrace();
                } catch (SQLException e) {
                    LogUtils.d(SqLiteConnection.TAG, LogUtils.getStackTrace(e));
                } catch (Exception e) {
                    LogUtils.d(SqLiteConnection.TAG, "sql:+ " + sql + " execSQL error: \n" + LogUtils.getStackTrace(e));
                }
            }
        });
    }

    /**
     * Upsert: runs insertSql, and if it breaks a constraint such as a duplicate key, runs
     * updateSql with the same array, so both must bind their placeholders in the same order.
     * Example: {value, key} fits both "insert into t(value, key) values(?, ?)" and "update t set
     * value=? where key=?".
     */
    void saveSql(final String insertSql, final String updateSql, final Object[] param) {
        singleThread.execute(new Runnable() {
            @Override
            public void run() {
                if (sqLiteDatabase == null) {
                    initConnect(context, dbName);
                }
                cacheSqlCount++;
                // The constraint and full-disk catches must come before SQLException, since both
                // are SQLiteException subclasses and SQLiteException extends SQLException.
                try {
                    sqLiteDatabase.execSQL(insertSql, param);
                } catch (SQLiteConstraintException e) {
                    try {
                        sqLiteDatabase.execSQL(updateSql, param);
                    } catch (Exception e2) {
                        LogUtils.d(SqLiteConnection.TAG, "sql:+ " + updateSql + " execSQL error: \n" + LogUtils.getStackTrace(e2));
                    }
                } catch (SQLiteFullException e) {

                } catch (SQLException e) {
                    LogUtils.d(SqLiteConnection.TAG, LogUtils.getStackTrace(e));
                } catch (Exception e) {
                    LogUtils.d(SqLiteConnection.TAG, "sql:+ " + insertSql + " execSQL error: \n" + LogUtils.getStackTrace(e));
                }
            }
        });
    }

    /**
     * Public variant for statements without arguments, with the same queuing; constraint errors
     * are printed and all others are logged.
     */
    public void execSql(final String sql) {
        singleThread.execute(new Runnable() {
            @Override
            public void run() {
                if (sqLiteDatabase == null) {
                    initConnect(context, dbName);
                }
                cacheSqlCount++;
                try {
                    sqLiteDatabase.execSQL(sql);
                } catch (SQLiteConstraintException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    LogUtils.d(SqLiteConnection.TAG, "sql:+ " + sql + " execSQL error: \n" + LogUtils.getStackTrace(e));
                }
            }
        });
    }

    /**
     * Reads a column literally named count(1), so the SQL must select count(1) without an alias.
     * Only a row that is read sets and notifies the lock; an empty result or an exception leaves
     * it untouched, unlike queryLong.
     */
    public void count(final String sql, final String[] arg, final CountLock count) {
        singleThread.execute(new Runnable() {
            @Override
            public void run() {
                if (needCommit()) {
                    commitNoInThread();
                }
                Cursor cursor = null;
                try {
                    if (sqLiteDatabase == null) {
                        initConnect(context, dbName);
                    }
                    cursor = sqLiteDatabase.rawQuery(sql, arg);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToNext();
                        long file_count = cursor.getLong(cursor.getColumnIndex("count(1)"));
                        // Setting the value and calling notify under the lock's monitor is
                        // required by notify, and it wakes one thread waiting on that object.
                        synchronized (count) {
                            count.setCount(file_count);
                            count.notify();
                        }
                        return;
                    }
                } catch (Exception e) {
                    LogUtils.d(SqLiteConnection.TAG, LogUtils.getStackTrace(e));
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
    }

    /**
     * Returns the first column of the first row as a long and always notifies; when there is no
     * row or an error occurs, the fallback at the end supplies 0.
     */
    public void queryLong(final String sql, final String[] arg, final CountLock count) {
        singleThread.execute(new Runnable() {
            @Override
            public void run() {
                if (needCommit()) {
                    commitNoInThread();
                }
                Cursor cursor = null;
                try {
                    if (sqLiteDatabase == null) {
                        initConnect(context, dbName);
                    }
                    cursor = sqLiteDatabase.rawQuery(sql, arg);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToNext();
                        long file_count = cursor.getLong(0);
                        synchronized (count) {
                            count.setCount(file_count);
                            count.notify();
                        }
                        // Returning skips the 0 fallback below, and the finally block still closes
                        // the cursor.
                        return;
                    }
                } catch (Exception e) {
                    LogUtils.d(SqLiteConnection.TAG, LogUtils.getStackTrace(e));
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                synchronized (count) {
                    count.setCount(0);
                    count.notify();
                }
            }
        });
    }

    /**
     * Collects column 0 of every row as a string; the lock always gets a list, which is empty when
     * there were no rows or the query threw.
     */
    void queryString(final String sql, final String[] arg, final QueryLock<String> lock) {
        singleThread.execute(new Runnable() {
            @Override
            public void run() {
                if (needCommit()) {
                    commitNoInThread();
                }
                Cursor cursor = null;
                List<String> retList = new ArrayList<String>();
                try {
                    if (sqLiteDatabase == null) {
                        initConnect(context, dbName);
                    }
                    cursor = sqLiteDatabase.rawQuery(sql, arg);
                    if (cursor != null && cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            String data = cursor.getString(0);
                            retList.add(data);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.d(SqLiteConnection.TAG, LogUtils.getStackTrace(e));
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                synchronized (lock) {
                    lock.setRetList(retList);
                    lock.notify();
                }
            }
        });
    }

    <T> void rawQuery(final String sql, final String[] arg, final Class<T> clazz, final QueryLock<T> lock) {
        // Always notifies the lock, with an empty or partial list when the query failed.
        singleThread.execute(new Runnable() {
            @Override
            public void run() {
                if (needCommit()) {
                    commitNoInThread();
                }
                List<T> retList = query(sql, arg, clazz);
                synchronized (lock) {
                    lock.setRetList(retList);
                    lock.notify();
                }
            }
        });
    }

    /**
     * Runs on the executor thread. Each row becomes a new instance through the no-argument
     * constructor and is filled by initBean. An exception on any row stops the loop and returns
     * the rows built before it.
     */
    private <T> List<T> query(String sql, String[] arg, Class<T> clazz) {
        List<T> retList = new ArrayList<T>();
        Cursor cursor = null;
        try {
            if (sqLiteDatabase == null) {
                initConnect(context, dbName);
            }
            cursor = sqLiteDatabase.rawQuery(sql, arg);
            if (cursor != null && cursor.getCount() > 0) {
                List<Field> fields = FieldHolder.getFieldList(clazz);
                while (cursor.moveToNext()) {
                    T t = clazz.newInstance();
                    initBean(cursor, t, fields);
                    retList.add(t);
                }
            }
        } catch (Exception e) {
            LogUtils.d(SqLiteConnection.TAG, LogUtils.getStackTrace(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retList;
    }

    /**
     * Ends the pending background transaction (keeping its work), closes the database and stops
     * the connection's thread once the statements queued before it have run.
     */
    void close() {
        singleThread.execute(new Runnable() {
            @Override
            public void run() {
                if (sqLiteDatabase == null) {
                    return;
                }
                try {
                    if (sqLiteDatabase.inTransaction()) {
                        sqLiteDatabase.setTransactionSuccessful();
                        sqLiteDatabase.endTransaction();
                    }
                    sqLiteDatabase.close();
                } catch (Exception e) {
                    LogUtils.d(SqLiteConnection.TAG, "close: " + LogUtils.getStackTrace(e));
                }
                sqLiteDatabase = null;
            }
        });
        // shutdown still lets queued tasks run, including the close task, but any later execute
        // call is rejected with RejectedExecutionException, so the connection cannot be reused.
        singleThread.shutdown();
    }

    /**
     * Both conditions must hold: at least one write since the last commit(), and the proxy's scan
     * finished.
     */
    private boolean needCommit() {
        return cacheSqlCount > 0 && SqLiteProxy.instance().isHasScanFinish();
    }

    /**
     * Fills each field from the column of the same name, using the Cursor getter for its
     * FieldType; a column absent from the result makes getColumnIndex return -1. Fields whose type
     * has no case here are logged and keep their default value.
     */
    private <T> void initBean(Cursor cursor, T t, List<Field> fields) throws Exception {
        for (Field field : fields) {
            String name = field.getName();
            FieldType fieldType = FieldTypeUtils.getType(field);
            switch (fieldType) {
                case STRING:
                    field.set(t, cursor.getString(cursor.getColumnIndex(name)));
                    break;
                case INT:
                    field.set(t, cursor.getInt(cursor.getColumnIndex(name)));
                    break;
                case LONG:
                    field.set(t, cursor.getLong(cursor.getColumnIndex(name)));
                    break;
                case FLOAT:
                    field.set(t, cursor.getFloat(cursor.getColumnIndex(name)));
                    break;
                case DOUBLE:
                    field.set(t, cursor.getDouble(cursor.getColumnIndex(name)));
                    break;
                default:
                    LogUtils.d(SqLiteConnection.TAG, "skip type " + name);
            }
        }
    }
}
