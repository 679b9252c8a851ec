// Replacement for XG push: a pass-through (text) message.
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushTextMessage extends XGPushMessage {

    public XGPushTextMessage(Intent intent) {
        super(intent);
    }
}
