package com.example.alanginfo.commons;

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

	@SuppressWarnings("resource")
	public int backupRestore() {
		try {

			// specifying the destination path
			String exportDir = Environment.getExternalStorageDirectory()
					+ "/tempData/dbBackup";

			File dir = new File(exportDir, ".ExpiryDate");
			if (!dir.exists()) {
				dir.mkdirs();
			}

			File src = new File(DB_PATH + DB_NAME);
			File dst = new File(exportDir, DB_NAME);

			if (Environment.getExternalStorageDirectory().canWrite()) {

				FileChannel src1 = (new FileInputStream(src)).getChannel();
				FileChannel dst1 = (new FileOutputStream(dst)).getChannel();

				dst1.transferFrom(src1, 0, src1.size());
				src1.close();
				dst1.close();
				return 1;
			}

			return 0;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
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
