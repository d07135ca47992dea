/*
 * Implements DpDatabase as a Room database of eleven tables, from social messages and uploads to
 * photo deduplication, blur scores and compression queues. createOpenHelper wraps a schema
 * delegate in a RoomOpenHelper that creates, drops and validates those tables and records an
 * identity hash. On each open the delegate stores the database and starts the invalidation
 * tracker, which watches the same eleven table names. clearAllTables empties every table in one
 * transaction and then checkpoints and vacuums the file. Each DAO getter builds its implementation
 * once, under a shared lock, and hands the same instance to every later caller.
 */
package com.talnovex.clean.repository.local;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.talnovex.clean.repository.local.dao.DeduplicateGroupDao;
import com.talnovex.clean.repository.local.dao.DeduplicateGroupDaoImpl;
import com.talnovex.clean.repository.local.dao.DeduplicateImgDao;
import com.talnovex.clean.repository.local.dao.DeduplicateImgDaoImpl;
import com.talnovex.clean.repository.local.dao.CommentMsgDao;
import com.talnovex.clean.repository.local.dao.CommentMsgDaoImpl;
import com.talnovex.clean.repository.local.dao.DynamicMsgDao;
import com.talnovex.clean.repository.local.dao.DynamicMsgDaoImpl;
import com.talnovex.clean.repository.local.dao.FollowMsgDao;
import com.talnovex.clean.repository.local.dao.FollowMsgDaoImpl;
import com.talnovex.clean.repository.local.dao.SnsFileDao;
import com.talnovex.clean.repository.local.dao.SnsFileDaoImpl;
import com.talnovex.clean.repository.local.dao.UploadDynamicDao;
import com.talnovex.clean.repository.local.dao.UploadDynamicDaoImpl;
import com.talnovex.clean.repository.local.dao.VagueImgDao;
import com.talnovex.clean.repository.local.dao.VagueImgDaoImpl;
import com.talnovex.clean.repository.local.dao.CompressDao;
import com.talnovex.clean.repository.local.dao.CompressDaoImpl;
import com.talnovex.clean.repository.local.dao.ImageDao;
import com.talnovex.clean.repository.local.dao.ImageDaoImpl;
import com.talnovex.clean.repository.local.dao.VideoDao;
import com.talnovex.clean.repository.local.dao.VideoDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every table name here appears in four places that must stay in step: createAllTables,
 * dropAllTables, onValidateSchema and the tracker and clear lists further down.
 */
@SuppressWarnings("unchecked")
public final class DpDatabase_Impl extends DpDatabase {

  /**
   * Each DAO field stays null until its getter first runs; volatile makes an instance written
   * inside the synchronized block visible to threads that read it on the unlocked fast path.
   */
  private volatile DynamicMsgDao dynamicMsgDao;

  private volatile CommentMsgDao commentMsgDao;

  private volatile FollowMsgDao followMsgDao;

  private volatile SnsFileDao snsFileDao;

  private volatile UploadDynamicDao uploadDynamicDao;

  private volatile DeduplicateImgDao deduplicateImgDao;

  private volatile DeduplicateGroupDao deduplicateGroupDao;

  private volatile VagueImgDao vagueImgDao;

  private volatile CompressDao compressDao;

  private volatile ImageDao imageDao;

