/*
 * Adapts an androidx DocumentFile to the DocFile API. Queries are passed to the wrapped document,
 * and every child or parent comes back in a new wrapper. Path lookup and stream opening go through
 * the context's ContentResolver. findChild walks a separator-split path and creates any directory
 * that is missing. createChild reuses a child file that has the same name before creating one.
 * Most failures become null, false or an empty array rather than an exception.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/** A {@link DocFile} that wraps a {@link DocumentFile} (Storage Access Framework) object.*/
public final class DocumentFileWrapper extends DocFile {
    /**
     * The wrapped document; it is never reassigned.
     */
    public final DocumentFile document;
    /**
     * Filled by getFilePath on first call; a rename clears it.
     */
    public String uriString;

    public DocumentFileWrapper(DocumentFile document) {
        this.document = document;
    }

    @Override
    public boolean delete() {
        return document.delete();
    }

    @Override
    public boolean isDirectory() {
        return document.isDirectory();
    }

    @Override
    public DocFile getParent() {
        DocumentFile parent = document.getParentFile();
        // At the top of a tree getParentFile gives null, and null is returned instead of a
        // wrapper.
        return parent != null ? new DocumentFileWrapper(parent) : null;
    }

    @Override
    public boolean isFile() {
        return document.isFile();
    }

    @Override
    public long lastModified() {
        return document.lastModified();
    }

    @Override
    public boolean canWrite() {
        return document.canWrite();
    }

    @Override
    public String getMimeType() {
        String mime = document.getType();
        // Used when the provider reports no type.
        return mime != null ? mime : "application/octet-stream";
    }

    @Override
    public String getFilePath() {
        // The value is computed once. A local file path is preferred, and the full URI string is
        // used when DumpWriter.resolvePath gives none.
        if (uriString == null) {
            // The lock is the wrapped document, so wrappers sharing one DocumentFile run the
            // lookup one at a time.
            synchronized (document) {
                AppContext context = AppContext.getInstance();
                Uri uri = document.getUri();
                String filePath = DumpWriter.resolvePath(context, uri);
                if (filePath == null) {
                    uriString = uri.toString();
                } else {
                    uriString = filePath;
                }
            }
        }

        return uriString;
    }

    @Override
    public boolean canRead() {
        return document.canRead();
    }

    @Override
    public Uri getUri() {
        return document.getUri();
    }

