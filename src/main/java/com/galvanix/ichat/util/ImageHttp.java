/*
 * Shows a default image in an ImageView, then loads the image at path with Universal Image Loader,
 * caching in memory and on disk. The default also covers empty or failed loads. getRounded returns
 * 0, so no rounded displayer is set.
 */
package com.galvanix.ichat.util;

import android.widget.ImageView;

import com.galvanix.ichat.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageHttp {

    public static void load(ImageView image, String path, int defaultImg) {
        DisplayImageOptions.Builder build = new DisplayImageOptions.Builder();

        build.showImageForEmptyUri(R.drawable.default_bad_pic);
        build.showImageOnFail(R.drawable.default_bad_pic);
        build.cacheInMemory(true);
        build.cacheOnDisc(true);
        build.considerExifParams(false);

        if (getRounded() > 0) {
            build.displayer(new RoundedBitmapDisplayer(getRounded()));
        }
        // These calls replace the default_bad_pic set above, so the caller's defaultImg is what
        // appears.
        build.showImageForEmptyUri(defaultImg);
        build.showImageOnFail(defaultImg);
        DisplayImageOptions options = build.build();
        image.setImageResource(defaultImg);
        // Catches paths built by concatenating a null value, such as base + null, and keeps the
        // default image; a null path itself throws here.
        if (path.endsWith("null")) {
            image.setImageResource(defaultImg);
        } else {
            ImageLoader.getInstance().displayImage(path, image, options);
        }
    }

    public static int getRounded() {


        return 0;
    }
}
