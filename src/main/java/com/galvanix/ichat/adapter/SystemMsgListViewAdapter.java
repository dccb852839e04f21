/*
 * Shows system messages in one shared row layout, caching each row's views in a MessageViewHolder
 * kept in the view's tag. For each row MessageParserFactory supplies a parser by message type,
 * which fills the holder's views. Types without a parser fall back to plain content with the
 * request parts hidden.
 */
package com.galvanix.ichat.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvanix.ichat.R;
import com.galvanix.ichat.bean.Message;
import com.galvanix.ichat.component.WebImageView;
import com.galvanix.ichat.message.parser.MessageParser;
import com.galvanix.ichat.message.parser.MessageParserFactory;

/**
 * 系统消息列表：每行由消息类型的解析器显示；行以界面（Activity）的Context创建，请求类消息的按钮回调它
 */
public class SystemMsgListViewAdapter extends BaseAdapter {

	protected Context context;
	protected List<Message> list;

	public SystemMsgListViewAdapter(Context context, List<Message> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageViewHolder holder;
		if (convertView == null) {
			// The holder is created only with a new view and kept in its tag, so recycled views
			// skip the findViewById lookups.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_system_message, parent, false);
			holder = new MessageViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MessageViewHolder) convertView.getTag();
		}
		Message message = list.get(position);
		// Looked up per row; null means no parser is registered for this type.
		MessageParser parser = MessageParserFactory.getFactory().getMessageParser(message.type);
		if (parser != null) {
			parser.displayInItemView(holder, message);
		} else {
			// 没有解析器的类型只显示原内容
			holder.content.setText(message.content);
			// Every optional view is set explicitly because a recycled row may have been filled by
			// a parser that made them visible.
			holder.content.setVisibility(View.VISIBLE);
			holder.requestMsg.setVisibility(View.GONE);
			holder.name.setVisibility(View.GONE);
			holder.result_show.setVisibility(View.GONE);
			holder.handleButton.setVisibility(View.GONE);
			holder.cancleButton.setVisibility(View.GONE);
			// Replaces any icon a parser left on a recycled row.
			holder.headImageView.setImageResource(R.drawable.icon_recent_sysmsg);
		}
		return convertView;
	}

	/**
	 * Public fields so parsers can set each part of the row directly.
	 */
	public static class MessageViewHolder {
		public TextView content, requestMsg, name, result_show;
		public View handleButton, cancleButton;
		public WebImageView headImageView;

		MessageViewHolder(View view) {
			content = (TextView) view.findViewById(R.id.content);
			requestMsg = (TextView) view.findViewById(R.id.requestMsg);
			name = (TextView) view.findViewById(R.id.name);
			result_show = (TextView) view.findViewById(R.id.result_show);
			handleButton = view.findViewById(R.id.handleButton);
			cancleButton = view.findViewById(R.id.cancleButton);
			headImageView = (WebImageView) view.findViewById(R.id.headImageView);
		}
	}
}
