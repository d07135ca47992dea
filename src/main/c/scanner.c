/*
 * libscanner: the native half of com.talnovex.clean.module.scan.scanner.Scanner.
 *
 * startScan(root, fileModelDb, mediaDb) walks the storage root (symbolic links are not followed)
 * and writes
 *   file_model.db, table file_model(path, parent, size, level): the root and every folder and
 *     file under it; size in KB (a folder: all the bytes below it / 1024), level = depth below
 *     the root (root 0);
 *   media.db, table media(type, size, path, source): every image, video, music and document file
 *     (type = FileType ordinal by extension, as FileUtils.getFileType), size in KB; source is left
 *     to the screens that fill it. Rows of files under the root that are gone are removed, rows
 *     of files still there keep their source.
 * Both databases are written through android.database.sqlite.SQLiteDatabase (called back over
 * JNI), so the rows go through the same SQLite, and the same file locks, as the app's own
 * connections. Progress (0..100, by top-level entries of the root) goes to onScanProgress(int),
 * the end of the walk to onSimplyScanFinish(); Scanner.start() itself reports scanFinish().
 */
#include <jni.h>

#include <dirent.h>
#include <errno.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>

#define MAX_DEPTH 256
#define CREATE_IF_NECESSARY 0x10000000

typedef struct {
    jobject db;      /* SQLiteDatabase, NULL when it could not be opened */
    jobject insert;  /* SQLiteStatement */
    jobject seen;    /* SQLiteStatement (media only) */
} Db;

typedef struct {
    JNIEnv *env;
    jobject scanner;
    jmethodID onProgress, execSQL, compile, bindString, bindLong, executeInsert, updateDelete;
    Db files, media;
    int lastProgress;
} Scan;

/* Prints and clears a pending Java exception; returns 1 when there was one. */
static int failed(JNIEnv *env, const char *what) {
    if (!(*env)->ExceptionCheck(env)) {
        return 0;
    }
    fprintf(stderr, "libscanner: %s failed\n", what);
    (*env)->ExceptionDescribe(env);
    (*env)->ExceptionClear(env);
    return 1;
}

static void call_void(JNIEnv *env, jobject obj, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID m = (*env)->GetMethodID(env, cls, name, "()V");
    if (m != NULL) {
        (*env)->CallVoidMethod(env, obj, m);
    }
    failed(env, name);
    (*env)->DeleteLocalRef(env, cls);
}

static void exec_sql(Scan *s, Db *d, const char *sql) {
    jstring js = (*s->env)->NewStringUTF(s->env, sql);
    (*s->env)->CallVoidMethod(s->env, d->db, s->execSQL, js);
    failed(s->env, sql);
    (*s->env)->DeleteLocalRef(s->env, js);
}

static jobject compile_sql(Scan *s, Db *d, const char *sql) {
    JNIEnv *env = s->env;
    jstring js = (*env)->NewStringUTF(env, sql);
    jobject local = (*env)->CallObjectMethod(env, d->db, s->compile, js);
    jobject st = failed(env, sql) || local == NULL ? NULL : (*env)->NewGlobalRef(env, local);
    (*env)->DeleteLocalRef(env, js);
    if (local != NULL) {
        (*env)->DeleteLocalRef(env, local);
    }
    return st;
}

static void bind_str(Scan *s, jobject st, int i, const char *v) {
    jstring js = (*s->env)->NewStringUTF(s->env, v);
    (*s->env)->CallVoidMethod(s->env, st, s->bindString, (jint) i, js);
    failed(s->env, "bindString");
    (*s->env)->DeleteLocalRef(s->env, js);
}

static void bind_long(Scan *s, jobject st, int i, long long v) {
    (*s->env)->CallVoidMethod(s->env, st, s->bindLong, (jint) i, (jlong) v);
    failed(s->env, "bindLong");
}

