/*
 * Declares the single write for SnsFile rows: inserting one, where a stored row with the same key
 * is replaced wholesale.
 */
package com.talnovex.clean.repository.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import com.talnovex.clean.repository.remote.bean.sns.SnsFile

/** Room access to the SnsFile table of [com.talnovex.clean.repository.local.DpDatabase]. */
@Dao
interface SnsFileDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(file: SnsFile)
}
