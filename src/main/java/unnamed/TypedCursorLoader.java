/*
 * Loads a cursor in the background and, depending on the type code given at construction, fills
 * one in-memory store from its rows for callers to copy out. The constructor creates only the
 * store for that type and leaves the others null. loadInBackground runs the query, calls the
 * matching fill method, and for type 4 builds a diff snapshot from lastCursor and the new cursor.
 * Each fill clears every store first. The copy methods return a clone taken under the store's
 * lock, or null when the type doesn't match or the store is empty.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

public final class TypedCursorLoader extends CursorLoader {
	public final int type;

	/**
	 * Diff result built only for type 4; it is guarded by the class lock together with lastCursor.
	 */
	public CursorCacheAdapter cursorSnapshot;

	public final PerAppList bundleStore;

	public final MonthlySummary listStore;

	public final WeeklyUsageReader mapStore;

	public final ActivityStatsCalculator setStore;

	public final PerAppList queueStore;

	public final MonthlySummary treeStore;

	/**
	 * Earlier cursor for the type-4 diff, set by setLastCursor and reset to null by clearStores.
	 */
	public Cursor lastCursor;

	public final IndexSet indexStore;

	/**
	 * Each fill holds its store's lock while clearing and loading, so a copy of that store taken
	 * at the same time sees it either before the clear or fully loaded.
	 */
	public final void fillBundle(Cursor cursor) {
		synchronized (bundleStore) {
			clearStores();
			bundleStore.groupRows(cursor);
		}
	}

	public final void fillList(Cursor cursor) {
		synchronized (listStore) {
			clearStores();
			listStore.load(cursor);
		}
	}

	public final void fillMap(Cursor cursor) {
		synchronized (mapStore) {
			clearStores();
			mapStore.load(cursor);
		}
	}

	public final void fillSet(Cursor cursor) {
		synchronized (setStore) {
			clearStores();
			setStore.load(cursor);
		}
	}

	public final void fillIndex(Cursor cursor) {
		synchronized (indexStore) {
			clearStores();
			indexStore.load(cursor);
		}
	}

	public final void fillQueue(Cursor cursor) {
		synchronized (queueStore) {
			clearStores();
			queueStore.groupRows(cursor);
		}
	}

	public final void fillTree(Cursor cursor) {
		synchronized (treeStore) {
			clearStores();
			treeStore.load(cursor);
		}
	}

	/**
	 * Serves types 3 and 4: it uses the same store as fillBundle, but sums rows instead of
	 * grouping them.
	 */
	public final void setBundleCursor(Cursor cursor) {
		synchronized (bundleStore) {
			clearStores();
			bundleStore.sumRows(cursor);
		}
	}

	/**
	 * Drops the snapshot and lastCursor under the class lock, then clears each non-null store
	 * under its own lock; the constructor leaves at most one store non-null.
	 */
	public final void clearStores() {
		synchronized (TypedCursorLoader.class) {
			cursorSnapshot = null;
			lastCursor = null;
		}
		if (bundleStore != null) {
			synchronized (bundleStore) {
				bundleStore.clear();
			}
		}
		if (listStore != null) {
			synchronized (listStore) {
				listStore.clear();
			}
		}
		if (mapStore != null) {
			synchronized (mapStore) {
				mapStore.clear();
			}
		}
		if (setStore != null) {
			synchronized (setStore) {
				setStore.clear();
			}
		}
		if (indexStore != null) {
			synchronized (indexStore) {
				indexStore.index.values.clear();
			}
		}
		if (queueStore != null) {
			synchronized (queueStore) {
				queueStore.clear();
			}
		}
		if (treeStore != null) {
			synchronized (treeStore) {
				treeStore.clear();
			}
		}
	}

	@Override
	public Cursor loadInBackground() {
		Cursor cursor = null;
		try {
			// A query exception is treated like a null cursor, so the stores are emptied and null
			// is returned.
			cursor = super.loadInBackground();
		} catch (Exception ignore) {
		}
		if (cursor == null) {
			clearStores();
			return null;
		}
		// With no rows, no store is filled or cleared, so the previous contents stay; type 4 still
		// gets a snapshot whose new cursor is null.
		if (cursor.moveToFirst()) {
			// Types 3 and 4 share setBundleCursor. Type 2, type 9 and codes outside 1 to 11 fill
			// nothing but still return the cursor.
			if (type == 1) {
				fillBundle(cursor);
			} else if (type == 3 || type == 4) {
				setBundleCursor(cursor);
			} else if (type == 5) {
				fillList(cursor);
			} else if (type == 6) {
				fillMap(cursor);
			} else if (type == 7) {
				fillSet(cursor);
			} else if (type == 8) {
				fillIndex(cursor);
			} else if (type == 10) {
				fillQueue(cursor);
			} else if (type == 11) {
				fillTree(cursor);
			}
			// This runs after the fill, which has already set lastCursor to null through
			// clearStores.
			if (type == 4) {
				synchronized (TypedCursorLoader.class) {
					cursorSnapshot = new CursorCacheAdapter(lastCursor, cursor);
					cursorSnapshot.calculateDiff();
				}
			}
		} else if (type == 4) {
			synchronized (TypedCursorLoader.class) {
				cursorSnapshot = new CursorCacheAdapter(lastCursor, null);
				cursorSnapshot.calculateDiff();
			}
		}
		// Rewinds to the first row before returning, wherever the fill left the cursor.
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * The bundle store (types 1, 3, 4) and the queue store (type 10) are both PerAppList, so this
	 * one method copies either.
	 */
	public PerAppList copyRowSet() {
		if (type == 1 || type == 3 || type == 4) {
			if (bundleStore == null) {
				return null;
			} else {
				synchronized (bundleStore) {
					// An empty store returns null, the same result as a non-matching type.
					if (bundleStore.groupKeys.size() == 0) {
						return null;
					}
					return ((PerAppList) bundleStore.clone());
				}
			}
		} else if (type == 10) {
			if (queueStore == null) {
				return null;
			} else {
				synchronized (queueStore) {
					if (queueStore.groupKeys.size() == 0) {
						return null;
					}
					return ((PerAppList) queueStore.clone());
				}
			}
		} else {
			return null;
		}
	}

	public IndexSet getIndexSnapshot() {
		if (type == 8) {
			if (indexStore == null) {
				return null;
			} else {
				synchronized (indexStore) {
					if (indexStore.index.count() == 0) {
						return null;
					}
					return ((IndexSet) indexStore.clone());
				}
			}
		} else {
			return null;
		}
	}

	/**
	 * Serves types 5, 6, 7 and 11. Because of the return type, the map and set store classes must
	 * be subtypes of MonthlySummary.
	 */
	public MonthlySummary copyStore() {
		if (type == 5) {
			if (listStore == null) {
				return null;
			} else {
				synchronized (listStore) {
					if (listStore.size() == 0) {
						return null;
					}
					return ((MonthlySummary) listStore.clone());
				}
			}
		} else if (type == 6) {
			if (mapStore == null) {
				return null;
			} else {
				synchronized (mapStore) {
					if (mapStore.size() == 0) {
						return null;
					}
					return ((WeeklyUsageReader) mapStore.clone());
				}
			}
		} else if (type == 7) {
			if (setStore == null) {
				return null;
			} else {
				synchronized (setStore) {
					if (setStore.size() == 0) {
						return null;
					}
					return ((ActivityStatsCalculator) setStore.clone());
				}
			}
		} else if (type == 11) {
			if (treeStore == null) {
				return null;
			} else {
				synchronized (treeStore) {
					if (treeStore.size() == 0) {
						return null;
					}
					return ((MonthlySummary) treeStore.clone());
				}
			}
		} else {
			return null;
		}
	}

	public CursorCacheAdapter getCursorSnapshot() {
		// The null check reads the field outside the lock; the value returned is read again under
		// the class lock.
		if (cursorSnapshot == null) {
			return null;
		} else {
			synchronized (TypedCursorLoader.class) {
				return cursorSnapshot;
			}
		}
	}

	public void setLastCursor(Cursor cursor) {
		synchronized (TypedCursorLoader.class) {
			lastCursor = cursor;
		}
	}

	/**
	 * desc only reaches the PerAppList stores (types 1, 3, 4 and 10). Type 11 also sets
	 * countColumn to 3 on its MonthlySummary.
	 */
	public TypedCursorLoader(Context context, int type, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, boolean desc) {
		super(context, uri, projection, selection, selectionArgs, sortOrder);
		this.type = type;
		cursorSnapshot = null;
		if (type == 1 || type == 3 || type == 4) {
			bundleStore = new PerAppList(desc);
			listStore = null;
			mapStore = null;
			setStore = null;
			queueStore = null;
			treeStore = null;
			indexStore = null;
		} else if (type == 10) {
			bundleStore = null;
			listStore = null;
			mapStore = null;
			setStore = null;
			queueStore = new PerAppList(desc);
			treeStore = null;
			indexStore = null;
		} else if (type == 11) {
			treeStore = new MonthlySummary();
			treeStore.countColumn = 3;
			bundleStore = null;
			listStore = null;
			mapStore = null;
			setStore = null;
			queueStore = null;
			indexStore = null;
		} else if (type == 5) {
			listStore = new MonthlySummary();
			bundleStore = null;
			mapStore = null;
			setStore = null;
			queueStore = null;
			treeStore = null;
			indexStore = null;
		} else if (type == 6) {
			mapStore = new WeeklyUsageReader();
			bundleStore = null;
			listStore = null;
			setStore = null;
			queueStore = null;
			treeStore = null;
			indexStore = null;
		} else if (type == 7) {
			setStore = new ActivityStatsCalculator();
			bundleStore = null;
			listStore = null;
			mapStore = null;
			queueStore = null;
			treeStore = null;
			indexStore = null;
		} else if (type == 8) {
			indexStore = new IndexSet();
			bundleStore = null;
			listStore = null;
			mapStore = null;
			setStore = null;
			queueStore = null;
			treeStore = null;
		} else {
			bundleStore = null;
			listStore = null;
			mapStore = null;
			setStore = null;
			queueStore = null;
			treeStore = null;
			indexStore = null;
		}
	}
}
