/*
 * Builds the message tab's conversation list from all locally stored messages. loadChatItems is
 * the only rebuild path. It runs on resume, when the tab is shown again, on any push message and
 * on the MESSAGE_APPEND broadcast. It refills list, unreads and previews, which getView reads
 * together, so all three are rebuilt before notifyDataSetChanged. Clicking a row opens the system
 * message screen, a group chat or a friend chat, passing the other side's id and name.
 */
package com.galvanix.ichat.ui.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galvanix.ichat.R;
import com.galvanix.ichat.app.Constant;
import com.galvanix.ichat.bean.ChatItem;
import com.galvanix.ichat.bean.Group;
import com.galvanix.ichat.bean.Message;
import com.galvanix.ichat.bean.SystemMsg;
import com.galvanix.ichat.component.WebImageView;
import com.galvanix.ichat.db.MessageDBManager;
import com.galvanix.ichat.message.parser.MessageParser;
import com.galvanix.ichat.message.parser.MessageParserFactory;
import com.galvanix.ichat.ui.base.CIMMonitorFragment;
import com.galvanix.ichat.util.AppTools;
import com.galvanix.ichat.util.MessageTimeDescComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 消息页：每个会话一行（全部系统消息合为一行），显示最新消息的预览、时间和未读条数，最新的在前。
 * 收到消息、聊天界面发出 MESSAGE_APPEND 广播和每次重新显示时从本地消息重建。
 */
public class RecentChatFragment extends CIMMonitorFragment implements AdapterView.OnItemClickListener {

	/**
	 * Rows in display order, rebuilt from scratch on every load.
	 */
	private List<ChatItem> list = new ArrayList<ChatItem>();
	/** 以来源id为键；群消息的预览会改写消息内容，所以每条只解析一次 */
	private HashMap<String, String> previews = new HashMap<String, String>();
	/**
	 * Unread count per source id. Every listed source has an entry, possibly 0, which getView
	 * relies on when comparing with 0.
	 */
	private HashMap<String, Integer> unreads = new HashMap<String, Integer>();

	private BroadcastReceiver appendReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadChatItems();
		}
	};

	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public ChatItem getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_recent_chat, parent, false);
			}
			ChatItem item = list.get(position);
			// The preview and the unread count are looked up by source id, the key loadChatItems
			// stored them under.
			String id = item.source.getId();
			((TextView) view.findViewById(R.id.name)).setText(item.source instanceof SystemMsg ? getString(R.string.common_sysmessage) : item.source.getName());
			((TextView) view.findViewById(R.id.content)).setText(previews.get(id));
			((TextView) view.findViewById(R.id.time)).setText(AppTools.howTimeAgo(getActivity(), Long.valueOf(item.message.createTime)));
			((WebImageView) view.findViewById(R.id.icon)).load(Constant.BuildIconUrl.geIconUrl(item.source.getWebIcon()), item.source.getDefaultIconRID());
			TextView unread = (TextView) view.findViewById(R.id.unread);
			unread.setText(String.valueOf(unreads.get(id)));
			unread.setVisibility(unreads.get(id) > 0 ? View.VISIBLE : View.GONE);
			return view;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver lives from onCreate to onDestroy, the same span as the push listener, so
		// the list is also rebuilt while the tab is hidden.
		getActivity().registerReceiver(appendReceiver, new IntentFilter("com.galvanix.ichat.MESSAGE_APPEND"));
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(appendReceiver);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_recent_chat, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.common_message);
		title.setVisibility(View.VISIBLE);
		toActivity((LinearLayout) findViewById(R.id.title_set));
		ListView listView = (ListView) findViewById(R.id.chatItemListView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		loadChatItems();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Tabs switched by show and hide do not get onResume, so showing a tab again also reloads
		// it.
		if (!hidden) {
			loadChatItems();
		}
	}

	@Override
	public void onMessageReceived(com.galvanix.cim.nio.mutual.Message message) {
		loadChatItems();
	}

	/**
	 * 消息按时间先后，同一来源（ChatItem 按来源id相等）后来的一条替换先前的；没有解析器或找不到来源的消息不列出。
	 * 状态"0"的计为未读。
	 */
	public void loadChatItems() {
		list.clear();
		unreads.clear();
		for (Message msg : MessageDBManager.getManager().queryMessageList()) {
			MessageParser parser = MessageParserFactory.getFactory().getMessageParser(msg.type);
			ChatItem item = new ChatItem();
			// A message whose type has no parser gets a null source and is skipped on the next
			// line.
			item.source = parser == null ? null : parser.decodeMessageSource(msg);
			if (item.source == null) {
				continue;
			}
			item.message = msg;
			// remove then add drops the earlier row for this source and appends the new one, e.g.
			// messages A1, B1, A2 leave B1 and A2.
			list.remove(item);
			list.add(item);
			Integer count = unreads.get(item.source.getId());
			// Counts accumulate over every message of the source, not just the kept one: A1 unread
			// and A2 read give A a count of 1.
			unreads.put(item.source.getId(), (count == null ? 0 : count) + ("0".equals(msg.status) ? 1 : 0));
		}
		// After sorting, the newest conversation comes first; the order the loop produced no
		// longer matters.
		Collections.sort(list, new MessageTimeDescComparator());
		previews.clear();
		for (ChatItem item : list) {
			// The parser is looked up again by type; it is non-null here, because items without
			// one were skipped above.
			previews.put(item.source.getId(), MessageParserFactory.getFactory().getMessageParser(item.message.type).decodeContentToString(item.message));
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ChatItem item = list.get(position);
		if (item.source instanceof SystemMsg) {
			startActivity(new Intent(getActivity(), SystemMessageActivity.class));
			return;
		}
		// Anything that is neither a system message nor a Group opens a one-to-one chat.
		Intent intent = new Intent(getActivity(), item.source instanceof Group ? GroupChatActivity.class : FriendChatActivity.class);
		intent.putExtra("othersId", item.source.getId());
		intent.putExtra("othersName", item.source.getName());
		startActivity(intent);
	}
}
