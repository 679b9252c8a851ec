// Stand-in for the old Umeng social SDK: what a platform-specific share holds (title, text, link, image).
package com.umeng.socialize.media;

public abstract class BaseShareContent {

    private String mTitle;
    private String mShareContent;
    private String mTargetUrl;
    private UMImage mShareImage;

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setShareContent(String content) {
        mShareContent = content;
    }

    public void setTargetUrl(String url) {
        mTargetUrl = url;
    }

    public void setShareImage(UMImage image) {
        mShareImage = image;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + mTitle + ", " + mShareContent + ", " + mTargetUrl + ", "
                + mShareImage + "]";
    }
}
