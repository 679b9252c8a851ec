// Stand-in for the old Umeng social SDK: the WeChat handler, for friends or, with setToCircle(true), for moments.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

    public UMWXHandler(Context context, String appId, String appSecret) {
        super(5104);
    }

    /**
     * The stand-in compresses no image, so there is no toast to show.
     */
    public void showCompressToast(boolean show) {
    }

    /**
     * Friends and moments share one request code, so either handler stands for both.
     */
    public void setToCircle(boolean toCircle) {
    }
}
