/*
 * Runs one shell command and returns its standard output as a list of lines, for callers that
 * parse ls or df output.
 */
package com.talnovex.clean.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class Shell {

    private Shell() {

    }

    private static final String TAG = "Shell ScanRoot";

    /**
     * Never returns null: an IOException yields the lines read so far, possibly none. Standard
     * error is not read, and waitFor runs only after output reaches end of stream, so the call
     * blocks until the command finishes; an interrupt is logged and the lines are still returned.
     */
    public static List<String> run(String command) {
        List<String> response = new ArrayList<>();
        Process process = null;
        try {
            // through the shell, so that the quoting the callers give their paths holds
            process = Runtime.getRuntime().exec(new String[]{"sh", "-c", command});
            InputStreamReader reader = new InputStreamReader(process.getInputStream());
            BufferedReader br = new BufferedReader(reader);
            String line;
            while ((line = br.readLine()) != null) {
                response.add(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            MyLog.d(TAG, MyLog.getStackTrace(e));
        } finally {
            if (process != null) {
                try {
                    process.waitFor();
                } catch (IllegalThreadStateException e) {
                    process.destroy();
                    MyLog.d(TAG, MyLog.getStackTrace(e));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    MyLog.d(TAG, MyLog.getStackTrace(e));
                }
            }
        }
        return response;
    }

}
