/*
 * File names of the app's SQLite databases, passed along with a statement to choose which database
 * it runs against; for example, APP_SETTING holds open_id.
 */
package com.talnovex.clean.sqlite;

public final class Db {
    public final static String WHITE_FOLDER = "white_folder.db";
    public final static String WAIT_BACKUP = "wait_backup2.db";
    public final static String MEDIA = "media.db";
    public final static String APP_PATH = "app_path.db";
    public final static String BACKUPED = "backuped.db";
    public final static String FILE_MODEL = "file_model.db";
    public final static String IMAGE_DELETE_RECORD = "image_delete_record.db";
    public final static String APP_SETTING = "app_setting.db";

}
