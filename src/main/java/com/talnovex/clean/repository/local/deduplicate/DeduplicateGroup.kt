package com.talnovex.clean.repository.local.deduplicate

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A group of near-duplicate photos (its photos are the DeduplicateImg rows of its groupId). */
@Entity
data class DeduplicateGroup(@PrimaryKey val groupId: Long)
