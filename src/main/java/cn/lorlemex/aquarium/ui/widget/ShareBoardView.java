/*
 * Shows a panel of share buttons and, when one is tapped, sends the supplied ShareParams to the
 * matching social platform through the Umeng social SDK. A click goes from onClick to
 * performShare, which fills in the shared content, lets a platform-specific add method register
 * its handler and build its media, and then calls postShare to start the share. All instances use
 * one static Umeng service, so every share must set its content right before posting.
 * setShareParams must be called before any button is tapped. On success the caller's listener runs
 * and, if a share object is set, a share callback request is sent to the server.
 */
package cn.lorlemex.aquarium.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import cn.lorlemex.aquarium.R;
import cn.lorlemex.aquarium.UserManager;
import cn.lorlemex.aquarium.model.ShareParams;
import cn.lorlemex.aquarium.utils.PosterUtil;
import cn.lorlemex.aquarium.utils.StringUtil;
import cn.lorlemex.aquarium.utils.ToastUtil;
import cn.lorlemex.netapi.ApiRequest;
import cn.lorlemex.netapi.ApiResponse;
import cn.lorlemex.netapi.BaseApi;
import cn.lorlemex.netapi.listener.BaseApiListener;
import cn.lorlemex.netapi.utils.ResUtil;

import com.google.gson.JsonObject;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * 分享面板
 */
public class ShareBoardView extends RelativeLayout implements View.OnClickListener {

    /**
     * One static service, looked up by the fixed descriptor, is shared by every board. Content and
     * media set on it stay there until the next share overwrites them.
     */
    private static UMSocialService mUMSocialService = UMServiceFactory.getUMSocialService("com.umeng.share");
    /**
     * Stays null until setShareParams is called. Until then every share method returns without
     * doing anything.
     */
    protected ShareParams mShareParams;

    public ShareBoardView(Context context) {
        // Delegates with no attributes and a zero default style.
        this(context, null, 0);
    }

    public ShareBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates the board layout with this view as its parent, so the buttons become children
        // of the panel.
        inflate(getContext(), R.layout.layout_share_board, this);
        // Each button is looked up and null-checked, so a layout without that id just leaves the
        // button unwired.
        if (findViewById(R.id.wechat) != null) {
            findViewById(R.id.wechat).setOnClickListener(this);
        }
        if (findViewById(R.id.wechat_circle) != null) {
            findViewById(R.id.wechat_circle).setOnClickListener(this);
        }
        if (findViewById(R.id.qq) != null) {
            findViewById(R.id.qq).setOnClickListener(this);
        }
        if (findViewById(R.id.qzone) != null) {
            findViewById(R.id.qzone).setOnClickListener(this);
        }
        if (findViewById(R.id.weibo) != null) {
            findViewById(R.id.weibo).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the five platform buttons start a share. Clicks from any other id fall through and
        // are ignored.
        switch (v.getId()) {
            case R.id.wechat:
            case R.id.qq:
            case R.id.wechat_circle:
            case R.id.qzone:
            case R.id.weibo:
                performShare(v.getId());
                break;
        }
    }

    protected void performShare(int resId) {
        if (mShareParams != null && mUMSocialService != null) {
            // Sets plain text first as a base. Each platform method below then overrides it, with
            // its own media object or, for Sina, with rebuilt text.
            mUMSocialService.setShareContent(mShareParams.mContent);
            // If resId matches no case, pf stays WEIXIN and no platform handler or media is set up
            // in this call.
            SHARE_MEDIA pf = SHARE_MEDIA.WEIXIN;
            switch (resId) {
                case R.id.wechat:
                    addWXplatform();
                    pf = SHARE_MEDIA.WEIXIN;
                    break;
                case R.id.qq:
                    addQQPlatform();
                    pf = SHARE_MEDIA.QQ;
                    break;
                case R.id.wechat_circle:
                    addWXGroupPlatform();
                    pf = SHARE_MEDIA.WEIXIN_CIRCLE;
                    break;
                case R.id.qzone:
                    addQQQZonePlatform();
                    pf = SHARE_MEDIA.QZONE;
                    break;
                case R.id.weibo:
                    addSinaPlatform();
                    pf = SHARE_MEDIA.SINA;
                    break;
            }
            // Runs after the switch, so the handler and media the chosen platform needs are
            // already on the shared service.
            postShare(pf);
        }
    }

