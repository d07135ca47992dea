/*
 * Works out which app a storage path belongs to, using known app folders stored in app_path.db.
 * init loads those records, keeps the ones whose path starts with an entry found at the storage
 * root, and takes a snapshot of the installed packages. pathAppInfo looks downward from a path for
 * matching records, while pathAppInfo2 and getPathSource look upward. All three hand the matches
 * to getPathAppInfo to build the result. getPathSource keeps its last answer in lastParentPath and
 * lastSource.
 */
package com.talnovex.clean.module.appPath;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.module.appPath.bean.PathAppInfo;
import com.talnovex.clean.module.appPath.bean.PathStatus;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.SdCardUtils;
import com.talnovex.clean.utils.Shell;
import com.talnovex.clean.utils.StringUtils;
import com.talnovex.clean.utils.ThreadPoolUtils;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.sqlite.bean.AppPath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 通过路径分析所属的应用
 */

public class PathApp {
    private final String TAG = PathApp.class.getSimpleName();
    private PackageManager pm;
    private List<PackageInfo> packages;
    private final List<AppPath> sdAppPathList = new ArrayList<>();
    /**
     * Set only as the last step of a successful init, after both the records and the package
     * snapshot are in place.
     */
    private volatile boolean initAppPath = false;
    /**
     * lastParentPath starts empty, which getPathSource treats as having no cached answer yet.
     */
    private String lastParentPath = "";
    private String lastSource = "";

    private static class Holder {
        private final static PathApp INSTANCE = new PathApp();
    }

    private PathApp() {
    }

    public static PathApp instance() {
        return Holder.INSTANCE;
    }

    public void init() {
        // Skips reloading once records exist, so repeated calls add no duplicates. If nothing
        // matched, a later call tries again.
        if (sdAppPathList.size() > 0) {
            return;
        }
        List<AppPath> list = SqLiteProxy.instance().query("app_path.db", "select * from app_path", null, AppPath.class);
        // A null query result leaves the package snapshot unset and initAppPath false.
        if (list == null) {
            return;
        }
        // 仅保留sd路径
        List<String> sdPathList = Shell.run("ls -a " + SdCardUtils.getSDCardPath());
        // Drops the directory self-entries so they are not used as prefixes and do not match
        // hidden-folder records a second time.
        sdPathList.remove(".");
        sdPathList.remove("..");
        // A record is added once per root entry that prefixes it. With entries "Music" and
        // "MusicBox", a record "MusicBox/a" is stored twice.
        for (String sdPath : sdPathList) {
            for (AppPath appPath : list) {
                if (appPath.getPath().startsWith(sdPath)) {
                    sdAppPathList.add(appPath);
                }
            }
        }
        MyLog.d(TAG, "initUserInfo sd app path: " + sdAppPathList.size());
        synchronized (MyApplication.class) {
            pm = MyApplication.getContext().getPackageManager();
            packages = pm.getInstalledPackages(0);
        }
        initAppPath = true;
    }

    /**
     * Matches records at the path or below it.
     */
    public PathAppInfo pathAppInfo(String path) {
        List<AppPath> appPathList = getAppPathByPath(path);
        return getPathAppInfo(appPathList);
    }

    /**
     * Matches records at the path or above it, skipping those whose names start with "com.".
     */
    public PathAppInfo pathAppInfo2(String path) {
        List<AppPath> appPathList = getAppPathByPath2(path);
        return getPathAppInfo(appPathList);
    }

    private String getDes(List<AppPath> appPathList) {
        String des = "";
        // The last non-empty description in the list wins.
        for (AppPath appPath : appPathList) {
            if (!StringUtils.isEmpty(appPath.getDes())) {
                des = appPath.getDes();
            }
        }
        return des;
    }

