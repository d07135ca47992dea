/*
 * Copies path, parent, size and level from a FileModel into a new row, which starts as type OTHER,
 * not backed up (-1) and at progress 0.
 */
package com.talnovex.clean.repository.remote.bean.rank

import com.talnovex.clean.module.fileBrowse.bean.FileType
import com.talnovex.clean.sqlite.bean.FileModel

/**
 * A row of the largest-files list: a file_model row (size in KB), its type, and its backup state
 * (-1 none, 0 queued, 1 uploading, 2 paused, 4 backed up) with the upload progress.
 */
class FileRank(fileModel: FileModel) :
    FileModel(fileModel.path, fileModel.parent, fileModel.size, fileModel.level) {
    var fileType: FileType = FileType.OTHER
    var uploadState: Int = -1
    var progress: Int = 0
}