    /**
     * 添加微信平台分享
     *
     */
    private void addWXplatform() {
        // Image choice: a non-empty image URL is used as given, otherwise the launcher icon. Title
        // and content are set the same way on both branches.
        if (mShareParams != null && mShareParams.mActivity != null && mUMSocialService != null) {
            // 添加微信平台
            UMWXHandler wxHandler = new UMWXHandler(mShareParams.mActivity, "YOUR_WEIXIN_APP_ID",
                    "YOUR_WEIXIN_APP_SECRET");
            wxHandler.showCompressToast(false);
            wxHandler.addToSocialSDK();
            // 设置微信好友分享
            WeiXinShareContent weixinContent = new WeiXinShareContent();
            weixinContent.setTargetUrl(mShareParams.mShareUrl);
            if (!TextUtils.isEmpty(mShareParams.mImageUrl)) {
                weixinContent.setTitle(mShareParams.mTitle);
                weixinContent.setShareContent(mShareParams.mContent);
                weixinContent.setShareImage(new UMImage(mShareParams.mActivity, mShareParams.mImageUrl));
            } else {
                weixinContent.setTitle(mShareParams.mTitle);
                weixinContent.setShareContent(mShareParams.mContent);
                weixinContent.setShareImage(new UMImage(mShareParams.mActivity, R.mipmap.ic_launcher));
            }
            // Replaces whatever media the shared service held from an earlier share.
            mUMSocialService.setShareMedia(weixinContent);
        }
    }

    /**
     * 添加微信平台朋友圈分享
     *
     */
    private void addWXGroupPlatform() {
        if (mShareParams != null && mShareParams.mActivity != null && mUMSocialService != null) {
            // 支持微信朋友圈
            UMWXHandler wxCircleHandler = new UMWXHandler(mShareParams.mActivity, "YOUR_WEIXIN_APP_ID",
                    "YOUR_WEIXIN_APP_SECRET");
            // Turning on setToCircle is what sets this handler apart from the one built in
            // addWXplatform.
            wxCircleHandler.setToCircle(true);
            wxCircleHandler.showCompressToast(false);
            wxCircleHandler.addToSocialSDK();

            // 设置微信朋友圈分享内容
            CircleShareContent circleMedia = new CircleShareContent();
            UMImage umImage;
            if (!TextUtils.isEmpty(mShareParams.mImageUrl)) {
                circleMedia.setTitle(mShareParams.mTitle);
                circleMedia.setShareContent(mShareParams.mContent);
                umImage = new UMImage(mShareParams.mActivity, mShareParams.mImageUrl);
            } else {
                circleMedia.setTitle(mShareParams.mTitle);
                circleMedia.setShareContent(mShareParams.mContent);
                umImage = new UMImage(mShareParams.mActivity, R.mipmap.ic_launcher);
            }
            // The image is chosen in the branches above but set once here, along with the target
            // URL.
            circleMedia.setShareImage(umImage);
            circleMedia.setTargetUrl(mShareParams.mShareUrl);
            mUMSocialService.setShareMedia(circleMedia);
        }
    }

    /**
     * 添加QQ平台
     *
     */
    private void addQQPlatform() {
        if (mShareParams != null && mShareParams.mActivity != null && mUMSocialService != null) {

            // 添加QQ支持
            UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(mShareParams.mActivity, "YOUR_QQ_APP_ID",
                    "YOUR_QQ_APP_KEY");
            qqSsoHandler.addToSocialSDK();

            // 设置QQ分享内容
            QQShareContent qqShareContent = new QQShareContent();
            qqShareContent.setTitle(mShareParams.mTitle);
            // Empty or null content is replaced by a fixed promotional sentence, so the QQ share
            // never goes out without body text.
            qqShareContent.setShareContent(TextUtils.isEmpty(mShareParams.mContent) ? "一款不错的养鱼APP,信息全,攻略全,更有新手指导,强烈推荐哦"
                    : mShareParams.mContent);
            qqShareContent.setTargetUrl(mShareParams.mShareUrl);
            // The image check is inverted compared with the WeChat methods, but the result
            // matches: the launcher icon is used only when the image URL is empty.
            if (TextUtils.isEmpty(mShareParams.mImageUrl)) {
                qqShareContent.setShareImage(new UMImage(mShareParams.mActivity, R.mipmap.ic_launcher));
            } else {
                qqShareContent.setShareImage(new UMImage(mShareParams.mActivity, mShareParams.mImageUrl));
            }
            mUMSocialService.setShareMedia(qqShareContent);
        }
    }

    /**
     * 添加QQ平台QQ空间分享
     *
     */
    private void addQQQZonePlatform() {
        if (mShareParams != null && mShareParams.mActivity != null && mUMSocialService != null) {
            // 添加QZone平台
            QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(mShareParams.mActivity, "YOUR_QQ_APP_ID",
                    "YOUR_QQ_APP_KEY");
            qZoneSsoHandler.addToSocialSDK();

            // 设置QQ空间分享内容
            QZoneShareContent qzone = new QZoneShareContent();
            qzone.setTitle(mShareParams.mTitle);
            // Uses the same default text as the QQ share when the content is empty.
            qzone.setShareContent(TextUtils.isEmpty(mShareParams.mContent) ? "一款不错的养鱼APP,信息全,攻略全,更有新手指导,强烈推荐哦"
                    : mShareParams.mContent);
            qzone.setTargetUrl(mShareParams.mShareUrl);
            if (TextUtils.isEmpty(mShareParams.mImageUrl)) {
                qzone.setShareImage(new UMImage(mShareParams.mActivity, R.mipmap.ic_launcher));
            } else {
                qzone.setShareImage(new UMImage(mShareParams.mActivity, mShareParams.mImageUrl));
            }
            mUMSocialService.setShareMedia(qzone);
        }
    }

