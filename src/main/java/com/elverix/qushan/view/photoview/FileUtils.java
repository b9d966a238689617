/*
 * Writes bitmaps as files in a formats folder on external storage, creating the folder when it is
 * missing.
 */
package com.elverix.qushan.view.photoview;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    /**
     * Resolved once, when the class loads.
     */
    private static final String SDPATH = Environment.getExternalStorageDirectory() + "/formats/";

    /**
     * Saves bm as JPEG to formats/picName.JPEG on the external storage; a failure is only logged.
     */
    public static void saveBitmap(Bitmap bm, String picName) {
        try {
            File dir = new File(SDPATH);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // A file of the same name is overwritten.
            FileOutputStream out = new FileOutputStream(new File(dir, picName + ".JPEG"));
            try {
                bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
            } finally {
                // Closing in finally releases the file even when compress or flush throws.
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
