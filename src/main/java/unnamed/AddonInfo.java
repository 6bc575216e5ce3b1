/*
 * Describes one add-on service from its manifest entry. The constructor looks up the service,
 * disabled or not, along with its meta-data, and fills the public fields from it. If any step
 * throws, component is set to null, which is how a caller can tell the entry is unusable.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

public class AddonInfo {
	public ComponentName component;
	public String label;
	public Drawable icon;
	public String description;
	public int protocolVersion;
	public ComponentName settingsActivity;
	public boolean disabled;
	public AddonInfo(Context context,PackageManager pm,ComponentName _component){
		try {
			component = _component;
			// GET_DISABLED_COMPONENTS lets a disabled add-on still resolve, so disabled is
			// reported instead of the lookup failing.
			ServiceInfo serviceInfo = pm.getServiceInfo(component,PackageManager.GET_DISABLED_COMPONENTS|PackageManager.GET_META_DATA);
			label = serviceInfo.loadLabel(pm).toString();
			icon = serviceInfo.loadIcon(pm);
			disabled = !serviceInfo.enabled;
			Bundle meta = serviceInfo.metaData;
			if (meta != null) {
				description = meta.getString("Description");
				// A missing Description becomes an empty string, but with no meta-data bundle at
				// all, description stays null.
				if (description == null) description = "";
				protocolVersion = meta.getInt("ProtocolVersion",0);
				meta.getBoolean("WorldReadable",false);
				String settingsActivityName = meta.getString("SettingsActivity");
				if (!TextUtils.isEmpty(settingsActivityName)) {
					settingsActivity = new ComponentName(serviceInfo.packageName,settingsActivityName);
					try {
						// The activity is looked up only to confirm it exists. If it is missing, a
						// notification is posted and settingsActivity is cleared.
						pm.getActivityInfo(settingsActivity,0);
					} catch (PackageManager.NameNotFoundException e) {
						CommonUtils.postNotification(context,settingsActivity.flattenToShortString()+" not found");
						settingsActivity = null;
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as the service not being found, marks the entry invalid by nulling
			// component.
			component = null;
			CommonUtils.logError(context,"addon "+_component.flattenToShortString(),e);
		}
	}
}
