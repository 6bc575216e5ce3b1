/*
 * Dialog fragment for picking a color with a picker view, an old/new preview pair and a hex text
 * field. show() finds the fragment manager of the host activity or fragment and stores the initial
 * color and alpha flag as arguments. onCreateDialog builds the view and keeps its parts in sync:
 * picker changes rewrite the hex text through onColorChanged, and valid hex edits set the picker.
 * OK and Cancel report to the target fragment if one is set, else to the activity, and either one
 * must implement ColorDialogCallback.
 */
package unnamed;

import afzkl.development.colorpickerview.view.ColorPanelView;
import afzkl.development.colorpickerview.view.ColorPickerView;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.Locale;

public class ColorPickerDialog extends ButtonColorDialogFragment
		implements ColorPickerView.OnColorChangedListener {
	public static final String TAG = ColorPickerDialog.class.getName();
	public static final String ARG_INITIAL_COLOR = TAG + ".oc";
	public static final String ARG_SHOW_ALPHA = TAG + ".sab";
	public static final String ARG_NEW_COLOR = TAG + ".nc";
	public ColorPanelView oldColorPanel;
	public ColorPanelView newColorPanel;
	public ColorPickerView colorPickerView;
	public EditText hexEditText;

	/**
	 * Returns false when host is neither an activity nor a fragment or its window is invalid, true
	 * when a dialog with this tag exists, and otherwise the result of showDialogSafely.
	 */
	public static boolean show(Object host, String tag, int initialColor, boolean showAlpha) {
		FragmentActivity activity = null;
		Fragment fragment = null;
		if (host instanceof FragmentActivity) {
			activity = (FragmentActivity)host;
		} else if (host instanceof Fragment){
			fragment = (Fragment)host;
		} else {
			return false;
		}

		FragmentManager mgr;
		if (null != activity) {
			mgr = activity.getSupportFragmentManager();
		} else {
			mgr = fragment.getParentFragmentManager();
		}
		// A dialog already under this tag counts as shown, so repeated calls do not stack dialogs.
		Fragment f = mgr.findFragmentByTag(tag);
		if (null != f) {
			return true;
		}
		FragmentActivity context;
		if (null != activity) {
			context = activity;
		} else {
			context = fragment.getActivity();
		}
		if (ActivityBase.IsWndInvalid(context)) {
			return false;
		}

		ColorPickerDialog dlg = new ColorPickerDialog();
		Bundle args = new Bundle();
		args.putInt(ARG_INITIAL_COLOR, initialColor);
		args.putBoolean(ARG_SHOW_ALPHA, showAlpha);
		dlg.setArguments(args);
		// The button handlers look up the target fragment first and fall back to the activity only
		// without one.
		if (null != fragment) {
			dlg.setTargetFragment(fragment, 0);
		}
		return ButtonColorDialogFragment.showDialogSafely(host, dlg, mgr, tag);
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		Bundle args = requireArguments();
		final int initialColor = args.getInt(ARG_INITIAL_COLOR);
		final boolean showAlpha = args.getBoolean(ARG_SHOW_ALPHA);
		final int newColor;
		// After recreation editing resumes at the color saved by onSaveInstanceState rather than
		// the initial one.
		if (null != savedInstanceState) {
			newColor = savedInstanceState.getInt(ARG_NEW_COLOR, initialColor);
		} else {
			newColor = initialColor;
		}

		final FragmentActivity context = getActivity();
		LayoutInflater inflater = LayoutInflater.from(context);
		final ViewGroup nullRoot = null;
		final ViewGroup root = (ViewGroup)inflater.inflate(
				LayoutIds3.cpv_dialog_color_picker, nullRoot, false);
		oldColorPanel = root.findViewById(ViewIds.cpv_color_panel_old);
		oldColorPanel.setColor(initialColor);
		newColorPanel = root.findViewById(ViewIds.cpv_color_panel_new);
		newColorPanel.setColor(newColor);
		colorPickerView = root.findViewById(ViewIds.cpv_color_picker_view);
		colorPickerView.setOnColorChangedListener(this);
		colorPickerView.setAlphaSliderVisible(showAlpha);
		hexEditText = CommonUtils.findViewByIdSafe(root, ViewIds.cpv_color_hex);
		hexEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				if (!TextUtils.isEmpty(text)) {
					try {
						int color;
						if (colorPickerView.getAlphaSliderVisible()) {
							// Parsing as long lets eight digits such as FFFFFFFF fit before
							// truncation to int; six digits or fewer get full opacity, e.g. FF0000
							// becomes 0xFFFF0000.
							color = (int) (Long.parseLong(text, 16) & 0xFFFFFFFFL);
							if (text.length() <= 6) { // no alpha given, make it opaque
								color |= 0xFF000000;
							}
						} else {
							// Without the alpha slider only the low 24 bits are taken and the
							// picker's current alpha is kept, e.g. 00FF00 with alpha 0x80 gives
							// 0x8000FF00.
							color = (int) (Long.parseLong(text, 16) & 0xFFFFFFL);
							color = colorPickerView.getColor() & 0xFF000000 | color;
						}
						// Only a differing color is applied, so text that onColorChanged wrote for
						// the current color does not set the picker again.
						if (color != colorPickerView.getColor()) {
							colorPickerView.setColor(color);
						}
					} catch (NumberFormatException e) {
					}
				}
			}
		});
		colorPickerView.setColor(newColor, true);

		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setView(root);
		b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int newColor = colorPickerView.getColor();
				Fragment f = getTargetFragment();
				if (null != f) {
					// The cast throws ClassCastException if the target fragment does not implement
					// ColorDialogCallback.
					ColorDialogCallback host = (ColorDialogCallback)f;
					host.onColorSelected(ColorPickerDialog.this, newColor);
				} else {
					FragmentActivity activity = getActivity();
					if (null != activity) {
						ColorDialogCallback host = (ColorDialogCallback)activity;
						host.onColorSelected(ColorPickerDialog.this, newColor);
					}
				}
			}
		});
		b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Fragment f = getTargetFragment();
				if (null != f) {
					ColorDialogCallback host = (ColorDialogCallback)f;
					host.onColorCancelled(ColorPickerDialog.this);
				} else {
					FragmentActivity activity = getActivity();
					if (null != activity) {
						ColorDialogCallback host = (ColorDialogCallback)activity;
						host.onColorCancelled(ColorPickerDialog.this);
					}
				}
			}
		});
		return b.create();
	}

	@SuppressLint("MissingSuperCall")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Only the base class's initStyle runs here, with the alert dialog theme; super.onCreate
		// is not called directly.
		super.initStyle(savedInstanceState, R.style.Theme_GAB_AlertDialog);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The picker's color is saved under ARG_NEW_COLOR so onCreateDialog can restore it.
		outState.putInt(ARG_NEW_COLOR, colorPickerView.getColor());
	}

	@Override
	public void onColorChanged(int newColor) {
		// The hex text matches the slider mode: 0x80FF0000 shows as 80FF0000 with alpha and as
		// FF0000 without.
		newColorPanel.setColor(newColor);
		if (colorPickerView.getAlphaSliderVisible()) {
			hexEditText.setText(String.format(Locale.US, "%08X", newColor));
		} else {
			hexEditText.setText(String.format(Locale.US, "%06X", newColor & 0xFFFFFF));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The window exists only once the dialog is created, so its width is set to the full
		// screen here, with height fitted to the content.
		Window wnd = requireDialog().getWindow();
		wnd.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams params = wnd.getAttributes();
		wnd.setAttributes(params);
	}

	/**
	 * Implemented by the target fragment or the host activity; both button handlers cast to it.
	 */
	public interface ColorDialogCallback {
		void onColorCancelled(ColorPickerDialog dlg);
		void onColorSelected(ColorPickerDialog dlg, int newColor);
	}
}
