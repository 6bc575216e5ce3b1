package com.lorsaza.gphone.uninstaller;

import android.app.backup.BackupDataInputStream;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The host's part for the file backup helpers (SharedPreferencesBackupHelper, FileBackupHelper):
 * on a device their native code writes each file as one entity of the backup and writes it back
 * on a restore; Robolectric has no such code. Here each file is written whole, as on a first
 * backup, and an entity restored is written back to its file.
 */
@Implements(className = "android.app.backup.FileBackupHelperBase", isInAndroidSdk = false)
public class BackupFiles {
	@Implementation
	protected static void performBackup_checked(ParcelFileDescriptor oldState, BackupDataOutput data,
			ParcelFileDescriptor newState, String[] files, String[] keys) throws IOException {
		for (int i = 0; i < files.length; i++) {
			File file = new File(files[i]);
			if (file.exists()) {
				byte[] bytes = Files.readAllBytes(file.toPath());
				data.writeEntityHeader(keys[i], bytes.length);
				data.writeEntityData(bytes, bytes.length);
			}
		}
	}

	@Implementation
	protected boolean writeFile(File file, BackupDataInputStream data) throws IOException {
		byte[] bytes = new byte[data.size()];
		int read = 0;
		while (read < bytes.length) {
			read += data.read(bytes, read, bytes.length - read);
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
		return true;
	}
}
