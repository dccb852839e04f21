/*
 * Reacts to an online notice by playing the online sound and marking the friend named in
 * sourceAccount as User.ON_LINE in the local friend store.
 */
package com.galvanix.ichat.message.handler;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvanix.ichat.R;
import com.galvanix.ichat.app.GlobalMediaPlayer;
import com.galvanix.ichat.bean.Message;
import com.galvanix.ichat.bean.User;
import com.galvanix.ichat.db.FriendDBManager;

public class Type901MessageHandler implements CustomMessageHandler {

    @Override
    public void handle(Context context, Message message) {

        // The sound starts before parsing, so it plays even when the content then fails to parse
        // as JSON.
        GlobalMediaPlayer.getPlayer().start(R.raw.online);
        JSONObject object = JSON.parseObject(message.content);
        String account = object.getString("sourceAccount");
        FriendDBManager.getManager().modifyOnlineStatus(account, User.ON_LINE);

    }
}
