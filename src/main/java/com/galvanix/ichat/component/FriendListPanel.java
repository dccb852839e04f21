/*
 * Blacklist view built on SourceListPanel. loadBlackFriends reads the local blacklist from
 * BlackFriendDBManager, passes it to show, and reports show's result to the listener. A click
 * converts the BlackFriend at that position with ClassChange.getFriend and opens
 * UserDetailTwoActivity with it under "user".
 */
package com.galvanix.ichat.component;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.galvanix.ichat.bean.BlackFriend;
import com.galvanix.ichat.db.BlackFriendDBManager;
import com.galvanix.ichat.ui.contact.UserDetailTwoActivity;
import com.galvanix.ichat.util.ClassChange;

/**
 * 通讯录的黑名单页：本地黑名单表（ContactsRequester 从 friend_blacklist.api 填入），点击打开用户详情。
 */
public class FriendListPanel extends SourceListPanel<BlackFriend> {

	public FriendListPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadBlackFriends(LoadFriendListener listener) {
		listener.completed(show(BlackFriendDBManager.getManager().queryFriendList()));
	}

	public int getFriendCount() {
		return list.size();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getContext(), UserDetailTwoActivity.class);
		intent.putExtra("user", ClassChange.getFriend(list.get(position)));
		getContext().startActivity(intent);
	}

	public interface LoadFriendListener {
		void completed(int count);
	}
}