/* Opens the database (created when missing) and begins the scan's transaction on it. */
static void open_db(Scan *s, Db *d, jstring path) {
    JNIEnv *env = s->env;
    memset(d, 0, sizeof(*d));
    jclass cls = (*env)->FindClass(env, "android/database/sqlite/SQLiteDatabase");
    if (failed(env, "SQLiteDatabase")) {
        return;
    }
    jmethodID open = (*env)->GetStaticMethodID(env, cls, "openDatabase",
            "(Ljava/lang/String;Landroid/database/sqlite/SQLiteDatabase$CursorFactory;I)"
            "Landroid/database/sqlite/SQLiteDatabase;");
    jobject db = (*env)->CallStaticObjectMethod(env, cls, open, path, NULL, (jint) CREATE_IF_NECESSARY);
    if (failed(env, "openDatabase") || db == NULL) {
        return;
    }
    call_void(env, db, "beginTransactionNonExclusive");
    d->db = (*env)->NewGlobalRef(env, db);
    (*env)->DeleteLocalRef(env, db);
    (*env)->DeleteLocalRef(env, cls);
}

/* Commits (unless told not to) and closes. */
static void close_db(Scan *s, Db *d, int commit) {
    JNIEnv *env = s->env;
    jobject sts[] = {d->insert, d->seen};
    for (int i = 0; i < 2; i++) {
        if (sts[i] != NULL) {
            call_void(env, sts[i], "close");
            (*env)->DeleteGlobalRef(env, sts[i]);
        }
    }
    if (d->db == NULL) {
        return;
    }
    if (commit) {
        call_void(env, d->db, "setTransactionSuccessful");
    }
    call_void(env, d->db, "endTransaction");
    call_void(env, d->db, "close");
    (*env)->DeleteGlobalRef(env, d->db);
    d->db = NULL;
}

/* FileType ordinal of a media or document file by its extension; 0 for any other file. */
static int media_type(const char *name) {
    static const struct { const char *ext; int type; } types[] = {
        {"jpg", 1}, {"jpeg", 1}, {"png", 1}, {"gif", 1}, {"bmp", 1}, {"webp", 1}, {"heic", 1}, {"heif", 1},
        {"mp4", 2}, {"3gp", 2}, {"mkv", 2}, {"avi", 2}, {"mov", 2}, {"wmv", 2}, {"flv", 2}, {"rmvb", 2},
        {"rm", 2}, {"ts", 2}, {"m4v", 2}, {"webm", 2},
        {"mp3", 3}, {"wav", 3}, {"aac", 3}, {"flac", 3}, {"ogg", 3}, {"m4a", 3}, {"amr", 3}, {"wma", 3},
        {"ape", 3},
        {"doc", 4}, {"docx", 4}, {"ppt", 5}, {"pptx", 5}, {"pdf", 6}, {"xls", 7}, {"xlsx", 7},
    };
    const char *dot = strrchr(name, '.');
    if (dot == NULL) {
        return 0;
    }
    for (size_t i = 0; i < sizeof(types) / sizeof(types[0]); i++) {
        if (strcasecmp(dot + 1, types[i].ext) == 0) {
            return types[i].type;
        }
    }
    return 0;
}

static void add_file_model(Scan *s, const char *path, const char *parent, long long bytes, int level) {
    jobject st = s->files.insert;
    if (st == NULL) {
        return;
    }
    bind_str(s, st, 1, path);
    bind_str(s, st, 2, parent);
    bind_long(s, st, 3, bytes / 1024);
    bind_long(s, st, 4, level);
    (*s->env)->CallLongMethod(s->env, st, s->executeInsert);
    failed(s->env, "insert file_model");
}

static void add_media(Scan *s, const char *path, int type, long long bytes) {
    if (s->media.insert == NULL || s->media.seen == NULL) {
        return;
    }
    bind_long(s, s->media.insert, 1, type);
    bind_long(s, s->media.insert, 2, bytes / 1024);
    bind_str(s, s->media.insert, 3, path);
    (*s->env)->CallLongMethod(s->env, s->media.insert, s->executeInsert);
    failed(s->env, "insert media");
    bind_str(s, s->media.seen, 1, path);
    (*s->env)->CallLongMethod(s->env, s->media.seen, s->executeInsert);
    failed(s->env, "insert scan_seen");
}

