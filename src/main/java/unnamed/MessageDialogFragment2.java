/*
 * Builds a message dialog through DialogFragmentBuilder for an activity host or a fragment host,
 * and styles it with the app's theme when it is created. The Context overload accepts only a
 * FragmentActivity.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * 消息对话框。
 */
public final class MessageDialogFragment2 extends ConfirmDialogFragment {
    /**
     * 构建消息对话框。
     */
    public static MessageDialogFragment2 newInstance(FragmentActivity activity, CharSequence title, CharSequence message) {
        // Each call builds on a new MessageDialogFragment2 instance.
        return DialogFragmentBuilder.build(activity, title, message, new MessageDialogFragment2());
    }

    /**
     * 构建消息对话框。
     */
    public static MessageDialogFragment2 newInstance(Fragment fragment, CharSequence title, CharSequence message) {
        return DialogFragmentBuilder.build(fragment, title, message, new MessageDialogFragment2());
    }

    /**
     * 构建消息对话框。
     */
    public static MessageDialogFragment2 newInstance(Context ctx, CharSequence title, CharSequence message) {
        // Any context that is not a FragmentActivity, such as an application context, gives null,
        // so callers have to check the result.
        if (ctx instanceof FragmentActivity) {
            return newInstance((FragmentActivity) ctx, title, message);
        }
        return null;
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style comes from the app's theme name. super.onCreate is not called, so the lint
        // check is suppressed.
        super.initStyle(savedInstanceState, AppThemeUtils.getThemeNameRes(getActivity()));
    }
}
