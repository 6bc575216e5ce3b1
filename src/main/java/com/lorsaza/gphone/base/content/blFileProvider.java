package com.lorsaza.gphone.base.content;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Shares the app's files (exports, backups, the log) with other apps as content URIs. Declared in
 * the manifest under the authority from getAuthority, with the folders of res/xml/file_paths.
 */
public class blFileProvider extends FileProvider {

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    public static PathStrategy getPathStrategy(Context context, String authority) {
        return new PathStrategy(context, authority);
    }

    /**
     * Lets the app that receives the intent read the URI (the platform moves EXTRA_STREAM into the
     * intent's clip data, which the flag covers).
     */
    public static void grantReadPermission(Context context, Intent intent, Uri uri) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /** Maps files under the shared folders to content URIs of one authority. */
    public static final class PathStrategy {
        public final Context context;
        public final String authority;

        public PathStrategy(Context context, String authority) {
            this.context = context;
            this.authority = authority;
        }

        /** Throws IllegalArgumentException for a file outside the shared folders. */
        public Uri getUriForFile(File file) {
            return FileProvider.getUriForFile(context, authority, file);
        }
    }
}
