/*
 * Declares the VideoEntity queries: reading every row in rowid order, a bulk insert that skips
 * rows clashing with stored ones, and deleting one row.
 */
package com.talnovex.clean.repository.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.talnovex.clean.repository.local.compress.VideoEntity

/** Room access to the VideoEntity table of [com.talnovex.clean.repository.local.DpDatabase]. */
@Dao
interface VideoDao {
    @Query("SELECT * FROM VideoEntity ORDER BY rowid")
    fun getAll(): List<VideoEntity>

    /** Adds the rows not there yet; rows already there keep their place. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAll(entities: List<VideoEntity>)

    @Delete
    fun delete(entity: VideoEntity)
}
