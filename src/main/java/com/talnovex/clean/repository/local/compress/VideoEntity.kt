package com.talnovex.clean.repository.local.compress

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A video not compressed yet, offered by the video compress screen. */
@Entity
data class VideoEntity(@PrimaryKey override val path: String, override val size: Long) : CompressMedia
