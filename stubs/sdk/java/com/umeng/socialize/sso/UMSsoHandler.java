// Stand-in for the old Umeng social SDK: a platform's sign-in handler, known to the config by its request code.
package com.umeng.socialize.sso;

import android.content.Intent;
import android.util.Log;

import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

    private final int mRequestCode;

    protected UMSsoHandler(int requestCode) {
        mRequestCode = requestCode;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    /**
     * Registers this handler in the shared config.
     */
    public void addToSocialSDK() {
        SocializeConfig.getSocialConfig().setSsoHandler(this);
    }

    /**
     * The stand-in opens no platform screen, so a result only gets logged.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        Log.d("UMSsoHandler", "authorizeCallBack " + requestCode + " " + resultCode);
    }
}
