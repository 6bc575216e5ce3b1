/*
 * Tracks one runtime permission request for a host, which can be an Activity, an androidx Fragment
 * or a platform Fragment, and routes its result. When the host's result code matches, it checks
 * that all permissions are held. It then reports newly granted ones once through the host's
 * PermissionCallback and reflectively calls the host method annotated with MethodIds for
 * callbackId. Otherwise it requests the permissions again. showNotGrantedDialog either lists the
 * missing permissions in its own dialog or hands them to the host, and the paths that use
 * PermissionCallback cast the host to it.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.collection.ArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class PermissionHelper {

    public interface PermissionCallback extends ActivityCompat.OnRequestPermissionsResultCallback {
        void requestPermissions2(int i, List<String> list);

        void showPermissionsRationale(int i, List<String> list);
    }

    /**
     * Defaults to an empty array. Setting requestCode to -1 makes onRequestPermissionsResult
     * ignore every result.
     */
    public String permissions[] = new String[0];
    public ArrayMap<String, String> permissionLabels;
    public Object host;
    public int requestCode;
    public int callbackId;
    /**
     * Holds the permissions already passed to requestPermissions2. The list only grows, so each
     * permission is reported at most once per helper.
     */
    public final ArrayList<String> requestedPermissions = new ArrayList<>();
    /**
     * When true, the helper builds its own not-granted dialog; when false, it hands the list to
     * the host's showPermissionsRationale.
     */
    public boolean showRationale;
    
    @SuppressLint("NewApi")
    public boolean onRequestPermissionsResult(int requestCode) {
        if (
            this.requestCode != -1
                && requestCode == this.requestCode ) {
            Activity act = getActivity2(host);
            // A missing activity counts as not granted, which leads to a new request.
            if (act == null ?
                false : PermissionUtils.hasAllPermissions(act, 
                        this.permissions)) {
                int permSize = permissions.length;
                int requestedSize = requestedPermissions.size();
                // Matching sizes skip the scan entirely. For example, with permissions {A,B} and
                // requested {A}, permr becomes [B] and requested grows to {A,B}, so the next
                // granted result skips straight to the annotated method.
                if (requestedSize != permSize) {
                    ArrayList<String> permr = new ArrayList<>();
                    for (String perm : permissions) {
                        if (!requestedPermissions.contains(perm)) {
                            permr.add(perm);
                            requestedPermissions.add(perm);
                        }
                    }
                    if (!permr.isEmpty()) {
                        PermissionCallback callback = (PermissionCallback) host;
                        callback.requestPermissions2(callbackId, permr);
                    }
                }
                // The annotated method runs on every fully granted result, even when nothing new
                // was reported.
                invokeAnnotatedMethod(host, 
                        callbackId);
            } else {
                // Re-requests the whole permission set, passing callbackId as the request code.
                requestPermissionsFor(host, 
                        permissions, 
                        callbackId);
            }
            return true;
        }
        return false;
    }

    public final void showNotGrantedDialog(final List<String> notGranted) {
        if (showRationale) {
            Activity act = getActivity2(host);
            if (act != null) {
                ArrayList<String> labels = new ArrayList<>(), desc = new ArrayList<>();
                for (String perm : notGranted) {
                    labels.add(PermissionUtils.getPermissionLabel(act.getPackageManager(), perm));
                    // The description is null when there is no map or no entry for the permission,
                    // and the adapter then hides that row's description.
                    String description = permissionLabels == null ?
                            null : permissionLabels.get(perm);
                    desc.add(description);
                }

                View block = LayoutInflater.from(act).inflate(
                        R.layout.gab__permission_not_granted_dlg_content,
                        null, false);
                AlertDialog.Builder dlg =
                        new AlertDialog.Builder(act);
                // The dialog's only button uses the cancel text and is handled by
                // NotGrantedCancelListener. Because the dialog is not cancelable, back presses and
                // outside taps do not dismiss it.
                dlg.setPositiveButton(android.R.string.cancel, 
                        new NotGrantedCancelListener(this, 
                                notGranted));
                dlg.setCancelable(false);
                dlg.setView(block);
                AlertDialog dialog = dlg.create();

                TextView tv = (TextView) CommonUtils.findRequiredView(block, R.id.text);
                tv.setText(StringIds.bab_app_permissions_not_grant);

                ListView list = (ListView) CommonUtils.findRequiredView(block, R.id.list);
                list.setAdapter(new PermissionListAdapter(act, labels, desc));
                // Row clicks go to PermissionItemClickListener, which receives the not-granted
                // list, the activity and the dialog.
                list.setOnItemClickListener(
                            new PermissionItemClickListener(this, 
                            notGranted, 
                            act, 
                            dialog));

                dialog.show();

                // The width is set after show(), so the shown window takes the full-width,
                // wrap-height layout.
                Window w = dialog.getWindow();
                if (null != w) {
                    w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, 
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    WindowManager.LayoutParams wlp = w.getAttributes();
                    w.setAttributes(wlp);
                }
            }
        } else {
            PermissionCallback callback = (PermissionCallback) host;
            callback.showPermissionsRationale(callbackId, 
                    notGranted);
        }
    }
    
    /**
     * Returns the Activity itself or a fragment's activity, which is null for a detached fragment.
     * Any other host gives null.
     */
    public static Activity getActivity2(Object host) {
        if (host instanceof Activity) {
            return (Activity)host;
        } else if (host instanceof Fragment) {
            return ((Fragment) host).getActivity();
        } else if (host instanceof android.app.Fragment) {
            return ((android.app.Fragment) host).getActivity();
        }
        return null;
    }

    /**
     * Binds the parallel label and description lists, matched by position, so both must have the
     * same length.
     */
    public static final class PermissionListAdapter extends BaseAdapter {
        public final LayoutInflater inflater;
        public final ArrayList<String> labels;
        public final ArrayList<String> descriptions;

        public PermissionListAdapter(Context context, 
                ArrayList<String> labels, 
                ArrayList<String> descriptions) {
            inflater = LayoutInflater.from(context);
            this.labels = labels;
            this.descriptions = descriptions;
        }

        @Override
        public int getCount() {
            return labels.size();
        }

        @Override
        public Object getItem(int position) {
            return labels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Recycled rows are reused, and every field is reset on each bind, so a reused row
            // keeps nothing from its previous position.
            if (view == null) {
                view = inflater.inflate(R.layout.gab__permission_list_item, parent, false);
            }
            TextView title = (TextView) CommonUtils.findRequiredView(view, R.id.text1);
            TextView desc = (TextView) CommonUtils.findRequiredView(view, R.id.desc);
            SwitchCompat onoff = (SwitchCompat) CommonUtils.findRequiredView(view, R.id.onoff);
            Button enable = (Button) CommonUtils.findRequiredView(view, R.id.enable);
            title.setText(labels.get(position));
            String desc_s = descriptions.get(position);
            if (TextUtils.isEmpty(desc_s)) {
                desc.setVisibility(View.GONE);
            } else {
                desc.setText(desc_s);
                desc.setVisibility(View.VISIBLE);
            }
            // The switch is hidden but still takes up space, and the enable button is shown, so
            // every row reads as not yet granted.
            onoff.setChecked(false);
            onoff.setVisibility(View.INVISIBLE);
            enable.setVisibility(View.VISIBLE);
            return view;
        }
    }

    /**
     * Opens the screen for the given action with this app's package URI, for result, through
     * whichever host type matches, using helper.requestCode. It returns true even when starting
     * failed and a dialog was shown instead, and also when the host matches no type. It returns
     * false only when building the intent throws.
     */
    public static boolean startPackageIntent(PermissionHelper helper, Context context, String action) {
        try {
            Intent i = new Intent(action, Uri.parse("package:" + context.getPackageName()));
            i.addCategory(Intent.CATEGORY_DEFAULT);
            try {
                Object host = helper.host;
                int requestCode = helper.requestCode;
                if (host instanceof Activity) {
                    ((Activity) host).startActivityForResult(i, 
                            requestCode);
                } else if (host instanceof Fragment) {
                    ((Fragment) host).startActivityForResult(i, 
                            requestCode);
                } else if (host instanceof android.app.Fragment) {
                    ((android.app.Fragment) host).startActivityForResult(i, 
                            requestCode);
                }
            } catch (Exception e) {
                // The start failed after the intent was built, so the user sees a no-app-found
                // confirm dialog; the method still returns true below.
                Activity act = getActivity2(helper.host);
                if (act != null) {
                    ConfirmDialogFragment.newInstance(act, 
                            null, 
                            act.getString(StringIds.bl_no_app_found));
                }
            }
            return true;
        } catch (Exception ae) {
            // Only FragmentActivity and androidx Fragment hosts get an error dialog here; other
            // hosts get nothing.
            if (helper.host instanceof FragmentActivity) {
                DialogFragmentBuilder.build((FragmentActivity) helper.host,
                        context.getString(StringIds.bl_error),
                        context.getString(StringIds.bl_no_app_found),
                        new ConfirmDialogFragment());
            } else if (helper.host instanceof Fragment) {
                ConfirmDialogFragment.newInstance((Fragment) helper.host,
                        context.getString(StringIds.bl_error),
                        context.getString(StringIds.bl_no_app_found));
            }
            return false;
        }
    }
    
    /**
     * Returns false for a detached androidx Fragment and for any unrecognized host.
     */
    public static boolean shouldShowRationale(Object host, String perm) {
        if (host instanceof Activity) {
            return ActivityCompat.shouldShowRequestPermissionRationale((Activity)host, perm);
        } else if (host instanceof Fragment) {
            FragmentActivity hostActivity = ((Fragment) host).getActivity();
            return hostActivity == null ?
                    false : ActivityCompat.shouldShowRequestPermissionRationale(hostActivity, perm);
        } else if (host instanceof android.app.Fragment) {
            return ((android.app.Fragment) host).shouldShowRequestPermissionRationale(perm);
        }
        return false;
    }

    /**
     * An unrecognized host type is silently skipped. If the request call throws, a no-app-found
     * dialog is shown on the host's activity when it has one.
     */
    public static void requestPermissionsFor(Object host, 
            String permissions[], int requestCode) {
        try {
            if (host instanceof Activity) {
                ActivityCompat.requestPermissions((Activity)host, 
                        permissions, 
                        requestCode);
            } else if (host instanceof Fragment) {
                ((Fragment) host).requestPermissions(permissions, 
                        requestCode);
            } else if (host instanceof android.app.Fragment) {
                ((android.app.Fragment) host).requestPermissions(permissions, 
                        requestCode);
            }
        } catch (Exception e) {
            Activity act = getActivity2(host);
            if (act != null) {
                ConfirmDialogFragment.newInstance(act, 
                        null, 
                        act.getString(StringIds.bl_no_app_found));
            }
        }
    }
    
    // Invokes the first parameterless method annotated for this callback id.
    public static void invokeAnnotatedMethod(Object host, int cbid) {
        Class<?> cls = host.getClass();
        boolean isViewHost = false;
        // A class whose simple name ends in "_" and implements HasViews is treated as a generated
        // subclass, so the search moves to its superclass, where the annotated methods are
        // declared. If HasViews is not on the classpath, the class is searched as it is.
        if (cls.getSimpleName().endsWith("_")) {
            try {
                isViewHost = 
                Class.forName("org.androidannotations.api.view.HasViews").isInstance(host);
            } catch (ClassNotFoundException e) {
            }
        }
        if (isViewHost) {
            cls = cls.getSuperclass();
        }

        if (cls == null) return;
        // getDeclaredMethods skips inherited methods and returns them in no fixed order, so when
        // several methods match, which one counts as first is not fixed.
        for (Method m : cls.getDeclaredMethods()) {
            boolean isAnnot = m.isAnnotationPresent(MethodIds.class);
            if (isAnnot) {
                boolean found = false;
                MethodIds ids = m.getAnnotation(MethodIds.class);
                if (ids != null) {
                    int anCbidList[] = ids.value();
                    if (anCbidList != null) {
                        // A single -1 value acts as a wildcard and matches any callback id.
                        if (anCbidList.length == 1 && anCbidList[0] == -1) {
                            found = true;
                        } else {
                            for (int cbid2 : anCbidList) {
                                if (cbid2 == cbid) {
                                    found = true;
                                    break;
                                }
                            }
                        }
                    }
                }

                if (found) {
                    // The first match ends the search either way: a method with parameters is not
                    // invoked, and later matching methods are not tried.
                    Class<?> anParams[] = m.getParameterTypes();
                    if (anParams.length > 0) {
                        // Only methods without parameters are invoked.
                        return;
                    }
                    try {
                        // setAccessible lets private methods run. Exceptions from reflection or
                        // thrown by the method itself are swallowed.
                        if (!m.isAccessible()) m.setAccessible(true);
                        m.invoke(host);
                    } catch (Exception ex) {
                        // Ignore.
                    }
                    return;
                }
            }
        }
    }
}
