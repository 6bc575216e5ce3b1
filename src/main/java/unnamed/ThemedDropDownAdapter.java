/*
 * ArrayAdapter that also applies a theme to its drop-down views. From Android M on, ArrayAdapter
 * handles the drop-down theme itself and helper stays null. On older versions, a
 * ThemedSpinnerAdapter.Helper holds the theme and inflates new drop-down rows with it.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.ThemedSpinnerAdapter;

import java.util.List;

public final class ThemedDropDownAdapter<T> extends ArrayAdapter<T> implements
		ThemedSpinnerAdapter {
	public int dropDownResource;
	public final Helper helper;

	public ThemedDropDownAdapter(Context context, int resource, List<? extends T> objects) {
		super(context, resource, (List<T>) objects);
		// Keeps a copy of the drop-down layout so the helper inflates the same layout the
		// superclass would; setDropDownViewResource keeps the copy in sync.
		dropDownResource = resource;
		helper = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? null : new Helper(context);
	}

	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Only a fresh row is inflated here; a recycled convertView, and every row from M on, is
		// left to the superclass, which also binds the item.
		if (convertView == null && helper != null) {
			convertView = helper.getDropDownViewInflater().inflate(dropDownResource, parent, false);
		}
		return super.getDropDownView(position, convertView, parent);
	}

	public Resources.Theme getDropDownViewTheme() {
		if (helper == null) {
			return super.getDropDownViewTheme();
		} else {
			return helper.getDropDownViewTheme();
		}
	}

	public void setDropDownViewResource(int resource) {
		dropDownResource = resource;
		super.setDropDownViewResource(resource);
	}

	public void setDropDownViewTheme(Resources.Theme theme) {
		if (helper == null) {
			super.setDropDownViewTheme(theme);
		} else {
			helper.setDropDownViewTheme(theme);
		}
	}
}
