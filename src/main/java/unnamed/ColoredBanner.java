package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

public final class ColoredBanner extends SnackbarWrapper {
    @Override
    public int getBackgroundColor(Context context, int type) {
        // Type 1 uses the theme color. Any other type returns 0.
        if (type == 1) {
            return AppThemeUtils.getThemeColor(context);
        }
        return type == 1 ? ContextCompat.getColor(context, R.color.bl_material_red_600) : 0;
    }

    /**
     * Shows the text over the activity's content. Nothing is shown when the context is not an
     * activity or the activity has no content view.
     */
    public static void show(int type, Context context, int textResId) {
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        CharSequence text = activity.getText(textResId);
        View contentView = activity.findViewById(android.R.id.content);
        if (contentView != null) {
            new ColoredBanner(activity, type, contentView, text).snackbar.show();
        }
    }

    public ColoredBanner(Activity activity, int type, View view, CharSequence charSequence) {
        super(activity, type, view, charSequence);
    }
}
