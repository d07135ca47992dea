/*
 * Runs ImageDao on a RoomDatabase. The constructor prepares an INSERT OR IGNORE adapter and a
 * delete adapter that matches on path, and each write runs in its own transaction. getAll maps
 * every row to an ImageEntity of path and size, earliest inserted first. Only path decides which
 * row a delete removes, so an entity's size plays no part.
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

import com.talnovex.clean.repository.local.compress.ImageEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What Room generates for {@link ImageDao} (no annotation processing in this build). */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ImageDaoImpl implements ImageDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ImageEntity> __insertionAdapterOfImageEntity;

  private final EntityDeletionOrUpdateAdapter<ImageEntity> __deletionAdapterOfImageEntity;

  public ImageDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfImageEntity = new EntityInsertionAdapter<ImageEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // IGNORE: a row conflicting with one already stored is skipped without error, so the
        // stored size is kept.
        return "INSERT OR IGNORE INTO `ImageEntity` (`path`,`size`) VALUES (?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final ImageEntity entity) {
        statement.bindString(1, entity.getPath());
        statement.bindLong(2, entity.getSize());
      }
    };
    this.__deletionAdapterOfImageEntity = new EntityDeletionOrUpdateAdapter<ImageEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Any entity with the same path removes the stored row; no match deletes nothing.
        return "DELETE FROM `ImageEntity` WHERE `path` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final ImageEntity entity) {
        statement.bindString(1, entity.getPath());
      }
    };
  }

  @Override
  @NonNull
  public List<ImageEntity> getAll() {
    // New rows get a rowid above all present ones, so this is insertion order: paths added as a
    // then b come back a, b.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ImageEntity ORDER BY rowid", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Looked up by name because SELECT * leaves column order to the table.
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final List<ImageEntity> _result = new ArrayList<ImageEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new ImageEntity(_cursor.getString(_cursorIndexOfPath), _cursor.getLong(_cursorIndexOfSize)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertAll(final List<ImageEntity> entities) {
    __db.assertNotSuspendingTransaction();
    // One transaction covers the batch. Skipped conflicts do not fail it, but other errors roll
    // back every row.
    __db.beginTransaction();
    try {
      __insertionAdapterOfImageEntity.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ImageEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds the entity's path and runs the DELETE; an absent path leaves the table unchanged.
      __deletionAdapterOfImageEntity.handle(entity);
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
