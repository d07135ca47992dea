/*
 * Declares the UploadDynamic queries: counting every stored post, and inserting one, where a
 * repeated dynamicId overwrites the stored time.
 */
package com.talnovex.clean.repository.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.talnovex.clean.repository.local.upload.UploadDynamic

/** Room access to the UploadDynamic table: the posts published from this phone. */
@Dao
interface UploadDynamicDao {
    @Query("SELECT COUNT(*) FROM UploadDynamic")
    fun count(): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(record: UploadDynamic)
}
