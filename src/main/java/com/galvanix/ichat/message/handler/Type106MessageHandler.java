/*
 * Records a group membership from the message's JSON: targetUserAccount is saved as a non-host
 * member (host "0") of targetGroupId through GroupMemberDBManager.
 */
package com.galvanix.ichat.message.handler;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvanix.ichat.bean.GroupMember;
import com.galvanix.ichat.bean.Message;
import com.galvanix.ichat.db.GroupMemberDBManager;

public class Type106MessageHandler implements CustomMessageHandler {

    @Override
    public void handle(Context context, Message message) {

        JSONObject object = JSON.parseObject(message.content);

        GroupMember member = new GroupMember();
        // gid is built from the current time in milliseconds rather than taken from the message.
        member.gid = String.valueOf(System.currentTimeMillis());
        member.account = object.getString("targetUserAccount");
        member.groupId = object.getString("targetGroupId");
        member.host = "0";
       
        GroupMemberDBManager.getManager().saveMember(member);

    }
}
