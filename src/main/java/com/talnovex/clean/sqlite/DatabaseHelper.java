/*
 * Forwards every call to SqLiteProxy.instance(), fetching it again on each call, and adds several
 * alias names that lead to the same proxy methods. Every method passes dbName through, so one
 * helper serves several databases. Writes go through execSql or insertOrUpdate, reads through the
 * query methods, and commit flushes pending writes.
 */
package com.talnovex.clean.sqlite;

import android.content.Context;

import java.util.List;

/**
 * The names the newer screens use for the legacy databases, each handed to SqLiteProxy.
 * Note the two string queries: queryString/querySingleValue/queryValue give the first value,
 * queryStrings/queryStringList give every value.
 */
public final class DatabaseHelper {

    /**
     * Created when the class loads; getInstance always returns this one object.
     */
    private static final DatabaseHelper INSTANCE = new DatabaseHelper();

    private DatabaseHelper() {
    }

    public static DatabaseHelper getInstance() {
        return INSTANCE;
    }

    private SqLiteProxy proxy() {
        return SqLiteProxy.instance();
    }

    public void openDatabase(Context context, String dbName, boolean openBackTransaction) {
        proxy().initDatabase(context, dbName, openBackTransaction);
    }

    /**
     * Reopens the database, so the connection sees a file rewritten behind its back.
     */
    public void reset(Context context, String dbName, boolean openBackTransaction) {
        proxy().reset(context, dbName, openBackTransaction);
    }

    /**
     * The proxy keeps one connection a database for the app's life; closing writes what is
     * pending.
     */
    public void close(String dbName) {
        // close, closeDatabase and commit all end in the same proxy().commit call.
        proxy().commit(dbName);
    }

    public void closeDatabase(String dbName) {
        close(dbName);
    }

    public void markScanFinish() {
        proxy().setHasScanFinish();
    }

    public void commit(String dbName) {
        proxy().commit(dbName);
    }

    public void execSql(String dbName, String sql, Object[] args) {
        proxy().execSql(dbName, sql, args);
    }

    public void execSql(String dbName, String sql) {
        proxy().execSql(dbName, sql);
    }

    /**
     * execSQL, execute and execUpdate are other names for execSql with bound arguments; none of
     * them adds behavior.
     */
    public void execSQL(String dbName, String sql, Object[] args) {
        execSql(dbName, sql, args);
    }

    public void execute(String dbName, String sql, Object[] args) {
        execSql(dbName, sql, args);
    }

    public void execUpdate(String dbName, String sql, Object[] args) {
        execSql(dbName, sql, args);
    }

    /**
     * Runs insertSql and, when the row already exists, updateSql with the same arguments.
     */
    public void insertOrUpdate(String dbName, String insertSql, String updateSql, Object[] args) {
        proxy().saveSql(dbName, insertSql, updateSql, args);
    }

    public String queryString(String dbName, String sql, String[] args) {
        // Mind the crossed names: this calls the proxy's queryString2 for one value, while
        // queryStrings below calls the proxy's queryString for the list.
        return proxy().queryString2(dbName, sql, args);
    }

    public String querySingleValue(String dbName, String sql, String[] args) {
        return queryString(dbName, sql, args);
    }

    public String queryValue(String dbName, String sql, String[] args) {
        return queryString(dbName, sql, args);
    }

    public List<String> queryStrings(String dbName, String sql, String[] args) {
        return proxy().queryString(dbName, sql, args);
    }

    public List<String> queryStringList(String dbName, String sql, String[] args) {
        return queryStrings(dbName, sql, args);
    }

    /**
     * clazz is the type the proxy builds for each result row; query and queryList are the same
     * call.
     */
    public <T> List<T> query(String dbName, String sql, String[] args, Class<T> clazz) {
        return proxy().query(dbName, sql, args, clazz);
    }

    public <T> List<T> queryList(String dbName, String sql, String[] args, Class<T> clazz) {
        return query(dbName, sql, args, clazz);
    }

    /**
     * A count query ("select count(1) ..."): its first column, 0 when nothing matched.
     */
    public Long queryCount(String dbName, String sql, String[] args) {
        // queryCount and queryLong run the same proxy queryLong; the two names only tell the
        // reader what the SQL returns.
        return proxy().queryLong(dbName, sql, args);
    }

    public Long queryLong(String dbName, String sql, String[] args) {
        return proxy().queryLong(dbName, sql, args);
    }
}
