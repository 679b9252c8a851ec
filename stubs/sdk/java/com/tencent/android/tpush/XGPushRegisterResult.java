// Replacement for XG push: the answer to a registration, holding the device token.
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushRegisterResult {

    private final String mToken;

    public XGPushRegisterResult(Intent intent) {
        mToken = intent.getStringExtra(XGPushBaseReceiver.EXTRA_TOKEN);
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult [token=" + mToken + "]";
    }
}
