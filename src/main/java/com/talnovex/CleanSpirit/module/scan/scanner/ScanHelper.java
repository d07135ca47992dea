/*
 * Holds process-wide scan state in a lazily built singleton. That state is the ranked folder
 * patterns that decide which directories are walked in depth, the list of folders sized on their
 * own, and the counters that turn scan work into progress percentages and a single finish event.
 * Construction reads the custom depth folders and alone folders from SQLite and stamps the start
 * time, so elapsed times are measured from the first call to instance(). Scanner code bumps the
 * counters while callers poll the percentage getters, and the finish check and post run under the
 * instance lock.
 */
package com.talnovex.CleanSpirit.module.scan.scanner;

import com.talnovex.CleanSpirit.module.scan.bean.ScanSimplyFinishEvent;
import com.talnovex.CleanSpirit.module.scan.bean.ScanSimplyProgressEvent;
import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.clean.sqlite.SqLiteProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class ScanHelper {

    private final String TAG = ScanHelper.class.getSimpleName();
    /**
     * Matches, after lowercasing, any path ending in /micromsg/, then a 32-character segment with
     * no whitespace, then /voice2.
     */
    private static final String SKIP_PATH_REGEX = "\\S*/micromsg/\\S{32}/voice2$";
    /**
     * Checked in insertion order and the first match wins, so a pattern listed earlier hides a
     * later one that also matches.
     */
    private List<DepthScanRegex> depthScanRegexList;
    private List<String> aloneDuList;//只du未遍历的文件夹

    private ScanHelper() {
        depthScanRegexList = new ArrayList<>();
        // This empty list is replaced by the query result in initDepthScanInfo.
        aloneDuList=new ArrayList<>();
        initDepthScanInfo();
    }

    public static ScanHelper instance() {
        return Holder.instance;
    }

    private static class Holder {
        /**
         * The holder class defers construction, and with it the database reads, until instance()
         * is first called; class initialization makes that creation happen once.
         */
        static ScanHelper instance = new ScanHelper();
    }

    private void initDepthScanInfo() {
        //初始化各个APP的必须要遍历的文件夹
        DepthScanRegex tencentRegex = new DepthScanRegex("\\S*/tencent$", 12);
        depthScanRegexList.add(tencentRegex);

        DepthScanRegex androidRegex = new DepthScanRegex("\\S*/android$", 11);
        depthScanRegexList.add(androidRegex);

        DepthScanRegex dataRegex = new DepthScanRegex("\\S*/android/data$", 10);
        depthScanRegexList.add(dataRegex);

        DepthScanRegex wxRegex = new DepthScanRegex("\\S*/android/data/com\\.tencent\\.mm$", 9);
        depthScanRegexList.add(wxRegex);

        DepthScanRegex mobileQRegex = new DepthScanRegex("\\S*/mobileqq$", 8);
        depthScanRegexList.add(mobileQRegex);

        DepthScanRegex micromsgRegex = new DepthScanRegex("\\S*/micromsg$", 7);
        depthScanRegexList.add(micromsgRegex);

        DepthScanRegex md5Regex = new DepthScanRegex("\\S*/micromsg/\\S{32}$", 2);
        depthScanRegexList.add(md5Regex);

        DepthScanRegex md5ImageRegex = new DepthScanRegex("\\S*/micromsg/\\S{32}/image2$", 1);
        depthScanRegexList.add(md5ImageRegex);
        MyLog.d(TAG,"initDepthScanInfo ");
        //自定义添加下来文件夹
        List<String> customList = SqLiteProxy.instance().queryString("depth_du_folder.db",
                "select path from depth_du_folder", null);
        for (String path : customList) {
            // Each stored path becomes an end-anchored regex used verbatim, so it only matches a
            // lowercased path ending with that text, and any regex metacharacters in the path keep
            // their meaning.
            DepthScanRegex regex = new DepthScanRegex(path + "$", 3);
            depthScanRegexList.add(regex);
        }
        //初始化du超时的文件夹
        aloneDuList =SqLiteProxy.instance().queryString("alone_du_folder.db",
                "select path from alone_du_folder", null);
        // Field initializers have already set this to 0; overwriting it here makes elapsed times
        // count from singleton construction.
        startScanTime=System.currentTimeMillis();
    }

    void addFileCount(){
        fileCount++;
    }


    long getFileCount(){
        return fileCount;
    }

    void addSaveCount(){
        saveCount++;
    }

    long getSaveCount(){
        return saveCount;
    }

    /**
     * Exact string match against the stored list, so case and trailing slashes must agree.
     */
    boolean isAloneDu(String path){
        return aloneDuList.contains(path);
    }

    private List<String> micromsg32List = new ArrayList<>();

    private List<String> getMicromsg32List() {
        return micromsg32List;
    }


    /**
     * Merges entries into the list, skipping any already present so it holds no duplicates.
     */
    public void initMicromsg32(List<String> micromsg32List) {

        for (String path : micromsg32List) {
            if (!this.micromsg32List.contains(path)) {
                this.micromsg32List.add(path);
            }
        }
    }


    /**
     * A parent that starts with any registered entry plus /image2 is routed to the image database;
     * e.g. entry /x/micromsg/<32 chars> sends parent /x/micromsg/<32 chars>/image2/ab to
     * file_model32_image.db, and everything else goes to file_model.db.
     */
    public String getFileDbName(String parent) {
        for (String micromsg : ScanHelper.instance().getMicromsg32List()) {
            if (parent.startsWith(micromsg + "/image2")) {
                return "file_model32_image.db";
            }
        }
        return "file_model.db";
    }


    /*
    从深度路径列表中获取最接近目录的路径
     */
    public DepthScanPath getDepthScanInfo(String path) {
        // The patterns are lowercase, so matching uses a lowercased copy, while the returned
        // DepthScanPath keeps the original case; e.g. .../Android/data becomes .../android/data,
        // fails the first two patterns and matches /android/data$, giving rank 10.
        String folderPath = path.toLowerCase();
        DepthScanPath depthScanPath = null;
        for (DepthScanRegex depthScanRegex : depthScanRegexList) {
            try {
                // Each pattern is compiled on every call; a failure for one entry, such as a
                // custom path that is not a valid regex, is caught and the loop moves on to the
                // next.
                Pattern pattern = Pattern.compile(depthScanRegex.getRegex());
                Matcher matcher = pattern.matcher(folderPath);
                if (matcher.find()) {
                    depthScanPath = new DepthScanPath(path, depthScanRegex.getOrderValue());
                    // Rank 2 marks a 32-character folder directly under micromsg; it is kept for
                    // getFileDbName and inserted into image32.db on every match, while the
                    // in-memory list stays free of duplicates.
                    if (depthScanRegex.getOrderValue() == 2) {
                        if (!micromsg32List.contains(path)) {
                            micromsg32List.add(path);
                        }
                        SqLiteProxy.instance().execSQL("image32.db",
                                "insert into image32(path) values(?)",
                                new String[]{path});
                    }
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (depthScanPath != null) {
            MyLog.d(TAG,"getDepthScanInfo "+path+" is depth path");
        }else if(path.contains("Android")){
            MyLog.d(TAG,"getDepthScanInfo "+path+" null");
        }
        return depthScanPath;
    }

    /**
     * Compiles SKIP_PATH_REGEX on each call and tests it against the lowercased path.
     */
    boolean isSkipPath(String path) {
        path = path.toLowerCase();
        Pattern pattern = Pattern.compile(SKIP_PATH_REGEX);
        Matcher matcher = pattern.matcher(path);
        return matcher.find();
    }


    /**
     * Counters for the root sizing pass; each update replaces the Integer object and is done under
     * the instance lock.
     */
    private Integer totalDuNum = 0;
    private Integer hasDuNum = 0;
    private long fileCount=0;
    private long saveCount=0;

    /**
     * Quick-scan counters: the total comes from addLess4DuNum and the completed count from
     * hasDuLess4.
     */
    private Integer totalLess4DuNum = 0;
    private Integer hasLess4DuNum = 0;

    private long startScanTime=0;
    /**
     * Once set, nothing in this class clears it, so the finish event is posted at most once per
     * instance; volatile makes the flag visible across threads.
     */
    private volatile boolean hasSendScanSimplyFinishEvent=false;

    void addLess4DuNum(int duCount) {
        synchronized (this) {
            totalLess4DuNum = totalLess4DuNum + duCount;
        }
    }

    void hasDuLess4() {
        synchronized (this) {
            hasLess4DuNum = hasLess4DuNum + 1;
            // Float division keeps the ratio from truncating to 0 before scaling; e.g. 3 of 4
            // gives 0.75 * 100 = 75.
            int per=(int) (((float) hasLess4DuNum / (float) totalLess4DuNum) * 100);
            EventBus.getDefault().post(new ScanSimplyProgressEvent(per));
            // equals compares values, which == on Integer objects does not do reliably outside the
            // small boxed-value cache.
            if (totalLess4DuNum.equals(hasLess4DuNum)&&!hasSendScanSimplyFinishEvent) {
                // Elapsed time is taken before the sleep, so the reported value excludes it.
                long coastTime=System.currentTimeMillis()-startScanTime;
                MyLog.d(TAG, "simply scan coast: " + coastTime);
                MyLog.traceLog(Thread.currentThread().getStackTrace()[2].getClassName()+"->"+Thread.currentThread().getStackTrace()[2].getLineNumber());
                // The commit comes before the post, so pending writes to file_model.db are
                // committed by the time the event is sent.
                SqLiteProxy.instance().commit("file_model.db");
                // A run shorter than two seconds is held for two seconds before posting; the lock
                // stays held, so other counter updates wait too.
                if(coastTime<2000){
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Integer division turns milliseconds into whole seconds; e.g. 3500 ms becomes 3.
                ScanSimplyFinishEvent finishEvent=new ScanSimplyFinishEvent(coastTime/1000);
                // Sticky posting keeps the event for subscribers that register after it is sent.
                EventBus.getDefault().postSticky(finishEvent);
                hasSendScanSimplyFinishEvent=true;
            }

        }

    }


    /**
     * Polling path that can also fire the finish event if hasDuLess4 has not; the check and post
     * run under the same lock, so only one path posts.
     */
    public String getSimplyScanPer() {
        // Stays 0% until a quick-scan total has been added.
        String per="0%";
        if (totalLess4DuNum > 0) {
            // The percentage uses counts read outside the lock, so it may lag an update in
            // progress.
            per=(int) (((float) hasLess4DuNum / (float) totalLess4DuNum) * 100) + "%";
            synchronized (this) {
                if (totalLess4DuNum.equals(hasLess4DuNum)&&!hasSendScanSimplyFinishEvent) {
                    long coastTime=System.currentTimeMillis()-startScanTime;
                    MyLog.d(TAG, "simply scan coast: " + coastTime);
                    SqLiteProxy.instance().commit("file_model.db");
                    if(coastTime<2000){
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    ScanSimplyFinishEvent finishEvent=new ScanSimplyFinishEvent(coastTime/1000);
                    EventBus.getDefault().postSticky(finishEvent);
                    hasSendScanSimplyFinishEvent=true;
                }
            }
        }
        return per;
    }
    /**
     * Milliseconds since singleton construction.
     */
    long getCoastTime(){
        return System.currentTimeMillis() - startScanTime;
    }

    void addDuNum(int duNum) {
        synchronized (this) {
            totalDuNum = totalDuNum + duNum;
        }

    }

    void hasDu() {
        synchronized (this) {
            hasDuNum = hasDuNum + 1;
        }

    }

    /**
     * Unsynchronized read that returns 0 until a root total is added; e.g. 5 of 20 gives 25.
     */
    public int getRootScanPer() {
       return    totalDuNum>0?(int) (((float) hasDuNum / (float) totalDuNum) * 100):0;

    }
}