static void progress(Scan *s, int value) {
    if (value != s->lastProgress) {
        s->lastProgress = value;
        (*s->env)->CallVoidMethod(s->env, s->scanner, s->onProgress, (jint) value);
        failed(s->env, "onScanProgress");
    }
}

static char *join(const char *dir, const char *name) {
    size_t n = strlen(dir);
    char *p = malloc(n + strlen(name) + 2);
    if (p != NULL) {
        sprintf(p, "%s%s%s", dir, (n > 0 && dir[n - 1] == '/') ? "" : "/", name);
    }
    return p;
}

/*
 * Walks the folder path, writing a row for every entry below it; returns the bytes below it, or
 * -1 when the folder is gone. The names are read first and the folder closed before descending,
 * so deep trees hold no open folders. A folder that cannot be read counts as empty; an entry
 * that is gone is skipped.
 */
static long long walk(Scan *s, const char *path, int level) {
    DIR *dir = opendir(path);
    if (dir == NULL) {
        return errno == ENOENT ? -1 : 0;
    }
    size_t count = 0, cap = 0;
    char **names = NULL;
    struct dirent *e;
    while ((e = readdir(dir)) != NULL) {
        if (strcmp(e->d_name, ".") == 0 || strcmp(e->d_name, "..") == 0) {
            continue;
        }
        if (count == cap) {
            cap = cap ? cap * 2 : 32;
            char **grown = realloc(names, cap * sizeof(char *));
            if (grown == NULL) {
                break;
            }
            names = grown;
        }
        names[count] = strdup(e->d_name);
        if (names[count] != NULL) {
            count++;
        }
    }
    closedir(dir);

    long long total = 0;
    for (size_t i = 0; i < count; i++) {
        char *child = join(path, names[i]);
        struct stat st;
        if (child != NULL && lstat(child, &st) == 0) {
            if (S_ISDIR(st.st_mode)) {
                long long size = level < MAX_DEPTH ? walk(s, child, level + 1) : 0;
                if (size >= 0) {
                    add_file_model(s, child, path, size, level + 1);
                    total += size;
                }
            } else if (S_ISREG(st.st_mode)) {
                add_file_model(s, child, path, st.st_size, level + 1);
                int type = media_type(names[i]);
                if (type > 0) {
                    add_media(s, child, type, st.st_size);
                }
                total += st.st_size;
            }
        }
        free(child);
        free(names[i]);
        if (level == 0) {
            progress(s, (int) ((i + 1) * 100 / count));
        }
    }
    free(names);
    return total;
}

