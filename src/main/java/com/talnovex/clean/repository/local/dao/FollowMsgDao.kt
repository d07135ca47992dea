/*
 * Declares what the follow message cache needs: a batch insert replacing conflicting rows, a clear
 * of the table, and a read ordered newest createTime first, ties going to the larger id.
 */
package com.talnovex.clean.repository.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.talnovex.clean.repository.remote.bean.sns.FollowMsgBean

/** Room access to the FollowMsgBean table of [com.talnovex.clean.repository.local.DpDatabase]: the messages last fetched. */
@Dao
interface FollowMsgDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(messages: List<FollowMsgBean>)

    @Query("DELETE FROM FollowMsgBean")
    fun deleteAll()

    @Query("SELECT * FROM FollowMsgBean ORDER BY createTime DESC, id DESC")
    fun getAll(): List<FollowMsgBean>
}
