/*
 * Declares the image list. getAll returns ImageEntity rows in rowid order, insertAll adds only
 * rows not stored yet, and delete removes one entity by key, so inserting the same images again
 * leaves the order as it was.
 */
package com.talnovex.clean.repository.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.talnovex.clean.repository.local.compress.ImageEntity

/** Room access to the ImageEntity table of [com.talnovex.clean.repository.local.DpDatabase]. */
@Dao
interface ImageDao {
    @Query("SELECT * FROM ImageEntity ORDER BY rowid")
    fun getAll(): List<ImageEntity>

    /** Adds the rows not there yet; rows already there keep their place. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAll(entities: List<ImageEntity>)

    @Delete
    fun delete(entity: ImageEntity)
}
