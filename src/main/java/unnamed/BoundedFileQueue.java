/*
 * Wraps a FileQueue so that adding bytes, removing the first n items and clearing all report
 * success as a boolean instead of throwing. On any Throwable each of them logs it, deletes the
 * backing file and makes the host reset. The nested Factory checks the file before any queue is
 * built and deletes it if it has already reached the size limit; createQueue then opens a
 * BoundedFileQueue over the same file with the factory's settings. The three mutators synchronize
 * on the queue instance, so they never interleave.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The bounded version to keep the file under a given limit.
 */
public final class BoundedFileQueue extends FileQueue {
    public final boolean logErrors;
    public final BoundedFileQueue.Host host;

    private BoundedFileQueue(
            File file, RandomAccessFile reader, boolean readOnly, boolean isDaemon, boolean logErrors, long sizeLimit,
            BoundedFileQueue.Host host ) throws IOException {
        super( file, reader, readOnly, isDaemon );
        this.logErrors = logErrors;
        this.host = host;
    }

    /**
     * A false result means the backing file has already been deleted, so the caller should treat
     * the queued contents as lost; removeAllItems and addBytes follow the same rule.
     */
    public synchronized boolean removeTop( int n ) {
        try {
            remove( n );
            return true;
        }
        catch ( Throwable e ) {
            logError( logErrors, e, "failed to remove top " + n + " items from " + file.getAbsolutePath() );
            deleteFile();
            return false;
        }
    }

    /**
     * Does nothing when the file is null or already gone. A failing delete is ignored and reset
     * still runs, so host must be a QueueManager or the cast throws ClassCastException.
     */
    public final void deleteFile() {
        if ( file != null && file.exists() ) {
            try {
                file.delete();
            }
            catch ( Throwable ignored ) {
            }
            ( (QueueManager) host ).reset();
        }
    }

    public synchronized boolean removeAllItems() {
        try {
            clear();
            return true;
        }
        catch ( Throwable e ) {
            logError( logErrors, e, "failed to remove all items from " + file.getAbsolutePath() );
            deleteFile();
            return false;
        }
    }

    public synchronized boolean addBytes( byte[] data ) {
        try {
            write( data, 0, data.length );
            return true;
        }
        catch ( Throwable e ) {
            logError( logErrors, e, "failed to add " + data.length + " bytes to " + file.getAbsolutePath() );
            deleteFile();
            return false;
        }
    }

    /**
     * When logErrors is true, only the Throwable reaches handleError and msg is dropped; otherwise
     * msg is logged with it.
     */
    public static void logError( boolean logErrors, Throwable e, String msg ) {
        if ( logErrors ) {
            AppContext.getInstance().handleError( e );
        }
        else {
            AppContext.logError( e, msg, true );
        }
    }

    public static final class Factory extends QueueFactory {
        public boolean logErrors;
        public final Host host;
        public long sizeLimit;

        public Factory( File file, boolean logErrors, long sizeLimit, Host host ) {
            super( file );

            boolean isNew = true;
            // File.length is 0 for a missing file, so a new path passes unless sizeLimit is 0 or
            // less; with sizeLimit 1048576, a 2000000 byte file is logged and deleted.
            if ( file.length() >= sizeLimit ) {
                isNew = false;
                String msg = StringUtils2.newBuilder( "reset " )
                        .append( file.getAbsolutePath() ).append( " as the file size " )
                        .append( file.length() ).append( " bytes >= " ).append( sizeLimit ).append( " when " )
                        .append( "init" )
                        .toString();
                logError( logErrors, new IllegalArgumentException( msg ), msg );
            }
            if ( !isNew ) {
                try {
                    file.delete();
                }
                catch ( Throwable ignored ) {
                }
            }

            this.logErrors = logErrors;
            this.host = host;
            this.sizeLimit = sizeLimit;
        }

        @Override
        public FileQueue createQueue( RandomAccessFile reader ) throws IOException {
            return new BoundedFileQueue( file, reader, readOnly, isDaemon, logErrors, sizeLimit, host );
        }
    }

    public interface Host {
    }
}