    /**
     * Returns true if the document is readable and exists. If it is unreadable but isTreeRoot is
     * true and the URI has a path, the directories are made with mkdirs and true is returned
     * whatever mkdirs reports. A readable document that does not exist returns false.
     */
    public boolean ensureDirectory() {
        if (canRead()) {
            if (exists()) {
                return true;
            }
        } else {
            if (isTreeRoot()) {
                // create the directory for tree root directly
                final Uri isFileUri = getUri();
                String file = isFileUri.getPath();
                if (file != null)  {
                    new java.io.File(file).mkdirs();
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean isTreeRoot() {
        // True when getUri is a file URI, as judged by DocFile.isFileUri.
        return isFileUri(getUri());
    }

    @Override
    public boolean exists() {
        return document.exists();
    }

    @Override
    public String getName() {
        return document.getName();
    }

    @Override
    public OutputStream openOutputStream2(Context context) throws IOException {
        // Opens in "w" mode. A null stream from the resolver becomes an IOException naming the
        // getFilePath value.
        OutputStream ret = context.getContentResolver().openOutputStream(getUri(), "w");
        if (ret == null) {
            throw new IOException(StringUtils2.newBuilder("failed to open ").append(getFilePath()).
                    append(" for '").append("w").append("' mode").toString());
        }
        return ret;
    }

    @Override
    public boolean renameTo(String name) {
        try {
            // The path that getFilePath keeps names the file before the rename.
            uriString = null;
            // Any Throwable from the rename is reported as false.
            return document.renameTo(name);
        } catch (Throwable ex) {
            return false;
        }
    }

    @Override
    public DocumentFileWrapper[] listFiles() {
        // The result is never null: a missing document, an unsupported listing or any other error
        // all give an empty array.
        if (!exists()) {
            return new DocumentFileWrapper[0];
        }
        try {
            DocumentFile[] docFileList = document.listFiles();
            int size = docFileList.length;
            DocumentFileWrapper[] fileList = new DocumentFileWrapper[size];

            for (int i = 0; i < size; ++i) {
                fileList[i] = new DocumentFileWrapper(docFileList[i]);
            }
            return fileList;
        } catch (UnsupportedOperationException uoex) {
            return new DocumentFileWrapper[0];
        } catch (Throwable ex) {
            return new DocumentFileWrapper[0];
        }
    }

    @Override
    public InputStream openInputStream2(Context context) throws IOException {
        InputStream ret = context.getContentResolver().openInputStream(getUri());
        if (ret == null) {
            throw new IOException(StringUtils2.newBuilder("failed to open ").append(getFilePath()).
                    append(" for reading").toString());
        }
        return ret;
    }

    /**
     * Returns null at once when the directory is readable but missing. On a file-URI root, the
     * directory is first ensured and the requested mime is replaced by a fixed value. Otherwise an
     * existing file child with the same name is returned. In every other case a new file is
     * created.
     */
    @Override
    public DocFile createChild(String mime, String name) {
        if (canRead()) {
            if (!exists()) {
                return null; // quick path
            }
        }
        DocumentFileWrapper newChild;
        if (isTreeRoot()) {
            ensureDirectory();
            mime = "null/null";
        } else {
            DocumentFileWrapper[] sibList = listFiles();
            // go through siblings to see if name already exists
            if (sibList.length != 0) {
                // An existing file sibling whose display name (getName) equals name is
                // returned instead of creating another entry.
                for (DocumentFileWrapper file : sibList) {
                    if (file.isFile()) {
                        if (name.equals(file.getName())) {
                            return file;
                        }
                    }
                }
            }
        }

        try {
            // else create a new one
            DocumentFile newFile = document.createFile(mime, name);
            newChild = (newFile != null) ? new DocumentFileWrapper(newFile) : null;
        } catch (Throwable ex) {
            newChild = null;
        }
        return newChild;
    }

    /**
     * Walks the path one segment at a time, entering an existing child directory when its name
     * matches and creating a directory when none matches. For example, "a/b" under a folder that
     * has "a" but not "b" enters "a", creates "b" and returns it. On a file-URI root, each segment
     * is created without searching first.
     */
    @Override
    public DocFile findChild(String name) {
        DocumentFileWrapper current = this;
        // split takes a regex; with "/" as the separator, each segment is a plain name.
        final String[] parts = name.split(File.separator);
        for (final String part : parts) {
            if (current.canRead()) {
                if (!current.exists()) {
                    return null; // quick path
                }
            }

            if (current.isTreeRoot()) {
                current.ensureDirectory();
            } else {
                DocumentFileWrapper[] sibList = current.listFiles();

                int i;
                if (sibList.length != 0) {
                    boolean matching = false;
                    // go through siblings to see if name exists
                    for (i = 0; i < sibList.length; ++i) {
                        DocumentFileWrapper file = sibList[i];
                        if (file.isDirectory() && part.equals(file.getName())) {
                            current = sibList[i];
                            matching = true;
                            break;
                        }
                    }
                    if (matching) {
                        continue;
                    }
                }
            }

            try {
                DocumentFile newFile = current.document.createDirectory(part);
                // A null return or any Throwable below ends the walk, and the method then returns
                // null.
                current = newFile != null ? new DocumentFileWrapper(newFile) : null;
            } catch (Throwable ex) {
                current = null;
            }

            if (current == null) {
                break;
            }

        }

        return current;
    }

    @Override
    public DocFile[] listFilesFiltered(DocFile.DocFileFilter fileFilter) {
        // If no file is rejected, or the listing is empty, the original array is returned
        // unchanged; it is copied only after a removal.
        DocumentFileWrapper[] files = listFiles();
        if (files.length != 0) {
            ArrayList<DocumentFileWrapper> filteredList = new ArrayList<>(Arrays.asList(files));
            Iterator<DocumentFileWrapper> iter = filteredList.listIterator();
            boolean removed = false;
            while (iter.hasNext()) {
                DocumentFileWrapper currentFile = iter.next();
                // check if file matches fileFilter
                if (!fileFilter.accept(currentFile)) {
                    iter.remove();
                    removed = true;
                }
            }

            if (removed) {
                files = filteredList.toArray(new DocumentFileWrapper[0]);
            }
        }
        return files;
    }
}
