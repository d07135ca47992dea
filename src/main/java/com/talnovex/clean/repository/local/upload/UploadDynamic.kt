package com.talnovex.clean.repository.local.upload

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A post published from this phone and when. */
@Entity
data class UploadDynamic(@PrimaryKey val dynamicId: Long, val time: Long)
