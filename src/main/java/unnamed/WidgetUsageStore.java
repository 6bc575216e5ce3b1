/*
 * Per-widget settings record kept in the private SharedPreferences file "widget_usage", with one
 * key per field made from a short prefix plus the widget id. load builds a record, using defaults
 * for any missing key. save writes every field back, plus an id key that load does not read.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public final class WidgetUsageStore {
    public int mode;
    public int columns;
    public int rows;
    public int widgetId;
    public int minWidth;
    public int minHeight;
    public int maxWidth;
    public int maxHeight;
    public int backgroundColor;
    public int textColor;
    public boolean showMoreButton;
    /**
     * Shared scratch buffer for key building, touched only inside the synchronized buildKey.
     */
    public static StringBuffer keyBuffer;
    static {
        keyBuffer = new StringBuffer(64);
    }

    /**
     * Synchronized because all callers reuse the one static buffer; for example, prefix "cn" with
     * id 12 gives "cn12".
     */
    public static synchronized String buildKey(String prefix, int widgetId) {
        keyBuffer.setLength(0);
        keyBuffer.append(prefix).append(widgetId);
        return keyBuffer.toString();
    }

    public static WidgetUsageStore load(Context context, int widgetId) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences prefs = context.getSharedPreferences("widget_usage", 0);
        WidgetUsageStore store = new WidgetUsageStore();
        store.widgetId = widgetId;
        store.mode = prefs.getInt(buildKey("md", widgetId), 0);
        // Defaults used when a key is absent: 4 columns, 2 rows, size bounds of 0, and the more
        // button shown.
        store.columns = prefs.getInt(buildKey("cn", widgetId), 4);
        store.rows = prefs.getInt(buildKey("rn", widgetId), 2);
        store.minWidth = prefs.getInt(buildKey("nw", widgetId), 0);
        store.minHeight = prefs.getInt(buildKey("nh", widgetId), 0);
        store.maxWidth = prefs.getInt(buildKey("xw", widgetId), 0);
        store.maxHeight = prefs.getInt(buildKey("xh", widgetId), 0);
        store.backgroundColor = prefs.getInt(buildKey("bc", widgetId), 0xA07C4DFF);
        store.textColor = prefs.getInt(buildKey("tc", widgetId), 0xE0FFFFFF);
        store.showMoreButton = prefs.getBoolean(buildKey("smb", widgetId), true);

        return store;
    }

    public void save(Context context) {
        int keyFlag = 0;
        SharedPreferences prefs = context.getSharedPreferences("widget_usage", keyFlag);
        SharedPreferences.Editor cfgEditor = prefs.edit();
        // Written for each widget but never read back by load.
        cfgEditor.putInt(WidgetUsageStore.buildKey("id", this.widgetId), this.widgetId);
        cfgEditor.putInt(WidgetUsageStore.buildKey("md", this.widgetId), this.mode);
        cfgEditor.putInt(WidgetUsageStore.buildKey("cn", this.widgetId), this.columns);
        cfgEditor.putInt(WidgetUsageStore.buildKey("rn", this.widgetId), this.rows);
        cfgEditor.putInt(WidgetUsageStore.buildKey("nw", this.widgetId), this.minWidth);
        cfgEditor.putInt(WidgetUsageStore.buildKey("nh", this.widgetId), this.minHeight);
        cfgEditor.putInt(WidgetUsageStore.buildKey("xw", this.widgetId), this.maxWidth);
        cfgEditor.putInt(WidgetUsageStore.buildKey("xh", this.widgetId), this.maxHeight);
        cfgEditor.putInt(WidgetUsageStore.buildKey("bc", this.widgetId), this.backgroundColor);
        cfgEditor.putInt(WidgetUsageStore.buildKey("tc", this.widgetId), this.textColor);
        cfgEditor.putBoolean(WidgetUsageStore.buildKey("smb", this.widgetId), this.showMoreButton);

        // apply updates the in-memory preferences at once and writes to disk in the background,
        // reporting no failure to the caller.
        cfgEditor.apply();
    }
}
