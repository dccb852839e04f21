/*
 * Returns the camera photo folder path under external storage, with a trailing slash, or null when
 * external storage is not mounted; it does not create the folder.
 */
package com.galvanix.ichat.util;

import android.os.Environment;

public class CameUtil {

    public static String getCamePath() {
        // 准备拍照 照片
        String imageSaveCameFile = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            imageSaveCameFile = Environment.getExternalStorageDirectory().toString() + "/groupoa/cameImage/";
        }
        return imageSaveCameFile;
    }
}
