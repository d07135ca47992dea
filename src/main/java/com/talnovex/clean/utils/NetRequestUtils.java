package com.talnovex.clean.utils;

import com.talnovex.clean.config.Config;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

import io.reactivex.Observable;

/**
 * Plain requests: a GET whose JSON answer is parsed with fastjson, and the reachability check the
 * splash screen waits for. URLs go through {@link ServerUrl#resolve(String)}.
 */
public final class NetRequestUtils {

    private static final int PROBE_TIMEOUT_MS = 3_000;

    private NetRequestUtils() {
    }

    /** GETs {@code url}; the Observable emits the parsed answer or fails. */
    public static <T> Observable<T> getHttp(String url, Class<T> clazz) {
        return ApiClient.request(url, clazz);
    }

    /**
     * Whether the network is usable for the app: a TCP connection to the backend's host and port
     * (the resolved {@link Config#BASE_URL2}) opens within three seconds. Blocking; callers run it
     * off the main thread.
     */
    public static boolean verifyNetworkUsable() {
        try {
            URL base = new URL(ServerUrl.resolve(Config.BASE_URL2 + "/"));
            int port = base.getPort() != -1 ? base.getPort() : base.getDefaultPort();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(base.getHost(), port), PROBE_TIMEOUT_MS);
                return true;
            }
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
