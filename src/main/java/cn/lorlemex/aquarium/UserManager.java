/*
 * Keeps the current user's session in a static cache backed by one JSON string in shared
 * preferences, and drives login through a social SDK and the app server. saveUserInfo is the only
 * method that stores that JSON, and it also refreshes the cached id, session id and nickname; the
 * getters reload from preferences while their cached value is empty or "0". A platform login runs
 * in steps: OAuth verification saves expires, openid and token to preferences, the profile fetch
 * reads them back, and loginWithServer posts them with the command Secret.login. Results go first
 * to a default callback and then to every pending LoginCallback, while one static loading dialog
 * spans the whole chain. getSdid derives and caches a 36-character device id.
 */
package cn.lorlemex.aquarium;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.lorlemex.aquarium.helper.PreferenceManager;
import cn.lorlemex.aquarium.model.UserInfo;
import cn.lorlemex.aquarium.ui.fragment.LoginFragment;
import cn.lorlemex.aquarium.ui.reuse.ReusingActivity;
import cn.lorlemex.aquarium.ui.reuse.ReusingActivityHelper;
import cn.lorlemex.aquarium.utils.DeviceUtil;
import cn.lorlemex.aquarium.utils.DialogUtils;
import cn.lorlemex.aquarium.utils.PosterUtil;
import cn.lorlemex.aquarium.utils.StringUtil;
import cn.lorlemex.aquarium.utils.ToastUtil;
import cn.lorlemex.netapi.ApiRequest;
import cn.lorlemex.netapi.ApiResponse;
import cn.lorlemex.netapi.BaseApi;
import cn.lorlemex.netapi.ParamBuild;
import cn.lorlemex.netapi.listener.BaseApiListener;
import cn.lorlemex.netapi.utils.GsonUtil;
import cn.lorlemex.netapi.utils.MD5;