    /**
     * 获取已安装应用信息
     *
     * @return not null
     */
    private PathAppInfo initPathAppInfo(List<PackageInfo> packageInfoList) {

        // Labels are deduplicated, and a package whose label was already seen contributes no icon.
        // Icons are file paths that may not exist yet, because saving runs in the background.
        List<String> icons = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (PackageInfo packageInfo : packageInfoList) {
            String name = String.valueOf(pm.getApplicationLabel(packageInfo.applicationInfo));
            if (names.contains(name)) {
                continue;
            }
            names.add(name);
            String iconPath = getIconPath(packageInfo, MyApplication.getContext());
            if (!icons.contains(iconPath)) {
                icons.add(iconPath);
            }
        }

        PathAppInfo pathAppInfo = new PathAppInfo();
        pathAppInfo.setPathStatus(PathStatus.INSTALL);
        pathAppInfo.setIconList(icons);
        pathAppInfo.setAppNameList(names);

        return pathAppInfo;
    }

    /**
     * 获取未安装应用信息
     *
     * @return not null
     */
    private PathAppInfo initPathAppInfo2(List<AppPath> appPathList) {
        List<String> names = new ArrayList<>();
        for (AppPath appPath : appPathList) {
            // Names are comma-separated. Blank and repeated parts are dropped, so "A,,B,A" yields
            // [A, B].
            String[] nameS = appPath.getNames().split(",");
            for (String name : nameS) {
                if (!names.contains(name) && !StringUtils.isEmpty(name)) {
                    names.add(name);
                }
            }
        }
        PathAppInfo pathAppInfo = new PathAppInfo();
        pathAppInfo.setPathStatus(PathStatus.UNINSTALL);
        pathAppInfo.setAppNameList(names);

        return pathAppInfo;
    }

    private boolean containPackage(List<AppPath> appPathList) {
        for (AppPath appPath : appPathList) {
            if (!StringUtils.isEmpty(appPath.getPackages())) {
                return true;
            }
        }
        return false;
    }

    public List<AppPath> getAppPathByPath(String path) {
        List<AppPath> pathList = new ArrayList<>();
        for (AppPath appPath : sdAppPathList) {
            // Appending "/" keeps siblings out: "x/b" matches records "x/b" and "x/b/c" but not
            // "x/bc".
            if (appPath.getPath().equals(path) || appPath.getPath().startsWith(path + "/")) {
                pathList.add(appPath);
            }
        }
        return pathList;
    }

    private List<AppPath> getAppPathByPath2(String path) {
        List<AppPath> pathList = new ArrayList<>();
        for (AppPath appPath : sdAppPathList) {
            // Ancestor match: for path "x/b/c", records "x/b/c" and "x/b" match, but "x/bc" does
            // not.
            if ((path.equals(appPath.getPath()) || path.startsWith(appPath.getPath() + "/"))
                    && !appPath.getNames().startsWith("com.")) {
                pathList.add(appPath);
            }
        }
        return pathList;
    }

    /**
     * 获取路径对应的已安装应用包信息
     */
    private List<PackageInfo> getPackageInfo(List<AppPath> appPathList) {
        List<PackageInfo> list = new ArrayList<>();
        for (AppPath appPath : appPathList) {
            if (StringUtils.isEmpty(appPath.getPackages())) {
                continue;
            }
            // Every installed package is compared with every comma-separated entry of each record.
            // The contains check keeps each package once even if several records list it.
            for (PackageInfo packageInfo : packages) {
                String currPackage = packageInfo.packageName;
                String[] packageS = appPath.getPackages().split(",");
                for (String s : packageS) {
                    if (currPackage.equals(s)) {
                        if (!list.contains(packageInfo)) {
                            // 去重
                            list.add(packageInfo);
                        }
                    }
                }
            }
        }
        return list;
    }

    private String getIconPath(PackageInfo packageInfo, Context context) {
        // The icon file name is the package name under the app's files directory. The path is
        // returned at once, even when the file is still being written by saveAppIcon.
        String icon = context.getFilesDir() + "/" + packageInfo.packageName + ".png";
        if (!new File(icon).exists()) {
            saveAppIcon(packageInfo, icon, context);
        }
        return icon;
    }

