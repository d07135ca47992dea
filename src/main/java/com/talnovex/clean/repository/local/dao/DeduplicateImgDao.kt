package com.talnovex.clean.repository.local.dao

import androidx.room.Dao

/** Room access to the DeduplicateImg table of [com.talnovex.clean.repository.local.DpDatabase]. */
@Dao
interface DeduplicateImgDao
