/*
 * Removes a group locally: it deletes the group and the messages stored with that group as sender.
 * It then broadcasts DELETE_APPEND with the group id as sender and type "1", so receivers of that
 * action can react.
 */
package com.galvanix.ichat.message.handler;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.galvanix.ichat.bean.Message;
import com.galvanix.ichat.db.GroupDBManager;
import com.galvanix.ichat.db.MessageDBManager;

public class Type104MessageHandler implements CustomMessageHandler {

    @Override
    public void handle(Context context, Message message) {
        //本地清理掉该群及其消息
        String groupId = JSON.parseObject(message.content).getString("groupId");
        GroupDBManager.getManager().deleteGroup(groupId);
        MessageDBManager.getManager().deleteBySender(groupId);

        Intent delete = new Intent();
        delete.setAction("com.galvanix.cim.DELETE_APPEND");
        delete.putExtra("sender", groupId);
        delete.putExtra("type", "1");
        context.sendBroadcast(delete);
    }
}