    /**
     * @功能描述 : 添加新浪微博
     */
    private void addSinaPlatform() {
        if (mShareParams != null && mUMSocialService != null) {
            SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
            // Sina registers its handler through the service config rather than addToSocialSDK.
            // Its text and image are set directly on the service, not through a media object.
            mUMSocialService.getConfig().setSsoHandler(sinaSsoHandler);

            // slen counts the characters reserved for the link and the suffix, which leaves 135
            // minus slen for the body.
            int slen = 0;
            if (!TextUtils.isEmpty(mShareParams.mShareUrl)) {
                // 链接按一半长度计入
                slen += Math.ceil(mShareParams.mShareUrl.length() / 2.0);
            }
            String at = ResUtil.getString(R.string.share_suffix);
            slen += at.length();

            // makeSafe is applied before the optional 【title】 prefix, so the prefix counts toward
            // the truncated length.
            String shareContent = StringUtil.makeSafe(mShareParams.mContent);
            if (!TextUtils.isEmpty(mShareParams.mTitle)) {
                shareContent = "【" + mShareParams.mTitle + "】\n" + shareContent;
            }

            // 截断正文，为链接和后缀留出长度
            int maxLen = Math.max(0, Math.min(shareContent.length(), 135 - slen));
            // The final text is the truncated body, then a newline, then the share URL with the
            // suffix appended.
            mUMSocialService.setShareContent(shareContent.substring(0, maxLen) + "\n" + mShareParams.mShareUrl + at);
            if (TextUtils.isEmpty(mShareParams.mImageUrl)) {
                mUMSocialService.setShareImage(new UMImage(mShareParams.mActivity, R.mipmap.ic_launcher));
            } else {
                mUMSocialService.setShareImage(new UMImage(mShareParams.mActivity, mShareParams.mImageUrl));
            }
            sinaSsoHandler.setTargetUrl(mShareParams.mShareUrl);
        }
    }

    /**
     * @功能描述 : 分享
     * @param currentPlatform 分享到那个平台
     */
    private void postShare(SHARE_MEDIA currentPlatform) {
        if (mShareParams != null && mShareParams.mActivity != null) {
            // 直接调用对应平台的分享，并设置回调
            mUMSocialService.postShare(mShareParams.mActivity, currentPlatform, new SocializeListeners.SnsPostListener() {
                @Override
                public void onStart() {
                }

                @Override
                @SuppressLint("DefaultLocale")
                public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                    // Only eCode 200 is handled, so every other result code is ignored silently.
                    if (eCode == 200) {
                        // The listener runs before the server callback, whether or not that
                        // request later succeeds.
                        if (mShareParams.mShareListener != null) {
                            mShareParams.mShareListener.onShareSucceed();
                        }
                        // The share callback is sent only when a share object is present. The
                        // current user id goes in as both contactId and ownerUserId.
                        if (!TextUtils.isEmpty(mShareParams.mShareObj)) {
                            BaseApi.requestApi(PosterUtil.getParamBuild().add("cmd", "Share.shareCallback")
                                            .add("sobj", mShareParams.mShareObj)
                                            .add("contactType", "uid")
                                            .add("contactId", UserManager.getUserId())
                                            .add("ownerUserId", UserManager.getUserId()),
                                    new BaseApiListener<JsonObject>() {
                                        @Override
                                        public void onResponseSuccess(ApiRequest<JsonObject> request, ApiResponse<JsonObject> data) {
                                            // The success toast appears only after the server
                                            // accepts the callback, not right after the platform
                                            // share.
                                            ToastUtil.shortToast(mShareParams.mActivity, R.string.succeed_share);
                                        }
                                    });
                        }
                    }
                }
            });
        }
    }

    /**
     * Maps a button id to a platform name string and returns "" for an unknown id. The Sina button
     * maps to "WEIBO", not to the SHARE_MEDIA name.
     */
    public String getPlatform(int resId) {
        return resId == R.id.wechat ? "WEIXIN"
                : resId == R.id.wechat_circle ? "WEIXIN_CIRCLE"
                : resId == R.id.qq ? "QQ"
                : resId == R.id.qzone ? "QZONE"
                : resId == R.id.weibo ? "WEIBO" : "";
    }

    public void setShareParams(ShareParams params) {
        // Replaces the parameters used by every later click. Passing null turns the buttons back
        // into no-ops.
        mShareParams = params;
    }

    public static UMSocialService getUmSocialService() {
        // Returns the same static instance that every board shares.
        return mUMSocialService;
    }

    /**
     * Callback for a successful share. It runs through the params' share listener when the
     * platform reports code 200.
     */
    public interface OnShareListener {
        void onShareSucceed();
    }
}
