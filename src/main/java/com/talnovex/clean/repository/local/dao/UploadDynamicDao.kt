package com.talnovex.clean.repository.local.dao

import androidx.room.Dao
import androidx.room.Query

/** Room access to the UploadDynamic table: the posts published from this phone. */
@Dao
interface UploadDynamicDao {
    @Query("SELECT COUNT(*) FROM UploadDynamic")
    fun count(): Int
}
