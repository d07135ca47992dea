/*
 * Feeds the upload screen two LiveData streams: the rows of wait_backup2, loaded on a pool thread,
 * and the path BackupService reports as current once bound.
 */
package com.talnovex.clean.module.backup.list

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.talnovex.clean.module.backup.BackupManager
import com.talnovex.clean.sqlite.DatabaseHelper
import com.talnovex.clean.sqlite.bean.WaitBackupFile
import com.talnovex.clean.utils.ThreadPoolUtils

/**
 * The upload list's data: the files waiting in wait_backup2, and the path BackupService is
 * uploading once the list has started it.
 */
class UploadListViewModel(application: Application) : AndroidViewModel(application) {

    private val files = MutableLiveData<List<WaitBackupFile>>()
    private val uploading = MutableLiveData<String>()

    fun fileList(): LiveData<List<WaitBackupFile>> = files

    fun uploadingPath(): LiveData<String> = uploading

    fun loadFiles() {
        ThreadPoolUtils.get().execute {
            // The database is opened before the query on the same pool thread; postValue hands the
            // list to the main thread.
            DatabaseHelper.getInstance().openDatabase(getApplication(), "wait_backup2.db", false)
            files.postValue(
                DatabaseHelper.getInstance().queryList(
                    "wait_backup2.db", "select * from wait_backup2", null, WaitBackupFile::class.java
                )
            )
        }
    }

    /** Binds BackupService, which uploads the queue; the file it is on shows as uploading. */
    fun startBackup() {
        // The callback uses setValue, so it must run on the main thread, as the service connection
        // callback does; when the binder has no current file nothing is set.
        BackupManager.getInstance().bind(getApplication()) { binder ->
            binder.current?.let { uploading.value = it.path }
        }
    }
}
