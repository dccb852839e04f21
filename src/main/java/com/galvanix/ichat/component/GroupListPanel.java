/*
 * Group list built on SourceListPanel. loadGroups passes the locally stored groups from
 * GroupDBManager to show and reports its result through completedGroup. A click opens
 * GroupChatActivity for the group at that position, passing its id as "othersId" and its name as
 * "othersName".
 */
package com.galvanix.ichat.component;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.galvanix.ichat.bean.Group;
import com.galvanix.ichat.db.GroupDBManager;
import com.galvanix.ichat.ui.chat.GroupChatActivity;

/**
 * 通讯录的群组页：本地群组表，点击进入群聊。
 */
public class GroupListPanel extends SourceListPanel<Group> {

	public GroupListPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadGroups(LoadGroupListener listener) {
		listener.completedGroup(show(GroupDBManager.getManager().queryGroupList()));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Group group = list.get(position);
		Intent intent = new Intent(getContext(), GroupChatActivity.class);
		intent.putExtra("othersId", group.groupId);
		intent.putExtra("othersName", group.name);
		getContext().startActivity(intent);
	}

	public interface LoadGroupListener {
		void completedGroup(int count);
	}
}
