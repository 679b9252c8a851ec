// Stand-in for the old Umeng social SDK: an image to share, given by URL or by resource id.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String mImage;

    public UMImage(Context context, String url) {
        mImage = url;
    }

    public UMImage(Context context, int resId) {
        mImage = "res:" + resId;
    }

    @Override
    public String toString() {
        return mImage;
    }
}
