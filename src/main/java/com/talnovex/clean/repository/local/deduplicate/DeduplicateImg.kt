package com.talnovex.clean.repository.local.deduplicate

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A photo of a group of near-duplicates; best marks the one the group keeps. */
@Entity
data class DeduplicateImg(@PrimaryKey val path: String, val groupId: Long, val best: Boolean)