import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UserManager {

	/**
	 * Preference key under which the whole UserInfo is stored as JSON; logout removes it.
	 */
	public static final String USER_INFO_KEY = "UserManager::userInfo";

	/**
	 * Values for the ref parameter of Secret.login; the eight-argument loginWithServer always
	 * sends REF_TYPE_LOGIN.
	 */
	public static final String REF_TYPE_LOGIN = "login";

	public static final String REF_TYPE_REGISTER = "register";

	/**
	 * User id reported while logged out, and the marker that makes getUserId reload or refresh the
	 * id.
	 */
	public static final String DEFAULT_USERID = "0";

	public static String XG_TOKEN = "";

	/**
	 * Told of every result from loginWithServer and of each successful updateInfo, before the
	 * pending callbacks, and never removed.
	 */
	private static DefaultLoginCallback defaultCallback = new DefaultLoginCallback();

	/**
	 * In-memory copy of the stored UserInfo; null until first read and again after logout, then
	 * refilled from getUserInfo, which never returns null.
	 */
	private static UserInfo mUserInfo;

	/**
	 * Cached copies of three UserInfo fields, refreshed together by saveUserInfo and reset by
	 * logout.
	 */
	private static String userId = DEFAULT_USERID;

	private static String spssId = "";

	private static String nickName = "";

	/**
	 * Times in seconds, not millis; getUserId and updateInfo each keep their own five-second
	 * window with them.
	 */
	private static long lastGetUserIdTime = 0;

	private static long lastUpdateInfoTime = 0;

	/**
	 * Callbacks waiting for the current login; a success clears them all, a failure clears them
	 * only when asked, so they survive a cancel and still fire on a later success.
	 */
	private static List<LoginCallback> mCallbacks = new ArrayList<LoginCallback>();

	/**
	 * Shared social service used by every login step and by logout; genController recreates it if
	 * it is null.
	 */
	public static UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");

	/**
	 * Returns "0" while logged out. A logged-in user whose cached id is still "0" reloads it from
	 * preferences; if that is "0" too, a background thread calls updateInfo, at most once per five
	 * seconds. For example, calls at seconds 100, 103 and 105 start threads at 100 and 105 only,
	 * and each call returns "0" until a refresh saves a real id.
	 */
	public static String getUserId() {
		if ( !isLogin() ) {
			return DEFAULT_USERID;
		}

		if ( DEFAULT_USERID.equals(userId) ) {
			if ( mUserInfo == null ) {
				mUserInfo = getUserInfo();
			}

			userId = mUserInfo.getUserId();
		}

		if ( DEFAULT_USERID.equals(userId) ) {
			long now = System.currentTimeMillis() / BaseApi.MILLIS_PER_SECOND;
			if ( now - lastGetUserIdTime < 5 ) {
				return userId;
			}

			lastGetUserIdTime = now;

			new Thread() {

				@Override
				public void run() {
					updateInfo(null);
				}
			}.start();
		}
		return userId;
	}

	/**
	 * 会话ID，登录状态的身份标识
	 *
	 * @return
	 */
	public static String getSPSSID() {
		// An empty session id is read again from the cached UserInfo on every call until a
		// non-empty one is found.
		if ( TextUtils.isEmpty(spssId) ) {
			if ( mUserInfo == null ) {
				mUserInfo = getUserInfo();
			}
			spssId = mUserInfo.getSPSSID();
		}
		return spssId;
	}

	public static void setSPSSID(String spssid) {
		// The cached string is set at once; saveUserInfo then stores the JSON and copies the same
		// value back.
		spssId = spssid;
		if ( mUserInfo == null ) {
			mUserInfo = getUserInfo();
		}
		mUserInfo.setSPSSID(spssid);
		saveUserInfo(mUserInfo);
	}

	public static String getNickName() {
		if ( TextUtils.isEmpty(nickName) ) {
			if ( mUserInfo == null ) {
				mUserInfo = getUserInfo();
			}
			nickName = mUserInfo.getNickName();
		}
		return StringUtil.makeSafe(nickName);
	}

	public static void setNickName(String nickName) {
		if ( mUserInfo == null ) {
			mUserInfo = getUserInfo();
		}
		// The nickName field is not set directly here; saveUserInfo refreshes it from mUserInfo.
		mUserInfo.setNickName(nickName);
		saveUserInfo(mUserInfo);
	}

	public static void setHeadImageSign(String headImageSign) {
		if ( mUserInfo == null ) {
			mUserInfo = getUserInfo();
		}
		mUserInfo.setHeadImageSign(headImageSign);
		saveUserInfo(mUserInfo);
	}

	/**
	 * A missing key, an empty string, or JSON that GsonUtil turns into null all give a fresh
	 * UserInfo, so callers can use the result without a null check.
	 */
	public static UserInfo getUserInfo() {
		String strUi = PreferenceManager.getInstance().getSharedString(USER_INFO_KEY, "");

		UserInfo ui = null;
		if ( !TextUtils.isEmpty(strUi) ) {
			ui = GsonUtil.fromJson(strUi, UserInfo.class);
		}
		if ( ui == null ) {
			ui = new UserInfo();
		}

		return ui;
	}

	/**
	 * A null argument is ignored. Otherwise the object becomes the cache, and its id, session id
	 * and nickname replace the cached strings even when they are empty.
	 */
	public static void saveUserInfo(UserInfo ui) {
		if ( ui != null ) {
			mUserInfo = ui;
			userId = ui.getUserId();
			spssId = ui.getSPSSID();
			nickName = ui.getNickName();
			String strUi = GsonUtil.toJson(ui);
			PreferenceManager.getInstance().putSharedString(USER_INFO_KEY, strUi);
		}
	}

	/**
	 * 游客登录
	 *
	 * @return
	 */
	public static boolean isSdidUsed() {
		if ( mUserInfo == null ) {
			mUserInfo = getUserInfo();
		}
		// A guest is one whose record has the sdid flag set, or who is logged in with third type
		// THIRD_TYPE_SDID.
		return mUserInfo != null && (mUserInfo.isSdidUsed() || mUserInfo.isLogin() && UserInfo.THIRD_TYPE_SDID.equals(mUserInfo.getThirdType()));
	}

	/**
	 * 用户是否已经注册登录
	 *
	 * @return
	 */
	public static boolean isLogin() {
		if ( mUserInfo == null ) {
			mUserInfo = getUserInfo();
		}
		return mUserInfo != null && mUserInfo.isLogin();
	}

	/**
	 * 检测是否需要登录, 如果未登录则会弹出登录页面
	 *
	 * @param context
	 * @return
	 */
	public static boolean checkLogin(Context context) {
		// Guests are sent to the login page as well; true means the page was opened and the caller
		// should stop.
		if ( isSdidUsed() || !isLogin() ) {
			toLogin(context);
			return true;
		}
		return false;
	}

	/**
	 * 跳转到登录页面
	 *
	 * @param context
	 */
	public static void toLogin(Context context) {
		// Opens LoginFragment inside ReusingActivity; the slide-in animation can only be applied
		// when the context is an Activity.
		context.startActivity(ReusingActivityHelper.builder(context, ReusingActivity.class).setFragment(LoginFragment.class, null).build());

		if ( context instanceof Activity ) {
			((Activity) context).overridePendingTransition(R.anim.push_left_in, 0);
		}
	}

	public static void toLogin(Context context, LoginCallback callback) {
		// The callback is registered before navigating so that a later onLoginSuccess reaches it;
		// addCallbacks drops null and duplicates.
		addCallbacks(callback);
		toLogin(context);
	}

	/**
	 * 用户登录成功后的回调
	 *
	 * @param userInfo
	 */
	public static void onLoginSuccess(UserInfo userInfo) {
		// Each pending callback is told once and the list is then emptied, so the same
		// registration is not told twice.
		if ( mCallbacks != null && !mCallbacks.isEmpty() ) {
			for ( LoginCallback lc : mCallbacks ) {
				if ( lc != null ) {
					lc.onLoginSuccess(userInfo);
				}
			}
			mCallbacks.clear();
		}
	}

	/**
	 * 用户登录各种原因导致的失败
	 *
	 * @param errCode
	 *            错误代码
	 * @param errMsg
	 *            错误信息
	 */
	public static void onLoginFailed(int errCode, String errMsg) {
		// Keeps the callbacks registered, so a retry after a failure or cancel still reaches them.
		onLoginFailed(errCode, errMsg, false);
	}

	public static void onLoginFailed(int errCode, String errMsg, boolean clearCallbacks) {
		if ( mCallbacks != null && !mCallbacks.isEmpty() ) {
			for ( LoginCallback lc : mCallbacks ) {
				if ( lc != null ) {
					lc.onLoginFailed(errCode, errMsg);
				}
			}
			if(clearCallbacks){
				mCallbacks.clear();
			}
		}
	}

	public static void loginBySina(FragmentActivity activity) {
		loginBySina(activity, null);
	}

	public static void loginBySina(FragmentActivity activity, LoginCallback callback) {
		if ( checkActivity(activity, callback) ) {
			return;
		}
		// The dialog and the callback are in place before the OAuth flow starts, because its
		// listeners are what dismiss the dialog and notify the callbacks.
		showLoadingDialog(activity);
		addCallbacks(callback);
		genController();
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		loginPlatform(activity, SHARE_MEDIA.SINA);
	}

	/**
	 * 通过QQ登录
	 *
	 * @param activity
	 */
	public static void loginByQQ(FragmentActivity activity) {
		loginByQQ(activity, null);
	}

	public static void loginByQQ(FragmentActivity activity, LoginCallback callback) {
		if ( checkActivity(activity, callback) ) {
			return;
		}
		showLoadingDialog(activity);
		addCallbacks(callback);
		genController();

		// The QQ handler is added to the SDK before loginPlatform starts OAuth for SHARE_MEDIA.QQ.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();

		loginPlatform(activity, SHARE_MEDIA.QQ);
	}

	public static void loginByWeiXin(FragmentActivity activity) {
		loginByWeiXin(activity, null);
	}

	public static void loginByWeiXin(FragmentActivity activity, LoginCallback callback) {
		if ( checkActivity(activity, callback) ) {
			return;
		}
		showLoadingDialog(activity);
		addCallbacks(callback);
		genController();

		// The WeiXin handler is built on the application context and added to the SDK before OAuth
		// starts.
		UMWXHandler wxHandler = new UMWXHandler(activity.getApplicationContext(), "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		wxHandler.addToSocialSDK();

		loginPlatform(activity, SHARE_MEDIA.WEIXIN);
	}

	private static void genController() {
		if ( mController == null ) {
			mController = UMServiceFactory.getUMSocialService("com.umeng.login");
		}
	}

	public static void addCallbacks(LoginCallback callback) {
		// Checked with contains, so a callback already pending is not added a second time.
		if ( callback != null && !mCallbacks.contains(callback) ) {
			mCallbacks.add(callback);
		}
	}

	/**
	 * Returns true when there is no activity. The callback then gets failure code ERROR_UNKNOWN
	 * with a null message and is never registered.
	 */
	private static boolean checkActivity(final Activity activity, LoginCallback callback) {
		if ( activity == null ) {
			if ( callback != null ) {
				callback.onLoginFailed(LoginCallback.ERROR_UNKNOWN, null);
			}
			return true;
		}
		return false;
	}

	private static void loginPlatform(final FragmentActivity activity, SHARE_MEDIA sm) {
		// Every outcome except a complete, non-null result ends the chain here: the callbacks are
		// notified, with ERROR_CANCELED only on cancel, and the dialog is closed.
		mController.doOauthVerify(activity, sm, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				String error = e.getLocalizedMessage();
				if ( TextUtils.isEmpty(error) ) {
					error = activity.getString(R.string.auth_error);
				}
				onLoginFailed(LoginCallback.ERROR_UNKNOWN, error);
				dismissLoadingDialog();
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				if ( value != null && platform != null ) {
					// These three values reach getPlatformInfo through preferences, not as
					// arguments; it reads them back by the same keys.
					String expires = value.getString("expires_in");
					String openid = value.getString("uid");
					String token = value.getString("access_token");
					PreferenceManager.getInstance().putSharedString("expires", expires);
					PreferenceManager.getInstance().putSharedString("openid", openid);
					PreferenceManager.getInstance().putSharedString("token", token);
					getPlatformInfo(activity, platform);
				} else {
					ToastUtil.shortToast(activity, R.string.auth_error);
					onLoginFailed(LoginCallback.ERROR_UNKNOWN, null);
					dismissLoadingDialog();
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				onLoginFailed(LoginCallback.ERROR_CANCELED, activity.getString(R.string.auth_canceled));
				dismissLoadingDialog();
			}
		});
	}

	private static void getPlatformInfo(final Activity activity, final SHARE_MEDIA platform) {
		mController.getPlatformInfo(activity, platform, new SocializeListeners.UMDataListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(int status, Map<String, Object> info) {
				// Login continues only with status 200 and a non-empty openid. Every other path
				// dismisses the dialog, shows the auth error toast and tells the callbacks.
				if ( status == 200 && info != null ) {
					String nickName = (String) info.get("screen_name");
					String headerImageUrl = (String) info.get("profile_image_url");
					if ( !TextUtils.isEmpty(headerImageUrl) ) {
						// Only a non-empty URL replaces the saved one, so an image saved at an
						// earlier login can still be sent by loginWithServer.
						PreferenceManager.getInstance().putSharedString("headerImage", headerImageUrl);
					}
					String expires = PreferenceManager.getInstance().getSharedString("expires", "");
					String openid = PreferenceManager.getInstance().getSharedString("openid", "");
					String token = PreferenceManager.getInstance().getSharedString("token", "");
					if ( !TextUtils.isEmpty(openid) ) {
						// Platform logins pass an empty password and an empty SMS code.
						loginWithServer(activity, platform, token, expires, openid, nickName, "", "");
					} else {
						dismissLoadingDialog();
						ToastUtil.shortToast(null, R.string.auth_error);
						onLoginFailed(LoginCallback.ERROR_UNKNOWN, null);
					}
				} else {
					dismissLoadingDialog();
					ToastUtil.shortToast(null, R.string.auth_error);
					onLoginFailed(LoginCallback.ERROR_UNKNOWN, null);
				}
			}
		});
	}

	/**
	 * 登录服务器
	 *
	 * @param activity
	 *            Activity
	 * @param sm
	 *            分享平台
	 * @param token
	 *            授权
	 * @param expires
	 *            授权有效期
	 * @param thirdId
	 *            第三方ID
	 * @param nickName
	 *            第三方姓名
	 * @param pwd
	 * @param smsCode
	 */
	public static void loginWithServer(Activity activity, SHARE_MEDIA sm, String token, String expires, String thirdId, String nickName, String pwd, String smsCode) {
		loginWithServer(activity, sm, token, expires, thirdId, nickName, pwd, smsCode, REF_TYPE_LOGIN);
	}

	/**
	 * 通过第三方登录服务器
	 *
	 * @param sm
	 *            type
	 * @param token
	 * @param expires
	 * @param thirdId
	 * @param nickName
	 * @param pwd
	 * @param smsCode
	 * @param ref
	 */
	public static void loginWithServer(final Activity activity, SHARE_MEDIA sm, String token, String expires, String thirdId, String nickName, String pwd, String smsCode,
			String ref) {
		showLoadingDialog(activity);
		// Any platform other than SINA, WEIXIN or SMS, including QQ, is sent as QQ; SMS is sent as
		// PHONE.
		String thirdType = "QQ";
		if ( sm == SHARE_MEDIA.SINA ) {
			thirdType = "SINA";
		} else if ( sm == SHARE_MEDIA.WEIXIN ) {
			thirdType = "WEIXIN";
		} else if ( sm == SHARE_MEDIA.SMS ) {
			thirdType = "PHONE";
		}
		// The header image is the last one saved by getPlatformInfo; it and the nickname are added
		// only when non-empty.
		String headerImage = PreferenceManager.getInstance().getSharedString("headerImage", "");
		ParamBuild paramBuild = PosterUtil.getParamBuild().add("cmd", "Secret.login").add("accessToken", token)
				.add("passWord", pwd).add("smsCode", smsCode).add("accessTokenExpire", expires).add("thirdType", thirdType)
				.add("thirdId", thirdId).add("deviceType", "android").add("posterSign", PosterUtil.getPosterSign(token, null))
				.add("ref", ref);
		if ( !StringUtil.isEmpty(headerImage) ) {
			paramBuild.add("thirdHeadImageUrl", headerImage);
		}
		if ( !StringUtil.isEmpty(nickName) ) {
			paramBuild.add("nickName", nickName);
		}
		// Stored before the request is sent, so it changes even when the login then fails.
		PreferenceManager.getInstance().putSharedString("THIRD_TYPE", thirdType);
		BaseApi.requestApi(paramBuild, new BaseApiListener<UserInfo>() {

			@Override
			public void onError(ApiRequest<UserInfo> request, String errMsg) {
				dismissLoadingDialog();
				// The default callback hears first; the pending callbacks stay registered, since
				// the two-argument onLoginFailed does not clear them.
				defaultCallback.onLoginFailed(LoginCallback.ERROR_UNKNOWN, errMsg);
				onLoginFailed(LoginCallback.ERROR_UNKNOWN, errMsg);
			}

			@Override
			public void onResponseSuccess(ApiRequest<UserInfo> request, ApiResponse<UserInfo> data) {
				UserInfo userInfo = data.getRes();
				if ( userInfo != null ) {
					// The reply is marked logged in before it is saved. A reply without a session
					// id counts as a failure, and a null result notifies no callback and only
					// closes the dialog.
					userInfo.setLogin(true);
					if ( !TextUtils.isEmpty(userInfo.getSPSSID()) ) {
						saveUserInfo(userInfo);
						defaultCallback.onLoginSuccess(userInfo);
						onLoginSuccess(userInfo);
					} else {
						defaultCallback.onLoginFailed(LoginCallback.ERROR_UNKNOWN, AppApplication.getInstance().getString(R.string.login_failed));
						onLoginFailed(LoginCallback.ERROR_UNKNOWN, AppApplication.getInstance().getString(R.string.login_failed));
					}
				}
				dismissLoadingDialog();
			}

			@Override
			public void onResponseError(ApiRequest<UserInfo> request, ApiResponse<UserInfo> data) {
				if ( data != null && !"err.logic.binded".equals(data.getErr()) ) {
				}
				dismissLoadingDialog();
				// A missing response gives an empty message.
				defaultCallback.onLoginFailed(LoginCallback.ERROR_UNKNOWN, (data != null ? data.getErrUserMsg() : ""));
				onLoginFailed(LoginCallback.ERROR_UNKNOWN, (data != null ? data.getErrUserMsg() : ""));
			}

			@Override
			public Type getApiResponseType() {
				return new TypeToken<ApiResponse<UserInfo>>() {
				}.getType();
			}
		});
	}

	/**
	 * Fetches UserQQ.getLoginInfo and saves the reply as sent. A call within five seconds of the
	 * last one returns at once and never reaches callback. Here only a non-null success notifies
	 * anyone: the argument callback, then the default one, then the pending list, which is
	 * cleared.
	 */
	public static void updateInfo(final LoginCallback callback) {
		long now = System.currentTimeMillis() / BaseApi.MILLIS_PER_SECOND;
		if ( now - lastUpdateInfoTime < 5 ) {
			return;
		}
		lastUpdateInfoTime = now;
		// 从服务器获取用户信息
		ParamBuild paramBuild = PosterUtil.getParamBuild().add("cmd", "UserQQ.getLoginInfo");
		BaseApi.requestApi(paramBuild, new BaseApiListener<UserInfo>() {
			@Override
			public Type getApiResponseType() {
				return new TypeToken<ApiResponse<UserInfo>>() {
				}.getType();
			}

			@Override
			public void onResponseSuccess(ApiRequest<UserInfo> request, ApiResponse<UserInfo> data) {
				UserInfo userInfo = data.getRes();

				if ( userInfo != null ) {
					saveUserInfo(userInfo);
					if ( callback != null ) {
						callback.onLoginSuccess(userInfo);
					}
					defaultCallback.onLoginSuccess(userInfo);
					onLoginSuccess(userInfo);
				}
			}
		});
	}

	/**
	 * 退出登录
	 */
	public static void logout() {
		// Clears the cached ids, the nickname and the stored user JSON. The next isLogin then
		// rebuilds an empty, logged-out UserInfo, and authorisation is removed on all three
		// platforms.
		userId = DEFAULT_USERID;
		spssId = "";
		nickName = "";
		mUserInfo = null;
		PreferenceManager.getInstance().removeShare(USER_INFO_KEY);
		mController.deleteOauth(AppApplication.getInstance(), SHARE_MEDIA.SINA, null);
		mController.deleteOauth(AppApplication.getInstance(), SHARE_MEDIA.WEIXIN, null);
		mController.deleteOauth(AppApplication.getInstance(), SHARE_MEDIA.QQ, null);
	}

	/**
	 * 获取 sdid
	 *
	 * @param context
	 * @return
	 */
	public static String getSdid(Context context) {
		// Without a context the id is empty and nothing is cached.
		if ( context == null ) {
			return "";
		}
		String sdid = PreferenceManager.getInstance().getSharedString("App::sdid", "");
		// A stored value of exactly 36 characters is reused; any other value is rebuilt.
		if ( sdid.isEmpty() || sdid.length() != 36 ) {
			String did = DeviceUtil.getMacAddress(context);
			// The MAC address is the first source; when it is empty or one of two fixed values, a
			// file on external storage, or else the IMEI and Android ID, is used instead.
			if ( TextUtils.isEmpty(did) || "00:00:00:00:00:00".equals(did) || "20:00:00:00:00:00".equals(did) ) {
				String fileName = "aquarium.idfa";
				File sd = Environment.getExternalStorageDirectory();
				String path = sd.getPath() + "/" + fileName;
				File file = new File(path);
				// A missing file gives imei^androidId, which always contains the caret and so is
				// never empty.
				if ( !file.exists() ) {
					String imei = DeviceUtil.getIMEI(context);
					String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
					if ( androidId == null ) {
						androidId = "";
					}
					did = imei + "^" + androidId;
				} else if ( file.exists() && file.canRead() ) {
					// Reads at most 36 chars; a shorter file leaves '\0' chars at the end of the
					// string, and a read error leaves did as the MAC value.
					char[] b = new char[36];
					FileReader fr;
					try {
						fr = new FileReader(file);
						fr.read(b, 0, b.length);
						did = new String(b);
						fr.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Reached only when no source gave text; the random UUID is saved under App::did, so a
			// later rebuild gets the same value.
			if ( TextUtils.isEmpty(did) ) {
				did = PreferenceManager.getInstance().getSharedString("App::did", UUID.randomUUID().toString());
				PreferenceManager.getInstance().putSharedString("App::did", did);
			}
			// With 32-character hex digests, the 36 characters are the whole hash of did plus the
			// first four of a hash that mixes in PosterUtil.PosterKey.
			String md = MD5.md5Hex(did);
			String chk = MD5.md5Hex(md + PosterUtil.PosterKey);
			sdid = (md + chk).substring(0, 36);
			PreferenceManager.getInstance().putSharedString("App::sdid", sdid);
		}
		return sdid;
	}

	/**
	 * At most one loading dialog is tracked, and every login step shares it.
	 */
	private static Dialog mLoadingDialog = null;

	private static void dismissLoadingDialog() {
		if ( mLoadingDialog != null ) {
			// If the owner activity is missing or finishing, the dialog is left alone, but the
			// reference is always dropped.
			if ( mLoadingDialog.getOwnerActivity() == null || mLoadingDialog.getOwnerActivity().isFinishing() ) {
			} else {
				if ( mLoadingDialog.isShowing() ) {
					mLoadingDialog.dismiss();
				}
			}
			mLoadingDialog = null;
		}
	}

	private static void showLoadingDialog(Activity activity) {
		// Closes any dialog still tracked, so a new login does not leave an older one on screen.
		dismissLoadingDialog();
		mLoadingDialog = DialogUtils.getLoadingDialog(activity);
		mLoadingDialog.show();
	}

	/**
	 * Receivers of login results; in this class ERROR_CANCELED is sent only when the user cancels
	 * platform authorisation, and every other failure uses ERROR_UNKNOWN.
	 */
	public static interface LoginCallback {

		public static final int ERROR_UNKNOWN = -1;

		public static final int ERROR_CANCELED = -2;

		/**
		 * 登录成功
		 *
		 * @param userInfo
		 */
		void onLoginSuccess(UserInfo userInfo);

		/**
		 * 登录失败
		 */
		void onLoginFailed(int errCode, String errMsg);
	}
}
