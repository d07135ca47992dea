/*
 * Backs VideoDao with Room's runtime classes: an insertion adapter using INSERT OR IGNORE, a
 * deletion adapter that matches on path, and a pooled query that builds the list in rowid order.
 * Each write runs in its own transaction, so a whole list passed to insertAll commits or rolls
 * back together.
 */
package com.talnovex.clean.repository.local.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.talnovex.clean.repository.local.compress.VideoEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What Room generates for {@link VideoDao} (no annotation processing in this build). */
@SuppressWarnings({"unchecked", "deprecation"})
public final class VideoDaoImpl implements VideoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<VideoEntity> __insertionAdapterOfVideoEntity;

  private final EntityDeletionOrUpdateAdapter<VideoEntity> __deletionAdapterOfVideoEntity;

  public VideoDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVideoEntity = new EntityInsertionAdapter<VideoEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR IGNORE INTO `VideoEntity` (`path`,`size`) VALUES (?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final VideoEntity entity) {
        statement.bindString(1, entity.getPath());
        statement.bindLong(2, entity.getSize());
      }
    };
    this.__deletionAdapterOfVideoEntity = new EntityDeletionOrUpdateAdapter<VideoEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Deletion matches on path alone, so deleting an entity with the right path but a stale
        // size still removes the row.
        return "DELETE FROM `VideoEntity` WHERE `path` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final VideoEntity entity) {
        statement.bindString(1, entity.getPath());
      }
    };
  }

  @Override
  @NonNull
  public List<VideoEntity> getAll() {
    // New rows get a rowid above the current largest, so this order follows insertion: paths added
    // as a, b, c come back as a, b, c.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM VideoEntity ORDER BY rowid", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      // The list is presized to the row count and is never null; an empty table gives an empty
      // list.
      final List<VideoEntity> _result = new ArrayList<VideoEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new VideoEntity(_cursor.getString(_cursorIndexOfPath), _cursor.getLong(_cursorIndexOfSize)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertAll(final List<VideoEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter runs its one statement for each entity in turn. A constraint clash with a
      // stored row is skipped silently, while any other error aborts the call and rolls back the
      // whole list.
      __insertionAdapterOfVideoEntity.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final VideoEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entity's path and runs the DELETE; an entity with no stored row changes
      // nothing.
      __deletionAdapterOfVideoEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
