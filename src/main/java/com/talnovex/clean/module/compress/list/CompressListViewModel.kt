/*
 * loadFiles reads the pending files through the compress DAO in an IO coroutine and hands them to
 * fileList observers. postValue is used because the read runs off the main thread.
 */
package com.talnovex.clean.module.compress.list

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.talnovex.clean.app.MyApplication
import com.talnovex.clean.module.base.BaseViewModel
import com.talnovex.clean.repository.local.DpDatabase
import com.talnovex.clean.repository.local.compress.CompressFile

/** The files of the compress queue not compressed yet, in queue order. */
class CompressListViewModel : BaseViewModel() {
    private val files = MutableLiveData<List<CompressFile>>()

    fun fileList(): LiveData<List<CompressFile>> = files

    fun loadFiles() {
        launchOnIO {
            files.postValue(DpDatabase.getInstance(MyApplication.getContext()).compressDao().pendingFiles())
        }
    }
}
