/*
 * Implements CommentMsgDao on a RoomDatabase. The constructor prepares an insertion adapter and a
 * shared delete statement, and every method reuses them inside its own transaction. insertAll
 * binds the eleven CommentMsgBean fields in the INSERT's column order, and getAll reads them back
 * by the same fixed positions, so the column lists and the bind and read code must change
 * together. All methods block the calling thread.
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

import com.talnovex.clean.repository.remote.bean.sns.CommentMsgBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What Room generates for {@link CommentMsgDao} (no annotation processing in this build). */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CommentMsgDaoImpl implements CommentMsgDao {
  private final RoomDatabase __db;

  // One compiled INSERT OR REPLACE, reused for every bean. A bean that conflicts with a stored row
  // replaces that row whole.
  private final EntityInsertionAdapter<CommentMsgBean> __insertionAdapterOfCommentMsgBean;

  // Cached DELETE statement that deleteAll acquires and releases on each call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CommentMsgDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCommentMsgBean = new EntityInsertionAdapter<CommentMsgBean>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `CommentMsgBean` (`id`,`dynamicId`,`snsUserId`,`commentContent`,`createTime`,`type`,`content`,`cover`,`encryptKey`,`avatar`,`name`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final CommentMsgBean entity) {
        // Placeholders are 1-based and follow the column list above: id is 1 and name is 11.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getDynamicId());
        statement.bindLong(3, entity.getSnsUserId());
        // Text fields may be null and go in as SQL NULL, since bindString throws on a null value.
        if (entity.getCommentContent() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getCommentContent());
        }
        if (entity.getCreateTime() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getCreateTime());
        }
        statement.bindLong(6, entity.getType());
        if (entity.getContent() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getContent());
        }
        if (entity.getCover() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getCover());
        }
        statement.bindLong(9, entity.getEncryptKey());
        if (entity.getAvatar() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getAvatar());
        }
        if (entity.getName() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getName());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM CommentMsgBean";
      }
    };
  }

  @Override
  public void insertAll(final List<CommentMsgBean> messages) {
    // Room's check that this blocking call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole list. If a row fails, endTransaction runs without
    // setTransactionSuccessful and rolls the batch back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCommentMsgBean.insert(messages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired outside the transaction and released in the outer finally, so the cached statement
    // is freed even when the delete throws.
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
  public List<CommentMsgBean> getAll() {
    // createTime is text, so DESC compares it character by character. Rows with equal createTime
    // come larger id first, e.g. id 7 before id 5.
    final String _sql = "SELECT `id`, `dynamicId`, `snsUserId`, `commentContent`, `createTime`, `type`, `content`, `cover`, `encryptKey`, `avatar`, `name` FROM CommentMsgBean ORDER BY createTime DESC, id DESC";
    // Pooled query with no arguments, returned to the pool in the finally after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<CommentMsgBean> _result = new ArrayList<>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CommentMsgBean _item = new CommentMsgBean();
        _item.setId(_cursor.getInt(0));
        _item.setDynamicId(_cursor.getInt(1));
        _item.setSnsUserId(_cursor.getInt(2));
        // NULL text columns become null fields, and an empty table gives an empty list.
        _item.setCommentContent(_cursor.isNull(3) ? null : _cursor.getString(3));
        _item.setCreateTime(_cursor.isNull(4) ? null : _cursor.getString(4));
        _item.setType(_cursor.getInt(5));
        _item.setContent(_cursor.isNull(6) ? null : _cursor.getString(6));
        _item.setCover(_cursor.isNull(7) ? null : _cursor.getString(7));
        _item.setEncryptKey(_cursor.getInt(8));
        _item.setAvatar(_cursor.isNull(9) ? null : _cursor.getString(9));
        _item.setName(_cursor.isNull(10) ? null : _cursor.getString(10));
        _result.add(_item);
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
