/*
 * Wraps a photo file with two flags: best, fixed at construction, and selected, which is mutable
 * and starts false. path is read from the file on each access.
 */
package com.talnovex.clean.repository.local.bean

import java.io.File

/**
 * A photo in the near-duplicate and blurry lists; a row whose file path is empty is a group
 * header. best marks the photo a near-duplicate group keeps, selected the ones to delete.
 */
class ImageInfo(val file: File, val best: Boolean = false) {
    val path: String
        get() = file.path
    var selected = false
}
