/*
 * Callback that receives the Cursor produced by a query.
 */
package com.talnovex.clean.sqlite.connect;

import android.database.Cursor;

public interface QueryListener {
    void onQueryCursor(Cursor cursor);
}
