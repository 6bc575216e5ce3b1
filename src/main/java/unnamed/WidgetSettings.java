/*
 * Stores one widget's row and column counts, size bounds, colours, text size and menu-bar flag in
 * shared preferences named widget_mua, building every key from a short prefix plus the widget id
 * so many widgets share one file. load reads each field back, falling back to a fixed default when
 * its key is absent, and save writes them all.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public final class WidgetSettings {
    public static StringBuffer keyBuffer = new StringBuffer(64);
    public int widgetId;
    public int columnCount;
    public int rowCount;
    public int minWidth;
    public int minHeight;
    public int maxWidth;
    public int maxHeight;
    public int backgroundColor;
    public int iconColor;
    public int bottomTextSize;
    public boolean showMenuBar;

    /**
     * Reuses the one shared buffer, so the method is synchronized to keep concurrent callers from
     * mixing their text; for example buildKey("cn", 42) returns "cn42", and an id of -7 gives
     * "cn-7".
     */
    public static synchronized String buildKey(String key, int widgetId) {
        keyBuffer.setLength(0);
        keyBuffer.append(key).append(widgetId);
        return keyBuffer.toString();
    }

    /**
     * Defaults apply per key when absent: 0 for the counts, sizes and text size, -531300097 for
     * the background colour, -1 for the icon colour and true for the menu bar, so an id never
     * saved still yields a fully set object.
     */
    public static WidgetSettings load(Context context, int widgetId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("widget_mua", 0);
        WidgetSettings widgetSettings = new WidgetSettings();
        widgetSettings.widgetId = widgetId;
        widgetSettings.columnCount = sharedPreferences.getInt(buildKey("cn", widgetId), 0);
        widgetSettings.rowCount = sharedPreferences.getInt(buildKey("rn", widgetId), 0);
        widgetSettings.minWidth = sharedPreferences.getInt(buildKey("miw", widgetId), 0);
        widgetSettings.minHeight = sharedPreferences.getInt(buildKey("mih", widgetId), 0);
        widgetSettings.maxWidth = sharedPreferences.getInt(buildKey("maw", widgetId), 0);
        widgetSettings.maxHeight = sharedPreferences.getInt(buildKey("mah", widgetId), 0);
        widgetSettings.backgroundColor = sharedPreferences.getInt(buildKey("bc", widgetId), -531300097);
        widgetSettings.iconColor = sharedPreferences.getInt(buildKey("ic", widgetId), -1);
        widgetSettings.bottomTextSize = sharedPreferences.getInt(buildKey("bts", widgetId), 0);
        widgetSettings.showMenuBar = sharedPreferences.getBoolean(buildKey("smb", widgetId), true);
        return widgetSettings;
    }

    /**
     * The editor is applied, so the entries are written in the background.
     */
    public void save(Context context) {
        SharedPreferences.Editor edit = context.getSharedPreferences("widget_mua", 0).edit();
        int i = this.widgetId;
        // The id entry is written under its own key, but load never reads it and takes the id from
        // its argument instead.
        edit.putInt(buildKey("id", i), i);
        edit.putInt(buildKey("cn", i), this.columnCount);
        edit.putInt(buildKey("rn", i), this.rowCount);
        edit.putInt(buildKey("miw", i), this.minWidth);
        edit.putInt(buildKey("mih", i), this.minHeight);
        edit.putInt(buildKey("maw", i), this.maxWidth);
        edit.putInt(buildKey("mah", i), this.maxHeight);
        edit.putInt(buildKey("bc", i), this.backgroundColor);
        edit.putInt(buildKey("ic", i), this.iconColor);
        edit.putInt(buildKey("bts", i), this.bottomTextSize);
        edit.putBoolean(buildKey("smb", i), this.showMenuBar);
        edit.apply();
    }
}
