/*
 * Runs DeduplicateImgDao on a RoomDatabase with one insertion adapter and one shared delete
 * statement, each used inside its own transaction. Removing a single image by path is done by
 * DeduplicateGroupDaoImpl, which deletes from this same table.
 */
package com.talnovex.clean.repository.local.dao;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.talnovex.clean.repository.local.deduplicate.DeduplicateImg;

import java.util.Collections;
import java.util.List;

/** What Room generates for {@link DeduplicateImgDao} (no annotation processing in this build). */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DeduplicateImgDaoImpl implements DeduplicateImgDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DeduplicateImg> __insertionAdapterOfDeduplicateImg;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public DeduplicateImgDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDeduplicateImg = new EntityInsertionAdapter<DeduplicateImg>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // REPLACE: an image conflicting with a stored row replaces it, so its groupId and best
        // take the new values.
        return "INSERT OR REPLACE INTO `DeduplicateImg` (`path`,`groupId`,`best`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final DeduplicateImg entity) {
        statement.bindString(1, entity.getPath());
        statement.bindLong(2, entity.getGroupId());
        // SQLite has no boolean type, so best is stored as 1 for true and 0 for false.
        statement.bindLong(3, entity.getBest() ? 1 : 0);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM DeduplicateImg";
      }
    };
  }

  @Override
  public void insertAll(final List<DeduplicateImg> images) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in within one transaction, so one failing row rolls back the batch.
      __insertionAdapterOfDeduplicateImg.insert(images);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in the outer finally, freeing the cached
    // statement even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Empty: best is converted to 1 or 0 in bind, so no type converter is needed.
    return Collections.emptyList();
  }
}
