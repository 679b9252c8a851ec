// Stand-in for the old Umeng social SDK: the Sina Weibo sign-in handler.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {

    public SinaSsoHandler() {
        super(5101);
    }

    /**
     * The link is already in the Weibo text the app builds, and the stand-in posts nowhere.
     */
    public void setTargetUrl(String url) {
    }
}
