/*
 * Shows a text dialog for a weakly held owner fragment, at most once per tag. run resolves the
 * owner, picks a fragment manager and reuses any AlertDialogFragment already under
 * MenuOwner.dialogTag. A new dialog is built and shown only when the tag is free and the window is
 * valid. Nothing happens once the owner has been collected.
 */
package unnamed;

import androidx.core.os.BundleKt;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

import java.lang.ref.WeakReference;

import kotlin.Pair;

public final class DialogShowTask implements Runnable {
    public final WeakReference fragmentRef;

    public DialogShowTask(WeakReference fragmentRef) {
        this.fragmentRef = fragmentRef;
    }

    @SuppressWarnings({"SameParameterValue", "ConstantConditions"})
    @Override
    public final void run() {
        // The weak reference lets a pending run do nothing once the owner is gone, rather than
        // keeping it alive.
        Fragment owner = (MenuOwner) fragmentRef.get();
        if (owner != null) {
            String tag = MenuOwner.dialogTag;
            String title = owner.getString(2131820580);
            String message = PrefWnd.getHighUsageQuoteText(owner.getContext());
            AlertDialogFragment dialog = new AlertDialogFragment();
            boolean isActivity = (Object) owner instanceof FragmentActivity;
            AlertDialogFragment result = null;
            FragmentActivity activity;
            Fragment targetFragment;
            // the owner is hosted either by an activity or by a fragment
            if (isActivity) {
                activity = (FragmentActivity) (Object) owner;
                targetFragment = null;
            } else {
                targetFragment = owner;
                activity = null;
            }

            FragmentManager fm;
            // The activity's manager is preferred, and the owner's child fragment manager is the
            // fallback.
            if (activity == null || (fm = activity.getSupportFragmentManager()) == null) {
                if (targetFragment == null) {
                    ExceptionUtils.throwUnchecked();
                    // throw null ends this branch even if the preceding call returns normally.
                    throw null;
                }
                fm = targetFragment.getChildFragmentManager();
            }
            Fragment existing = fm.findFragmentByTag(tag);
            // A fragment of another type under the tag leaves result null, and no dialog is shown.
            if (existing instanceof AlertDialogFragment) {
                result = (AlertDialogFragment) existing;
            } else if (existing == null) {
                if (activity == null) {
                    if (targetFragment == null) {
                        ExceptionUtils.throwUnchecked();
                        throw null;
                    }
                    activity = targetFragment.getActivity();
                }
                // Nothing is shown when the window is reported invalid.
                if (!ActivityBase.IsWndInvalid(activity)) {
                    if (targetFragment != null) {
                        // Setting the target fragment lets the dialog report its result back to
                        // the owner.
                        dialog.setTargetFragment(targetFragment, 0);
                    }
                    // Six keyed values configure the dialog: the title and message text, the
                    // numbers 512 and 1, false, and a null entry under "et".
                    Pair[] args = new Pair[6];
                    args[0] = new Pair<>("dt", title);
                    args[1] = new Pair<>("dc", message);
                    Integer maxChars = 512;
                    args[2] = new Pair<>("mc", maxChars);
                    Integer maxLines = 1;
                    args[3] = new Pair<>("ml", maxLines);
                    Boolean singleLine = false;
                    args[4] = new Pair<>("sl", singleLine);
                    args[5] = new Pair<>("et", null);
                    dialog.setArguments(BundleKt.bundleOf(args));
                    result = AlertDialogFragment.show(owner, dialog, fm, tag);
                }
            }
            // The dialog shown now, or the one already under the tag.
            AlertDialogFragment shown = (AlertDialogFragment) result;
        }
    }
}
