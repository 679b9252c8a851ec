// Replacement for XG push: what every message of the push stand-in holds, read from its broadcast's extras.
package com.tencent.android.tpush;

import android.content.Intent;

abstract class XGPushMessage {

    private final long mMsgId;
    private final String mTitle;
    private final String mContent;
    private final String mCustomContent;

    XGPushMessage(Intent intent) {
        mMsgId = intent.getLongExtra(XGPushBaseReceiver.EXTRA_MSG_ID, 0);
        mTitle = intent.getStringExtra(XGPushBaseReceiver.EXTRA_TITLE);
        mContent = intent.getStringExtra(XGPushBaseReceiver.EXTRA_CONTENT);
        mCustomContent = intent.getStringExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT);
    }

    public long getMsgId() {
        return mMsgId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }

    public String getCustomContent() {
        return mCustomContent;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [msgId=" + mMsgId + ", title=" + mTitle + ", content=" + mContent
                + ", customContent=" + mCustomContent + "]";
    }
}
