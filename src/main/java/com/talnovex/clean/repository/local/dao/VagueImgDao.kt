/*
 * Declares lookup, insert and delete of VagueImg rows by path, the primary key, so each path holds
 * at most one stored sharpness score.
 */
package com.talnovex.clean.repository.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.talnovex.clean.repository.local.vague.VagueImg

/** Room access to the VagueImg table of [com.talnovex.clean.repository.local.DpDatabase]. */
@Dao
interface VagueImgDao {
    @Query("SELECT * FROM VagueImg WHERE path = :path")
    fun getByPath(path: String): VagueImg?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(image: VagueImg)

    @Query("DELETE FROM VagueImg WHERE path = :path")
    fun deleteByPath(path: String)
}
