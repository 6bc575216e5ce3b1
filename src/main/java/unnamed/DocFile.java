package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.lorsaza.gphone.base.content.blFileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file or folder, local or from the Storage Access Framework.
 */
public abstract class DocFile {

    public abstract String getMimeType();

    public abstract String getName();

    public abstract DocFile getParent();

    public abstract String getFilePath();

    public abstract Uri getUri();

    /**
     * Only file URIs are converted. Any other scheme is returned unchanged, and on any failure the
     * original file URI comes back, so this never returns null for a non-null getUri().
     */
    public Uri toShareableUri(Context context) {
        Uri uri = getUri();
        if (isFileUri(uri)) {
            try {
                String authority = blFileProvider.getAuthority(context);
                File file = new File(getFilePath());
                Uri barreUri = null;
                try {
                    // A path the provider cannot map lands here, leaving barreUri null.
                    barreUri = blFileProvider.getPathStrategy(context, authority).getUriForFile(file);
                } catch (Exception e) {
                    // Cannot allocate any Uri
                }

                if (barreUri != null) {
                    return barreUri;
                } else {
                    return uri;
                }
            } catch (Exception e) {}
        }
        return uri;
    }

    /**
     * getScheme() is null for relative URIs, and equalsIgnoreCase(null) returns false, so such
     * URIs are treated as non-file.
     */
    public static boolean isFileUri(Uri uri) {
        String scheme = uri.getScheme();
        return "file".equalsIgnoreCase(scheme);
    }

    public abstract boolean exists();

    public abstract boolean isDirectory();

    public abstract boolean isFile();

    public abstract boolean isTreeRoot();

    public abstract long lastModified();

    public abstract boolean canRead();

    public abstract boolean canWrite();

    public abstract boolean delete();

    public abstract InputStream openInputStream2(Context context) throws IOException ;
    public abstract OutputStream openOutputStream2(Context context) throws IOException ;
    public abstract DocFile createChild(String name, String mimeType);
    public abstract DocFile findChild(String name);
    public abstract DocFile[] listFilesFiltered(DocFileFilter filter);
    public abstract DocFile[] listFiles();
    public abstract boolean renameTo(String name);

    /**
     * A filter used with {@link DocFile#listFilesFiltered(DocFileFilter)}.
     */
    public interface DocFileFilter {
        /**
         * Decides if a given DocFile should be in the filtered list.
         * @return true if the file should be in the list, otherwise, false
         */
        boolean accept(DocFile file);
    }

    /**
     * Returns null for a file URI without a path, for a scheme other than file or content, and
     * when wrapping throws.
     */
    public static DocFile fromUri(Context context, Uri uriFile){
        if ("file".equalsIgnoreCase(uriFile.getScheme())) {
            String path = uriFile.getPath();
            if (path != null) {
                File file = new File(path);
                return new DocumentFileWrapper(DocumentFile.fromFile(file));
            } else return null;
        } else {
            // DocumentsContract first appeared in API 19 (KITKAT), so older devices fall through
            // to the content-scheme check.
            boolean isDocUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uriFile);
            try {
                if (isDocUri) {
                    DocumentFile df = DocumentFile.fromSingleUri(context, uriFile);
                    if (df != null) {
                        return new DocumentFileWrapper(df);
                    } else return null;
                } else if ("content".equalsIgnoreCase(uriFile.getScheme())) {
                    return new ContentUriFile(uriFile);
                }
            } catch (Throwable e) {}
        }
        return null;
    }

    /**
     * Returns null when the path names an existing regular file.
     */
    public static DocFile fromPath(Context context, final String path) {
        String native_path = null;
        if (DumpWriter.isFilePath(path)) native_path = path;
        Uri src_uri;

        // Input that is not a plain path is parsed as a URI. A file URI is reduced to its path so
        // both forms follow the same local-file branch.
        if (native_path == null) {
            src_uri = Uri.parse(path);
            if (isFileUri(src_uri)) {
                native_path = src_uri.getPath();
            }
        } else src_uri = null;

        if (native_path != null) { // Local file path
            File file = new File(native_path);
            // Missing paths and directories are wrapped, so a not-yet-created file or folder is
            // still accepted.
            if (!file.exists() || file.isDirectory()) {
                return new DocumentFileWrapper(DocumentFile.fromFile(file));
            } else return null;
        }

        if ("file".equalsIgnoreCase(src_uri.getScheme())) {
            String tmp = src_uri.getPath();
            if (!TextUtils.isEmpty(tmp)) {
                File file = new File(tmp);
                return new DocumentFileWrapper(DocumentFile.fromFile(file));
            } else return null;
        } else { // Document tree uri
            try {
                // Throws IllegalArgumentException when src_uri is not a tree URI; the catch below
                // turns that into null. A tree URI that already names a child document keeps that
                // child; a bare tree URI resolves to the tree's root document.
                DocumentFile tree_magic_ret = DocumentFile.fromTreeUri(context, src_uri);

                // Stays null below API 21 (LOLLIPOP), so older devices get null for tree URIs.
                if (tree_magic_ret != null) return new DocumentFileWrapper(tree_magic_ret);
            } catch (Throwable e) {}
        }

        return null;
    }
}
