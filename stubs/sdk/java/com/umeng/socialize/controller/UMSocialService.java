// Stand-in for the old Umeng social SDK: a sign-in and share service that reaches no platform. Sign-in gives a local
// account of the platform, a share succeeds at once; every listener is answered synchronously.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class UMSocialService {

    private final String mDescriptor;
    private final Set<SHARE_MEDIA> mAuthorized = EnumSet.noneOf(SHARE_MEDIA.class);
    private String mShareContent;
    private BaseShareContent mShareMedia;
    private UMImage mShareImage;

    UMSocialService(String descriptor) {
        mDescriptor = descriptor;
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocialConfig();
    }

    /**
     * Authorises the platform and answers onStart, then onComplete with uid, access_token and
     * expires_in of the platform's local account (uid "local_" + platform, e.g. "local_qq").
     */
    public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        mAuthorized.add(platform);
        String account = "local_" + platform.name().toLowerCase(Locale.US);
        Bundle value = new Bundle();
        value.putString("uid", account);
        value.putString("access_token", "token_" + account);
        value.putString("expires_in", "7776000");
        listener.onComplete(value, platform);
    }

    /**
     * Answers onStart, then onComplete(200, {screen_name, profile_image_url}) for an authorised
     * platform; without authorisation the status is 40000 and the info null.
     */
    public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
        listener.onStart();
        if (!mAuthorized.contains(platform)) {
            listener.onComplete(40000, null);
            return;
        }
        Map<String, Object> info = new HashMap<>();
        info.put("screen_name", platform.name() + "用户");
        info.put("profile_image_url", "");
        listener.onComplete(200, info);
    }

    /**
     * Forgets the platform's authorisation; the listener is not called.
     */
    public void deleteOauth(Context context, SHARE_MEDIA platform,
                            SocializeListeners.SocializeClientListener listener) {
        mAuthorized.remove(platform);
    }

    public void setShareContent(String content) {
        mShareContent = content;
    }

    public void setShareMedia(BaseShareContent media) {
        mShareMedia = media;
    }

    public void setShareImage(UMImage image) {
        mShareImage = image;
    }

    /**
     * Logs what would be shared and answers onStart, then onComplete(platform, 200, entity).
     */
    public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        Log.d("UMSocialService", mDescriptor + " share to " + platform + ": " + mShareContent + " " + mShareMedia
                + " " + mShareImage);
        listener.onComplete(platform, 200, new SocializeEntity());
    }
}
