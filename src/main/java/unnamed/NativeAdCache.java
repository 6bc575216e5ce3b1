/*
 * Keeps preloaded native ads in three static lists shared by all instances and guarded by the
 * class lock: sItems, sKeys and sTimestamps hold the ad, its unit id and its insertion time at the
 * same index. Each instance tracks one request. fillIfNeeded starts a load of up to 5 ads only
 * when no ad for the manager's unit id is cached and paused is false. onResult appends each
 * delivered ad, and onProgress or the end of the request clears paused again. takeEntry removes
 * and returns a fresh ad for a unit id, and MemoryTrimListener empties the lists under memory
 * pressure.
 */
package unnamed;

import android.content.ComponentCallbacks2;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Shared cache of preloaded native ads, keyed by ad unit id.
 */
public final class NativeAdCache implements ProgressListener {
    public static boolean sPending;
    public static ArrayList<String> sKeys;
    public static ArrayList<NativeAd2> sItems;
    public static ArrayList<Long> sTimestamps;
    public final BaseAdLoader manager;
    public NativeAdLoader request;
    public boolean paused;

    /**
     * Creates the static lists once. The re-check inside the class lock keeps concurrent first
     * constructions from replacing lists that another thread has already filled. The trim listener
     * is registered only if AppContext exists at that moment.
     */
    public NativeAdCache( BaseAdLoader manager ) {
        this.manager = manager;
        if ( sItems == null ) {
            synchronized ( NativeAdCache.class ) {
                if ( sItems == null ) {
                    AppContext ctx = AppContext.getInstance();
                    if ( ctx != null ) {
                        ctx.addListener( new MemoryTrimListener() );
                    }
                    sItems = new ArrayList<>();
                    sTimestamps = new ArrayList<>();
                    sKeys = new ArrayList<>();
                    sPending = false;
                }
            }
        }
    }

    /**
     * A null unitId asks whether any entry exists at all; otherwise the keys are scanned for an
     * equal one.
     */
    public static boolean hasEntry( String unitId ) {
        synchronized ( NativeAdCache.class ) {
            if ( unitId != null ) {
                if ( sItems != null ) {
                    for ( String key : sKeys ) {
                        if ( unitId.equals( key ) ) {
                            return true;
                        }
                    }
                }
                return false;
            }
            else {
                return sItems != null && sItems.size() > 0;
            }
        }
    }

    /**
     * Same null rule as hasEntry: null counts every entry, and lists not yet created count as 0.
     */
    public static int countEntries( String unitId ) {
        synchronized ( NativeAdCache.class ) {
            if ( unitId != null ) {
                int count = 0;
                if ( sItems != null ) {
                    for ( String key : sKeys ) {
                        if ( unitId.equals( key ) ) {
                            count++;
                        }
                    }
                }
                return count;
            }
            else {
                return sItems != null ? sItems.size() : 0;
            }
        }
    }

    /**
     * Needs the lists created by a constructor first, since it clears them without a null check.
     */
    public static void clearAll() {
        synchronized ( NativeAdCache.class ) {
            sTimestamps.clear();
            sItems.clear();
            sKeys.clear();
        }
    }

    /**
     * Skips the load when the manager is dirty, when an ad for the id from getUnitId(5) is already
     * cached, or while paused shows that a request is running.
     */
    public final synchronized void fillIfNeeded() {
        if ( manager.dirty ) {
            return;
        }

        if ( countEntries( manager.getUnitId( 5 ) ) >= 1 ) {
            return;
        }

        if ( !paused ) {
            startRequest( 5 );
        }
    }

    public final synchronized void pause() {
        paused = true;
    }

    @Override
    public synchronized void onProgress( int curCount ) {
        request = null;
        resume();
    }

    @Override
    public synchronized void onResult( NativeAd2 item ) {
        if ( request != null ) {
            String key = request.adUnitId;

            // The three lists are appended in the same order under one lock, so their indexes stay
            // aligned for takeEntry.
            synchronized ( NativeAdCache.class ) {
                sItems.add( item );
                sKeys.add( key );
                sTimestamps.add( System.currentTimeMillis() );
            }

            // The request stays current until it has loaded maxAds; with maxAds 5, the fifth
            // result clears it, and resume below lets fillIfNeeded start again.
            if ( request.loadedCount >= request.maxAds ) {
                request = null;
            }

            if ( countEntries( key ) < 1 ) {
                fillIfNeeded();
            }
        }

        if ( request == null ) {
            resume();
        }
    }

    @Override
    public void onDone() {
    }

    public final synchronized void resume() {
        paused = false;
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    public final synchronized void startRequest( int maxAds ) {
        // Pausing before createAd keeps fillIfNeeded from starting a second load while this one is
        // being created.
        pause();
        request = manager.createAd( maxAds, this, NativeAdCache.sPending );
    }

    /**
     * Walks the three lists in step and removes each entry whose key equals unitId until a fresh
     * one is found. An ad added 30 minutes ago is returned, because timestamp + 3600000 is still
     * at least now. One added 61 minutes ago is destroyed, and the walk goes on. Returns null when
     * nothing fresh matches.
     */
    public final NativeAd2 takeEntry( String unitId ) {
        NativeAd2 item;
        synchronized ( NativeAdCache.class ) {
            if ( sItems.size() > 0 ) {
                long maxAge = System.currentTimeMillis();
                Iterator<NativeAd2> itr = sItems.iterator();
                Iterator<Long> itrTimestamp = sTimestamps.iterator();
                Iterator<String> itrKey = sKeys.iterator();
                while ( itr.hasNext() ) {
                    item = itr.next();
                    long timestamp = itrTimestamp.next();
                    String key = itrKey.next();
                    if ( key.equals( unitId ) ) {
                        itr.remove();
                        itrTimestamp.remove();
                        itrKey.remove();
                        // entries older than one hour are discarded
                        if ( timestamp + 3600000L >= maxAge ) {
                            return item;
                        }
                        else {
                            item.Destroy();
                        }
                    }
                }
                return null;
            }
            else {
                return null;
            }
        }
    }

    /**
     * Clears the cache only at the running-low and running-critical trim levels, only when no
     * activity is counted, and then requests a garbage collection.
     */
    public static final class MemoryTrimListener extends AppContext.AppListener {
        @Override
        public void onTrimMemory2( int level ) {
            switch ( level ) {
                case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
                case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
                    if ( AppContext.getInstance().activityCount <= 0 ) {
                        NativeAdCache.clearAll();
                        System.gc();
                    }
                    break;
            }
        }
    }
}
