package org.belronix.android.guitartunes.utils;

import android.os.Environment;

import java.io.File;

public class FileIO {
	/**
	 * Opens an SD card file.
	 * 
	 * @param fileName
	 *            The path of the file, appended as-is to the external
	 *            storage root
	 */
	public static File openSDCardFile(String fileName) {
		return new File(getSdCardFilePath(fileName));
	}

	public static String getSdCardFilePath(String fileName) {
		// No separator is inserted, so fileName must begin with "/".
		return Environment.getExternalStorageDirectory().getPath() + fileName;
	}

	/**
	 * Make sure a folder exists in the sdcard root
	 */
	public static boolean ensureSdCardFolderExists(String folder) {
		String sdcardFolderName = Environment.getExternalStorageDirectory().getPath()
				+ "/" + folder;
		File f = new File(sdcardFolderName);
		// mkdir creates only the last path level. The result is false if a plain file already sits
		// at that path.
		if (!f.exists())
			f.mkdir();
		return f.isDirectory();
	}
}
