// Replacement for XG push: a notification that has been clicked (action type 0) or cleared (2).
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushClickedResult extends XGPushMessage {

    private final long mActionType;

    public XGPushClickedResult(Intent intent) {
        super(intent);
        mActionType = intent.getLongExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, 0);
    }

    public long getActionType() {
        return mActionType;
    }

    @Override
    public String toString() {
        return super.toString() + " actionType=" + mActionType;
    }
}
