/*
 * Builds a File under the external storage root, logging and returning null if construction
 * throws.
 */
package org.belronix.android.guitartunes.web.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class FileUtil {

    public static File openSdCardFile(String loc) {
        File file = null;
        try {
            // loc is appended without a separator, so it needs a leading "/" to name a child path.
            file = new File(Environment.getExternalStorageDirectory().getPath() + loc);
        }
        catch (Exception e) {
            Log.w("IO", "\n\nCannot open file!",e );
            e.printStackTrace();
        }
        return file;
    }

}
