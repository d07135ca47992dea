/*
 * Declares what the comment message cache needs: a batch insert that replaces conflicting rows, a
 * clear of the whole table, and a newest-first read. CommentMsgDaoImpl runs each of these as SQL.
 */
package com.talnovex.clean.repository.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.talnovex.clean.repository.remote.bean.sns.CommentMsgBean

/** Room access to the CommentMsgBean table of [com.talnovex.clean.repository.local.DpDatabase]: the messages last fetched. */
@Dao
interface CommentMsgDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(messages: List<CommentMsgBean>)

    @Query("DELETE FROM CommentMsgBean")
    fun deleteAll()

    @Query("SELECT * FROM CommentMsgBean ORDER BY createTime DESC, id DESC")
    fun getAll(): List<CommentMsgBean>
}
