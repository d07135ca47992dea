/*
 * Keeps a CleanRet paired with the DeleteFolderTask it belongs to; both are fixed in the
 * constructor and exposed only through getters.
 */
package com.talnovex.clean.module.clean.bean;

import com.talnovex.clean.module.clean.DeleteFolderTask;

public class CleanFolderRet {

    private CleanRet cleanRet;
    private DeleteFolderTask task;
    public CleanFolderRet(CleanRet cleanRet, DeleteFolderTask task) {
        this.cleanRet = cleanRet;
        this.task = task;
    }

    public CleanRet getCleanRet() {
        return cleanRet;
    }

    public DeleteFolderTask getTask() {
        return task;
    }

}
