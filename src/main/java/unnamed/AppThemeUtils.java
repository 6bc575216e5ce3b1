/*
 * Static helpers that turn the theme preference from PrefWnd.getAppTheme into colours, style and
 * string resource ids, plus sharing, connectivity, remote-config and text-styling helpers.
 * isDarkTheme is the hub: each two-way colour getter asks it which of two colour ids to load,
 * while getThemeStyleRes and getThemeNameRes map the same preference values directly.
 * shareAppInvite starts an invite or share activity with a request code, and onAppInviteResult is
 * meant to receive that activity's result and log how many invitations were sent. highlightNumbers
 * relies on findNonDigit and createNumberSpan to style the text that follows leading digits. The
 * class holds no instance state; its only state is public static fields.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.lorsaza.gphone.base.util.blBaseAnalytics;
import com.lorsaza.gphone.uninstaller.AppOpts.AppOpts2Wnd;
import com.lorsaza.gphone.uninstaller.bg.HighUsageBubbleSrvc;
import com.lorsaza.gphone.uninstaller.high.MyToastSrvc;
import com.lorsaza.gphone.uninstaller.pro.MainWnd;
import com.lorsaza.gphone.uninstaller.wnd.OpenAppWnd;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;
import com.google.android.gms.appinvite.AppInviteInvitation;

import java.util.ArrayList;
import java.util.Locale;

public final class AppThemeUtils {
    public static ArrayList<InviteListener> runningServices;
    /**
     * Null until getMaxCount first runs, which sets it to Integer.MAX_VALUE; because it is public,
     * another value assigned elsewhere is what getMaxCount returns.
     */
    public static Integer maxCount;
    public static long runningServicesTime;
    public static int[] cachedIds;

    /**
     * Returns the shared RemoteConfig holder, loading defaults, fetching and activating at most
     * once while the init flag stays false. If remoteConfig is null, init stays false, so a later
     * call tries again.
     */
    public static RemoteConfig initConfig() {
        RemoteConfig configs = RemoteConfig.Holder.instance;
        boolean initialized = configs.init;
        if (!initialized) {
            try {
                if (configs.remoteConfig != null) {
                    if (initialized) {
                        configs.remoteConfig.fetch();
                    } else {
                        // The flag is set before the three calls, so if setDefaults, fetch or
                        // activate throws, later calls still skip initialisation.
                        configs.init = true;
                        configs.remoteConfig.setDefaults(2132017158);
                        configs.remoteConfig.fetch();
                        configs.remoteConfig.activate();
                    }
                }
            } catch (Throwable e) {
                // Every Throwable is logged here, and the holder is returned as it stands.
                AppContext.logError(e, "InitAndFetch", true);
            }
        }

        return configs;
    }

    /**
     * Colour getters of this shape return the first colour id when isDarkTheme is true and the
     * second otherwise; the same holds for getIconTint, getPrimaryTextColor, getSecondaryTextColor
     * and getHighlightColor.
     */
    public static int getDividerColor(Context ctx) {
        return ContextCompat.getColor(ctx, isDarkTheme(ctx) ? 2131099682 : 2131099683);
    }

    public static int getIconTint(Context ctx) {
        return ContextCompat.getColor(ctx, isDarkTheme(ctx) ? 2131099702 : 2131099703);
    }

    public static int getPrimaryTextColor(Context ctx) {
        return ContextCompat.getColor(ctx, isDarkTheme(ctx) ? 2131099696 : 2131099697);
    }

    public static String getStoreAppName() {
        return AppContext2.getInstance().getAppName();
    }

    public static boolean isNetworkConnected(Context ctx) {
        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE; without a manager the
        // device counts as offline.
        ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService("connectivity");
        if (connMgr == null) {
            return false;
        } else {
            try {
                // A missing active network, a network that is neither connected nor connecting, or
                // any Throwable thrown here all give false.
                NetworkInfo info = connMgr.getActiveNetworkInfo();
                if (info != null && info.isConnectedOrConnecting()) {
                    return true;
                }
            } catch (Throwable e) {
            }

            return false;
        }
    }

    /**
     * Preference 1 forces dark, 3 follows the system night mode, 2 is the inverse of
     * ThemeUtils.isLightTheme, and any other value means light.
     */
    public static boolean isDarkTheme(Context ctx) {
        int whatRes = PrefWnd.getAppTheme(ctx);
        if (whatRes == 1) {
            return true;
        }
        if (whatRes == 3) {
            // The mask 0x30 keeps the night-mode bits of uiMode; for example, uiMode 0x21 gives
            // 0x20, which is 32, so the result is dark.
            return (ctx.getResources().getConfiguration().uiMode & 0x30) == 32;
        }
        if (whatRes == 2) {
            return !ThemeUtils.isLightTheme(ctx);
        }
        return false;
    }

    /**
     * Preferences 2 and 3 share one name string, 1 has its own, and every other value gets the
     * third.
     */
    public static int getThemeNameRes(Context ctx) {
        int theme = PrefWnd.getAppTheme(ctx);
        if (theme != 2 && theme != 3) {
            if (theme == 1) {
                return 2131886729;
            }
            return 2131886731;
        }
        return 2131886730;
    }

    /**
     * Delegates to getLowerCaseLabel with no further change.
     */
    public static String getLowercaseAppName(Context ctx) {
        return getLowerCaseLabel(ctx);
    }

    public static String getLowerCaseLabel(Context ctx) {
        Locale locale = LocaleManager.getAppLocale();
        // Lowercases with the app's locale rather than the system default, so the case rules
        // follow the language the app shows.
        String label = ctx.getString(2131820745).toLowerCase(locale);
        // For any language code starting with "de", the lowercased label is passed through
        // CommonUtils.capitalize before it is returned.
        if (!locale.getLanguage().startsWith("de")) {
            return label;
        }
        return CommonUtils.capitalize(label);
    }

    public static int getThemeStyleRes(Context ctx) {
        // Every themed branch below returns its style in the same order: the auto style for
        // preferences 2 and 3, the dark style for 1, and the light style for anything else.
        int theme = PrefWnd.getAppTheme(ctx);
        boolean autoTheme = theme == 2 || theme == 3;
        boolean darkTheme = theme == 1;
        // The first matching type wins. HighUsageBubbleSrvc and MyToastSrvc ignore the theme
        // preference, and any Context not listed falls to the last three styles.
        if (ctx instanceof Application) {
            if (autoTheme) {
                return 2131886734;
            }
            if (darkTheme) {
                return 2131886733;
            }
            return 2131886735;
        }
        if (ctx instanceof MainWnd) {
            if (autoTheme) {
                return 2131886754;
            }
            if (darkTheme) {
                return 2131886752;
            }
            return 2131886756;
        }
        if (ctx instanceof HighUsageBubbleSrvc || ctx instanceof MyToastSrvc) {
            return 2131886749;
        }
        if (ctx instanceof LockPromptActivity) {
            if (autoTheme) {
                return 2131886674;
            }
            if (darkTheme) {
                return 2131886673;
            }
            return 2131886675;
        }
        if (ctx instanceof OpenAppWnd) {
            if (autoTheme) {
                return 2131886761;
            }
            if (darkTheme) {
                return 2131886760;
            }
            return 2131886762;
        }
        if (ctx instanceof AppOpts2Wnd || ctx instanceof PrefWnd) {
            if (autoTheme) {
                return 2131886767;
            }
            if (darkTheme) {
                return 2131886766;
            }
            return 2131886768;
        }
        if (autoTheme) {
            return 2131886753;
        }
        if (darkTheme) {
            return 2131886751;
        }
        return 2131886755;
    }

    public static int getSecondaryTextColor(Context ctx) {
        return ContextCompat.getColor(ctx, isDarkTheme(ctx) ? 2131099706 : 2131099707);
    }

    public static String getFirstArrayString(Context ctx) {
        // Takes element 0 of a string-array resource; an empty array would throw
        // ArrayIndexOutOfBoundsException.
        return ctx.getResources().getStringArray(2130903043)[0];
    }

    public static void onAppInviteResult(Activity act, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK; every other result code is ignored.
        if (resultCode == -1) {
            String[] ids;
            if (CommonUtils.isPlayServicesAvailable(act) && data != null) {
                ids = data.getStringArrayExtra("com.google.android.gms.appinvite.RESULT_INVITATION_IDS");
            } else {
                ids = null;
            }

            if (ids != null) {
                blBaseAnalytics analytics = ScreenAnalytics.getInstance();
                // The logged value is the number of invitation ids; for example, three ids log 3.
                Long count = (long) ids.length;
                analytics.isReady();
                AnalyticsEvents.logEvent(act, "func", "press", "AppInviteeNum", count);
            }
        }
    }

    public static void shareAppInvite(Activity act, int requestCode) {
        // The title, the email text, which carries a store link ending in this package's name, and
        // the SMS text are built up front because both sharing paths use them.
        String strTitle = act.getString(2131821365, getStoreAppName());
        String strDescEmail = act.getString(2131821364, getStoreAppName(),
                StringUtils2.builderOf("https://play.google.com/store/apps/details?id=").append(act.getPackageName()).toString());
        String strDescSms = act.getString(2131820592, getStoreAppName());
        boolean appInviteLaunched = false;
        if (CommonUtils.isPlayServicesAvailable(act)) {
            try {
                AppInviteInvitation.IntentBuilder builder = new AppInviteInvitation.IntentBuilder(strTitle);
                builder.setMessage(strDescSms);
                builder.setCallToActionText(act.getString(StringIds.bl_install));
                if (!TextUtils.isEmpty("https://links.example")) {
                    Uri uri = Uri.parse("https://links.example");
                    if (uri != null) {
                        builder.setDeepLink(uri);
                    } else {
                        builder.setDeepLink(null);
                    }
                }
                // appInviteLaunched becomes true only if startActivityForResult returns without
                // throwing; any Exception in this block leaves it false.
                act.startActivityForResult(builder.build(), requestCode);
                appInviteLaunched = true;
            } catch (Exception e) {
            }
        }

        // Without Play services, or after the invite intent failed, a plain-text ACTION_SEND
        // chooser is started with the same request code.
        if (!appInviteLaunched) {
            try {
                Intent doIntent = new Intent(Intent.ACTION_SEND);
                doIntent.putExtra(Intent.EXTRA_SUBJECT, strTitle);
                doIntent.putExtra(Intent.EXTRA_TEXT, strDescEmail);
                doIntent.setType("text/plain");
                act.startActivityForResult(Intent.createChooser(doIntent, act.getString(StringIds.bl_menu_email)), requestCode);
            } catch (ActivityNotFoundException e) {
                // Reached only when no activity can handle the chooser; a dialog with a single
                // close button is shown instead.
                AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(act);
                dlgBuilder.setMessage(StringIds.bl_no_email_app);
                dlgBuilder.setPositiveButton(StringIds.bl_close, null);
                dlgBuilder.show();
            }
        }

        // An AppInvite event with count 0 is logged on every path, whether or not any activity
        // started.
        blBaseAnalytics analytics = ScreenAnalytics.getInstance();
        Long count = 0L;
        analytics.isReady();
        AnalyticsEvents.logEvent(act, "func", "press", "AppInvite", count);
    }

    // Replaces the alpha channel when the opacity lies within [0, 1].
    public static int withAlpha(int color, float opacity) {
        // Alpha is 255 × opacity, rounded by adding 0.5 and truncating: 0.5 gives 128, so
        // 0xFF336699 becomes 0x80336699. Values outside [0, 1] return color unchanged, but NaN
        // passes both checks and truncates to alpha 0.
        return !(opacity < 0.0F) && !(opacity > 1.0F) ? 16777215 & color | ((int) ((double) (255.0F * opacity) + 0.5D) << 24) : color;
    }

    public static int getAccentColor(Context ctx) {
        return ContextCompat.getColor(ctx, 2131100020);
    }

    public static int getThemeColor(Context ctx) {
        try {
            // Reads one theme attribute; when the theme does not set it, the colour resource
            // passed as the default is used instead.
            TypedArray array = ctx.obtainStyledAttributes(new int[]{2130968772});
            int color = array.getColor(0, ContextCompat.getColor(ctx, 2131100019));
            array.recycle();
            return color;
        } catch (Exception e) {
            // Any exception while resolving the attribute returns this fixed ARGB int.
            return -4849806;
        }
    }

    /**
     * Synchronized so that concurrent first calls do not race on the lazy null check.
     */
    public static synchronized int getMaxCount() {
        if (maxCount == null) {
            maxCount = Integer.MAX_VALUE;
        }

        return maxCount;
    }

    public static int getHighlightColor(Context ctx) {
        return ContextCompat.getColor(ctx, isDarkTheme(ctx) ? 2131099698 : 2131099699);
    }

    public static String truncateWithEllipsis(String str, int j) {
        // A limit of 1 or less is raised to 2, so a truncated result keeps at least one character
        // before the ellipsis.
        if (j <= 1) {
            j = 2;
        }

        // For example, ("Calculator", 5) gives "Calc…", which is 5 characters with the ellipsis; a
        // string no longer than j comes back unchanged. A null str throws.
        return str.length() <= j ? str : str.substring(0, j - 1) + "\u2026";
    }

    public static String toHexColor(int color) {
        // Alpha is dropped: 0x80FF8800 gives "#FF8800". Locale.US keeps the hex digits ASCII.
        return String.format(Locale.US, "#%02X%02X%02X", Color.red(color), Color.green(color), Color.blue(color));
    }

    public static String formatHashId(int hash) {
        // For example, 42 gives "#42" and -5 gives "#-5".
        return String.format(Locale.US, "#%d", hash);
    }

    /** The theme's second colour, for indicators and selections. */
    public static int getThemeSecondaryColor(Context ctx) {
        return ContextCompat.getColor(ctx, R.color.theme_secondary_default);
    }

    public static int getThemeTintColor(Context context) {
        try {
            // Index 0 is read as a boolean that defaults to true, and index 1 as a colour that
            // defaults to a colour resource.
            int[] attrs = new int[]{2130968583, 2130968788};
            TypedArray array = context.obtainStyledAttributes(attrs);
            boolean isDarkIcons = array.getBoolean(0, true);
            int defaultColor = array.getColor(1, ContextCompat.getColor(context, 2131100021));
            array.recycle();
            // Returns the colour only when the boolean attribute is true; otherwise 0, a fully
            // transparent colour.
            return isDarkIcons ? defaultColor : 0;
        } catch (Exception e) {
            return -2604267;
        }
    }

    public static int getIconSizePx(Context context, int flag) {
        int size;
        // Flag 1 and flag 2 each select their own dimension; every other value, including 0,
        // selects the third.
        switch (flag) {
            case 1:
                size = 2131165289;
                break;
            case 2:
                size = 2131165290;
                break;
            default:
                size = 2131165291;
        }

        // getDimensionPixelSize converts the dimension to whole pixels for the current display.
        return context.getResources().getDimensionPixelSize(size);
    }

    public static void highlightNumbers(TextView textView, boolean listView) {
        // The view's text must already be a Spannable, for example set with BufferType.SPANNABLE;
        // otherwise this cast throws ClassCastException.
        Spannable text = (Spannable) textView.getText();
        int size = text.length();
        int nextStart = 0;

        boolean hasDigit = false;
        // Text with no digit at all is left without spans.
        for (int i = 0; i < size; ++i) {
            if (Character.isDigit(text.charAt(i))) {
                hasDigit = true;
                break;
            }
        }
        if (!hasDigit) {
            return;
        }

        Context ctx = textView.getContext();
        boolean hasHash = false;
        size = text.length();
        for (int i = 0; i < size; ++i) {
            if (text.charAt(i) == '#') {
                hasHash = true;
                break;
            }
        }

        // When a '#' is present and the text starts with digits, the part from the first non-digit
        // up to the next space gets a span. For example, "12#a 34 min" gives the span [2,4) over
        // "#a", and the second search then starts at index 5.
        if (hasHash) {
            int numEnd = findNonDigit(text, 0);
            if (numEnd > 0) {
                int len = text.length();
                int spacePos = -1;
                for (int i = numEnd; i < len; ++i) {
                    if (Character.isSpaceChar(text.charAt(i))) {
                        spacePos = i;
                        break;
                    }
                }

                if (spacePos > numEnd) {
                    // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge of
                    // the span is not styled by it.
                    text.setSpan(createNumberSpan(ctx, textView, listView), numEnd, spacePos, 33);
                    nextStart = spacePos + 1;
                }
            }
        }

        // The span runs from the first non-digit at or after nextStart to the end of the text. In
        // the example above, index 7 is found, so " min" is styled; for "3 min", [1,5) is styled.
        // If nextStart is 0 and the text starts with a non-digit, the result is 0 and no span is
        // added.
        int numEnd = findNonDigit(text, nextStart);
        if (numEnd > 0) {
            text.setSpan(createNumberSpan(ctx, textView, listView), numEnd, text.length(), 33);
        }
    }

    public static TextAppearanceSpan createNumberSpan(Context ctx, TextView textView, boolean listView) {
        TextAppearanceSpan span;
        if (listView) {
            // The list view form uses one text-appearance style as it is.
            span = new TextAppearanceSpan(ctx, 2131886088);
        } else {
            TextAppearanceSpan baseSpan = new TextAppearanceSpan(ctx, 2131886375);
            // The other form copies the family, text style and colours of a second style but sets
            // the size to 54% of the view's size, rounded: 40 px gives 21.6 + 0.5, which truncates
            // to 22.
            int textSize = (int) (textView.getTextSize() * 0.54F + 0.5F);
            span = new TextAppearanceSpan(baseSpan.getFamily(), baseSpan.getTextStyle(), textSize, baseSpan.getTextColor(),
                    baseSpan.getLinkTextColor());
        }
        return span;
    }

    // Returns the index of the first non-digit at or after start, or -1 if there is none.
    public static int findNonDigit(Spannable text, int start) {
        int length = text.length();
        // A start at or beyond the length skips the loop and returns -1; a negative start would
        // make charAt throw.
        for (; start < length; start++) {
            if (!Character.isDigit(text.charAt(start))) {
                return start;
            }
        }
        return -1;
    }

    /** A launch count as shown after a usage time, for example "×3". */
    public static String formatCount(int count) {
        return "\u00d7" + count;
    }

    /** The label over an app's usage history: the days of usage the app keeps. */
    public static String getHistoryLabel(Context context) {
        return context.getString(R.string.usage_history_days, PrefWnd.getAppUsageDuration(context));
    }
}
