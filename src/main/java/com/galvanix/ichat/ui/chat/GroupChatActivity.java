/*
 * Reuses FriendChatActivity for a group conversation. It stamps outgoing messages with type "1",
 * shows only incoming type "3" messages whose sender is the group id, and resolves the
 * conversation partner as a Group. Each time the screen resumes it re-reads the group, closing the
 * screen when the group is gone or refreshing the title from its name.
 */
package com.galvanix.ichat.ui.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvanix.cim.nio.mutual.Message;
import com.galvanix.ichat.R;
import com.galvanix.ichat.bean.Group;
import com.galvanix.ichat.bean.MessageItemSource;
import com.galvanix.ichat.db.GroupDBManager;
import com.galvanix.ichat.db.MessageDBManager;
import com.galvanix.ichat.util.MessageUtil;

public class GroupChatActivity extends FriendChatActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate; only submitToSendQueue reads it, so the earlier setup is
        // unaffected.
        messageType = "1";
        ImageView right_img = (ImageView) findViewById(R.id.img_set);
        right_img.setImageResource(R.drawable.skin_header_icon_group_selector);
    }

    @Override
    public void onMessageReceived(Message message) {
        com.galvanix.ichat.bean.Message reply = MessageUtil.transform(message);
        if ("3".equals(reply.type) && reply.sender.equals(othersId)) {
            // lastMessage is the stored copy fetched by gid rather than the transformed one added
            // to the list.
            lastMessage = MessageDBManager.getManager().queryMessageById(reply.gid);
            messageList.add(reply);
            adapter.notifyDataSetChanged();
            chatListView.setSelection(messageList.size());
            MessageDBManager.getManager().updateStatus(reply.gid, "1");
        }
    }

    @Override
    public MessageItemSource getOthers() {
        return GroupDBManager.getManager().queryGroup(othersId);
    }

    @Override
    public void onResume() {
        super.onResume();
        Group group = GroupDBManager.getManager().queryGroup(othersId);
        // A group missing from the local database closes the screen.
        if (null == group) {
            finish();
        } else {
            TextView title = (TextView) findViewById(R.id.title);
            title.setVisibility(View.VISIBLE);
            title.setText(group.getName());
        }
    }

}
