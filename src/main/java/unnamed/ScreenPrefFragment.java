/*
 * Preference fragment that can show one nested PreferenceScreen, chosen by a key from the
 * activity, as its root. onCreate reads that key. loadPreferences inflates the XML, switches the
 * root to the keyed sub-screen and sets the activity title. onActivityCreated drops a key that
 * does not name a PreferenceScreen and removes list dividers. Sub-screens at the top level or
 * directly inside a category get their intent from PreferenceScreenHelper.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListView;

/**
 * 偏好设置
 */
public abstract class ScreenPrefFragment extends PreferenceFragment {
	/**
	 * Key of the sub-screen used as root, or null when the whole hierarchy is shown.
	 */
	public String screenKey;

	@Override
	@Deprecated
	public void addPreferencesFromResource(int resId) {
		// Routing the inherited call through loadPreferences applies the activity's key even for
		// callers that use the standard method.
		loadPreferences(resId, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if (null != screenKey) {
			Preference pref = findPreference(screenKey);
			// A key that does not resolve to a PreferenceScreen is discarded here instead of
			// raising an error.
			if (null == pref || !(pref instanceof PreferenceScreen)) {
				screenKey = null;
			} else {
				Activity a = getActivity();
				a.setTitle(pref.getTitle());
			}
		}

		View content = getView();
		if (null != content) {
			content = content.findViewById(android.R.id.list);
			if ((null != content) && (content instanceof ListView)) {
				ListView list = (ListView) content;
				// Both calls are needed so the list shows no separator lines between preferences.
				list.setDivider(null);
				list.setDividerHeight(0);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        screenKey = PreferenceScreenHelper.getScreenKey(getActivity());
	}
	
	public void loadPreferences(int resId, String screenKey) {
		super.addPreferencesFromResource(resId);
		
		// Without an activity the XML stays inflated, but no sub-screen, title or intents are set
		// up.
		Activity a = getActivity();
		if (null == a) {
			return;
		}

		// a key passed by the activity takes precedence over the given one
		String activityKey = PreferenceScreenHelper.getScreenKey(a);
		if (null != activityKey) {
			screenKey = activityKey;
		}
		if (null != screenKey) {
			Preference pref = findPreference(screenKey);
			if (pref instanceof PreferenceScreen) {
				this.screenKey = screenKey;
				pref.setDependency(null);
				setPreferenceScreen((PreferenceScreen) pref);
				a.setTitle(pref.getTitle());
			} else {
				// An unknown key, or one naming a plain preference, is rejected with
				// IllegalArgumentException.
				throw new IllegalArgumentException(StringUtils2.concat(screenKey,
						" key is not a legal PreferenceScreen!"));
			}
		}

		a = getActivity();
		PreferenceScreen ps = getPreferenceScreen();
		if (null == ps || null == a) {
			return;
		}

		// Only two levels are visited: direct children and the children of top-level categories.
		// Screens nested deeper get no intent here.
		int cnt = ps.getPreferenceCount();
		for (int i = 0; i < cnt; ++i) {
			Preference pref = ps.getPreference(i);
			if (null == pref) {
				continue;
			}
			if (pref instanceof PreferenceScreen) {
				PreferenceScreenHelper.setScreenIntent(a, (PreferenceScreen) pref);
			} else if (pref instanceof PreferenceCategory) {
				PreferenceCategory pc = (PreferenceCategory) pref;
				int childCnt = pc.getPreferenceCount();
				for (int j = 0; j < childCnt; ++j) {
					Preference child = pc.getPreference(j);
					if (null == child) {
						continue;
					}
					if (child instanceof PreferenceScreen) {
						PreferenceScreenHelper.setScreenIntent(a, (PreferenceScreen) child);
					}
				}
			}
		}
	}
}
