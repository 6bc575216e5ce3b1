package unnamed;

import android.os.Build;
import android.os.storage.DiskInfo;
import android.os.storage.StorageManager;
import android.os.storage.VolumeInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class StorageUtils {

	static {
		UUID.fromString("0f95a519-dae7-5abf-9519-fbd6209e05fd");
		UUID.fromString("5d258386-e60d-59e3-826d-0089cdd42cc0");
	}

	public static boolean isBeforeMarshmallow() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
	}

	/**
	 * Calling this method on a pre-M device will always return an empty list.
	 *
	 * @param stor: storage manager
	 * @return a list of {@link android.os.storage.VolumeInfo} for all primary and external storage of
	 *         applications.
	 */
	public static List<VolumeInfo> getVolumes(StorageManager stor) {
		// On M and later the hidden method is looked up once and cached. If the lookup fails, the
		// field stays null, so the lookup and the report repeat on every call.
		if (!isBeforeMarshmallow()) {
			if (getVolumesMethod == null) {
				try {
					getVolumesMethod = StorageManager.class.getDeclaredMethod("getVolumes");
				} catch (NoSuchMethodException e) {
					CommonUtils.postNotification(AppContext.getInstance(), "StorageManager.getVolumes() not found");
				}
			}
			if (getVolumesMethod != null) {
				try {
					@SuppressWarnings("unchecked")
					List<VolumeInfo> volumes = (List<VolumeInfo>)getVolumesMethod.invoke(stor);
					return volumes;
				} catch (Exception e) {
					AppContext.logError(e, "failed to call StorageManager.getVolumes()", true);
				}
			}
		}
		return new ArrayList<>();
	}

	/**
	 * get all removable volumes of devices.
	 * @param stor: storage manager
	 * @return a list of {@link android.os.storage.VolumeInfo}
	 */
	public static List<VolumeInfo> getRemovableVolumes(StorageManager stor) {
		List<VolumeInfo> rst = new ArrayList<>();
		List<VolumeInfo> vols = getVolumes(stor);
		for (VolumeInfo v : vols) {
			// Only private volumes count. Unreadable ones are skipped, and errors from the
			// readability check are ignored so the volume is still considered.
			if (v.getType() != VolumeInfo.TYPE_PRIVATE) {
				continue;
			}
            try {
                if (!v.isMountedReadable())
                    continue;
            } catch (Throwable ex) {
            }
			DiskInfo disk = v.getDisk();
			if (disk == null) {
				continue;
			}
			// keep volumes on adoptable disks or on SD cards
			if (disk.isAdoptable()) {
				rst.add(v);
			} else if (disk.isSd()) {
				rst.add(v);
			}
		}
		return rst;
	}

	public static boolean isEncrypted() {
		String encryptionState = DumpWriter.getSystemProperty("ro.crypto.state", "");
		// The comparison ignores case. An absent property yields the default, which does not
		// match.
		return "encrypted".equalsIgnoreCase(encryptionState);
	}

	public static UUID getDefaultUuid() {
		return StorageManager.UUID_DEFAULT;
	}

	/**
	 * get UUID for a file path. Need API26.
	 */
	public static UUID getUuidForPath(StorageManager storeMgr, File path) {
		// Needs API 26. An IllegalArgumentException is reported as a notification, and other
		// failures are logged as errors. Returns null on older versions or on failure.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			try {
				return storeMgr.getUuidForPath(path);
			} catch (IllegalArgumentException ex) {
				CommonUtils.postNotification(AppContext.getInstance(), "failed to get UUID for " + path);
			} catch (Exception ex) {
				CommonUtils.logError(AppContext.getInstance(), "failed to get UUID for " + path, ex);
			}
		}
		return null;
	}

	/*
	 * Methods looked up through reflection.
	 */
    public static Method getVolumesMethod, cachedMethod, getUuidMethod;
}
