/*
 * Wraps one content URI as a leaf DocFile. Reads and writes go through the ContentResolver of the
 * given or application context, and the name, MIME type and modification time come from
 * single-column provider queries. Existence, readability and writability are tested by opening a
 * stream and closing it again. Parent, child, rename, create and delete operations are not
 * supported and return null, false or empty arrays. The path shown to users is resolved once and
 * then kept in cachedName.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ContentUriFile extends DocFile {
    /**
     * Despite its name, this caches the result of getFilePath, not getName; it stays null until
     * the first call.
     */
    public String cachedName;
    public final Uri uri;
    
    public ContentUriFile(Uri uri) {
        this.uri = uri;
    }
    
    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public String getName() {
        return DumpWriter.queryString(AppContext.getInstance(), uri, OpenableColumns.DISPLAY_NAME, (String) null);
    }

    @Override
    public boolean exists() {
        return canRead();
    }

    @Override
    public String getFilePath() {
        if (cachedName == null) {
            synchronized (uri) {
                String path = DumpWriter.resolvePath(AppContext.getInstance(), uri);
                // When DumpWriter cannot resolve a path, the URI's string form is used, so the
                // cached value is never null once this block has run.
                if (path == null) cachedName = uri.toString();
                else cachedName = path;
            }
        }
        return cachedName;
    }
    
    @Override
    public boolean canRead() {
        try {
            // Any IOException, including the null-stream case raised in openInputStream2, turns
            // into false; exists and isFile both rely on this probe.
            InputStream s = openInputStream2(AppContext.getInstance());
            if (s != null) DumpWriter.closeQuietly(s);
            return true;
        } catch (IOException ex) {
            return false;
        }
    }
    
    @Override
    public InputStream openInputStream2(Context context) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        // The resolver can return null instead of throwing, so that case is turned into an
        // IOException and callers have only one failure path to handle.
        if (in == null) throw new IOException("failed to open " + getFilePath() + " for reading");
        return in;
    }
    
    @Override
    public boolean isFile() {
        return canRead();
    }
    
    @Override
    public OutputStream openOutputStream2(Context context) throws IOException {
        return openOutputStream(context, "w");
    }
    
    public OutputStream openOutputStream(Context context, String mode) throws IOException {
        // The mode string goes to the resolver unchanged; openOutputStream2 passes "w", and
        // canWrite passes "wa".
        OutputStream out = context.getContentResolver().openOutputStream(uri, mode);
        if (out == null) throw new IOException("failed to open " + getFilePath() + " for '" + mode + "' mode");
        return out;
    }
    
    @Override
    public boolean delete() {
        return false;
    }
    @Override
    public DocFile getParent() {
        return null;
    }
    @Override
    public DocFile findChild(String name) {
        return null;
    }
    @Override
    public boolean renameTo(String name) {
        return false;
    }
    @Override
    public boolean isDirectory() {
        return false;
    }
    @Override
    public String getMimeType() {
        AppContext context = AppContext.getInstance();
        // The provider's own "mime_type" column wins when it is non-empty; otherwise the type is
        // guessed from the display name's extension.
        String type = DumpWriter.queryString(context, uri, "mime_type", (String) null);
        if (!TextUtils.isEmpty(type)) {
            return type;
        }

        type = getName();
        if (type != null) {
            String ext = "";
            if (!TextUtils.isEmpty(type)){
                // Example: "Report.PDF" gives the extension "pdf" for the MimeTypeMap lookup. A
                // name with no dot, a trailing dot, or an unknown extension ends up as
                // "text/plain". Only a null name reaches "application/octet-stream".
                int index = type.lastIndexOf('.');
                if (index >= 0) {
                    ext = type.substring(index+1).toLowerCase();
                }
            }

            String mime = null;
            if (!TextUtils.isEmpty(ext)){
                mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            }
            if (TextUtils.isEmpty(mime)){
                mime = "text/plain";
            }
            return mime;
        }
        return "application/octet-stream";
    }
    
    @Override
    public boolean isTreeRoot() {
        return false;
    }
    
    @Override
    public boolean canWrite() {
        try {
            // The probe opens in append mode rather than the "w" used by openOutputStream2, so
            // testing writability does not ask for truncation.
            OutputStream o = openOutputStream(AppContext.getInstance(), "wa");
            if (o != null) DumpWriter.closeQuietly((Closeable) o);
            return true;
        } catch (IOException ex) {
            return false;
        }
    }
    
    @Override
    public DocFile createChild(String name, String mimeType) {
        return null;
    }
    
    @Override
    public DocFile[] listFiles() {
        // Returns a zero-length array rather than null, so callers can loop over the result
        // without a null check.
        return new ContentUriFile[0];
    }
    
    @Override
    public DocFile[] listFilesFiltered(DocFileFilter filter) {
        return new ContentUriFile[0];
    }
    
    @Override
    public long lastModified() {
        // Despite its name, this holds the modification time. It stays -1 when the cursor is null
        // or empty, the column is null, or the query throws.
        long size = -1;
        AppContext context = AppContext.getInstance();
        Uri uri = this.uri;
        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[] { "date_modified" }, null, null, null);
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)){
                size = cursor.getLong(0);
            }
        } catch (Exception e) {
            // ignore
        }finally {
            if (cursor != null) {
                DumpWriter.closeQuietly(cursor);
            }
        }
        return size;
    }
}
