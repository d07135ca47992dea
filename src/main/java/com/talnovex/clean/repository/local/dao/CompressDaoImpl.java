/*
 * Implements CompressDao directly on Room's runtime classes, for the CompressFile table with the
 * columns path, size, type and status. Writes use one insertion adapter and two shared statements,
 * all built once in the constructor, and each write runs in its own transaction. Reads acquire a
 * RoomSQLiteQuery, bind a status or a path, and turn the rows into objects through the private
 * query helper. A file is pending when its status differs from the value passed as done, which
 * Kotlin callers get as CompressFile.DONE by default. updateFile marks a file done by its path.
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

import com.talnovex.clean.repository.local.compress.CompressFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What Room generates for {@link CompressDao} (no annotation processing in this build). */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CompressDaoImpl implements CompressDao {
  private final RoomDatabase __db;

  // Binds the four columns in the order the INSERT lists them, so path is 1 and status is 4. OR
  // REPLACE means a row that clashes on a unique key is replaced instead of making the insert
  // fail.
  private final EntityInsertionAdapter<CompressFile> __insertionAdapterOfCompressFile;

  private final SharedSQLiteStatement __preparedStmtOfMarkDone;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByPath;

  public CompressDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCompressFile = new EntityInsertionAdapter<CompressFile>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `CompressFile` (`path`,`size`,`type`,`status`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final CompressFile entity) {
        statement.bindString(1, entity.getPath());
        statement.bindLong(2, entity.getSize());
        statement.bindLong(3, entity.getType());
        statement.bindLong(4, entity.getStatus());
      }
    };
    // Compiled once and reused. Each acquire must be matched by a release, which markDone does in
    // a finally block.
    this.__preparedStmtOfMarkDone = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE CompressFile SET status = ? WHERE path = ?";
      }
    };
    this.__preparedStmtOfDeleteByPath = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM CompressFile WHERE path = ?";
      }
    };
  }

  @Override
  public void insert(final CompressFile file) {
    __db.assertNotSuspendingTransaction();
    // The insert commits only if setTransactionSuccessful is reached. If the adapter throws,
    // endTransaction rolls the transaction back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCompressFile.insert(file);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long countPending(final int done) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM CompressFile WHERE status != ?", 1);
    _statement.bindLong(1, done);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // COUNT(*) always returns one row. The 0 covers a cursor that still comes back empty.
      return _cursor.moveToFirst() ? _cursor.getLong(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  @Nullable
  public CompressFile nextPending(final int done) {
    // The pending row with the lowest rowid. LIMIT 1 means the list holds at most one file.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM CompressFile WHERE status != ? ORDER BY rowid LIMIT 1", 1);
    _statement.bindLong(1, done);
    List<CompressFile> files = query(_statement);
    return files.isEmpty() ? null : files.get(0);
  }

  @Override
  @NonNull
  public List<CompressFile> pendingFiles(final int done) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM CompressFile WHERE status != ? ORDER BY rowid", 1);
    _statement.bindLong(1, done);
    return query(_statement);
  }

  @Override
  @Nullable
  public CompressFile getByPath(final String path) {
    // The path must match exactly. If several rows matched, the first one the cursor returns is
    // used.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM CompressFile WHERE path = ?", 1);
    _statement.bindString(1, path);
    List<CompressFile> files = query(_statement);
    return files.isEmpty() ? null : files.get(0);
  }

  // Looks up each column index by name once and throws if a column is missing. Each row is built
  // from path, size and type through the constructor, and then its status is set. The cursor is
  // closed and the pooled query released in finally, even when mapping fails.
  private List<CompressFile> query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      // Sized to the row count, so the list never has to grow.
      final List<CompressFile> _result = new ArrayList<CompressFile>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CompressFile _item = new CompressFile(_cursor.getString(_cursorIndexOfPath),
            _cursor.getLong(_cursorIndexOfSize), _cursor.getInt(_cursorIndexOfType));
        _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void markDone(final String path, final int done) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkDone.acquire();
    // The bind order follows the SQL, SET status = ? then WHERE path = ?, so done goes to index 1
    // and path to index 2.
    _stmt.bindLong(1, done);
    _stmt.bindString(2, path);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Released even if the update throws, so the shared statement can be acquired again.
      __preparedStmtOfMarkDone.release(_stmt);
    }
  }

  @Override
  public void updateFile(final CompressFile file) {
    // Uses only the file's path and sets its status to DONE. Size, type and the status the object
    // holds are not written.
    markDone(file.getPath(), CompressFile.DONE);
  }

  @Override
  public void deleteByPath(final String path) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPath.acquire();
    // This statement's one parameter is the path, so a path that matches no row deletes nothing.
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
    // No type converters are needed, because every column binds as a string or a long.
    return Collections.emptyList();
  }
}
