package com.dallezo.traveller.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Where the app keeps its files, and what kind of file a path holds. The boolean parameters say
 * whether the app's external (shared-storage) folders are wanted; internal ones are used when
 * there is no external storage.
 */
public class StorageUtils {

    private StorageUtils() {
    }

    public static File getCacheFile(Context context, boolean external) {
        File dir = external ? context.getExternalCacheDir() : null;
        return dir != null ? dir : context.getCacheDir();
    }

    public static File getStorageDir(Context context, boolean external) {
        File dir = external ? context.getExternalFilesDir(null) : null;
        return dir != null ? dir : context.getFilesDir();
    }

    /** A named folder (Pictures, Documents) under the storage folder, made if missing. */
    public static File getStorageDir(Context context, String name, boolean external) {
        File dir = new File(getStorageDir(context, external), name);
        dir.mkdirs();
        return dir;
    }

    public static File getPicturesDir(Context context, boolean external) {
        return getStorageDir(context, Environment.DIRECTORY_PICTURES, external);
    }

    /** The file path behind a file: or media content: uri, or null when there is none. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }
        return uri.getPath();
    }

    public static String getPath(Context context, Uri uri) {
        return getPathFromUri(context, uri);
    }

    /** The mime type of a content: uri as its provider reports it, else from the file extension. */
    public static String getMimeType(Context context, String pathOrUri) {
        if (pathOrUri == null) {
            return null;
        }
        if (pathOrUri.startsWith(ContentResolver.SCHEME_CONTENT + ":")) {
            return context.getContentResolver().getType(Uri.parse(pathOrUri));
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(pathOrUri);
        if (TextUtils.isEmpty(extension)) {
            int dot = pathOrUri.lastIndexOf('.');
            extension = dot >= 0 ? pathOrUri.substring(dot + 1) : null;
        }
        return extension == null ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }

    public static String getFileExtension(Context context, String path) {
        String mimeType = getMimeType(context, path);
        String extension = mimeType == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        if (extension == null && path != null && path.lastIndexOf('.') > path.lastIndexOf('/')) {
            extension = path.substring(path.lastIndexOf('.') + 1);
        }
        return extension;
    }

    public static boolean isImageMimeType(String mimeType) {
        return mimeType != null && mimeType.startsWith("image/");
    }

    /** PDF, Word, Excel and plain-text files count as documents. */
    public static boolean isDocumentMimeType(String mimeType) {
        return mimeType != null && (mimeType.equals("application/pdf")
                || mimeType.equals("text/plain")
                || mimeType.equals("application/msword")
                || mimeType.equals("application/vnd.ms-excel")
                || mimeType.startsWith("application/vnd.openxmlformats-officedocument."));
    }

    public static boolean isImageType(String mimeType) {
        return isImageMimeType(mimeType);
    }

    public static boolean isDocumentType(String mimeType) {
        return isDocumentMimeType(mimeType);
    }
}
