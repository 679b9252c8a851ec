// Replacement for XG push: a notification that has been shown.
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushShowedResult extends XGPushMessage {

    private final int mNotificationActionType;
    private final String mActivity;

    public XGPushShowedResult(Intent intent) {
        super(intent);
        mNotificationActionType = intent.getIntExtra(XGPushBaseReceiver.EXTRA_NOTIFICATION_ACTION_TYPE, 0);
        mActivity = intent.getStringExtra(XGPushBaseReceiver.EXTRA_ACTIVITY);
    }

    public int getNotificationActionType() {
        return mNotificationActionType;
    }

    public String getActivity() {
        return mActivity;
    }
}
