/*
 * Bottom sheet that asks the user to accept the privacy policy during startup. The view shows a
 * welcome line with the app label, an optional extra description and an HTML message with
 * clickable links. Tapping agree records acceptance under a fixed preference key, dismisses the
 * sheet and tells the hosting StartupActivity to continue with its current step. Cancelling
 * finishes the activity instead, and touches outside the sheet do not cancel it.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public abstract class PrivacyPolicyDialog extends BottomSheetFragment implements View.OnClickListener {
    public static final String TAG = PrivacyPolicyDialog.class.getName();

    public TextView descView;
    /**
     * Holds a description set before onCreateView ran; onCreateView applies it to descView and
     * then clears it.
     */
    public CharSequence pendingDesc;

    @Override
    public void onCancel(DialogInterface dialog) {
        // Backing out without agreeing closes the host activity rather than leaving it open
        // without the dialog.
        final Activity a = getActivity();
        if (a != null) {
            a.finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the agree button is handled; clicks on any other view do nothing.
        if (view.getId() == ResIds.agree) {
            DontAskAgainDialogFragment.setDontAskAgain(requireContext(), "blBaseGgPrivacyPolicyAgreeDlgFrg", true);
            dismissSafely();

            // This cast requires every concrete subclass to be
            // StartupActivity.PrivacyPolicyFragment, and the next one requires the host to be a
            // StartupActivity.
            FragmentActivity a = ((StartupActivity.PrivacyPolicyFragment) this).getActivity();
            if (a != null) {
                StartupActivity sa = (StartupActivity) a;
                sa.proceed(sa.stepFragment);
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(getContext(), getTheme());
        // Outside taps cannot dismiss the sheet, so the only way out besides agreeing goes through
        // onCancel, which finishes the activity.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.gab_privacy_policy_agree_dlg_frg, container, false);

        ((TextView) CommonUtils.findRequiredView(v, ResIds.welcome))
                .setText(getString(StringIds.bl_welcome_use_app,
                        AppInfoUtil.getAppLabel(requireContext())));

        descView = (TextView) CommonUtils.findRequiredView(v, ResIds.desc2);
        // apply a description that was set before the view existed
        if (pendingDesc != null) {
            descView.setText(pendingDesc);
            descView.setVisibility(pendingDesc == null ? View.GONE : View.VISIBLE);
            pendingDesc = null;
        }

        TextView tv = (TextView) CommonUtils.findRequiredView(v, ResIds.desc);
        String message = getString(StringIds.bl_privacy_policy_agree2, "http://android.vendor.example/privacy_policy.htm", "http://android.vendor.example/eula.htm");
        // The fromHtml overload with a mode flag exists from Nougat on; older releases use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
        } else {
            tv.setText(Html.fromHtml(message));
        }

        // Without LinkMovementMethod the links in the HTML would be drawn but would not respond to
        // taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        View agreeBt = CommonUtils.findRequiredView(v, ResIds.agree);
        agreeBt.setOnClickListener(this);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
