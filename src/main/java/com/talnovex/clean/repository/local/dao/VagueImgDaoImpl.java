/*
 * Backs VagueImgDao with Room's runtime classes: an insertion adapter for writes, one shared
 * DELETE statement reused across calls, and a pooled query for the lookup. Reads map columns by
 * name into the VagueImg constructor. Writes and deletes each run in their own transaction, so a
 * failure rolls back only that call. Query objects, cursors and the shared statement are released
 * in finally blocks.
 */
package com.talnovex.clean.repository.local.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.talnovex.clean.repository.local.vague.VagueImg;

import java.util.Collections;
import java.util.List;

/** What Room generates for {@link VagueImgDao} (no annotation processing in this build). */
@SuppressWarnings({"unchecked", "deprecation"})
public final class VagueImgDaoImpl implements VagueImgDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<VagueImg> __insertionAdapterOfVagueImg;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByPath;

  public VagueImgDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVagueImg = new EntityInsertionAdapter<VagueImg>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Binds path, brenner as a double, lastModify, and isSelected. SQLite has no boolean type,
        // so true is stored as 1 and false as 0.
        return "INSERT OR REPLACE INTO `VagueImg` (`path`,`brenner`,`lastModify`,`isSelected`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final VagueImg entity) {
        statement.bindString(1, entity.getPath());
        statement.bindDouble(2, entity.getBrenner());
        statement.bindLong(3, entity.getLastModify());
        statement.bindLong(4, entity.isSelected() ? 1 : 0);
      }
    };
    this.__preparedStmtOfDeleteByPath = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM VagueImg WHERE path = ?";
      }
    };
  }

  @Override
  @Nullable
  public VagueImg getByPath(final String path) {
    final String _sql = "SELECT * FROM VagueImg WHERE path = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The lookup is an exact string match on path under SQLite's default case-sensitive
    // comparison.
    _statement.bindString(1, path);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name rather than by position, so a reordered table still maps. A
      // missing column throws instead of filling a wrong field.
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfBrenner = CursorUtil.getColumnIndexOrThrow(_cursor, "brenner");
      final int _cursorIndexOfLastModify = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModify");
      final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
      final VagueImg _result;
      // Only the first row is read, which is enough because path is the key. No row gives null,
      // and a stored 1 in isSelected becomes true.
      if (_cursor.moveToFirst()) {
        _result = new VagueImg(_cursor.getString(_cursorIndexOfPath), _cursor.getDouble(_cursorIndexOfBrenner),
            _cursor.getLong(_cursorIndexOfLastModify), _cursor.getInt(_cursorIndexOfIsSelected) != 0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(final VagueImg image) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfVagueImg.insert(image);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByPath(final String path) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in the outer finally,
    // so it is returned even when the delete or the commit throws. Deleting an unknown path
    // changes no rows.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPath.acquire();
    _stmt.bindString(1, path);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteByPath.release(_stmt);
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
