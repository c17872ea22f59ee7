/*
 * Copies the database file at DB_PATH plus DB_NAME into tempData/dbBackup under the app's files
 * directory. The result is an integer code: 1 when copied, 0 when the target folder is not
 * writable, and a negative value on failure.
 */
package com.example.alanginfo.commons;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class BackupRestoreUtility {

	public String DB_PATH = "data/data/com.quickblox.q_municate/databases/";
	public String DB_NAME = "ijoomer";

	public int backupRestore(Context context) {
		try {

			// the export folder on shared storage, which keeps .ExpiryDate
			String exportDir = Environment.getExternalStorageDirectory()
					+ "/tempData/dbBackup";

			File dir = new File(exportDir, ".ExpiryDate");
			if (!dir.exists()) {
				dir.mkdirs();
			}

			File src = new File(DB_PATH + DB_NAME);
			// the copy stays in the app's own storage, which other apps can't read
			File dst = new File(context.getFilesDir(), "tempData/dbBackup/" + DB_NAME);
			// Creates the missing tempData/dbBackup folders so the output stream can open. The
			// result is ignored; the canWrite check below decides whether copying goes ahead.
			dst.getParentFile().mkdirs();

			if (dst.getParentFile().canWrite()) {

				try (FileChannel srcChannel = new FileInputStream(src).getChannel();
						FileChannel dstChannel = new FileOutputStream(dst).getChannel()) {
					// Copies srcChannel.size() bytes starting at position 0 in one call. Both
					// channels close when the block exits, even on an exception.
					dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
				}
				return 1;
			}

			return 0;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Caught before IOException, its superclass, so a missing source file returns -5
			// rather than -6.
			return -5;
		} catch (IOException e) {
			e.printStackTrace();
			return -6;
		}

		catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

}
