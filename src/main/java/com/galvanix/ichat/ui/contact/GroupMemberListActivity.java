package com.galvanix.ichat.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.galvanix.cim.nio.constant.CIMConstant;
import com.galvanix.ichat.R;
import com.galvanix.ichat.app.Constant;
import com.galvanix.ichat.bean.Friend;
import com.galvanix.ichat.bean.Group;
import com.galvanix.ichat.bean.GroupMember;
import com.galvanix.ichat.bean.Page;
import com.galvanix.ichat.component.WebImageView;
import com.galvanix.ichat.db.FriendDBManager;
import com.galvanix.ichat.db.GroupMemberDBManager;
import com.galvanix.ichat.network.HttpAPIRequester;
import com.galvanix.ichat.network.HttpAPIResponser;
import com.galvanix.ichat.ui.base.CommonBaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 群成员：从服务器取成员列表（并存到本地），点成员打开其资料
 */
public class GroupMemberListActivity extends CommonBaseActivity implements HttpAPIResponser, AdapterView.OnItemClickListener {

	/**
	 * Must be in the intent under "group"; getRequestParams reads its groupId.
	 */
	Group group;
	List<GroupMember> list = new ArrayList<GroupMember>();
	BaseAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_member_list);
		group = (Group) getIntent().getSerializableExtra("group");
		((TextView) findViewById(R.id.TITLE_TEXT)).setText(R.string.label_group_member);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new BaseAdapter() {
			public int getCount() {
				return list.size();
			}

			public Object getItem(int position) {
				return list.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View view, ViewGroup parent) {
				if (view == null) {
					view = LayoutInflater.from(GroupMemberListActivity.this).inflate(R.layout.item_group_member, parent, false);
				}
				// Resolved again on every bind, so each visible row does one friend lookup.
				Friend user = user(list.get(position).account);
				((WebImageView) view.findViewById(R.id.icon)).load(Constant.BuildIconUrl.geIconUrl(user.icon), R.drawable.icon_head_default);
				((TextView) view.findViewById(R.id.name)).setText(user.name);
				return view;
			}
		};
		ListView listView = (ListView) findViewById(R.id.memberListView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Only the list type is given, so the members arrive as the list argument of onSuccess.
		new HttpAPIRequester(this).execute(null, new TypeReference<List<GroupMember>>() {
		}.getType(), urlConstant.GROUPMEMBER_LIST_URL);
	}

	/** 好友用本地资料，其他成员只有帐号 */
	Friend user(String account) {
		Friend friend = FriendDBManager.getManager().queryFriend(account);
		if (friend == null) {
			friend = new Friend();
			friend.account = account;
			friend.name = account;
			// A non-friend account u100 gets name u100 and icon key UI_u100.
			friend.icon = "UI_" + account;
		}
		return friend;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, UserDetailTwoActivity.class);
		intent.putExtra("user", user(list.get(position).account));
		startActivity(intent);
	}

	@Override
	public void onSuccess(Object data, List<?> members, Page page, String code, String url) {
		// A non-200 reply leaves the list as it was, and onFailed ignores errors.
		if (CIMConstant.ReturnCode.CODE_200.equals(code)) {
			list.clear();
			for (Object m : members) {
				// Each member is cast to GroupMember, matching the list type given to execute.
				list.add((GroupMember) m);
				GroupMemberDBManager.getManager().saveMember((GroupMember) m);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFailed(Exception e) {
	}

	@Override
	public Map<String, Object> getRequestParams() {
		apiParams.put("groupId", group.groupId);
		return apiParams;
	}

	@Override
	public void onRequest() {
	}
}
