package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

/**
 * Builds a Snackbar whose duration and background depend on the length code.
 */
public
class SnackbarWrapper {

	/**
	 * @param context activity used to decide whether to lift the snackbar; may be null
	 * @param length 1 for long, 2 for indefinite, anything else for short
	 * @param parent the view to find a parent from
	 * @param message the text to show
	 */
	public SnackbarWrapper(Activity context, int length, View parent, CharSequence message) {
		this.length = length;

		snackbar = Snackbar.make(parent, message, (length == 1) ?
				Snackbar.LENGTH_LONG :
					((length == 2) ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_SHORT));

		final View snackbarView = snackbar.getView();
		// A color of 0 leaves the Snackbar's default background in place.
		int color = getBackgroundColor(snackbarView.getContext(), this.length);
		if (color != 0) {
			snackbarView.setBackgroundColor(color);
		}
		// Lifts the Snackbar only on tablets with a light status bar, adding the navigation bar
		// height to the existing bottom margin.
		if (context != null && BarUtils.isTablet((Context) context) && BarUtils.isLightStatusBar(context)) {
			// raise the snackbar by the navigation bar height
			ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) snackbarView.getLayoutParams();
			param.bottomMargin += BarUtils.getNavigationBarHeight((Context) context);
			snackbarView.setLayoutParams(param);
		}
	}

	/**
	 * Only the long length, 1, gets a colored background. Every other length returns 0.
	 */
	public int getBackgroundColor(Context context, int length) {
		if (length != 1) {
			return 0;
		}

		return ContextCompat.getColor(context, R.color.bl_material_red_600);
	}

	public final int length;
	public final Snackbar snackbar;

}
