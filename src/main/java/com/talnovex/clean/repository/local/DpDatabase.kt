package com.talnovex.clean.repository.local

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import com.talnovex.clean.repository.local.dao.DeduplicateGroupDao
import com.talnovex.clean.repository.local.dao.DeduplicateImgDao
import com.talnovex.clean.repository.local.dao.CommentMsgDao
import com.talnovex.clean.repository.local.dao.DynamicMsgDao
import com.talnovex.clean.repository.local.dao.FollowMsgDao
import com.talnovex.clean.repository.local.dao.SnsFileDao
import com.talnovex.clean.repository.local.dao.UploadDynamicDao
import com.talnovex.clean.repository.local.dao.VagueImgDao

abstract class DpDatabase : RoomDatabase() {
	companion object {
	@Volatile
	private var instance: DpDatabase? = null

	/**
	 * Double-checked locking: the volatile field lets callers skip the lock once built, and the
	 * second null check inside stops two threads from each building a database.
	 */
	fun getDatabase(context: Context) = instance ?: synchronized(this) {
		// Every caller shares this single instance backed by the file "yidouping.db".
		instance ?: Room.databaseBuilder<DpDatabase>(context, DpDatabase::class.java, "yidouping.db").fallbackToDestructiveMigration().build().also { instance = it }
	}

	/** The same single instance, under the name the view models use. */
	fun getInstance(context: Context) = getDatabase(context)
	}


	abstract fun getFirstDao(): DynamicMsgDao
	abstract fun getSecondDao(): DeduplicateImgDao
	abstract fun getThirdDao(): DeduplicateGroupDao
	abstract fun getFourthDao(): CommentMsgDao
	abstract fun getFifthDao(): FollowMsgDao
	abstract fun getSixthDao(): SnsFileDao
	abstract fun getSeventhDao(): UploadDynamicDao
	fun seventhDao(): UploadDynamicDao = getSeventhDao()
	abstract fun getEighthDao(): VagueImgDao
}
