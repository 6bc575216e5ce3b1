package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A named key-value store of one group (for example "jpref"): a private preferences file named
 * "group_name". String sets are kept as JSON arrays and doubles as their raw long bits.
 */
public class PrefStore {
	public final String group;
	public final String name;
	public final SharedPreferences prefs;

	public PrefStore(Context context, String group, String name) {
		this.group = group;
		this.name = name;
		Context app = context.getApplicationContext();
		this.prefs = (app != null ? app : context).getSharedPreferences(group + "_" + name, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	public double getDouble(String key, double defValue) {
		return prefs.contains(key) ? Double.longBitsToDouble(prefs.getLong(key, 0L)) : defValue;
	}

	/** Adds the set stored under key to out, and returns out. */
	public Collection<String> getStringSet(String key, Collection<String> out) {
		String json = prefs.getString(key, null);
		if (json != null) {
			try {
				JSONArray array = new JSONArray(json);
				for (int i = 0; i < array.length(); i++) {
					out.add(array.optString(i));
				}
			} catch (JSONException e) {
				// not a list: nothing to add
			}
		}
		return out;
	}

	public boolean contains(String key) {
		return prefs.contains(key);
	}

	public Set<String> getKeys() {
		return new HashSet<>(prefs.getAll().keySet());
	}

	/** The value stored under key, as stored, or null. */
	public Object get(String key) {
		return prefs.getAll().get(key);
	}

	/** True while the store holds any value. */
	public boolean exists() {
		return !prefs.getAll().isEmpty();
	}

	/** Removes every value of the store. */
	public boolean delete() {
		return prefs.edit().clear().commit();
	}

	public PrefEditor edit() {
		return new PrefEditor(prefs.edit());
	}

	public static final class PrefEditor {
		public final SharedPreferences.Editor editor;

		public PrefEditor(SharedPreferences.Editor editor) {
			this.editor = editor;
		}

		public PrefEditor putString(String key, Object value) {
			editor.putString(key, value == null ? null : value.toString());
			return this;
		}

		public PrefEditor putBoolean(String key, boolean value) {
			editor.putBoolean(key, value);
			return this;
		}

		public PrefEditor putInt(String key, int value) {
			editor.putInt(key, value);
			return this;
		}

		public PrefEditor putLong(String key, long value) {
			editor.putLong(key, value);
			return this;
		}

		public PrefEditor putFloat(String key, float value) {
			editor.putFloat(key, value);
			return this;
		}

		public PrefEditor putDouble(String key, double value) {
			editor.putLong(key, Double.doubleToRawLongBits(value));
			return this;
		}

		public PrefEditor putStringSet(String key, Collection<String> values) {
			return putString(key, values == null ? null : new JSONArray(values));
		}

		/** Puts a Boolean, Integer, Long, Float, Double or String; anything else is ignored. */
		public PrefEditor put(String key, Object value) {
			if (value instanceof Boolean) {
				putBoolean(key, (Boolean) value);
			} else if (value instanceof Integer) {
				putInt(key, (Integer) value);
			} else if (value instanceof Long) {
				putLong(key, (Long) value);
			} else if (value instanceof Float) {
				putFloat(key, (Float) value);
			} else if (value instanceof Double) {
				putDouble(key, (Double) value);
			} else if (value instanceof String) {
				putString(key, value);
			}
			return this;
		}

		public PrefEditor remove(String key) {
			editor.remove(key);
			return this;
		}

		public PrefEditor clear() {
			editor.clear();
			return this;
		}

		/** Writes in the background. */
		public void apply() {
			editor.apply();
		}

		/** Writes now. */
		public boolean commit() {
			return editor.commit();
		}

		public boolean commitPending() {
			return commit();
		}
	}
}
