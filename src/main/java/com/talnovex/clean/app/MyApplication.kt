/*
 * Runs once when the process starts, before any screen. onCreate first publishes the instance,
 * then initialises logging and the key-value store, opens and prepares the databases, starts the
 * two caches and finally builds Glide. The caches come after initDatabases because they read
 * tables it opens and creates. The companion's accessors all read the instance, so they need
 * onCreate to have run.
 */
package com.talnovex.clean.app

import android.app.Application
import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.talnovex.clean.cache.AppStatusInfo
import com.talnovex.clean.sqlite.Db
import com.talnovex.clean.sqlite.SqLiteProxy
import com.talnovex.clean.utils.MyLog
import com.talnovex.clean.utils.ThreadPoolUtils
import com.tencent.mmkv.MMKV

/**
 * The Application: sets up the log file, the key-value store, the legacy databases with the
 * white-list cache and the image loader before any screen runs, and hands out the application
 * context.
 */
class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first because getContext(), appContext() and context all read it, and code started
        // below may call them. Reading it before this line throws, since the property is lateinit.
        instance = this
        MyLog.init(this)
        // MMKV.initialize has to run before any MMKV instance is opened, so it comes before the
        // caches and screens that follow.
        MMKV.initialize(this)
        // Runs before initBackup and initWhiteList below, which read the tables it opens and
        // creates.
        initDatabases()
        // The backed-up set the local lists and viewers read (as the older home screen loaded it).
        AppStatusInfo.instance().initBackup()
        // Queries block until the database thread answers, so the cache fills off the main thread.
        ThreadPoolUtils.getThread().execute { AppStatusInfo.instance().initWhiteList() }
        // The builder gets this app's options from MyAppGlideModel before Glide.init installs the
        // singleton, so images loaded later use those options.
        Glide.init(this, GlideBuilder().also { MyAppGlideModel().applyOptions(this, it) })
        MyLog.d(TAG, "onCreate")
    }

    /**
     * The scan databases (media, file_model) are written in bulk and committed by their writers,
     * so they keep a background transaction; the others write straight through.
     */
    private fun initDatabases() {
        // Every database is opened here before the statements below, which name a Db and need it
        // open.
        val proxy = SqLiteProxy.instance()
        proxy.initDatabase(this, Db.MEDIA, true)
        proxy.initDatabase(this, Db.FILE_MODEL, true)
        proxy.initDatabase(this, Db.APP_SETTING, false)
        proxy.initDatabase(this, Db.APP_PATH, false)
        proxy.initDatabase(this, Db.BACKUPED, false)
        proxy.initDatabase(this, Db.WAIT_BACKUP, false)
        proxy.initDatabase(this, Db.WHITE_FOLDER, false)
        proxy.initDatabase(this, Db.IMAGE_DELETE_RECORD, false)
        // The app folders (filled from folder/appPath after the splash) and the backed-up set
        // (written by BackupService) are counted and looked up before either writer runs.
        proxy.execSql(Db.APP_PATH, "create table if not exists app_path(names text, packages text, des text, path text primary key not null)")
        // "create table if not exists" runs on every launch: it creates the table on the first
        // launch and leaves an existing table and its rows untouched. It never changes the columns
        // of a table that already exists.
        proxy.execSql(Db.BACKUPED, "create table if not exists backuped(localPath varchar(256) primary key not null)")
        // No scan writes these two: the white list (seeded by the splash presenter, edited in file
        // browse and the white list) and the recycle bin's records (FileUtils.moveToTrash).
        proxy.execSql(Db.WHITE_FOLDER, "create table if not exists white_folder(path text primary key not null, name text)")
        // newPath is the primary key, so each path in the trash has at most one record. oldPath
        // and deleteDate may be null.
        proxy.execSql(Db.IMAGE_DELETE_RECORD, "create table if not exists image_delete_record(" +
                "newPath text primary key not null, oldPath text, deleteDate integer)")
        // The backup queue (BackupService) keeps wait_backup2; its readers (AppStatusInfo, the
        // image, video and document screens, the home counts) may query it before the service
        // first runs, and a query on a missing table never answers its blocked caller.
        proxy.execSql(Db.WAIT_BACKUP, "create table if not exists wait_backup2(path varchar(256) primary key not null, " +
                "name varchar(64) not null, size BIGINT not null, state int not null default 0)")
    }

    companion object {
        private const val TAG = "MyApplication"

        @JvmStatic
        lateinit var instance: MyApplication
            /**
             * Only onCreate assigns it; other code can read it but not replace it.
             */
            private set

        @JvmStatic
        fun getContext(): Context = instance.applicationContext

        @JvmStatic
        fun appContext(): Context = instance.applicationContext

        /** Kotlin callers read `MyApplication.context`; Java uses getContext(). */
        val context: Context
            /**
             * Without the rename, the property's JVM getter would be getContext(), which clashes
             * with the function above. Java sees this one as contextProperty() on the companion.
             */
            @JvmName("contextProperty") get() = instance.applicationContext
    }
}
