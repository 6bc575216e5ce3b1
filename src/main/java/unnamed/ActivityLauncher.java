/*
 * Keeps one lazily created shared ActivityLauncher and offers two helpers: one posts a restart
 * task for an activity, delayed when a shared flag is set, and one tests whether a component's
 * named class is a subtype of a given class.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;

public final class ActivityLauncher extends InterstitialAdManager
{
    public static ActivityLauncher getInstance() {
        if( instance == null ) {
            // The second null check under the class lock stops a thread that waited for the lock
            // from replacing an instance another thread has just created.
            synchronized( ActivityLauncher.class ) {
                if( instance == null )
                    instance = new ActivityLauncher();
            }
        }
        // The cast assumes the inherited shared field holds an ActivityLauncher; any other subclass
        // stored there throws ClassCastException.
        return (ActivityLauncher)instance;
    }
 
    final public static class RestartTask extends InterstitialAdManager.AdShowingActivity
    {
        public RestartTask( Activity act ) {
            super( act );
        }
    }
    
    public static void restartActivityDelayed( Activity activity ) {
        ActivityTask restart = new RestartTask( activity );
        Activity act = restart.getActivity();
        
        // The activity must also implement RunnableScheduler, because the task is posted through
        // it, and the cast throws otherwise.
        if( act != null ) {
            long delay = 0;
            
            // The flag is cleared as it is read, so only the first call after it is set waits 800
            // ms; later calls post with a delay of 0.
            if( InterstitialAdManager.AdShowingActivity.enabled ) {
                InterstitialAdManager.AdShowingActivity.enabled = false;
                delay = 800;
            }
            
            ((RunnableScheduler)act).PostDelayed( restart, delay );
        }
    }
    
    /**
     * Loads the class named by the component and tests it against clazz; a null name or a class
     * that cannot be found gives false.
     */
    public static boolean matchesComponentClass(
        ComponentName name, Class<?> clazz ) {
        try {
            if( name != null &&
                clazz.isAssignableFrom( Class.forName( name.getClassName() ) ) ) {
                return true;
            }
        } catch( ClassNotFoundException ignore ) {
        }
        
        return false;
    }
}
