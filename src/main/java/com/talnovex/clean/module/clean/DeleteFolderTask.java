/*
 * Removes one folder on the Cleaner pool: media rows below it are handled first, then the folder
 * is removed with its white entries spared, the affected media paths are broadcast and parent
 * sizes are reduced.
 */
package com.talnovex.clean.module.clean;

import com.talnovex.clean.utils.Shell;

import java.util.List;

public class DeleteFolderTask implements Runnable {

    private final String folderPath;

    private final String db;

    private final List<String> whiteList;

    private final long cleanSize;

    DeleteFolderTask(String folderPath, String DB, List<String> whiteList, long cleanSize) {
        this.folderPath = folderPath;
        this.db = DB;
        this.whiteList = whiteList;
        this.cleanSize = cleanSize;
    }

    @Override
    public void run() {
        /*解决文件不在File表中， 但是有在media表
         */
        List<String> list = Cleaner.instance().dealWithMediaFile(folderPath, whiteList);

        // With a white list only unprotected children are removed; without one the whole tree goes
        // with a single rm -rf.
        if (whiteList.size() > 0) {
            Cleaner.instance().deleteFolderWithWhite(folderPath, db, whiteList);
        } else {
            Shell.run("rm -rf " + shellQuote(folderPath));
            Cleaner.instance().removeFileModel(folderPath);
        }

        Cleaner.instance().broadcast(list);

        // cleanSize is in KB after kept entries are subtracted; a zero or negative value queues no
        // parent update.
        if (cleanSize > 0) {
            Cleaner.instance().getUpdatePool().submit(new UpdateSizeTask(folderPath, cleanSize * -1));
        }
    }

    private static String shellQuote(String arg) {
        return "'" + arg.replace("'", "'\\''") + "'";
    }
}
