package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A native library lookup for a given application context.
 */
public class NativeLibFinder implements LibraryLookup {

    /**
     * Looks for lib/<abi>/<libname> in the base APK, then in each split APK, trying ABIs in the
     * given order. Returns null when nothing matches.
     */
    @Override
    public final LibEntry findLibrary(Context context, String[] abis, String libname, LibLogger logger) {
        final ApplicationInfo info = context.getApplicationInfo();
        final String[] sources;

        // the base APK plus any split APKs
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && info.splitSourceDirs != null
                && info.splitSourceDirs.length != 0) {
            sources = new String[1 + info.splitSourceDirs.length];
            sources[0] = info.sourceDir;
            System.arraycopy(info.splitSourceDirs, 0, sources, 1, info.splitSourceDirs.length);
        } else {
            sources = new String[] {
                    info.sourceDir
            };
        }

        ZipFile z = null;
        for (final String source : sources) {
            // try a few times to open the APK
            for (int i = 0; i < 5; ++i) {
                try {
                    // open the file;
                    z = new ZipFile(new File(source), ZipFile.OPEN_READ);
                } catch (final IOException e) {
                    // I/O error, try again
                    continue;
                }// try ZipFile
                break;
            }// for

            if (z == null) {
                continue;
            }

            // lookup the library for each ABI
            for (int i = 0; i < 5; ++i) {
                for (final String abi : abis) {
                    // On Android File.separatorChar is '/', which matches ZIP entry names.
                    final String s = "lib" + File.separatorChar + abi + File.separatorChar + libname;
                    // the log message is built but not emitted
                    String.format(Locale.US, "Looking for %s in APK %s...", s, source);
                    final ZipEntry entry = z.getEntry(s);
                    if (entry != null) {
                        // The ZipFile stays open inside the returned entry; the caller must close
                        // it.
                        final LibEntry entry2 = new LibEntry(z, entry);
                        return entry2;
                    }
                }
            }

            // Reached only when this APK has no match, so only unmatched archives are closed here.
            try {
                z.close();
            } catch (final IOException cte) {
                // ignore
            }
        }// for sources

        return null;
    }

     /**
      * An found entry.
      */
     public static class LibEntry {

          /**
           * The ZIP file.
           */
          public ZipFile zip;

          /**
           * The entry.
           */
          public ZipEntry entry;

          /**
           * Construct a lib entry.
           * @param zip
           *            the ZIP file.
           * @param entry
           *            the entry.
           */
          public LibEntry(ZipFile zip, ZipEntry entry) {
               this.zip = zip;
               this.entry = entry;
          }
     }
 }
