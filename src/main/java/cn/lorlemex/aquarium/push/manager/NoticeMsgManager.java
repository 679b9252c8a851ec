package cn.lorlemex.aquarium.push.manager;

import android.content.Context;
import android.content.Intent;

import cn.lorlemex.aquarium.ui.activity.MainActivity;

/**
 * 通知消息管理类
 */
public class NoticeMsgManager extends AbstractMsgManager{

    /**
     * Shows the message as a notification that opens the main screen.
     */
    @Override
    public void handleMsg(Context context) {
        CustomNotifyManager.showNotification(context, mMsg.getTitle(), mMsg.getContent(),
                new Intent(context, MainActivity.class), false);
    }
}
