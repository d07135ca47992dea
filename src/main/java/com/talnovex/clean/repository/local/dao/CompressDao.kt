package com.talnovex.clean.repository.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.talnovex.clean.repository.local.compress.CompressFile

/** Room access to the CompressFile table (the compress queue) of [com.talnovex.clean.repository.local.DpDatabase]. */
@Dao
interface CompressDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(file: CompressFile)

    /** Files not compressed yet (waiting or paused). */
    @Query("SELECT COUNT(*) FROM CompressFile WHERE status != :done")
    fun countPending(done: Int = CompressFile.DONE): Long

    /** The first file queued of those not compressed yet, null when none is. */
    @Query("SELECT * FROM CompressFile WHERE status != :done ORDER BY rowid LIMIT 1")
    fun nextPending(done: Int = CompressFile.DONE): CompressFile?

    /** The files not compressed yet, in queue order. */
    @Query("SELECT * FROM CompressFile WHERE status != :done ORDER BY rowid")
    fun pendingFiles(done: Int = CompressFile.DONE): List<CompressFile>

    /** Marks the file compressed. */
    @Query("UPDATE CompressFile SET status = :done WHERE path = :path")
    fun markDone(path: String, done: Int = CompressFile.DONE)

    fun updateFile(file: CompressFile)

    @Query("SELECT * FROM CompressFile WHERE path = :path")
    fun getByPath(path: String): CompressFile?

    @Query("DELETE FROM CompressFile WHERE path = :path")
    fun deleteByPath(path: String)
}
