/*
 * Declares the writes for duplicate groups: insertAll stores groups and replaces conflicting ones,
 * deleteAll empties DeduplicateGroup, and deleteByPath removes one image row from DeduplicateImg
 * by path.
 */
package com.talnovex.clean.repository.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.talnovex.clean.repository.local.deduplicate.DeduplicateGroup

/** Room access to the DeduplicateGroup table of [com.talnovex.clean.repository.local.DpDatabase]. */
@Dao
interface DeduplicateGroupDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(groups: List<DeduplicateGroup>)

    @Query("DELETE FROM DeduplicateGroup")
    fun deleteAll()

    /** A deleted photo leaves its group. */
    @Query("DELETE FROM DeduplicateImg WHERE path = :path")
    fun deleteByPath(path: String)
}
