/*
 * Search-suggestion list backed by an in-memory cursor over recent keywords, which are read from
 * and written back to a PrefStore. addSuggestion moves a keyword to the front, trims the list to
 * five entries and saves it at once. CursorAdapter then reads the text column through
 * SuggestionCursor's getters and binds it into an inflated dropdown row. Every read and edit of
 * the keyword list synchronizes on the list itself, so size, order and persistence stay consistent
 * across threads.
 */
package unnamed;

import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.lorsaza.gphone.uninstaller.R;

import java.util.ArrayList;


public final class SuggestionAdapter extends CursorAdapter {
    /**
     * The same cursor given to the superclass, kept so addSuggestion can edit it.
     */
    public SuggestionCursor suggestions;
    /**
     * Index of suggest_text_1 in COLUMNS, which is 1.
     */
    public int textColumnIndex;

    public static final class SuggestionCursor extends AbstractCursor {
        /**
         * Column 0 is a 1-based row id derived from the cursor position, and column 1 is the
         * keyword; getColumnValue relies on this order.
         */
        public static final String[] COLUMNS = {"_id", "suggest_text_1"};
        public final ArrayList<String> items;
        public final PrefStore prefs;

        public SuggestionCursor(Context context) {
            this.prefs = new PrefStore(context, "jpref", "app_suggestions");
            ArrayList<String> arrayList = new ArrayList<>();
            this.items = arrayList;
            // items is handed to the store together with key "s", the same key that save() writes.
            this.prefs.getStringSet("s", arrayList);
        }

        public void addItem(String keyword) {
            synchronized (this.items) {
                // Removing first means re-adding a duplicate moves it to the front instead of
                // listing it twice. For example, [a,b,c,d,e] plus f becomes [f,a,b,c,d,e],
                // removalCount is 1, and index 5 (e) is dropped, leaving the five newest.
                this.items.remove(keyword);
                this.items.add(0, keyword);
                int removalCount = this.items.size() - 5;
                if (removalCount > 0) {
                    for (int i = 0; i < removalCount; i++) {
                        // Removing index 5 repeatedly drops the tail one entry at a time until
                        // five remain.
                        this.items.remove(5);
                    }
                }
            }
        }

        @Override // android.database.AbstractCursor, android.database.Cursor
        public String[] getColumnNames() {
            return COLUMNS;
        }

        @Override // android.database.AbstractCursor, android.database.Cursor
        public int getCount() {
            int size;
            synchronized (this.items) {
                size = this.items.size();
            }
            return size;
        }

        @Override // android.database.AbstractCursor, android.database.Cursor
        public double getDouble(int nColumn) {
            // The numeric getters share one pattern: null becomes 0, a Number is converted, and
            // anything else is parsed from its text. A non-numeric keyword in column 1 therefore
            // throws NumberFormatException.
            Object obj = getColumnValue(nColumn);
            if (obj == null) {
                return 0.0d;
            }
            if (obj instanceof Number) {
                return ((Number) obj).doubleValue();
            }
            return Double.parseDouble(obj.toString());
        }

        @Override // android.database.AbstractCursor, android.database.Cursor
        public float getFloat(int nColumn) {
            Object obj = getColumnValue(nColumn);
            if (obj == null) {
                return 0.0f;
            }
            if (obj instanceof Number) {
                return ((Number) obj).floatValue();
            }
            return Float.parseFloat(obj.toString());
        }

        @Override // android.database.AbstractCursor, android.database.Cursor
        public int getInt(int nColumn) {
            Object obj = getColumnValue(nColumn);
            if (obj == null) {
                return 0;
            }
            if (obj instanceof Number) {
                return ((Number) obj).intValue();
            }
            return Integer.parseInt(obj.toString());
        }

        @Override // android.database.AbstractCursor, android.database.Cursor
        public long getLong(int nColumn) {
            Object obj = getColumnValue(nColumn);
            if (obj == null) {
                return 0L;
            }
            if (obj instanceof Number) {
                return ((Number) obj).longValue();
            }
            return Long.parseLong(obj.toString());
        }

        @Override // android.database.AbstractCursor, android.database.Cursor
        public short getShort(int nColumn) {
            Object obj = getColumnValue(nColumn);
            if (obj == null) {
                return (short) 0;
            }
            if (obj instanceof Number) {
                return ((Number) obj).shortValue();
            }
            return Short.parseShort(obj.toString());
        }

        @Override // android.database.AbstractCursor, android.database.Cursor
        public String getString(int nColumn) {
            // Out-of-range columns and positions give null here, because getColumnValue swallows
            // the error.
            Object obj = getColumnValue(nColumn);
            if (obj == null) {
                return null;
            }
            return obj.toString();
        }

        @Override // android.database.AbstractCursor, android.database.Cursor
        public boolean isNull(int nColumn) {
            return getColumnValue(nColumn) == null;
        }

        public void save() {
            // The write happens while holding the list lock, so no edit can interleave with it.
            synchronized (this.items) {
                PrefStore.PrefEditor prefEditor = this.prefs.edit();
                prefEditor.putStringSet("s", this.items);
                prefEditor.commit();
            }
        }

        public final Object getColumnValue(int nColumn) {
            // Every failure, including a bad column or a position past the list end, is caught
            // below and returned as null. For example, at position 2, column 0 gives 3 and column
            // 1 gives items.get(2).
            try {
                if (nColumn < 0 || nColumn >= COLUMNS.length) {
                    throw new CursorIndexOutOfBoundsException("Requested nColumn: " + nColumn + ", # of columns: " + COLUMNS.length);
                } else if (nColumn == 0) {
                    return Integer.valueOf(getPosition() + 1);
                } else {
                    if (nColumn == 1) {
                        synchronized (this.items) {
                            return this.items.get(getPosition());
                        }
                    }
                    throw new IllegalArgumentException("unhandled column idx: " + nColumn);
                }
            } catch (Exception e) {
                return null;
            }
        }
    }

    public SuggestionAdapter(Context context, SuggestionCursor cursor) {
        super(context, cursor, 0);
        this.suggestions = cursor;
        this.textColumnIndex = cursor.getColumnIndex("suggest_text_1");
    }

    public boolean addSuggestion(String keyword) {
        // Null keywords and keywords shorter than two characters are rejected, and nothing is
        // saved for them.
        if (keyword == null || keyword.length() < 2) {
            return false;
        }
        this.suggestions.addItem(keyword);
        // Each accepted keyword is persisted immediately.
        this.suggestions.save();
        return true;
    }

    @Override // androidx.cursoradapter.widget.CursorAdapter
    public void bindView(View view, Context context, Cursor cursor) {
        TextView textView = (TextView) CommonUtils.findViewByIdSafe(view, android.R.id.text1);
        // The text is read from the cursor that was passed in, using the column index computed at
        // construction.
        textView.setText(cursor.getString(this.textColumnIndex));
    }

    @Override // androidx.cursoradapter.widget.CursorAdapter
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.my_search_dropdown_item, parent, false);
        // The view with this fixed numeric id is optional; it gets visibility 8 only when the
        // inflated layout contains it.
        View icon = CommonUtils.findViewByIdSafe(view, 16908294);
        if (icon != null) {
            icon.setVisibility(8);
        }
        return view;
    }
}
