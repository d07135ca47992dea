/*
 * Declares how duplicate-image rows are kept: insertAll writes path, groupId and best, replacing
 * conflicting rows, and deleteAll empties the table.
 */
package com.talnovex.clean.repository.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.talnovex.clean.repository.local.deduplicate.DeduplicateImg

/** Room access to the DeduplicateImg table of [com.talnovex.clean.repository.local.DpDatabase]. */
@Dao
interface DeduplicateImgDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(images: List<DeduplicateImg>)

    @Query("DELETE FROM DeduplicateImg")
    fun deleteAll()
}
