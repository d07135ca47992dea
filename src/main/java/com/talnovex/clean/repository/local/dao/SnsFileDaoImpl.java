/*
 * Implements SnsFileDao on Room's runtime classes. The constructor builds one insertion adapter
 * whose SQL and bind step map each SnsFile getter to the column of the same name. insert runs that
 * adapter inside its own transaction, so each call commits or rolls back on its own.
 */
package com.talnovex.clean.repository.local.dao;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.talnovex.clean.repository.remote.bean.sns.SnsFile;

import java.util.Collections;
import java.util.List;

/** What Room generates for {@link SnsFileDao} (no annotation processing in this build). */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SnsFileDaoImpl implements SnsFileDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SnsFile> __insertionAdapterOfSnsFile;

  public SnsFileDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSnsFile = new EntityInsertionAdapter<SnsFile>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Column order here must match the bind indices below: 1 is id, 6 is videoSize and 10 is
        // thumbEncryptKey. OR REPLACE deletes the clashing row and writes this one in its place.
        return "INSERT OR REPLACE INTO `SnsFile` (`id`,`dynamicId`,`type`,`uploadState`,`duration`,`videoSize`,`cloudPath`,`thumb`,`encryptKey`,`thumbEncryptKey`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final SnsFile entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getDynamicId());
        statement.bindLong(3, entity.getType());
        statement.bindLong(4, entity.getUploadState());
        statement.bindLong(5, entity.getDuration());
        // videoSize and thumb may be null and are then bound as SQL NULL; the other columns are
        // bound without a null check.
        if (entity.getVideoSize() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getVideoSize());
        }
        statement.bindString(7, entity.getCloudPath());
        if (entity.getThumb() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getThumb());
        }
        statement.bindLong(9, entity.getEncryptKey());
        statement.bindLong(10, entity.getThumbEncryptKey());
      }
    };
  }

  @Override
  public void insert(final SnsFile file) {
    // Throws when called from inside a suspending Room transaction. If the insert throws,
    // setTransactionSuccessful is never reached, so endTransaction rolls the row back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSnsFile.insert(file);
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
