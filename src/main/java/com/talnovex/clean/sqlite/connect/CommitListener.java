/*
 * Callback signalling that a commit has finished.
 */
package com.talnovex.clean.sqlite.connect;

public interface CommitListener {
    void onCommitFinish();
}
