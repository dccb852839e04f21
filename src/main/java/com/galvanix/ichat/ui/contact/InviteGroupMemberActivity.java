/*
 * Invites friends into a group with two requests sent through one requester. On create it asks for
 * the current member list, and the reply is used to list local friends who are not members yet.
 * Checking friends updates the count in the title button. Pressing the button sends the invite
 * with the checked accounts. onSuccess tells the two replies apart by URL and closes the screen
 * after an invite succeeds.
 */
package com.galvanix.ichat.ui.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.galvanix.cim.nio.constant.CIMConstant;
import com.galvanix.ichat.R;
import com.galvanix.ichat.adapter.GroupMemberInviteAdapter;
import com.galvanix.ichat.app.Global;
import com.galvanix.ichat.bean.Friend;
import com.galvanix.ichat.bean.Group;
import com.galvanix.ichat.bean.GroupMember;
import com.galvanix.ichat.bean.Page;
import com.galvanix.ichat.db.FriendDBManager;
import com.galvanix.ichat.network.HttpAPIRequester;
import com.galvanix.ichat.network.HttpAPIResponser;
import com.galvanix.ichat.ui.base.CommonBaseActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 邀请入群：列出还不是成员的好友，勾选的发到 groupMember_invite.api
 */
public class InviteGroupMemberActivity extends CommonBaseActivity implements HttpAPIResponser,
		GroupMemberInviteAdapter.OnChechedListener, View.OnClickListener {

	Group group;
	List<Friend> friends = new ArrayList<Friend>();
	GroupMemberInviteAdapter adapter;
	TextView rightText;
	HttpAPIRequester requester;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_member_invite);
		group = (Group) getIntent().getSerializableExtra("group");
		TextView title = (TextView) findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.label_group_invite);
		setBack((LinearLayout) findViewById(R.id.title_back));
		LinearLayout right = (LinearLayout) findViewById(R.id.title_right);
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(this);
		rightText = (TextView) right.findViewById(R.id.title_right_text);
		// Runs before the adapter exists, to show an initial count of 0; onChecked handles the
		// null adapter.
		onChecked(null, false);
		adapter = new GroupMemberInviteAdapter(this, friends, this);
		((ListView) findViewById(R.id.memberListView)).setAdapter(adapter);
		requester = new HttpAPIRequester(this);
		// getRequestParams reads adapter.getCheckedUsers(), so the adapter is created before any
		// request runs.
		requester.execute(null, new TypeReference<List<GroupMember>>() {
		}.getType(), urlConstant.GROUPMEMBER_LIST_URL);
	}

	@Override
	public void onChecked(String account, boolean selected) {
		rightText.setText(getString(R.string.label_group_invite_count, adapter == null ? 0 : adapter.getCheckedUsers().size()));
	}

	@Override
	public void onClick(View v) {
		// With nothing checked, the button does nothing.
		if (!adapter.getCheckedUsers().isEmpty()) {
			requester.execute(new TypeReference<JSONObject>() {
			}.getType(), null, urlConstant.GROUPMEMBER_INVITE_URL);
		}
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
		hideProgressDialog();
		if (!CIMConstant.ReturnCode.CODE_200.equals(code)) {
			return;
		}
		// The invite reply is told apart from the member-list reply by its URL.
		if (urlConstant.GROUPMEMBER_INVITE_URL.equals(url)) {
			showToast(R.string.tip_send_request_complete);
			finish();
			return;
		}
		Set<String> members = new HashSet<String>();
		// Members go into a set for lookups while filtering friends, e.g. members {a,b} and
		// friends {a,c} leave only c.
		for (Object m : list) {
			members.add(((GroupMember) m).account);
		}
		for (Friend friend : FriendDBManager.getManager().queryFriendList()) {
			if (!members.contains(friend.account)) {
				// friends is appended to, not cleared, and is filled once per member-list reply.
				friends.add(friend);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onFailed(Exception e) {
		hideProgressDialog();
	}

	@Override
	public Map<String, Object> getRequestParams() {
		apiParams.put("groupId", group.groupId);
		// account is the inviting user, taken from the current login.
		apiParams.put("account", Global.getCurrentUser().account);
		// Checked accounts are joined with commas, e.g. a,c; empty while nothing is checked.
		apiParams.put("accounts", TextUtils.join(",", adapter.getCheckedUsers()));
		return apiParams;
	}

	@Override
	public void onRequest() {
		showProgressDialog(getString(R.string.tip_loading, getString(R.string.common_handle)));
	}
}
