/*
 * Keeps billing purchase records in a local SQLite table named "o" so they can be read back later.
 * The InstanceHolder singleton opens the database once when it is first used, and each read and
 * write locks on the class object. updateOrders compares a per-entry hash list with the incoming
 * list. If anything differs, writeAllOrders rewrites the whole table, on a background task when
 * the caller is on the main thread. queryOrders returns a cursor with the newest purchase time
 * first, and readOrder rebuilds a checked LicenseEntry from one cursor row.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lorsaza.gphone.playbilling.BillingManager;

import java.util.ArrayList;
import java.util.List;

public final class BillingOrderStore {
  public static final class InstanceHolder {
    public static final BillingOrderStore INSTANCE = new BillingOrderStore();
  }

  public static final class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context c) {
      super(c, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      try {
        db.execSQL("CREATE TABLE o (" +
            "_id TEXT PRIMARY KEY, s TEXT, st TEXT, sg TEXT, t INTEGER, j TEXT, rut INTEGER)");
      } catch (Throwable err) {
        AppContext.logError(err, "IAB: create db", true);
      }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // An old version of 1 keeps the table as it is. Any other old version drops the table and
      // creates it again, so its stored orders are lost.
      switch (oldVersion) {
        case 1:
          break;
        default:
          try {
            db.execSQL("DROP TABLE IF EXISTS o");
            db.execSQL("CREATE TABLE o (" +
                "_id TEXT PRIMARY KEY, s TEXT, st TEXT, sg TEXT, t INTEGER, j TEXT, rut INTEGER)");
          } catch (Throwable err) {
            AppContext.logError(err, "IAB: upgrade db", true);
          }
          break;
      }
    }
  }

  private static final String DATABASE_NAME = "_gpb.db";
  private static final int DATABASE_VERSION = 1;

  /**
   * Order matters here: readOrder reads columns by index, with 2 as the type, 3 as the signature
   * and 5 as the raw JSON.
   */
  public static final String[] ORDER_COLUMNS = {"_id", "s", "st", "sg", "t", "j", "rut"};

  public final SQLiteDatabase database;
  /**
   * Holds one hash per stored row, in write order, each the sum of the raw-data hash and the
   * order-id hash. It is null until the first updateOrders call and is refilled on every full
   * write.
   */
  public ArrayList<Integer> hashes;

  /**
   * The constructor retries getWritableDatabase once after an SQLException. If opening still
   * fails, database stays null and it logs the error; updateOrders and queryOrders then return
   * early.
   */
  public BillingOrderStore() {
    synchronized (BillingOrderStore.class) {
      SQLiteOpenHelper helper = null;
      SQLiteDatabase tmp = null;
      Throwable err = null;
      try {
        helper = new DatabaseHelper(AppContext.getInstance());
        try {
          tmp = helper.getWritableDatabase();
        } catch (SQLException ignored) {
          // one more chance
          tmp = helper.getWritableDatabase();
        }
      } catch (Throwable ex) {
        err = ex;
      }
      this.database = tmp;
      this.hashes = null;
      if (this.database == null) {
        AppContext.logError((err != null) ? err : new Exception("IAB: failed to open db"),
            "IAB: failed to open db", true);
      }
    }
  }

  public void updateOrders(List<LicenseEntry> entries) {
    synchronized (BillingOrderStore.class) {
      if (database == null) {
        return;
      }

      AppContext ctx = AppContext.getInstance();

      // quick check to see if any orders require writing
      int n = entries.size();
      // The lists count as the same only when the sizes match and every position has the same
      // hash. For example, entries [A, B] against hashes [hA, hB] return early, while [B, A]
      // forces a rewrite. Invalid entries are skipped when writing and leave no hash, so a list
      // that contains one never matches.
      boolean same = false;
      if ((hashes != null) && (hashes.size() == n)) {
        same = true;
        for (int i = 0; i < n; i++) {
          LicenseEntry oc = entries.get(i);
          int xx = oc.getRawData().hashCode() + oc.getOrderId().hashCode();
          if (xx != hashes.get(i)) {
            same = false;
            break;
          }
        }
      }
      if (same) {
        return;
      }

      if (hashes == null) {
        hashes = new ArrayList<Integer>();
      }
      // On the main thread, the entries are copied and written by a background task. Later changes
      // to the caller's list then do not affect the write, and the task takes the class lock
      // itself once this block releases it.
      if (ProcessHelper.isCurrentMainThread()) {
        final ArrayList<LicenseEntry> clone = new ArrayList<LicenseEntry>(entries);
        TaskExecutor.executeOnDefault(new TaskExecutor.NoErrorListener() {
          @Override
          public void run() {
            writeAllOrders(hashes, clone);
          }
        });
      } else {
        writeAllOrders(hashes, entries);
      }
    }
  }

  /**
   * Empties the table and the hash list, then inserts each valid entry. It returns how many rows
   * were stored. An exception stops the loop, but the rows and hashes already written are kept.
   */
  public final int writeAllOrders(ArrayList<Integer> localHashes,
      List<LicenseEntry> entries) {
    AppContext ctx = AppContext.getInstance();
    int count = 0;
    synchronized (BillingOrderStore.class) {
      try {
        database.delete("o", null, null);
        localHashes.clear();

        final ContentValues values = new ContentValues();
        for (LicenseEntry oc : entries) {
          if (!oc.isValid()) {
            continue;
          }

          values.clear();
          values.put(ORDER_COLUMNS[0], oc.getOrderId());
          values.put(ORDER_COLUMNS[1], oc.getSku());
          values.put(ORDER_COLUMNS[2], oc.type);
          // A missing signature is stored as "nil" so the column is never empty, since readOrder
          // rejects an empty signature.
          values.put(ORDER_COLUMNS[3], (oc.purchase.signature != null) ? oc.purchase.signature : "nil");
          values.put(ORDER_COLUMNS[4], oc.getPurchaseTime());
          values.put(ORDER_COLUMNS[5], oc.getRawData());
          // The rut column records when the row was written, in milliseconds.
          values.put(ORDER_COLUMNS[6], System.currentTimeMillis());

          // replace returns -1 on failure. That entry then gets no hash, so the hash list is
          // shorter than the input and the next update rewrites everything.
          long rut = database.replace("o", null, values);
          if (rut != -1L) {
            int xx = oc.getRawData().hashCode() + oc.getOrderId().hashCode();
            localHashes.add(xx);
            count++;
          }
        }
      } catch (Throwable err) {
        AppContext.logError(err, "IAB: update all orders", true);
      }
    }
    return count;
  }

  /**
   * An empty or null sku returns every row; otherwise only rows whose s column equals sku are
   * returned. It returns null when the database is not open or the query throws, and the caller
   * must close any cursor it gets.
   */
  public final Cursor queryOrders(String sku) {
    synchronized (BillingOrderStore.class) {
      if (database == null) {
        return null;
      }
      try {
        if (TextUtils.isEmpty(sku)) {
          return database.query("o", ORDER_COLUMNS,
              null, null, null, null, "t DESC");
        }
        return database.query("o", ORDER_COLUMNS,
            "s=?", new String[]{sku}, null, null, "t DESC", null);
      } catch (Throwable err) {
        AppContext.logError(err, "IAB: get all orders", true);
        return null;
      }
    }
  }

  /**
   * Takes no lock and reads the row the caller has already positioned. An empty type, signature or
   * JSON throws inside the try and gives null after logging; a purchase rejected by
   * BillingManager.isValidPurchase also gives null.
   */
  public final LicenseEntry readOrder(Cursor cur) {
    try {
      String type = cur.getString(2);
      String signature = cur.getString(3);
      String json = cur.getString(5);
      if (TextUtils.isEmpty(type)) {
        throw new IllegalArgumentException("sku type is null");
      }
      if (TextUtils.isEmpty(signature)) {
        throw new IllegalArgumentException("signature is null");
      }
      if (TextUtils.isEmpty(json)) {
        throw new IllegalArgumentException("json is null");
      }
      LicenseEntry entry = new LicenseEntry(type, new Purchase(json, signature));
      if (BillingManager.isValidPurchase(entry)) {
        return entry;
      }
    } catch (Throwable err) {
      AppContext.logError(err, "IAB: get order", true);
    }
    return null;
  }
}
