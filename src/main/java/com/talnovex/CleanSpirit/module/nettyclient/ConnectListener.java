/*
 * Callbacks for the result of a connection attempt to the server.
 */
package com.talnovex.CleanSpirit.module.nettyclient;

public interface ConnectListener {
    void onConnectSuccess();

    void onConnectFail();
}
