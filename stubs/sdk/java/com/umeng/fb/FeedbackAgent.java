// Stand-in for Umeng feedback (retired, no registry serves it): the feedback screen is not rebuilt, the call is logged.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {

    public FeedbackAgent(Context context) {
    }

    public void startFeedbackActivity() {
        Log.d("FeedbackAgent", "startFeedbackActivity");
    }
}