  private volatile VideoDao videoDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 19 passed to the delegate is the schema version that RoomOpenHelper compares with the
    // file's stored version to choose between create, migrate or failure. The first of the two
    // strings after the delegate must equal the hash inserted into room_master_table below.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(19) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS lets these statements run against a file that already holds some of the
        // tables. The column types and NOT NULL flags written here must agree with the TableInfo
        // built in onValidateSchema, or the next open fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DynamicMsgBean` (`id` INTEGER NOT NULL, `dynamicId` INTEGER NOT NULL, `snsUserId` INTEGER NOT NULL, `content` TEXT, `cover` TEXT, `encryptKey` INTEGER NOT NULL, `avatar` TEXT, `name` TEXT, `createTime` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CommentMsgBean` (`id` INTEGER NOT NULL, `dynamicId` INTEGER NOT NULL, `snsUserId` INTEGER NOT NULL, `commentContent` TEXT, `createTime` TEXT, `type` INTEGER NOT NULL, `content` TEXT, `cover` TEXT, `encryptKey` INTEGER NOT NULL, `avatar` TEXT, `name` TEXT, PRIMARY KEY(`id`))");
        // FollowMsgBean is the only table with an AUTOINCREMENT key, so SQLite never reuses its
        // ids. The other integer keys carry no such guard.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FollowMsgBean` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `snsUserId` INTEGER NOT NULL, `avatar` TEXT, `name` TEXT, `createTime` TEXT)");
        // cloudPath is the only text column outside a primary key that is declared NOT NULL, so a
        // row with a null cloudPath is rejected at insert time.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SnsFile` (`id` INTEGER NOT NULL, `dynamicId` INTEGER NOT NULL, `type` INTEGER NOT NULL, `uploadState` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `videoSize` TEXT, `cloudPath` TEXT NOT NULL, `thumb` TEXT, `encryptKey` INTEGER NOT NULL, `thumbEncryptKey` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UploadDynamic` (`dynamicId` INTEGER NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`dynamicId`))");
        // groupId refers to DeduplicateGroup only by value: no FOREIGN KEY clause is declared, so
        // deleting a group row leaves its image rows in place.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DeduplicateImg` (`path` TEXT NOT NULL, `groupId` INTEGER NOT NULL, `best` INTEGER NOT NULL, PRIMARY KEY(`path`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DeduplicateGroup` (`groupId` INTEGER NOT NULL, PRIMARY KEY(`groupId`))");
        // brenner is the single REAL column in the schema; the validation below expects the
        // affinity "REAL".
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VagueImg` (`path` TEXT NOT NULL, `brenner` REAL NOT NULL, `lastModify` INTEGER NOT NULL, `isSelected` INTEGER NOT NULL, PRIMARY KEY(`path`))");
        // compression: the queue and the photos and videos offered for compression
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CompressFile` (`path` TEXT NOT NULL, `size` INTEGER NOT NULL, `type` INTEGER NOT NULL, `status` INTEGER NOT NULL, PRIMARY KEY(`path`))");
        // ImageEntity and VideoEntity share the same two-column shape, each keyed by file path, so
        // one path can appear once per table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ImageEntity` (`path` TEXT NOT NULL, `size` INTEGER NOT NULL, PRIMARY KEY(`path`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VideoEntity` (`path` TEXT NOT NULL, `size` INTEGER NOT NULL, PRIMARY KEY(`path`))");
        // room_master_table holds a single row at id 42 whose hash RoomOpenHelper reads on later
        // opens to detect a schema that no longer matches.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '943dc89cd946440d2da54e1fae70b593')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // dropAllTables runs when Room takes the destructive route, so every row in all eleven
        // tables is lost before createAllTables rebuilds them.
        _db.execSQL("DROP TABLE IF EXISTS `DynamicMsgBean`");
        _db.execSQL("DROP TABLE IF EXISTS `CommentMsgBean`");
        _db.execSQL("DROP TABLE IF EXISTS `FollowMsgBean`");
        _db.execSQL("DROP TABLE IF EXISTS `SnsFile`");
        _db.execSQL("DROP TABLE IF EXISTS `UploadDynamic`");
        _db.execSQL("DROP TABLE IF EXISTS `DeduplicateImg`");
        _db.execSQL("DROP TABLE IF EXISTS `DeduplicateGroup`");
        _db.execSQL("DROP TABLE IF EXISTS `VagueImg`");
        _db.execSQL("DROP TABLE IF EXISTS `CompressFile`");
        _db.execSQL("DROP TABLE IF EXISTS `ImageEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `VideoEntity`");
        // mCallbacks stays null when no callbacks were registered, hence the null check; the index
        // loop visits each callback in registration order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // createAllTables has already run by this point, so these callbacks see the full set of
        // empty tables.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is assigned before the invalidation tracker is initialised because the tracker
        // needs the open database to set up its change tracking; user callbacks run last, once
        // both are ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any full-text sync triggers before migrations run; none of the eleven tables is
        // declared as a full-text table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing has to be restored after a migration, because no full-text tables exist.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Validation builds the expected TableInfo for each table in turn, reads the actual one
        // with TableInfo.read and stops at the first mismatch, so only one failing table is ever
        // reported. Column arguments are name, type affinity, not-null flag, primary-key position
        // and default. For example, ("id", "INTEGER", true, 1, null) means NOT NULL and the first
        // key column, and position 0 means the column is not part of the key.
        final HashMap<String, TableInfo.Column> _columnsDynamicMsgBean = new HashMap<String, TableInfo.Column>(9);
        _columnsDynamicMsgBean.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDynamicMsgBean.put("dynamicId", new TableInfo.Column("dynamicId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDynamicMsgBean.put("snsUserId", new TableInfo.Column("snsUserId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Nullable TEXT columns pass false for not-null, which matches their plain TEXT
        // declarations in createAllTables.
        _columnsDynamicMsgBean.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDynamicMsgBean.put("cover", new TableInfo.Column("cover", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDynamicMsgBean.put("encryptKey", new TableInfo.Column("encryptKey", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDynamicMsgBean.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDynamicMsgBean.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDynamicMsgBean.put("createTime", new TableInfo.Column("createTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The empty sets say the table is expected to have no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDynamicMsgBean = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDynamicMsgBean = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDynamicMsgBean = new TableInfo("DynamicMsgBean", _columnsDynamicMsgBean, _foreignKeysDynamicMsgBean, _indicesDynamicMsgBean);
        final TableInfo _existingDynamicMsgBean = TableInfo.read(_db, "DynamicMsgBean");
        // The failure message names the table and its entity class, then prints the expected and
        // found descriptions so that the differing column can be spotted.
        if (! _infoDynamicMsgBean.equals(_existingDynamicMsgBean)) {
          return new RoomOpenHelper.ValidationResult(false, "DynamicMsgBean(com.talnovex.clean.repository.remote.bean.sns.DynamicMsgBean).\n"
                  + " Expected:\n" + _infoDynamicMsgBean + "\n"
                  + " Found:\n" + _existingDynamicMsgBean);
        }
        // The capacity of 11 equals the number of columns put below; it only sizes the map.
        final HashMap<String, TableInfo.Column> _columnsCommentMsgBean = new HashMap<String, TableInfo.Column>(11);
        _columnsCommentMsgBean.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommentMsgBean.put("dynamicId", new TableInfo.Column("dynamicId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommentMsgBean.put("snsUserId", new TableInfo.Column("snsUserId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommentMsgBean.put("commentContent", new TableInfo.Column("commentContent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommentMsgBean.put("createTime", new TableInfo.Column("createTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommentMsgBean.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommentMsgBean.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommentMsgBean.put("cover", new TableInfo.Column("cover", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommentMsgBean.put("encryptKey", new TableInfo.Column("encryptKey", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommentMsgBean.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommentMsgBean.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCommentMsgBean = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCommentMsgBean = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCommentMsgBean = new TableInfo("CommentMsgBean", _columnsCommentMsgBean, _foreignKeysCommentMsgBean, _indicesCommentMsgBean);
        final TableInfo _existingCommentMsgBean = TableInfo.read(_db, "CommentMsgBean");
        if (! _infoCommentMsgBean.equals(_existingCommentMsgBean)) {
          return new RoomOpenHelper.ValidationResult(false, "CommentMsgBean(com.talnovex.clean.repository.remote.bean.sns.CommentMsgBean).\n"
                  + " Expected:\n" + _infoCommentMsgBean + "\n"
                  + " Found:\n" + _existingCommentMsgBean);
        }
        // Only the key position of id is compared here; its AUTOINCREMENT keyword from
        // createAllTables is not part of this description.
        final HashMap<String, TableInfo.Column> _columnsFollowMsgBean = new HashMap<String, TableInfo.Column>(5);
        _columnsFollowMsgBean.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFollowMsgBean.put("snsUserId", new TableInfo.Column("snsUserId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFollowMsgBean.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFollowMsgBean.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFollowMsgBean.put("createTime", new TableInfo.Column("createTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFollowMsgBean = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFollowMsgBean = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFollowMsgBean = new TableInfo("FollowMsgBean", _columnsFollowMsgBean, _foreignKeysFollowMsgBean, _indicesFollowMsgBean);
        final TableInfo _existingFollowMsgBean = TableInfo.read(_db, "FollowMsgBean");
        if (! _infoFollowMsgBean.equals(_existingFollowMsgBean)) {
          return new RoomOpenHelper.ValidationResult(false, "FollowMsgBean(com.talnovex.clean.repository.remote.bean.sns.FollowMsgBean).\n"
                  + " Expected:\n" + _infoFollowMsgBean + "\n"
                  + " Found:\n" + _existingFollowMsgBean);
        }
        final HashMap<String, TableInfo.Column> _columnsSnsFile = new HashMap<String, TableInfo.Column>(10);
        _columnsSnsFile.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnsFile.put("dynamicId", new TableInfo.Column("dynamicId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnsFile.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnsFile.put("uploadState", new TableInfo.Column("uploadState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnsFile.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnsFile.put("videoSize", new TableInfo.Column("videoSize", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // cloudPath is the one text column with not-null set to true, matching its TEXT NOT NULL
        // declaration.
        _columnsSnsFile.put("cloudPath", new TableInfo.Column("cloudPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnsFile.put("thumb", new TableInfo.Column("thumb", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnsFile.put("encryptKey", new TableInfo.Column("encryptKey", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnsFile.put("thumbEncryptKey", new TableInfo.Column("thumbEncryptKey", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSnsFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSnsFile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSnsFile = new TableInfo("SnsFile", _columnsSnsFile, _foreignKeysSnsFile, _indicesSnsFile);
        final TableInfo _existingSnsFile = TableInfo.read(_db, "SnsFile");
        if (! _infoSnsFile.equals(_existingSnsFile)) {
          return new RoomOpenHelper.ValidationResult(false, "SnsFile(com.talnovex.clean.repository.remote.bean.sns.SnsFile).\n"
                  + " Expected:\n" + _infoSnsFile + "\n"
                  + " Found:\n" + _existingSnsFile);
        }
        // dynamicId is both the only key column and a NOT NULL integer, so at most one time value
        // is stored per dynamic.
        final HashMap<String, TableInfo.Column> _columnsUploadDynamic = new HashMap<String, TableInfo.Column>(2);
        _columnsUploadDynamic.put("dynamicId", new TableInfo.Column("dynamicId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadDynamic.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUploadDynamic = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUploadDynamic = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUploadDynamic = new TableInfo("UploadDynamic", _columnsUploadDynamic, _foreignKeysUploadDynamic, _indicesUploadDynamic);
        final TableInfo _existingUploadDynamic = TableInfo.read(_db, "UploadDynamic");
        if (! _infoUploadDynamic.equals(_existingUploadDynamic)) {
          return new RoomOpenHelper.ValidationResult(false, "UploadDynamic(com.talnovex.clean.repository.local.upload.UploadDynamic).\n"
                  + " Expected:\n" + _infoUploadDynamic + "\n"
                  + " Found:\n" + _existingUploadDynamic);
        }
        // path is a TEXT primary key at position 1, so each image path maps to exactly one groupId
        // and best flag.
        final HashMap<String, TableInfo.Column> _columnsDeduplicateImg = new HashMap<String, TableInfo.Column>(3);
        _columnsDeduplicateImg.put("path", new TableInfo.Column("path", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeduplicateImg.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeduplicateImg.put("best", new TableInfo.Column("best", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeduplicateImg = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeduplicateImg = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeduplicateImg = new TableInfo("DeduplicateImg", _columnsDeduplicateImg, _foreignKeysDeduplicateImg, _indicesDeduplicateImg);
        final TableInfo _existingDeduplicateImg = TableInfo.read(_db, "DeduplicateImg");
        if (! _infoDeduplicateImg.equals(_existingDeduplicateImg)) {
          return new RoomOpenHelper.ValidationResult(false, "DeduplicateImg(com.talnovex.clean.repository.local.deduplicate.DeduplicateImg).\n"
                  + " Expected:\n" + _infoDeduplicateImg + "\n"
                  + " Found:\n" + _existingDeduplicateImg);
        }
        // A single-column table: the group row stores nothing but its own key.
        final HashMap<String, TableInfo.Column> _columnsDeduplicateGroup = new HashMap<String, TableInfo.Column>(1);
        _columnsDeduplicateGroup.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeduplicateGroup = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeduplicateGroup = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeduplicateGroup = new TableInfo("DeduplicateGroup", _columnsDeduplicateGroup, _foreignKeysDeduplicateGroup, _indicesDeduplicateGroup);
        final TableInfo _existingDeduplicateGroup = TableInfo.read(_db, "DeduplicateGroup");
        if (! _infoDeduplicateGroup.equals(_existingDeduplicateGroup)) {
          return new RoomOpenHelper.ValidationResult(false, "DeduplicateGroup(com.talnovex.clean.repository.local.deduplicate.DeduplicateGroup).\n"
                  + " Expected:\n" + _infoDeduplicateGroup + "\n"
                  + " Found:\n" + _existingDeduplicateGroup);
        }
        final HashMap<String, TableInfo.Column> _columnsVagueImg = new HashMap<String, TableInfo.Column>(4);
        _columnsVagueImg.put("path", new TableInfo.Column("path", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // REAL here must match the REAL affinity in createAllTables.
        _columnsVagueImg.put("brenner", new TableInfo.Column("brenner", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVagueImg.put("lastModify", new TableInfo.Column("lastModify", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVagueImg.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVagueImg = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVagueImg = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVagueImg = new TableInfo("VagueImg", _columnsVagueImg, _foreignKeysVagueImg, _indicesVagueImg);
        final TableInfo _existingVagueImg = TableInfo.read(_db, "VagueImg");
        if (! _infoVagueImg.equals(_existingVagueImg)) {
          return new RoomOpenHelper.ValidationResult(false, "VagueImg(com.talnovex.clean.repository.local.vague.VagueImg).\n"
                  + " Expected:\n" + _infoVagueImg + "\n"
                  + " Found:\n" + _existingVagueImg);
        }
        // From here on, the foreign-key and index sets are built inline; they are equally empty,
        // so the comparison works the same way as above.
        final HashMap<String, TableInfo.Column> _columnsCompressFile = new HashMap<String, TableInfo.Column>(4);
        _columnsCompressFile.put("path", new TableInfo.Column("path", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCompressFile.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCompressFile.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCompressFile.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoCompressFile = new TableInfo("CompressFile", _columnsCompressFile, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingCompressFile = TableInfo.read(_db, "CompressFile");
        if (! _infoCompressFile.equals(_existingCompressFile)) {
          return new RoomOpenHelper.ValidationResult(false, "CompressFile(com.talnovex.clean.repository.local.compress.CompressFile).\n"
                  + " Expected:\n" + _infoCompressFile + "\n"
                  + " Found:\n" + _existingCompressFile);
        }
        // ImageEntity and VideoEntity are checked with identical column descriptions and differ
        // only in table name and entity class.
        final HashMap<String, TableInfo.Column> _columnsImageEntity = new HashMap<String, TableInfo.Column>(2);
        _columnsImageEntity.put("path", new TableInfo.Column("path", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageEntity.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoImageEntity = new TableInfo("ImageEntity", _columnsImageEntity, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingImageEntity = TableInfo.read(_db, "ImageEntity");
        if (! _infoImageEntity.equals(_existingImageEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "ImageEntity(com.talnovex.clean.repository.local.compress.ImageEntity).\n"
                  + " Expected:\n" + _infoImageEntity + "\n"
                  + " Found:\n" + _existingImageEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsVideoEntity = new HashMap<String, TableInfo.Column>(2);
        _columnsVideoEntity.put("path", new TableInfo.Column("path", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoEntity.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoVideoEntity = new TableInfo("VideoEntity", _columnsVideoEntity, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingVideoEntity = TableInfo.read(_db, "VideoEntity");
        if (! _infoVideoEntity.equals(_existingVideoEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "VideoEntity(com.talnovex.clean.repository.local.compress.VideoEntity).\n"
                  + " Expected:\n" + _infoVideoEntity + "\n"
                  + " Found:\n" + _existingVideoEntity);
        }
        // Reached only when all eleven tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "943dc89cd946440d2da54e1fae70b593", "d20303fcf84bc56b6dfe0df2471d9cc9");
    // The database file name comes from the Room configuration; in SupportSQLiteOpenHelper, a null
    // name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory supplied in the configuration decides which SQLite implementation opens the
    // file; the callback above runs whenever that helper first opens or creates it.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no full-text shadow tables and no views, so the
    // tracker watches only the eleven names listed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // A name missing from this list would still be queryable, but changes to that table would not
    // reach observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "DynamicMsgBean","CommentMsgBean","FollowMsgBean","SnsFile","UploadDynamic","DeduplicateImg","DeduplicateGroup","VagueImg","CompressFile","ImageEntity","VideoEntity");
  }

  @Override
  public void clearAllTables() {
    // Fails when called on the main thread unless main-thread queries were enabled on the builder.
    super.assertNotMainThread();
    // Getting the writable database may open or create the file, which runs the open callback
    // built above.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All eleven deletes run inside one transaction, so they commit together or are rolled back
      // together.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `DynamicMsgBean`");
      _db.execSQL("DELETE FROM `CommentMsgBean`");
      _db.execSQL("DELETE FROM `FollowMsgBean`");
      _db.execSQL("DELETE FROM `SnsFile`");
      _db.execSQL("DELETE FROM `UploadDynamic`");
      _db.execSQL("DELETE FROM `DeduplicateImg`");
      _db.execSQL("DELETE FROM `DeduplicateGroup`");
      _db.execSQL("DELETE FROM `VagueImg`");
      _db.execSQL("DELETE FROM `CompressFile`");
      _db.execSQL("DELETE FROM `ImageEntity`");
      _db.execSQL("DELETE FROM `VideoEntity`");
      // This is skipped if any delete throws, so endTransaction in the finally block then rolls
      // the deletes back.
      super.setTransactionSuccessful();
    } finally {
      // The transaction always ends here, whether the deletes succeeded or not; the checkpoint and
      // vacuum run in both cases.
      super.endTransaction();
      // A FULL checkpoint copies the write-ahead log back into the main file; the returned cursor
      // is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If clearAllTables was called while an outer
      // transaction was open, inTransaction is still true after endTransaction, and the vacuum is
      // skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DynamicMsgDao getDynamicMsgDao() {
    // The check without a lock returns the cached instance without any locking. On null, the
    // thread locks this database, checks again and creates the DAO at most once. Example: two
    // threads both see null, and the first to lock creates the instance; the second then finds it
    // set inside the lock and returns the same object.
    if (dynamicMsgDao != null) {
      return dynamicMsgDao;
    } else {
      // Every DAO getter locks on the same object, so creating one DAO briefly blocks other
      // threads that are creating another.
      synchronized(this) {
        if(dynamicMsgDao == null) {
          dynamicMsgDao = new DynamicMsgDaoImpl(this);
        }
        return dynamicMsgDao;
      }
    }
  }

  @Override
  public DeduplicateImgDao getDeduplicateImgDao() {
    // Same double-checked pattern as getDynamicMsgDao, applied to the deduplicate image DAO.
    if (deduplicateImgDao != null) {
      return deduplicateImgDao;
    } else {
      synchronized(this) {
        if(deduplicateImgDao == null) {
          deduplicateImgDao = new DeduplicateImgDaoImpl(this);
        }
        return deduplicateImgDao;
      }
    }
  }

  @Override
  public DeduplicateGroupDao getDeduplicateGroupDao() {
    if (deduplicateGroupDao != null) {
      return deduplicateGroupDao;
    } else {
      synchronized(this) {
        if(deduplicateGroupDao == null) {
          deduplicateGroupDao = new DeduplicateGroupDaoImpl(this);
        }
        return deduplicateGroupDao;
      }
    }
  }

  @Override
  public CommentMsgDao getCommentMsgDao() {
    if (commentMsgDao != null) {
      return commentMsgDao;
    } else {
      synchronized(this) {
        if(commentMsgDao == null) {
          commentMsgDao = new CommentMsgDaoImpl(this);
        }
        return commentMsgDao;
      }
    }
  }

  @Override
  public FollowMsgDao getFollowMsgDao() {
    if (followMsgDao != null) {
      return followMsgDao;
    } else {
      synchronized(this) {
        if(followMsgDao == null) {
          followMsgDao = new FollowMsgDaoImpl(this);
        }
        return followMsgDao;
      }
    }
  }

  @Override
  public SnsFileDao getSnsFileDao() {
    if (snsFileDao != null) {
      return snsFileDao;
    } else {
      synchronized(this) {
        if(snsFileDao == null) {
          snsFileDao = new SnsFileDaoImpl(this);
        }
        return snsFileDao;
      }
    }
  }

  @Override
  public UploadDynamicDao getUploadDynamicDao() {
    if (uploadDynamicDao != null) {
      return uploadDynamicDao;
    } else {
      synchronized(this) {
        if(uploadDynamicDao == null) {
          uploadDynamicDao = new UploadDynamicDaoImpl(this);
        }
        return uploadDynamicDao;
      }
    }
  }

  @Override
  public VagueImgDao getVagueImgDao() {
    if (vagueImgDao != null) {
      return vagueImgDao;
    } else {
      synchronized(this) {
        if(vagueImgDao == null) {
          vagueImgDao = new VagueImgDaoImpl(this);
        }
        return vagueImgDao;
      }
    }
  }

  /**
   * Uses the same lazy pattern; the three compression-related accessors have no get prefix because
   * their names must match the abstract methods they override.
   */
  @Override
  public CompressDao compressDao() {
    if (compressDao != null) {
      return compressDao;
    } else {
      synchronized(this) {
        if(compressDao == null) {
          compressDao = new CompressDaoImpl(this);
        }
        return compressDao;
      }
    }
  }

  @Override
  public ImageDao imageDao() {
    if (imageDao != null) {
      return imageDao;
    } else {
      synchronized(this) {
        if(imageDao == null) {
          imageDao = new ImageDaoImpl(this);
        }
        return imageDao;
      }
    }
  }

  @Override
  public VideoDao videoDao() {
    if (videoDao != null) {
      return videoDao;
    } else {
      synchronized(this) {
        if(videoDao == null) {
          videoDao = new VideoDaoImpl(this);
        }
        return videoDao;
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation needs; Room compares
    // these lists with the converters supplied when the database is built. Each of the eleven DAOs
    // is listed, even when its list may be empty.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(CommentMsgDao.class, CommentMsgDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(DynamicMsgDao.class, DynamicMsgDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(FollowMsgDao.class, FollowMsgDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(SnsFileDao.class, SnsFileDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(UploadDynamicDao.class, UploadDynamicDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(DeduplicateImgDao.class, DeduplicateImgDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(DeduplicateGroupDao.class, DeduplicateGroupDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(VagueImgDao.class, VagueImgDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(CompressDao.class, CompressDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ImageDao.class, ImageDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(VideoDao.class, VideoDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
