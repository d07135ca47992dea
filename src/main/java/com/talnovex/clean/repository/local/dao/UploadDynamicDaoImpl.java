/*
 * Backs UploadDynamicDao with Room's runtime classes. Writes go through an insertion adapter bound
 * to dynamicId and time, inside a transaction. count reads one cursor row from a pooled query.
 * Every query object and cursor is released in a finally block, so the pool and the connection get
 * them back even when reading fails.
 */
package com.talnovex.clean.repository.local.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.talnovex.clean.repository.local.upload.UploadDynamic;

import java.util.Collections;
import java.util.List;

/** What Room generates for {@link UploadDynamicDao} (no annotation processing in this build). */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UploadDynamicDaoImpl implements UploadDynamicDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<UploadDynamic> __insertionAdapterOfUploadDynamic;

  public UploadDynamicDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUploadDynamic = new EntityInsertionAdapter<UploadDynamic>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Bind index 1 is dynamicId and 2 is time. Because dynamicId is the key, inserting id 7
        // twice keeps only the later time.
        return "INSERT OR REPLACE INTO `UploadDynamic` (`dynamicId`,`time`) VALUES (?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final UploadDynamic entity) {
        statement.bindLong(1, entity.getDynamicId());
        statement.bindLong(2, entity.getTime());
      }
    };
  }

  @Override
  public void insert(final UploadDynamic record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUploadDynamic.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int count() {
    final String _sql = "SELECT COUNT(*) FROM UploadDynamic";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) always yields exactly one row, so an empty table reads 0 from that row; the else
      // branch only covers a cursor that has no rows at all.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
