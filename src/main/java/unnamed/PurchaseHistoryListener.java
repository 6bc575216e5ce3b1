/*
 * Handles a purchase-history reply from BillingManager for a billing fragment. It logs the outcome
 * and passes each record's product id and purchase time to UsageDao.isAppBlocked. It then asks the
 * fragment to load SKU details with the two lists captured at construction. Nothing happens at all
 * when the fragment has no activity.
 */
package unnamed;

import com.lorsaza.gphone.playbilling.BillingManager;

import java.util.Iterator;
import java.util.List;

public class PurchaseHistoryListener implements BillingManager.HistoryCallback {
    public final List historyList;
    public final LicenseActivity.BillingFragment listener;
    public final List ownedList;

    public PurchaseHistoryListener(LicenseActivity.BillingFragment listener, List ownedList, List historyList) {
        super();
        this.listener = listener;
        this.ownedList = ownedList;
        this.historyList = historyList;
    }

    @Override  // com.lorsaza.gphone.playbilling.BillingManager$HistoryCallback
    public void onResult(FilterSpec result, List<PurchaseHistoryRecord> records) {
        LicenseActivity activity = LicenseActivity.BillingFragment.licenseActivityOf(this.listener);
        if(activity == null) {
            return;
        }

        // Response code 0 counts as success. A success with null records still takes the failure
        // branch and logs the name for code 0.
        boolean succeeded = result.responseCode == 0;
        if(succeeded && (records != null)) {
            CommonUtils.logMessage(activity, StringUtils2.of("purchase history num: ").append(records.size()).toString());
            Iterator iterator = records.iterator();
            while(iterator.hasNext()) {
                PurchaseHistoryRecord record = (PurchaseHistoryRecord)iterator.next();
                // Any return value is ignored.
                UsageDao.isAppBlocked(activity, record.mJsonObject.optString("productId"), record.mJsonObject.optLong("purchaseTime"));
            }
        }
        else {
            CommonUtils.logMessage(activity, StringUtils2.of("failed to get purchase history - ").append(CommonUtils.getResponseCodeName(result.responseCode)).toString());
        }

        this.listener.loadSkuDetails(this.ownedList, this.historyList);
    }
}
