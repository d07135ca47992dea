package com.talnovex.clean.repository.local.vague

import androidx.room.Entity
import androidx.room.PrimaryKey

/** The sharpness (Brenner gradient) of a photo as of its lastModify time. */
@Entity
data class VagueImg(@PrimaryKey val path: String, val brenner: Double, val lastModify: Long, val isSelected: Boolean)
