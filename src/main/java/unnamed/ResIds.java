/*
 * Each constant holds the R.id field of the same name, so it matches the id that layout element
 * carries. Renaming or removing an id in the layouts breaks the build until the line here is
 * changed too.
 */
package unnamed;

import com.lorsaza.gphone.uninstaller.R;

/**
 * View ids of the base library's dialogs and windows.
 */
public final class ResIds {
    /**
     * The names follow the R.id names exactly, mixed styles included (btnCancel, gab_text),
     * because each must match a layout id.
     */
    public static final int action_bar_title = R.id.action_bar_title;
    public static final int agree = R.id.agree;
    public static final int btnCancel = R.id.btnCancel;
    public static final int btnConfirm = R.id.btnConfirm;
    public static final int btnNavUp = R.id.btnNavUp;
    public static final int close = R.id.close;
    public static final int container = R.id.container;
    public static final int desc = R.id.desc;
    public static final int desc2 = R.id.desc2;
    public static final int directoryList = R.id.directoryList;
    public static final int enable = R.id.enable;
    public static final int folder_name = R.id.folder_name;
    public static final int footer = R.id.footer;
    public static final int gab_edittext_container = R.id.gab_edittext_container;
    public static final int gab_text = R.id.gab_text;
    public static final int gab_text_container = R.id.gab_text_container;
    public static final int new_folder_item = R.id.new_folder_item;
    public static final int onoff = R.id.onoff;
    public static final int text1 = R.id.text1;
    public static final int toolbar_top = R.id.toolbar_top;
    public static final int txtvSelectedFolder = R.id.txtvSelectedFolder;
    /**
     * The entries are in alphabetical order of id name, so a new id goes in its sorted place.
     */
    public static final int welcome = R.id.welcome;
}
