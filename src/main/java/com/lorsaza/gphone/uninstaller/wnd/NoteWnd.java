package com.lorsaza.gphone.uninstaller.wnd;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.uninstaller.AppOpts.AppOpts2Wnd;
import com.lorsaza.gphone.uninstaller.R;

import unnamed.ActivityLauncher;
import unnamed.AdManager;
import unnamed.AppUtils2;
import unnamed.BaseAdActivity;
import unnamed.BatchedContentOps;
import unnamed.ColoredBanner;
import unnamed.CommonUtils;
import unnamed.ConfirmDialogFragment2;
import unnamed.IconCache;
import unnamed.InterstitialAdManager;
import unnamed.MessageDialogFragment;
import unnamed.PackageContract;
import unnamed.UsageDao;

/**
 * Edits the note stored for one package in PackageContract. Changes are written when the screen
 * pauses.
 */
public final class NoteWnd extends BaseAdActivity
		implements ConfirmDialogFragment2.ConfirmListener, InterstitialAdManager.AdCallback {
	public static final String TAG = NoteWnd.class.getName();
	public static final String EXTRA_PKG = TAG + ".pn", EXTRA_NOTE = TAG + ".an", EXTRA_CALLER = TAG + ".cr";
	public EditText noteEdit;

	public String pkgName;
	public ComponentName caller;
	public String savedNote;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.note);

		SetSupportActionBar(R.id.toolbar);

		final Intent intent = getIntent();
		// Identifies the launching activity. setPendingAd skips ads when it is AppOpts2Wnd.
		caller = intent.getParcelableExtra(EXTRA_CALLER);
		final String pkg = intent.getStringExtra(EXTRA_PKG);
		final String title = intent.getStringExtra(EXTRA_NOTE);
		pkgName = pkg;
		final ActionBar a = getSupportActionBar();
		if (a != null) {
			// The title falls back to the package name when EXTRA_NOTE is absent.
			a.setTitle(title != null ? title : pkg);
			AppUtils2.cacheIconColor(this, pkg, IconCache.Holder.instance.loadIcon(this, pkg));
			setToolbarColors(AppUtils2.getThemeColor(pkg), AppUtils2.getDarkColor(pkg));
		}

		noteEdit = (EditText) getView(R.id.note);
		noteEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
				boolean handled = false;
				// Done on the keyboard closes the screen, and the note is saved through onPause.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					finish();
					handled = true;
				}
				return handled;
			}
		});

		// If no row exists or the query fails, savedNote stays null and onPause never writes. A row
		// without a note reads as "".
		Cursor c;
		String note = null;
		try {
			c = getContentResolver().query(PackageContract.CONTENT_URI, PackageContract.NOTE_PROJECTION, "pkg=?",
					new String[] { pkg }, null);
			if (c != null) {
				if (c.moveToFirst()) {
					note = c.getString(0);
					if (note == null)
						note = "";
				}
				c.close();
			}
		} catch (final Exception err) {
			CommonUtils.logError(this, "GetNote", err);
		}
		savedNote = note;
		noteEdit.setText(note);
	}

	@Override
	public void onAdDismissed() {
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.note_options, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		ActivityLauncher.getInstance().removeCallback(this);
		super.onDestroy();
	}

	@Override
	public void onNegative(final String tag) {
	}

	@Override
	public void onPause() {
		// Writes only when the text differs from what was loaded. A cleared field is stored as "",
		// not null.
		if (savedNote != null) {
			final String curNote = noteEdit.getText().toString();
			if (!savedNote.equals(curNote)) {
				final String pkg = pkgName;
				final String note = curNote == null ? "" : curNote;
				final ContentValues values = new ContentValues(1);
				values.put("note", note);
				BatchedContentOps.update(this, PackageContract.CONTENT_URI, values, "pkg=?", new String[] { pkg });
				ColoredBanner.show(0, this, R.string.note_saved_msg);
			}
		}
		super.onPause();
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();
		// Ads and the delayed restart run only on the first resume.
		if (GetResumeFragmentsCalledCount() == 1) {
			final AdManager am = (AdManager) GetAdManager();
			if (am != null)
				am.showAd(this, "/Ad/Note");
			ActivityLauncher.restartActivityDelayed(this);
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (!IsVisible())
			return true;
		final int id = item.getItemId();
		if (id == R.id.delete_note) {
			MessageDialogFragment.show(this, "del_note", null, getString(R.string.are_you_sure),
					getString(R.string.yes), getString(android.R.string.cancel));
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPositive(final String tag) {
		// Clearing the field makes onPause store an empty note, which is how delete takes effect.
		noteEdit.setText(null);
		finish();
	}

	@Override
	public void setPendingAd(final boolean pending) {
		if (caller != null && AppOpts2Wnd.class.getName().equals(caller.getClassName()))
			return;

		if (pending)
			ActivityLauncher.getInstance().tryShowAd(this, true, true);
	}

	@Override
	public String getScreenName() {
		return "/Note";
	}

	/**
	 * Does nothing for a null package or a fragment detached from its activity. The caller's class
	 * is sent so setPendingAd can recognise AppOpts2Wnd.
	 */
	public static void launch(final Fragment p, final String pkg, final String title) {
		if (pkg == null)
			return;
		final FragmentActivity ctx = p.getActivity();
		if (ctx == null)
			return;
		final Intent intent = new Intent(ctx, NoteWnd.class);
		final ComponentName cmp = new ComponentName(ctx, ctx.getClass());
		intent.putExtra(EXTRA_CALLER, cmp);
		intent.putExtra(EXTRA_PKG, pkg);
		if (title != null)
			intent.putExtra(NoteWnd.EXTRA_NOTE, title);
		p.startActivity(intent);
	}

	/**
	 * The launch is deferred through UsageDao.runAfterUnlock. launch still drops it if the
	 * fragment has detached by then.
	 */
	public static void launchWhenReady(final Fragment p, final String pkg, final String title) {
		UsageDao.runAfterUnlock(p.getContext(), new Runnable() {
			@Override
			public void run() {
				NoteWnd.launch(p, pkg, title);
			}
		});
	}
}
