package com.talnovex.clean.utils;

import android.content.Context;

import java.io.File;

public final class CommonUtils {

    private CommonUtils() {
    }

    public static void openFile(Context context, File file) {
        FileUtils.openFile(context, file.getAbsolutePath());
    }
}
