/*
 * Runs DeduplicateGroupDao on a RoomDatabase. Inserts go through an adapter that binds only
 * groupId, and both deletes pass their shared statement to the private execute helper. deleteAll
 * clears only DeduplicateGroup, while deleteByPath writes to DeduplicateImg, so this class touches
 * two tables.
 */
package com.talnovex.clean.repository.local.dao;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.talnovex.clean.repository.local.deduplicate.DeduplicateGroup;

import java.util.Collections;
import java.util.List;

/** What Room generates for {@link DeduplicateGroupDao} (no annotation processing in this build). */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DeduplicateGroupDaoImpl implements DeduplicateGroupDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DeduplicateGroup> __insertionAdapterOfDeduplicateGroup;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByPath;

  public DeduplicateGroupDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDeduplicateGroup = new EntityInsertionAdapter<DeduplicateGroup>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // groupId is the only column written; a conflicting group is replaced.
        return "INSERT OR REPLACE INTO `DeduplicateGroup` (`groupId`) VALUES (?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final DeduplicateGroup entity) {
        statement.bindLong(1, entity.getGroupId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM DeduplicateGroup";
      }
    };
    this.__preparedStmtOfDeleteByPath = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM DeduplicateImg WHERE path = ?";
      }
    };
  }

  @Override
  public void insertAll(final List<DeduplicateGroup> groups) {
    __db.assertNotSuspendingTransaction();
    // All groups share one transaction, so a failing row keeps none of the batch.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDeduplicateGroup.insert(groups);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // No argument, because DELETE FROM DeduplicateGroup has no placeholder.
    execute(__preparedStmtOfDeleteAll, null);
  }

  @Override
  public void deleteByPath(final String path) {
    execute(__preparedStmtOfDeleteByPath, path);
  }

  // Runs a shared statement in its own transaction and releases it even on failure. arg fills the
  // first placeholder; null leaves it unbound, for statements that have none.
  private void execute(final SharedSQLiteStatement statement, final String arg) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = statement.acquire();
    if (arg != null) {
      _stmt.bindString(1, arg);
    }
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Returning the statement lets the next call reuse the cached compiled one.
      statement.release(_stmt);
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Empty: groupId is bound as a plain long, so no type converter is needed.
    return Collections.emptyList();
  }
}
