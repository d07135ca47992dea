package com.talnovex.clean.repository.local.compress

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A JPEG photo not compressed yet (no "compressed" EXIF comment), offered by the photo compress screen. */
@Entity
data class ImageEntity(@PrimaryKey override val path: String, override val size: Long) : CompressMedia
