package com.talnovex.clean.repository.local.dao

import androidx.room.Dao

/** Room access to the CommentMsg table of [com.talnovex.clean.repository.local.DpDatabase]. */
@Dao
interface CommentMsgDao
