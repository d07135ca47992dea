/*
 * Builds the duplicate-file rows off the main thread. loadRepeatList runs findRepeats on
 * Dispatchers.IO and sets the LiveData back in viewModelScope's main context. The result is a
 * header per group followed by its files, the layout LocalThumbAdapter reads.
 */
package com.talnovex.clean.module.repeat

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talnovex.clean.sqlite.SqLiteProxy
import com.talnovex.clean.sqlite.bean.FileModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.security.MessageDigest

/**
 * Duplicate files: the scanned files (file_model.db) of equal length whose contents have the
 * same MD5 form a group; in each group the oldest file comes first (the one auto-select keeps).
 */
class RepeatViewModel : ViewModel() {
    private val repeatList = MutableLiveData<ArrayList<*>>()

    fun getRepeatList(): LiveData<ArrayList<*>> = repeatList

    fun loadRepeatList() {
        viewModelScope.launch {
            repeatList.value = withContext(Dispatchers.IO) { findRepeats() }
        }
    }

    private fun findRepeats(): ArrayList<RepeatFile> {
        val rows = ArrayList<RepeatFile>()
        // The query only narrows the rows to sizes that repeat in the database. Length is then
        // read again on disk, and files that are missing or empty are dropped.
        SqLiteProxy.instance().query("file_model.db",
            "select * from file_model where size in (select size from file_model group by size having count(*) > 1)",
            null, FileModel::class.java)
            .map { File(it.path) }
            .filter { it.isFile && it.length() > 0 }
            .groupBy { it.length() }.values
            .filter { it.size > 1 }
            .flatMap { sameSize -> sameSize.groupBy { md5(it) }.values.filter { it.size > 1 } }
            .sortedByDescending { it[0].length() }
            .forEach { group ->
                rows.add(RepeatFile("", group[0].length(), group.size))
                // Oldest by lastModified first, ties broken by path, so autoSelect keeps the
                // oldest file.
                group.sortedWith(compareBy<File>({ it.lastModified() }, { it.path }))
                    .forEach { rows.add(RepeatFile(it.path, it.length())) }
            }
        return rows
    }

    private fun md5(file: File): String {
        val digest = MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buffer = ByteArray(64 * 1024)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        // Two lowercase hex digits per byte, giving 32 characters for the 16-byte digest.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
