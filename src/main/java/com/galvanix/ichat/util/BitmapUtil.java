/*
 * Resizes bitmaps and writes them to disk. One method caps the longer side of a large image at a
 * given size and always saves the result as JPEG. The other scales an image so its shorter side is
 * 100 pixels and saves it as PNG in the cache directory, but only when both sides are at least
 * 100. Each returns the bitmap it worked on; write errors are printed and not passed on.
 */
package com.galvanix.ichat.util;

import android.graphics.Bitmap;

import com.galvanix.ichat.app.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * bitmap 辅助工具类
 */
public class BitmapUtil {


    /**
     * 压缩图片保存到本地路径
     *
     * @param standardSize
     * @param bitmap
     * @param file
     * @return
     */
    public static Bitmap compressionAndSavePhoto(int standardSize, Bitmap bitmap, File file) {

        //图片太大的情况下进行压缩
        if (bitmap.getRowBytes() * bitmap.getHeight() > 512 * 1024) {
            // Scaling applies only above 512 KB of pixel data; a 1000x1000 bitmap with 4 bytes per
            // pixel is about 3.8 MB, so it qualifies. In the landscape case the width is capped at
            // standardSize and the height keeps the ratio: 4000x3000 with 1280 gives 1280x960.
            if (bitmap.getWidth() > bitmap.getHeight()) {
                if (bitmap.getWidth() <= standardSize) {
                    standardSize = bitmap.getWidth();
                }
                bitmap = Bitmap.createScaledBitmap(bitmap, standardSize, (standardSize * bitmap.getHeight()) / bitmap.getWidth(), true);
            } else {
                // Portrait or square images cap the height instead: 3000x4000 with 1280 gives
                // 960x1280. A side already below the cap keeps its size.
                if (bitmap.getHeight() <= standardSize) {
                    standardSize = bitmap.getHeight();
                }
                bitmap = Bitmap.createScaledBitmap(bitmap, (bitmap.getWidth() * standardSize) / bitmap.getHeight(), standardSize, true);
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (IOException e1) {
                e1.printStackTrace();
            }

        } else {
            // Small bitmaps are written at their own size with the same JPEG quality of 100.
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * 生成宽高不小于100的缩略图并保存到缓存目录
     *
     * @param bitmap
     * @param filename    缩略图文件名
     * @return
     */
    public static Bitmap getThumbnail(Bitmap bitmap, String filename) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        File f = null;
        int thumbLength = 100;
        // Images narrower or shorter than 100 are returned as they are, and nothing is written.
        if (w >= thumbLength && h >= thumbLength) {
            int tw;
            int th;
            // The shorter side becomes 100 and the longer side follows the ratio with integer
            // division: 400x300 gives 133x100.
            if (w >= h) {
                th = thumbLength;
                tw = (th * w) / h;
            } else {
                tw = thumbLength;
                th = (tw * h) / w;
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, tw, th, true);
            // Saved under Constant.CACHE_DIR with the caller's file name, overwriting any existing
            // file of that name.
            f = new File(Constant.CACHE_DIR + "/" + filename);
            try (FileOutputStream out = new FileOutputStream(f)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return bitmap;
    }
}
