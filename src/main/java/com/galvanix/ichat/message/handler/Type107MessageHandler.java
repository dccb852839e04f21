/*
 * Removes a group locally but deletes only the group record, unlike the type 104 handler, which
 * also deletes its messages. It then broadcasts DELETE_APPEND with the group id as sender and type
 * "1".
 */
package com.galvanix.ichat.message.handler;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.galvanix.ichat.bean.Message;
import com.galvanix.ichat.db.GroupDBManager;

public class Type107MessageHandler implements CustomMessageHandler {

    @Override
    public void handle(Context context, Message message) {

        //本地清理掉群数据
        String groupId = JSON.parseObject(message.content).getString("groupId");
        GroupDBManager.getManager().deleteGroup(groupId);

        Intent delete = new Intent();
        delete.setAction("com.galvanix.cim.DELETE_APPEND");
        delete.putExtra("sender", groupId);
        delete.putExtra("type", "1");
        context.sendBroadcast(delete);
    }
}
