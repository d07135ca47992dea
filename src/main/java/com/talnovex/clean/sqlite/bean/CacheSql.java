/*
 * Holds one deferred statement, its database name, SQL and bind arguments, set once in the
 * constructor and read back by SqLiteProxy when replaying.
 */
package com.talnovex.clean.sqlite.bean;

public class CacheSql {
    private String dbName;
    private String sql;
    private Object[] arg;

    public CacheSql(String dbName, String sql, Object[] arg) {
        this.dbName = dbName;
        this.sql = sql;
        this.arg = arg;
    }

    public String getDbName() {
        return dbName;
    }

    public String getSql() {
        return sql;
    }

    public Object[] getArg() {
        return arg;
    }
}
