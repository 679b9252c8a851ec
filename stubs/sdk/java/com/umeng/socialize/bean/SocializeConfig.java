// Stand-in for the old Umeng social SDK: the one configuration all services share; it keeps the SSO handlers
// by request code.
package com.umeng.socialize.bean;

import android.util.SparseArray;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    private static final SocializeConfig sConfig = new SocializeConfig();

    private final SparseArray<UMSsoHandler> mSsoHandlers = new SparseArray<>();

    public static SocializeConfig getSocialConfig() {
        return sConfig;
    }

    /**
     * A later handler with the same request code replaces the earlier one.
     */
    public void setSsoHandler(UMSsoHandler handler) {
        mSsoHandlers.put(handler.getRequestCode(), handler);
    }

    /**
     * null when no handler has that request code.
     */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return mSsoHandlers.get(requestCode);
    }
}
