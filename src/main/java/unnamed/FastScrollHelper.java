/*
 * Reaches into an AbsListView's private fast-scroll object by reflection so that a down touch can
 * be passed to the view's TouchHandler while the scroller's track is briefly hidden. The
 * constructor resolves the scroller field once per process into static state. getScrollerObject
 * fetches the current scroller and caches its track field, and clearTrackDrawable hides the track
 * and returns what to put back. Both touch entry points run that sequence and report whether
 * hiding happened, keeping the handler's own answer in a flag.
 */
package unnamed;

import android.os.Build;
import android.view.MotionEvent;
import android.widget.AbsListView;

import com.lorsaza.gphone.base.lang.blAccessDarkApis;

import java.lang.reflect.Field;

public class FastScrollHelper {
    /**
     * Set before the lookup, so only the first helper ever tries it, even if the lookup fails; the
     * result is shared by all instances.
     */
    public static boolean initialized;
    public static Field fastScrollerField;
    public boolean trackHandled;
    public Field trackField;
    public boolean dragHandled;
    public Object scroller;
    public AbsListView view;

    public FastScrollHelper(AbsListView view) {
        super();
        this.view = view;
        if(FastScrollHelper.initialized) {
            return;
        }

        FastScrollHelper.initialized = true;
        try {
            try {
                // Tried first; if it is missing, the other name is tried, and if both are missing
                // the field stays null and both touch methods return false.
                FastScrollHelper.fastScrollerField = AbsListView.class.getDeclaredField("mFastScroller");
                FastScrollHelper.fastScrollerField.setAccessible(true);
            }
            catch(NoSuchFieldException e) {
                // fall back to the alternative field name
                try {
                    if(DumpWriter.isReflectionAllowed()) {
                        if(Build.VERSION.SDK_INT >= 29) {
                            blAccessDarkApis.isSupported();
                        }
                        else {
                            blAccessDarkApis.clearClassLoaderField();
                        }

                        FastScrollHelper.fastScrollerField = AbsListView.class.getDeclaredField("mFastScroll");
                    }
                    else {
                        FastScrollHelper.fastScrollerField = AbsListView.class.getDeclaredField("mFastScroll");
                    }

                    FastScrollHelper.fastScrollerField.setAccessible(true);
                }
                catch(NoSuchFieldException e1) {
                    FastScrollHelper.fastScrollerField = null;
                }
            }
        }
        catch(Exception e) {
        }
    }

    public boolean onDragTouch(MotionEvent event) {
        // Only ACTION_DOWN events (masked action 0) are handled, and only with fast scroll on and
        // a resolved scroller field; anything else returns false untouched.
        if(!this.view.isFastScrollEnabled() ||
                FastScrollHelper.fastScrollerField == null ||
                event == null ||
                0 != event.getActionMasked()) {
            return false;
        }

        Object object = this.getScrollerObject();
        if(object != null) {
            // hide the track while the event is handled, then restore it
            Object drawable = this.clearTrackDrawable(object);
            // Null means there is no track field, no track to hide, or a reflection error, so the
            // event is left alone.
            if(drawable != null) {
                // The view must implement TouchHandler. This entry point calls its onTrackTouch
                // and keeps that answer in dragHandled; the true returned below only says the
                // track was hidden.
                this.dragHandled = ((TouchHandler)this.view).onTrackTouch(event);
                if(this.trackField != null) {
                    try {
                        this.trackField.set(object, drawable);
                    }
                    catch(Exception e) {
                    }
                }

                return true;
            }
        }

        return false;
    }

    public boolean onTrackTouch(MotionEvent event) {
        if(!this.view.isFastScrollEnabled() ||
                FastScrollHelper.fastScrollerField == null ||
                event == null ||
                0 != event.getActionMasked()) {
            return false;
        }

        Object object = this.getScrollerObject();
        if(object != null) {
            Object drawable = this.clearTrackDrawable(object);
            if(drawable != null) {
                // Mirror of onDragTouch: here the view's onDragTouch is called and its answer goes
                // to trackHandled.
                this.trackHandled = ((TouchHandler)this.view).onDragTouch(event);
                if(this.trackField != null) {
                    try {
                        this.trackField.set(object, drawable);
                    }
                    catch(Exception e) {
                    }
                }

                return true;
            }
        }
        return false;
    }

    public final Object getScrollerObject() {
        Object object;
        try {
            object = FastScrollHelper.fastScrollerField.get(this.view);
        }
        catch(Exception e) {
            object = null;
        }

        // Same scroller instance as last time, so the cached trackField is still valid and
        // reflection is skipped.
        if(this.scroller == object) {
            return object;
        }

        this.scroller = object;
        if(object != null) {
            Field field = null;
            try {
                // getDeclaredField sees only fields of the scroller's exact runtime class. The
                // drawable field is preferred and the Boolean field is the fallback; with neither,
                // trackField becomes null.
                Field declaredField = object.getClass().getDeclaredField("mTrackDrawable");
                declaredField.setAccessible(true);
                field = declaredField;
            }
            catch(NoSuchFieldException e) {
                try {
                    Field declaredField = object.getClass().getDeclaredField("mHasTrackImage");
                    declaredField.setAccessible(true);
                    field = declaredField;
                }
                catch(NoSuchFieldException e1) {
                }
            }

            this.trackField = field;
        }
        else {
            this.trackField = null;
        }

        return object;
    }

    /**
     * Returns the value to restore, or null when nothing was hidden: no field, a Boolean already
     * false, a null drawable, or a reflection error. For example, true becomes false and
     * Boolean.TRUE is returned.
     */
    public final Object clearTrackDrawable(Object scrollerObject) {
        Field field = this.trackField;
        if(field == null) {
            return null;
        }

        try {
            Object value = field.get(scrollerObject);
            if(value instanceof Boolean) {
                if(!((Boolean)value).booleanValue()) {
                    return null;
                }

                this.trackField.set(scrollerObject, Boolean.valueOf(false));
            }
            else {
                this.trackField.set(scrollerObject, null);
            }

            return value;
        }
        catch(Exception e) {
            return null;
        }
    }

    public interface TouchHandler {
        boolean onDragTouch(MotionEvent evt);

        boolean onTrackTouch(MotionEvent evt);
    }
}
