/*
 * Runs FollowMsgDao on a RoomDatabase with an insertion adapter for the five FollowMsgBean columns
 * and a shared DELETE statement, each write in its own transaction. getAll reads the five columns
 * back by fixed position and fills one new bean per row through its setters. All three methods
 * block the calling thread.
 */
package com.talnovex.clean.repository.local.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.talnovex.clean.repository.remote.bean.sns.FollowMsgBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What Room generates for {@link FollowMsgDao} (no annotation processing in this build). */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FollowMsgDaoImpl implements FollowMsgDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FollowMsgBean> __insertionAdapterOfFollowMsgBean;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public FollowMsgDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFollowMsgBean = new EntityInsertionAdapter<FollowMsgBean>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Placeholders line up with the columns in order: 1 is id and 5 is createTime.
        return "INSERT OR REPLACE INTO `FollowMsgBean` (`id`,`snsUserId`,`avatar`,`name`,`createTime`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final FollowMsgBean entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getSnsUserId());
        // avatar, name and createTime may be null and are bound as SQL NULL, because bindString
        // throws on null.
        if (entity.getAvatar() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getAvatar());
        }
        if (entity.getName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getName());
        }
        if (entity.getCreateTime() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getCreateTime());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM FollowMsgBean";
      }
    };
  }

  @Override
  public void insertAll(final List<FollowMsgBean> messages) {
    __db.assertNotSuspendingTransaction();
    // The batch shares one transaction, so either every message is stored or, on failure, none is.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFollowMsgBean.insert(messages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Taken from the shared cache and given back in the outer finally, whatever the delete does.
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

  @Override
  public List<FollowMsgBean> getAll() {
    // createTime is text, so DESC compares characters rather than numbers. Equal createTime values
    // put the larger id first.
    final String _sql = "SELECT `id`, `snsUserId`, `avatar`, `name`, `createTime` FROM FollowMsgBean ORDER BY createTime DESC, id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room's check that this blocking read is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // The cursor is read directly, not copied, with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // No rows gives an empty list.
      final List<FollowMsgBean> _result = new ArrayList<>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FollowMsgBean _item = new FollowMsgBean();
        _item.setId(_cursor.getInt(0));
        _item.setSnsUserId(_cursor.getInt(1));
        // NULL text columns become null fields.
        _item.setAvatar(_cursor.isNull(2) ? null : _cursor.getString(2));
        _item.setName(_cursor.isNull(3) ? null : _cursor.getString(3));
        _item.setCreateTime(_cursor.isNull(4) ? null : _cursor.getString(4));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query goes back to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
