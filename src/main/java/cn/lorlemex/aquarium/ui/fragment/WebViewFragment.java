/*
 * Shows a web page under a title bar with back, collect and share buttons, all set up once from
 * the arguments read in onCreate. onViewCreated binds the views, then initView styles the title
 * bar and loads the first URL through loadPage, which every later navigation also goes through so
 * the JavaScript bridge and file access are decided for each page. The collect button toggles the
 * subject's collected state with an API request, and onPause posts an EventBus event only when
 * that state differs from the last one reported. A page's file chooser stores its callback in a
 * field that onActivityResult answers once and then clears, and the bridge can overwrite the share
 * fields that the share button reads.
 */
package cn.lorlemex.aquarium.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorlemex.aquarium.DefaultLoginCallback;
import cn.lorlemex.aquarium.R;
import cn.lorlemex.aquarium.UserManager;
import cn.lorlemex.aquarium.event.CollectedFishChangedEvent;
import cn.lorlemex.aquarium.event.CollectedKnowledgeChangedEvent;
import cn.lorlemex.aquarium.model.ShareParams;
import cn.lorlemex.aquarium.model.UserInfo;
import cn.lorlemex.aquarium.ui.BaseFragment;
import cn.lorlemex.aquarium.ui.widget.LimitClickOnClickListener;
import cn.lorlemex.aquarium.utils.PosterUtil;
import cn.lorlemex.aquarium.utils.ShareUtil;
import cn.lorlemex.aquarium.utils.ToastUtil;
import cn.lorlemex.netapi.ApiRequest;
import cn.lorlemex.netapi.ApiResponse;
import cn.lorlemex.netapi.BaseApi;
import cn.lorlemex.netapi.ParamBuild;
import cn.lorlemex.netapi.listener.BaseApiListener;
import cn.lorlemex.netapi.model.NetCode;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class WebViewFragment extends BaseFragment {

    /**
     * Values for the "titleBarType" argument: FISH picks the transparent layout and the second
     * icon set, while any other value, including the KNOWLEDGE default, gets the white title bar.
     * Only these two values send collect requests and post change events.
     */
    public static final int TitleBarType_FISH = 0x0a;
    public static final int TitleBarType_KNOWLEDGE = 0x05;

    private int titleBarType;

    /**
     * isFavo is the state shown and toggled on screen; originalIsFavo is the state last reported,
     * so onPause posts an event only when the two differ.
     */
    private boolean isFavo;
    private boolean originalIsFavo;
    private String subjectId;
    /**
     * Stays -1 when the argument is missing; each successful toggle moves it by one, and only the
     * KNOWLEDGE event carries it.
     */
    private int favoedNum;

    private View titleBar;
    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivCollect;
    private ImageView ivShare;
    private View titleBarDivider;

    private WebView mWebView;
    private String webViewTitle;
    private String url;
    private String shareUrl;
    private String shareTitle;
    private String shareContent;
    private String shareImgUrl;
    /**
     * When false, the share button is hidden; it defaults to true both here and when the argument
     * is absent.
     */
    private boolean needRightName = true;

    /**
     * Sent as the source tag of the change events; getClass() gives a subclass's name when one is
     * used.
     */
    private String PAGE_TAG = getClass().getSimpleName();

    public static String KEY_BUNDLE_NEED_RIGHTNAME = "needRightNameKey";
    /**
     * One request code serves every file chooser launch and is the only code onActivityResult
     * handles.
     */
    public static final int FILECHOOSER_RESULTCODE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initWebView calls url.contains without a check, so callers must pass a "url" argument.
        if (getArguments() != null) {
            webViewTitle = getArguments().getString("title");
            url = getArguments().getString("url");

            shareUrl = getArguments().getString("shareUrl");
            shareTitle = getArguments().getString("shareTitle");
            shareContent = getArguments().getString("shareContent");
            shareImgUrl = getArguments().getString("shareImgUrl");

            subjectId = getArguments().getString("subjectId");
            // Both start out equal, so a page closed without a toggle posts no event.
            originalIsFavo = isFavo = getArguments().getBoolean("isFavo");
            favoedNum = getArguments().getInt("favoedNum", -1);

            titleBarType = getArguments().getInt("titleBarType", TitleBarType_KNOWLEDGE);
            needRightName = getArguments().getBoolean(KEY_BUNDLE_NEED_RIGHTNAME, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both layouts must contain every id that onViewCreated looks up, and initTitleBar then
        // styles them to match this choice.
        return inflater.inflate(titleBarType == TitleBarType_FISH ?
                R.layout.fragment_webview_transparent_title : R.layout.fragment_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleBar = view.findViewById(R.id.title_out_frame);
        ivBack = (ImageView) view.findViewById(R.id.title_left_btn);
        tvTitle = (TextView) view.findViewById(R.id.title_middle);
        ivCollect = (ImageView) view.findViewById(R.id.title_right_btn0);
        ivShare = (ImageView) view.findViewById(R.id.title_right_btn);
        mWebView = (WebView) view.findViewById(R.id.webView);
        titleBarDivider = view.findViewById(R.id.view_divider);
        // initView needs every view field, so it runs after the lookups; listeners are attached
        // last.
        initView();
        setListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Example: opened with isFavo false, then collected and uncollected: isFavo is false
        // again, so no event is posted.
        if (isFavo != originalIsFavo) {
            if (titleBarType == TitleBarType_FISH) {
                EventBus.getDefault().post(new CollectedFishChangedEvent(PAGE_TAG, subjectId, isFavo));
            } else if (titleBarType == TitleBarType_KNOWLEDGE) {
                EventBus.getDefault().post(new CollectedKnowledgeChangedEvent(PAGE_TAG, subjectId, isFavo, favoedNum));
            }
            // Marks the state as reported, so a pause after a later resume does not post the same
            // change twice.
            originalIsFavo = isFavo;
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is detached, emptied of child views and destroyed before the fragment's own
        // onDestroy runs.
        if (mWebView != null) {
            if (mParent != null) {
                mParent.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Set by MMWebChromeClient when a page asks for a file, and cleared once onActivityResult has
     * answered.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mFilePathCallback;

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // With no callback pending, the result has no request to answer and is dropped.
            if (null == this.mUploadMessage && null == this.mFilePathCallback) {
                return;
            }
            Uri result = null;
            // A cancelled pick or a missing intent leaves result null, which is still delivered so
            // the page's request completes.
            if (intent != null && resultCode == Activity.RESULT_OK) {
                result = intent.getData();
            }
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
            } else {
                // The array callback gets null on cancel and a one-element array for a picked Uri.
                mFilePathCallback.onReceiveValue(result == null ? null : new Uri[]{result});
            }
            // Both are cleared, so each callback is answered only once.
            mUploadMessage = null;
            mFilePathCallback = null;
        }
    }

    /**
     * Needs onViewCreated to have run, since mWebView is set there.
     */
    public void refresh() {
        mWebView.reload();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "HandlerLeak"})
    public void initView() {
        initTitleBar();
        initWebView();
    }

    private void initTitleBar() {
        if (!TextUtils.isEmpty(webViewTitle)) {
            tvTitle.setText(webViewTitle);
        }
        // FISH gets a transparent bar with the "2" icons and no divider; every other type gets
        // white with the divider shown.
        if (titleBarType == TitleBarType_FISH) {
            titleBar.setBackgroundResource(R.color.transparent);
            ivBack.setImageResource(R.mipmap.back2);
            ivShare.setImageResource(R.mipmap.share2);
            titleBarDivider.setVisibility(View.GONE);
        } else {
            titleBar.setBackgroundResource(R.color.white);
            ivBack.setImageResource(R.mipmap.back);
            ivShare.setImageResource(R.mipmap.share);
            titleBarDivider.setVisibility(View.VISIBLE);
        }
        // With no subject id there is nothing to collect; INVISIBLE hides the button but keeps its
        // space in the bar.
        if (TextUtils.isEmpty(subjectId)) {
            ivCollect.setVisibility(View.INVISIBLE);
        }
        if (!needRightName) {
            ivShare.setVisibility(View.INVISIBLE);
        }
        initTitleFavView(isFavo);
    }

    private void initWebView() {
        // JavaScript, DOM storage, geolocation and default caching apply to every page, while the
        // bridge and file access are set for each page in loadPage.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new MMWebViewClient());
        mWebView.setWebChromeClient(new MMWebChromeClient());
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());
        if (url.contains("http")) {
            loadPage(mWebView, PosterUtil.appendUrlExtraParam(url));
        } else if (url.startsWith("/")) {
            loadPage(mWebView, PosterUtil.appendUrlExtraParam(NetCode.cdnHost() + url));
        } else {
            loadPage(mWebView, "http://" + url + "/");
        }
    }

    /**
     * Only the site's own pages get the JavaScript bridge and file access; a page loaded takes
     * them as set before its load.
     */
    private void loadPage(WebView view, String pageUrl) {
        boolean site = PosterUtil.isSiteUrl(pageUrl);
        view.getSettings().setAllowFileAccess(site);
        if (site) {
            view.addJavascriptInterface(new MMJSBridge(), "MMJSBridge");
        } else {
            // Removing the bridge here keeps a bridge added for an earlier site page from staying
            // in place on a later outside page.
            view.removeJavascriptInterface("MMJSBridge");
        }
        view.loadUrl(pageUrl);
    }

    private void setListeners() {
        // Back goes to the activity's back handling; the null check covers a click that arrives
        // after the fragment is detached.
        ivBack.setOnClickListener(new LimitClickOnClickListener() {
            @Override
            public void onLimitClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });

        ivCollect.setOnClickListener(new LimitClickOnClickListener() {
            @Override
            public void onLimitClick(View v) {
                // Other title bar types ignore the tap. Without a login, the toggle is retried
                // from the login success callback.
                if (titleBarType == TitleBarType_FISH || titleBarType == TitleBarType_KNOWLEDGE) {
                    if (!UserManager.isLogin()) {
                        UserManager.toLogin(getContext(), new DefaultLoginCallback() {
                            @Override
                            public void onLoginSuccess(UserInfo userInfo) {
                                onFavClick();
                            }
                        });
                    } else {
                        onFavClick();
                    }
                }
            }

            // Sends the clear command when isFavo is true and the add command otherwise, with the
            // subject id under fishId or archiveId by type.
            private void onFavClick() {
                ParamBuild paramBuild = PosterUtil.getParamBuild()
                        .add("ownerUserId", UserManager.getUserId());
                if (titleBarType == TitleBarType_FISH) {
                    paramBuild.add("cmd", isFavo ? "Aquarium.clearFishFavo" : "Aquarium.addFishFavo");
                    paramBuild.add("fishId", subjectId);
                } else if (titleBarType == TitleBarType_KNOWLEDGE) {
                    paramBuild.add("cmd", isFavo ? "Aquarium.clearArchiveFavo" : "Aquarium.addArchiveFavo");
                    paramBuild.add("archiveId", subjectId);
                }
                BaseApi.requestApi(paramBuild, new BaseApiListener<Object>() {
                    @Override
                    public void onResponseSuccess(ApiRequest<Object> request, ApiResponse<Object> data) {
                        super.onResponseSuccess(request, data);
                        // The icon is redrawn with the new state before isFavo flips at the end,
                        // so the branch below still sees the old state. Example: isFavo false and
                        // favoedNum 3 gives a selected icon, a success toast, favoedNum 4 and
                        // isFavo true.
                        initTitleFavView(!isFavo);
                        if (!isFavo) {
                            ToastUtil.shortToast(getContext(), R.string.succeed_collect);
                            // favo
                            ++favoedNum;
                        } else {
                            // cancel favo
                            --favoedNum;
                        }
                        isFavo = !isFavo;
                    }

                    @Override
                    public void onResponseError(ApiRequest<Object> request, ApiResponse<Object> data) {
                        // isFavo has not flipped on failure, so true means a clear was tried and
                        // picks the clear-failure text.
                        ToastUtil.shortToast(getContext(), isFavo ? R.string.failed_clear_collect : R.string.failed_collect);
                    }

                    @Override
                    public void onError(ApiRequest<Object> request, String errMsg) {
                        ToastUtil.shortToast(getContext(), isFavo ? R.string.failed_clear_collect : R.string.failed_collect);
                    }
                });
            }
        });

        ivShare.setOnClickListener(new LimitClickOnClickListener() {
            @Override
            public void onLimitClick(View v) {
                openShare(shareTitle, shareContent, shareImgUrl);
            }
        });
    }

    /**
     * Used both by the share button with the stored fields and by the bridge's share with values
     * from the page. Without a shareUrl, whether from the arguments or from initShare, the
     * WebView's current URL is shared.
     */
    private void openShare(String title, String content, String imageUrl) {
        ShareParams shareParams = new ShareParams(getActivity());
        shareParams.mTitle = title;
        shareParams.mContent = content;
        shareParams.mImageUrl = imageUrl;
        shareParams.mShareUrl = TextUtils.isEmpty(shareUrl) ? mWebView.getUrl() : shareUrl;
        ShareUtil.doOpenShare(shareParams);
    }

    /**
     * The parameter shadows the field, so the new state can be drawn before it is stored.
     */
    private void initTitleFavView(boolean isFavo) {
        if (titleBarType == TitleBarType_FISH) {
            ivCollect.setImageResource(isFavo ? R.mipmap.collect2_b_selected : R.mipmap.collect2_b_normal);
        } else {
            ivCollect.setImageResource(isFavo ? R.mipmap.collect_b_selected : R.mipmap.collect_b_normal);
        }
    }

    /**
     * Downloads are not handled in the app: the URL goes to whatever activity can view it.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }


    @SuppressWarnings("unused")
    class MMWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        /**
         * Custom scheme links go to an outside activity, and if none exists, returning false lets
         * the WebView handle the link itself. Every other URL is loaded again through loadPage,
         * and returning true stops the WebView from loading it a second time.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url != null && (url.startsWith("color://") || url.startsWith("colordiary://"))) {
                try {
                    Context context = view.getContext();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            } else {
                loadPage(view, url);
            }
            return true;
        }

    }

    class MMWebChromeClient extends WebChromeClient {

        /**
         * For a non-empty message, a dialog is shown and the result is cancelled at once, so page
         * script goes on without waiting, and true suppresses the default dialog. A null or empty
         * message returns false and keeps the default handling.
         */
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

            boolean flag = false;
            if (message != null && message.length() != 0) {
                new AlertDialog.Builder(getActivity()).setTitle("").setMessage(message)
                        .show();
                result.cancel();
                flag = true;
            }

            return flag;
        }

        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {

            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        /**
         * All three openFileChooser overloads launch the same image-only picker and store the
         * single-Uri callback; acceptType and capture are unused.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {
            WebViewFragment.this.mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            WebViewFragment.this.startActivityForResult(
                    Intent.createChooser(i, "请选择文件"),
                    FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            WebViewFragment.this.mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            WebViewFragment.this.startActivityForResult(Intent.createChooser(i,
                    "请选择文件"), FILECHOOSER_RESULTCODE);
        }

        // Android 5 and newer call this instead of openFileChooser.
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Order matters: the array callback is stored first, then openFileChooser(null) sets
            // mUploadMessage to null, so onActivityResult answers the array callback. Returning
            // true tells the WebView that the request is being handled.
            WebViewFragment.this.mFilePathCallback = filePathCallback;
            openFileChooser(null);
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType) {
            WebViewFragment.this.mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            WebViewFragment.this.startActivityForResult(
                    Intent.createChooser(i, "请选择文件"),
                    FILECHOOSER_RESULTCODE);
        }

    }

    /**
     * Exposed to page script under the name MMJSBridge, and only on pages that loadPage judges
     * part of the site.
     */
    public class MMJSBridge {

        @JavascriptInterface
        public Object eval(String val) {

            return "";
        }

        @JavascriptInterface
        public void invoke(String method, String params) {

        }

        @JavascriptInterface
        public void onReady(String ready) {

        }

        /**
         * Expects a JSON object string; each of the four keys present overwrites its field, absent
         * keys keep the current values, and text that is not valid JSON prints a stack trace and
         * changes nothing.
         */
        @JavascriptInterface
        public void initShare(String param) {

            JSONObject jo = null;
            try {
                jo = new JSONObject(param);

                if (jo.has("shareUrl")) {
                    shareUrl = jo.getString("shareUrl");
                }

                if (jo.has("shareTitle")) {
                    shareTitle = jo.getString("shareTitle");
                }

                if (jo.has("shareContent")) {
                    shareContent = jo.getString("shareContent");
                }

                if (jo.has("shareImgUrl")) {
                    shareImgUrl = jo.getString("shareImgUrl");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @JavascriptInterface
        public void share(final String shareTitle, final String shareContent, final String shareImgUrl) {
            // JavaScript calls arrive off the main thread; the board opens on the main thread, as
            // from the title bar's share button.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    openShare(shareTitle, shareContent, shareImgUrl);
                }
            });
        }

        //进行webview跳转
        @JavascriptInterface
        public void go(String url) {
            // The new fragment gets only "url", so it shows the KNOWLEDGE title bar with the
            // collect button hidden and the share button visible.
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            startFragment(WebViewFragment.class, bundle);

        }


        /**
         * The page's text is shown as given, with no length or content check.
         */
        @JavascriptInterface
        public void showToast(String toast) {
            ToastUtil.shortToast(getContext(), toast);
        }
    }
}
