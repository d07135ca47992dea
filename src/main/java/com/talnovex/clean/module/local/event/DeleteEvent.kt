package com.talnovex.clean.module.local.event

/**
 * Posted after local files were deleted (their copies kept for the cloud): how many, their total
 * size in bytes, and the paths of the files removed (deleteFolder).
 */
data class DeleteEvent(
    val count: Int,
    val size: Long = 0L,
    val deleteFolder: List<String> = emptyList()
) {
    constructor(count: Int, deleteFolder: List<String>) : this(count, 0L, deleteFolder)
}
