/*
 * Keeps a process-wide map from category id to display label, merging built-in categories with
 * rows from the category table. The single instance, created lazily through InstanceHolder, loads
 * on construction and registers a content observer whose changes schedule a reload on the global
 * worker thread. Every read and every rebuild synchronize on entries, so readers never see a
 * half-built map.
 */
package unnamed;

import android.database.Cursor;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class WidgetCatalog {
    public final ChangeObserver observer;
    public final SparseArray<WidgetEntry> entries;

    private WidgetCatalog() {
        super();
        this.entries = new SparseArray<>();
        // The observer is created before registration because the content observer's onChange
        // reads catalog.observer.
        this.observer = new ChangeObserver();
        AppContext2.getInstance().getContentResolver().registerContentObserver(UsageDao.CategoryColumns.CONTENT_URI, false, new WidgetContentObserver(this));
        this.reload();
    }

    /**
     * Reloads the catalog on the global worker thread when the category table changes.
     */
    public static final class WidgetContentObserver extends BaseContentObserver {
        public final WidgetCatalog catalog;

        WidgetContentObserver(WidgetCatalog catalog) {
            this.catalog = catalog;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Removing and then reposting the same listener debounces bursts: three changes within
            // 100 ms lead to one reload, 100 ms after the last.
            GlobalWorkerHandler.INSTANCE.removeCallbacks(catalog.observer.listener);
            GlobalWorkerHandler.INSTANCE.postDelayed(catalog.observer.listener, 100L);
        }
    }

    public static final class ChangeObserver {
        public final Action listener;
        ChangeObserver() {
            super();
            this.listener = new Action() {
                @Override
                public void run() {
                    // Reloads the singleton, which is the only instance because the constructor is
                    // private.
                    WidgetCatalog.InstanceHolder.INSTANCE.reload();
                }
            };
        }
    }

    public final void reload() {
        synchronized(this.entries) {
            this.entries.clear();
            AppContext2 context = AppContext2.getInstance();
            for(int categoryId : AppDatabaseHelper.getCategoryIds()) {
                // Id 1023 is skipped among built-ins; ids above it are taken only from table rows.
                if(categoryId != 1023) {
                    CharSequence categoryTitle = AppInfoUtil.getCategoryTitle(context, categoryId);
                    this.entries.append(categoryId, new WidgetEntry(categoryId, categoryTitle));
                }
            }

            Cursor cursor = UsageDao.queryCategories(context);
            if(cursor != null) {
                // The loop reads before moving, so the cursor must already be on its first row
                // when returned.
                do {
                    int rowCategoryId = cursor.getInt(1);
                    String title = cursor.getString(2);
                    cursor.getInt(3);
                    // Ids above 1023 are added directly. Lower ids only override an existing
                    // built-in entry, and rows for unknown lower ids, 1023 included, are dropped.
                    if(rowCategoryId > 1023) {
                        this.entries.append(rowCategoryId, new WidgetEntry(rowCategoryId, title));
                    }
                    else if(((WidgetEntry)this.entries.get(rowCategoryId)) != null) {
                        int[] categoryIds = AppDatabaseHelper.getCategoryIds();
                        String[] categoryNames = AppDatabaseHelper.getCategoryNames();
                        String defaultName = null;
                        for(int i = 0; i < categoryIds.length; ++i) {
                            if(rowCategoryId == categoryIds[i]) {
                                defaultName = categoryNames[i];
                                break;
                            }
                        }

                        // only a renamed built-in category replaces its default entry
                        if(!title.equals(defaultName)) {
                            // SparseArray.append acts as a plain put when the key is not above
                            // every existing key, so this replaces the entry. Example: a row for
                            // id 5 whose title equals its default name keeps the built-in label,
                            // while a different title replaces it.
                            this.entries.append(rowCategoryId, new WidgetEntry(rowCategoryId, title));
                        }
                    }
                } while(cursor.moveToNext());

                cursor.close();
            }

            System.currentTimeMillis();
        }

        AppInitializer.initialize();
    }

    public int size() {
        synchronized(this.entries) {
            return this.entries.size();
        }
    }

    public List<WidgetEntry> getItems(boolean includeAll) {
        synchronized(this.entries) {
            int categoryNum = this.entries.size();
            ArrayList items = new ArrayList(categoryNum);
            for(int i = 0; i < categoryNum; ++i) {
                WidgetEntry entry = (WidgetEntry)this.entries.valueAt(i);
                // With includeAll false, the entry whose id is -1 is left out.
                if(!includeAll && entry.id == -1) {
                    continue;
                }

                items.add(entry);
            }

            // Sorted case-insensitively by label text. The list is a fresh copy, but the entries
            // in it are the shared objects.
            Collections.sort(items, new Comparator() {
                @Override
                public int compare(Object first, Object second) {
                    return ((WidgetEntry)first).label.toString().compareToIgnoreCase(((WidgetEntry)second).label.toString());
                }
            });

            return items;
        }
    }

    public CharSequence getLabel(int id) {
        synchronized(this.entries) {
            WidgetEntry entry = (WidgetEntry)this.entries.get(id);
            if(entry == null) {
                // Unknown ids fall back to the -1 entry, which must then exist or reading
                // entry.label fails.
                entry = (WidgetEntry)this.entries.get(-1);
            }

            return entry.label;
        }
    }

    public boolean containsLabel(String label) {
        synchronized(this.entries) {
            int itemNum = this.entries.size();
            for(int i = 0; i < itemNum; ++i) {
                WidgetEntry item = (WidgetEntry)this.entries.valueAt(i);
                // A linear scan over all labels that compares them with
                // CommonUtils.equalsIgnoreCase.
                if(CommonUtils.equalsIgnoreCase(label, item.label.toString())) {
                    return true;
                }
            }

            return false;
        }
    }

    public static final class InstanceHolder {
        public static final WidgetCatalog INSTANCE = new WidgetCatalog();
    }

    public static final class WidgetEntry {
        public final int id;
        public final CharSequence label;
        public WidgetEntry(int id, CharSequence label) {
            super();
            this.id = id;
            this.label = label;
        }
    }
}