    /**
     * 保存应用图标
     *
     * @param packageInfo 信息
     * @param icon        图标地址
     * @param context     上下文
     */
    private void saveAppIcon(PackageInfo packageInfo, String icon, Context context) {
        // Runs on the shared thread pool. A drawable that is not a BitmapDrawable fails the cast
        // and is only logged, so no icon file is written for it.
        ThreadPoolUtils.getThread().execute(() -> {
            try {
                if (packageInfo == null || packageInfo.applicationInfo == null || context.getPackageManager() == null) {
                    return;
                }
                Drawable drawable = packageInfo.applicationInfo.loadIcon(context.getPackageManager());
                Bitmap bitmap;
                try {
                    bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (bitmap != null) {
                        saveBitmap(bitmap, icon);
                        MyLog.d(TAG, "save icon success : " + icon);
                    }
                } catch (ClassCastException e) {
                    MyLog.d(TAG, "get icon fail !!!!");
                }
            } catch (NullPointerException e) {
                MyLog.d(TAG, "get icon fail !!!!");
            }
        });
    }

    private void saveBitmap(Bitmap bm, String iconPath) {
        File f = new File(iconPath);
        // An existing file is left untouched, so two overlapping saves for the same package do not
        // rewrite it.
        if (f.exists()) {
            return;
        }
        FileOutputStream outStream = null;
        try {
            if (bm != null) {
                outStream = new FileOutputStream(f);
                bm.compress(Bitmap.CompressFormat.PNG, 90, outStream);
                outStream.flush();
                outStream.close();
            }
        } catch (IOException e1) {
            MyLog.d(TAG, e1.getMessage());
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 缓存对比，避免重复查询
     */
    public String getPathSource(String path) {
        // Lookups use only the truncated parent, so consecutive files under the same folder reuse
        // one answer. These cache fields are plain instance fields shared by every caller of the
        // singleton.
        String parentPath = getParentPath(StringUtils.getParent(path));
        if (!StringUtils.isEmpty(lastParentPath) && parentPath.equals(lastParentPath)) {
            // 和上次路径相同，则复用上次结果
            return lastSource;
        }
        lastParentPath = parentPath;
        PathAppInfo pathAppInfo = getPathAppInfo(getAppPathByPath2(parentPath));
        // No matching records gives the localized "other" label.
        if (pathAppInfo == null) {
            lastSource = MyApplication.getContext().getString(R.string.other);
            return lastSource;
        }
        if (!PathStatus.UNKNOWN.equals(pathAppInfo.getPathStatus())) {
            // 应用名
            lastSource = pathAppInfo.getAppNameList().get(0);
        } else {
            // 描述
            lastSource = pathAppInfo.getDes();
        }
        // Stored text may contain carriage returns, which are stripped before returning.
        lastSource = lastSource.replace("\r", "");
        return lastSource;
    }

    /**
     * 截取到第3个'/'之前的路径
     */
    private String getParentPath(String path) {
        // Example: "a/b/c/d" has its third '/' at index 5, giving "a/b/c". A leading '/' counts,
        // and a path with fewer than three slashes is returned whole.
        String result;
        int parentLen = path.length();
        int index = 0;
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (c == '/') {
                index++;
            }
            if (index == 3) {
                parentLen = i;
                break;
            }
        }
        result = path.substring(0, parentLen);
        return result;
    }

    /**
     * Empty input returns null. If any record lists packages, an installed match yields INSTALL
     * with labels and icons; otherwise it yields UNINSTALL with the recorded names. Records with
     * no packages at all give UNKNOWN with a description.
     */
    private PathAppInfo getPathAppInfo(List<AppPath> appPathList) {
        PathAppInfo pathAppInfo;
        if (appPathList.size() > 0) {
            if (containPackage(appPathList)) {
                List<PackageInfo> packageInfoList = getPackageInfo(appPathList);
                if (packageInfoList.size() > 0) {
                    pathAppInfo = initPathAppInfo(packageInfoList);
                } else {
                    pathAppInfo = initPathAppInfo2(appPathList);
                }
            } else {
                pathAppInfo = new PathAppInfo();
                String des = getDes(appPathList);
                pathAppInfo.setDes(des);
                pathAppInfo.setPathStatus(PathStatus.UNKNOWN);
            }
        } else {
            pathAppInfo = null;
        }
        return pathAppInfo;
    }

    /**
     * Stays false if init was never called or its query returned null.
     */
    public boolean isInitAppPath() {
        return initAppPath;
    }
}
