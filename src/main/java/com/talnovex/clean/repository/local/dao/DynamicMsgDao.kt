/*
 * Declares what the dynamic message cache needs: a batch insert that replaces conflicting rows, a
 * clear of the table, and a read with the newest createTime first, ties going to the larger id.
 */
package com.talnovex.clean.repository.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.talnovex.clean.repository.remote.bean.sns.DynamicMsgBean

/** Room access to the DynamicMsgBean table of [com.talnovex.clean.repository.local.DpDatabase]: the messages last fetched. */
@Dao
interface DynamicMsgDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(messages: List<DynamicMsgBean>)

    @Query("DELETE FROM DynamicMsgBean")
    fun deleteAll()

    @Query("SELECT * FROM DynamicMsgBean ORDER BY createTime DESC, id DESC")
    fun getAll(): List<DynamicMsgBean>
}
