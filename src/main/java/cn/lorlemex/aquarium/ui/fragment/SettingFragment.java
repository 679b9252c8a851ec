/*
 * Shows the settings page: a title bar whose left button goes back, the current app version, and
 * rows for rating the app in a store, sharing, feedback, the user agreement and an update check,
 * plus a login or logout button. Every row and the button are routed to onClick, which dispatches
 * by view id. The button label follows UserManager.isLogin() and is refreshed through initLoginBtn
 * after a confirmed logout or a successful login. The update row registers a global update
 * listener, and onDestroy clears it.
 */
package cn.lorlemex.aquarium.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.lorlemex.aquarium.AppApplication;
import cn.lorlemex.aquarium.Constants;
import cn.lorlemex.aquarium.R;
import cn.lorlemex.aquarium.UserManager;
import cn.lorlemex.aquarium.model.UserInfo;
import cn.lorlemex.aquarium.ui.BaseFragment;
import cn.lorlemex.aquarium.ui.widget.CommonTitleBar;
import cn.lorlemex.aquarium.utils.DialogUtils;
import cn.lorlemex.aquarium.utils.ShareUtil;
import cn.lorlemex.aquarium.utils.StatisticsEvents;
import cn.lorlemex.aquarium.utils.StatisticsUtil;
import cn.lorlemex.aquarium.utils.ToastUtil;
import cn.lorlemex.netapi.utils.DeviceUtil;
import cn.lorlemex.netapi.utils.ResUtil;

import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 设置界面
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {
    private Button mBTNLogin;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        CommonTitleBar titleBar = (CommonTitleBar) view.findViewById(R.id.title_layout);
        titleBar.hideRightBtn();
        titleBar.setBackgroundColor(getResources().getColor(R.color.white));
        titleBar.setLeftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() returns null once the fragment is detached, hence the check before
                // going back.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
        mBTNLogin = (Button) view.findViewById(R.id.btn_login);
        initLoginBtn();

        TextView tvCurrentVersion = (TextView) view.findViewById(R.id.tv_cur_version);
        tvCurrentVersion.setText(DeviceUtil.getAppVersionName(AppApplication.getInstance()));

        view.findViewById(R.id.ll_comment).setOnClickListener(this);
        view.findViewById(R.id.ll_share_app).setOnClickListener(this);
        view.findViewById(R.id.ll_feedback).setOnClickListener(this);
        view.findViewById(R.id.ll_user_eula).setOnClickListener(this);
        view.findViewById(R.id.ll_version_update).setOnClickListener(this);
        mBTNLogin.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        // The update listener is global; a check returning later must not reach this page.
        UmengUpdateAgent.setUpdateListener(null);
        super.onDestroy();
    }

    /**
     * Called when the view is created and again after the login state changes. Nothing else in
     * this class updates the label.
     */
    private void initLoginBtn() {
        // 登録按鈕
        mBTNLogin.setText(UserManager.isLogin() ? R.string.logout : R.string.login);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.ll_comment:
                goToPraise();
                break;
            case R.id.ll_share_app:
                ShareUtil.shareApp(mActivity);
                StatisticsUtil.onEvent(getContext(), StatisticsEvents.SETTING_SHARE_CLICK);
                break;
            case R.id.ll_feedback:
                new FeedbackAgent(getContext()).startFeedbackActivity();
                StatisticsUtil.onEvent(mActivity, StatisticsEvents.FEEDBACK_CLICK);
                break;
            case R.id.ll_user_eula:  // 用户协议。
                Bundle bundle = new Bundle();
                bundle.putString("url", Constants.EULA_URL);
                bundle.putString("title", getString(R.string.user_eula));
                bundle.putBoolean(WebViewFragment.KEY_BUNDLE_NEED_RIGHTNAME, false);
                startFragment(WebViewFragment.class, bundle);
                break;
            case R.id.ll_version_update:
                // The listener is set before forceUpdate starts the check so that the result
                // reaches this page. Any status other than 0 and 3 is reported as no update.
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                        switch (updateStatus) {
                            case 0: // has update
                                UmengUpdateAgent.showUpdateDialog(getContext(), updateInfo);
                                break;
                            case 3: // timeout
                                ToastUtil.shortToast(getContext(), R.string.update_check_failure);
                                break;
                            default: // has no update
                                ToastUtil.shortToast(getContext(), R.string.update_no_new);
                                break;
                        }
                    }
                });
                UmengUpdateAgent.forceUpdate(getContext());
                break;
            case R.id.btn_login:
                // 登录或者注销
                if (UserManager.isLogin()) {// 注销
                    // Logout runs only from the dialog's confirm callback, which logs the user out
                    // and then resets the label.
                    DialogUtils.showAlertDialog(getContext(), "",
                            ResUtil.getString(R.string.confirm_logout), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    UserManager.logout();
                                    initLoginBtn();
                                }
                            });
                } else {// 登录
                    // On failure nothing changes, so the label still reads login.
                    UserManager.toLogin(getContext(), new UserManager.LoginCallback() {
                        @Override
                        public void onLoginSuccess(UserInfo userInfo) {
                            initLoginBtn();
                        }

                        @Override
                        public void onLoginFailed(int errCode, String errMsg) {

                        }
                    });
                }
                // The event is logged on every tap of the button, for login as well as logout,
                // before the dialog or the login flow has finished.
                StatisticsUtil.onEvent(mActivity, StatisticsEvents.LOGOUT_CLICK);
                break;
        }
    }

    /**
     * 去评价
     */
    private void goToPraise() {
        // The market scheme opens this app's store page. resolveActivity checks whether any
        // installed app can handle the intent; if none can, a toast is shown instead, because
        // starting the intent would throw.
        Uri uri = Uri.parse("market://details?id=cn.lorlemex.aquarium");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            ToastUtil.shortToast(getContext(), R.string.comment_no_app);
        }
    }
}
