package com.dallezo.traveller.utils;

import android.content.Context;

import java.io.File;

import unnamed.TravellerContract;

/**
 * Wipes what the app stored for its user: the local database and the files kept in cache and
 * storage. Preferences are cleared by the caller (PrefUtils.clearAll).
 */
public class ResetUserDataUtil {

    private ResetUserDataUtil() {
    }

    public static void resetUserData(Context context) {
        context.getContentResolver().delete(TravellerContract.CLEAR_URI, null, null);
        deleteContents(StorageUtils.getCacheFile(context, false));
        deleteContents(StorageUtils.getCacheFile(context, true));
        deleteContents(StorageUtils.getStorageDir(context, false));
        deleteContents(StorageUtils.getStorageDir(context, true));
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