JNIEXPORT void JNICALL Java_com_talnovex_clean_module_scan_scanner_Scanner_startScan(
        JNIEnv *env, jobject thiz, jstring jroot, jstring jfileModelDb, jstring jmediaDb) {
    Scan s;
    memset(&s, 0, sizeof(s));
    s.env = env;
    s.scanner = thiz;
    s.lastProgress = -1;
    jclass scanner = (*env)->GetObjectClass(env, thiz);
    s.onProgress = (*env)->GetMethodID(env, scanner, "onScanProgress", "(I)V");
    jclass dbc = (*env)->FindClass(env, "android/database/sqlite/SQLiteDatabase");
    jclass stc = (*env)->FindClass(env, "android/database/sqlite/SQLiteStatement");
    if (failed(env, "classes") || s.onProgress == NULL) {
        return;
    }
    s.execSQL = (*env)->GetMethodID(env, dbc, "execSQL", "(Ljava/lang/String;)V");
    s.compile = (*env)->GetMethodID(env, dbc, "compileStatement",
            "(Ljava/lang/String;)Landroid/database/sqlite/SQLiteStatement;");
    s.bindString = (*env)->GetMethodID(env, stc, "bindString", "(ILjava/lang/String;)V");
    s.bindLong = (*env)->GetMethodID(env, stc, "bindLong", "(IJ)V");
    s.executeInsert = (*env)->GetMethodID(env, stc, "executeInsert", "()J");
    s.updateDelete = (*env)->GetMethodID(env, stc, "executeUpdateDelete", "()I");
    if (failed(env, "methods")) {
        return;
    }

    const char *croot = (*env)->GetStringUTFChars(env, jroot, NULL);
    char *root = strdup(croot);
    (*env)->ReleaseStringUTFChars(env, jroot, croot);
    size_t n = strlen(root);
    while (n > 1 && root[n - 1] == '/') {
        root[--n] = '\0';
    }
    char *slash = strrchr(root, '/');
    char *parent = slash == NULL ? strdup("") : slash == root ? strdup("/") : strndup(root, slash - root);
    char *prefix = join(root, "");  /* the root with one '/' at its end */

    open_db(&s, &s.files, jfileModelDb);
    if (s.files.db != NULL) {
        exec_sql(&s, &s.files, "create table if not exists file_model(path text primary key not null, "
                "parent text, size integer, level integer)");
        exec_sql(&s, &s.files, "create index if not exists file_model_parent on file_model(parent)");
        /* the rows of an earlier scan of this root go; the walk writes them anew */
        jobject clear = compile_sql(&s, &s.files, "delete from file_model where path = ? or substr(path, 1, ?) = ?");
        if (clear != NULL) {
            bind_str(&s, clear, 1, root);
            bind_long(&s, clear, 2, (long long) strlen(prefix));
            bind_str(&s, clear, 3, prefix);
            (*env)->CallIntMethod(env, clear, s.updateDelete);
            failed(env, "clear file_model");
            call_void(env, clear, "close");
            (*env)->DeleteGlobalRef(env, clear);
        }
        s.files.insert = compile_sql(&s, &s.files, "insert or replace into file_model(path, parent, size, level) "
                "values(?, ?, ?, ?)");
    }
    open_db(&s, &s.media, jmediaDb);
    if (s.media.db != NULL) {
        exec_sql(&s, &s.media, "create table if not exists media(type integer, size integer, "
                "path text primary key not null, source text)");
        exec_sql(&s, &s.media, "create temp table if not exists scan_seen(path text primary key)");
        exec_sql(&s, &s.media, "delete from temp.scan_seen");
        s.media.insert = compile_sql(&s, &s.media, "insert into media(type, size, path) values(?, ?, ?) "
                "on conflict(path) do update set type = excluded.type, size = excluded.size");
        s.media.seen = compile_sql(&s, &s.media, "insert or ignore into temp.scan_seen(path) values(?)");
    }

    struct stat st;
    if (stat(root, &st) == 0 && S_ISDIR(st.st_mode)) {  /* the root itself may be a link */
        long long size = walk(&s, root, 0);
        if (size >= 0) {
            add_file_model(&s, root, parent, size, 0);
        }
    }
    progress(&s, 100);

    if (s.media.db != NULL) {
        /* media files under the root that the walk no longer found */
        jobject prune = compile_sql(&s, &s.media, "delete from media where substr(path, 1, ?) = ? "
                "and path not in (select path from temp.scan_seen)");
        if (prune != NULL) {
            bind_long(&s, prune, 1, (long long) strlen(prefix));
            bind_str(&s, prune, 2, prefix);
            (*env)->CallIntMethod(env, prune, s.updateDelete);
            failed(env, "prune media");
            call_void(env, prune, "close");
            (*env)->DeleteGlobalRef(env, prune);
        }
        exec_sql(&s, &s.media, "drop table if exists temp.scan_seen");
    }
    close_db(&s, &s.files, 1);
    close_db(&s, &s.media, 1);
    call_void(env, thiz, "onSimplyScanFinish");

    free(prefix);
    free(parent);
    free(root);
}
