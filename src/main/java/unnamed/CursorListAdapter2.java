/*
 * A base cursor adapter for an app list. getView moves the shared cursor to the requested row,
 * then either builds a new row or lets the subclass refill a recycled one, and binds it. One
 * PseudoAppObj is cached per package name across rows. showLoading pauses the shared IconCache
 * until finishLoading resumes it and refreshes the list.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.lorsaza.gphone.uninstaller.comm.PseudoAppObj;

import java.util.HashMap;

public abstract class CursorListAdapter2 extends CursorAdapterBase {

	public final HashMap<String, PseudoAppObj> appObjs;

	public LayoutInflater inflater;
	public Context context;
	public PackageManager packageManager;
	public IconCache loader;

	/**
	 * Filter modes run from 1 to 3, and setFilterMode maps list positions onto them.
	 */
	public int filterMode = 1;

	public int selectedPosition;

	public CursorListAdapter2(AppCompatActivity context, Cursor c,
			int flags, ActionMode.Callback callback) {
		super(context, c, flags, callback);
		inflater = LayoutInflater.from(context);
		this.context = context.getApplicationContext();
		packageManager = this.context.getPackageManager();
		loader = IconCache.Holder.instance;
		appObjs = new HashMap<>();
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		boolean err = false;
		if (!mDataValid)
			throw new IllegalStateException(
					"this should only be called when the cursor is valid");
		try {
			// A false return and a thrown exception both end in the same IllegalStateException
			// below. A thrown exception is also logged first.
			if (!mCursor.moveToPosition(position))
				err = true;
		} catch (Exception e) {
			CommonUtils.logError(context, "mCursor.moveToPosition()", e);
			err = true;
		}
		if (err)
			throw new IllegalStateException(StringUtils2.concat(
					"couldn't move cursor to position ", position));
		// A null view means there is nothing to recycle, so newView builds one. Otherwise
		// fillView, supplied by the subclass, adapts the recycled view. bindView runs in both
		// cases.
		if (view == null)
			view = newView(mContext, mCursor, parent);
		else
			view = fillView(mContext, mCursor, view, parent);
		bindView(view, mContext, mCursor);
		return view;
	}

	public abstract View fillView(Context context, Cursor cursor,
		View view, ViewGroup parent);

	public void showLoading() {
		loader.setPaused(true);
	}

	/**
	 * For example, position 0 gives 1 and position 1 gives 2. Position 2, position 7 and any
	 * negative position all give 3.
	 */
	public void setFilterMode(int position) {
		// filter modes are numbered from 1
		if (0 == position)
			filterMode = 1;
		else if (1 == position)
			filterMode = 2;
		else
			filterMode = 3;
	}

	public PseudoAppObj getAppObj(Context context, String pkg, String name) {
		// The cache is keyed by pkg only. A later call with the same pkg and a different name
		// returns the object built with the first name, and the context argument is not used.
		PseudoAppObj ret = appObjs.get(pkg);
		if (null == ret) {
			ret = new PseudoAppObj(pkg, name);
			appObjs.put(pkg, ret);
		}
		return ret;
	}

	public void finishLoading() {
		// The pause is lifted before notifying, so rows rebound by notifyDataSetChanged load their
		// icons.
		loader.setPaused(false);
		notifyDataSetChanged();
	}

}
