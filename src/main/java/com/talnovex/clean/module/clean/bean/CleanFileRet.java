/*
 * Holds a CleanRet together with the DeleteFileTask it goes with; both are set once in the
 * constructor and only read through getters.
 */
package com.talnovex.clean.module.clean.bean;

import com.talnovex.clean.module.clean.DeleteFileTask;

public class CleanFileRet {

    private CleanRet cleanRet;
    private DeleteFileTask task;
    public CleanFileRet(CleanRet cleanRet, DeleteFileTask task) {
        this.cleanRet = cleanRet;
        this.task = task;
    }

    public CleanRet getCleanRet() {
        return cleanRet;
    }

    public DeleteFileTask getTask() {
        return task;
    }

}
