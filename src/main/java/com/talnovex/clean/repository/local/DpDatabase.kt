/*
 * Room database over the listed entities at schema version 19, reached through one lazily built
 * instance per process. fallbackToDestructiveMigration makes a version change with no migration
 * drop and recreate the tables, so stored rows are lost. Room generates the abstract DAO getters;
 * the numbered getters only forward to the named ones.
 */
package com.talnovex.clean.repository.local

import android.content.Context
import androidx.room.Database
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
import com.talnovex.clean.repository.local.compress.CompressFile
import com.talnovex.clean.repository.local.compress.ImageEntity
import com.talnovex.clean.repository.local.compress.VideoEntity
import com.talnovex.clean.repository.local.dao.CompressDao
import com.talnovex.clean.repository.local.dao.ImageDao
import com.talnovex.clean.repository.local.dao.VideoDao
import com.talnovex.clean.repository.local.deduplicate.DeduplicateGroup
import com.talnovex.clean.repository.local.deduplicate.DeduplicateImg
import com.talnovex.clean.repository.local.upload.UploadDynamic
import com.talnovex.clean.repository.local.vague.VagueImg
import com.talnovex.clean.repository.remote.bean.sns.CommentMsgBean
import com.talnovex.clean.repository.remote.bean.sns.DynamicMsgBean
import com.talnovex.clean.repository.remote.bean.sns.FollowMsgBean
import com.talnovex.clean.repository.remote.bean.sns.SnsFile

@Database(
	entities = [DynamicMsgBean::class, CommentMsgBean::class, FollowMsgBean::class, SnsFile::class,
		UploadDynamic::class, DeduplicateImg::class, DeduplicateGroup::class, VagueImg::class,
		CompressFile::class, ImageEntity::class, VideoEntity::class],
	version = 19
)
abstract class DpDatabase : RoomDatabase() {
	companion object {
	/**
	 * Volatile, so a thread reading outside the lock sees an instance written by another thread
	 * inside it.
	 */
	@Volatile
	private var instance: DpDatabase? = null

	/**
	 * Double-checked locking: the second null check inside synchronized stops two threads that
	 * both saw null from building two databases. Only the first call's context is used; later
	 * contexts are ignored.
	 */
	fun getDatabase(context: Context) = instance ?: synchronized(this) {
		instance ?: Room.databaseBuilder<DpDatabase>(context, DpDatabase::class.java, "yidouping.db").fallbackToDestructiveMigration().build().also { instance = it }
	}

	/** The same single instance, under the name the view models use. */
	fun getInstance(context: Context) = getDatabase(context)
	}


	abstract fun getDynamicMsgDao(): DynamicMsgDao
	abstract fun getDeduplicateImgDao(): DeduplicateImgDao
	abstract fun getDeduplicateGroupDao(): DeduplicateGroupDao
	abstract fun getCommentMsgDao(): CommentMsgDao
	abstract fun getFollowMsgDao(): FollowMsgDao
	abstract fun getSnsFileDao(): SnsFileDao
	abstract fun getUploadDynamicDao(): UploadDynamicDao
	abstract fun getVagueImgDao(): VagueImgDao

	/**
	 * In the numbered aliases, getSeventhDao and seventhDao both return the same UploadDynamicDao.
	 */
	fun getFirstDao(): DynamicMsgDao = getDynamicMsgDao()
	fun getSecondDao(): DeduplicateImgDao = getDeduplicateImgDao()
	fun getThirdDao(): DeduplicateGroupDao = getDeduplicateGroupDao()
	fun getFourthDao(): CommentMsgDao = getCommentMsgDao()
	fun getFifthDao(): FollowMsgDao = getFollowMsgDao()
	fun getSixthDao(): SnsFileDao = getSnsFileDao()
	fun getSeventhDao(): UploadDynamicDao = getUploadDynamicDao()
	fun seventhDao(): UploadDynamicDao = getUploadDynamicDao()
	fun getEighthDao(): VagueImgDao = getVagueImgDao()

	// compression: the queue and the photos and videos offered for compression
	abstract fun compressDao(): CompressDao
	abstract fun imageDao(): ImageDao
	abstract fun videoDao(): VideoDao
}
