package com.talnovex.clean.repository.local

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import deduplicate.DeduplicateGroupDao
import deduplicate.DeduplicateImgDao
import message.CommentMsgDao
import message.DynamicMsgDao
import message.FollowMsgDao
import snsfile.SnsFileDao
import uploaddynamic.UploadDynamicDao
import vagueimg.VagueImgDao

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
		instance ?: Room.databaseBuilder<DpDatabase>(context, DpDatabase::class.java, "yidouping.db").b().a().also { instance = it }
	}
	}


	abstract fun getFirstDao(): DynamicMsgDao
	abstract fun getSecondDao(): DeduplicateImgDao
	abstract fun getThirdDao(): DeduplicateGroupDao
	abstract fun getFourthDao(): CommentMsgDao
	abstract fun getFifthDao(): FollowMsgDao
	abstract fun getSixthDao(): SnsFileDao
	abstract fun getSeventhDao(): UploadDynamicDao
	abstract fun getEighthDao(): VagueImgDao
}
