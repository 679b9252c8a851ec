package cn.lorlemex.aquarium.push.manager;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.android.tpush.XGPushTextMessage;

/**
 * 消息处理管理类
 */
public abstract class AbstractMsgManager {

    protected XGPushTextMessage mMsg;

    /**
     * A message with custom content gets a NoticeMsgManager holding it; any other gives null, so
     * callers must check the result before using it.
     */
    public static AbstractMsgManager getInstance(XGPushTextMessage msg) {

        if (msg != null && !TextUtils.isEmpty(msg.getCustomContent())) {
            AbstractMsgManager manager = new NoticeMsgManager();
            manager.mMsg = msg;
            return manager;
        }

        return null;
    }

    public abstract void handleMsg(Context context);
}
