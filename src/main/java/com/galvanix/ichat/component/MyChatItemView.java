/*
 * Binds one chat message to a row. initMessage hides every content view, shows the one that
 * matches the message's fileType, points the balloon's click at that view and shows the send
 * status. A message in status "-1" is sent at once through sendMessage, which stores it, marks it
 * "-2", broadcasts the status and starts a SendMessageRequester. onMessageSend later records
 * success or "-3" and broadcasts again, and tapping the error icon runs sendMessage again. A long
 * click on the balloon opens an OptionsDialog, whose copy or delete choice comes back through
 * onItemClick. onFinishInflate must run before initMessage, since it looks up all the child views.
 */
package com.galvanix.ichat.component;

import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvanix.ichat.R;
import com.galvanix.ichat.app.Constant;
import com.galvanix.ichat.app.GlobalMediaPlayer;
import com.galvanix.ichat.bean.Friend;
import com.galvanix.ichat.bean.Message;
import com.galvanix.ichat.bean.User;
import com.galvanix.ichat.db.MessageDBManager;
import com.galvanix.ichat.network.SendMessageRequester;
import com.galvanix.ichat.util.StringUtils;

/**
 * Row for a chat message, shown with its sender's name and icon. The bound Message is kept as this
 * view's tag, and the send callback, long click, dialog actions and retry all read it from there.
 */
public class MyChatItemView extends RelativeLayout implements SendMessageRequester.OnMessageSendCallBack,
		View.OnLongClickListener, OptionsDialog.OnOperationListener, View.OnClickListener {
	
	/**
	 * Used for the dialog, the clipboard lookup and the broadcasts; every constructor sets it.
	 */
	public Context _context;
	View my_chat_balloon;
	WebImageView my_headImageView;
	OptionsDialog optionsDialog;
	View erroricon, sendProgressbar;
	TextView myname;
	EmoticonsTextView my_text;

	ChatWebImageView my_image_layout;
	ChatVoiceView my_voice_layout;
	ChatFileView my_file_layout;
	ChatMapView my_map_layout;
	
	/**
	 * Called when delete is chosen in the dialog. It must be set before then, because onItemClick
	 * calls it directly.
	 */
	ChatListView.OnMessageDeleteListenter OnMessageDeleteListenter;
	/**
	 * Holds the latest send request; each sendMessage replaces it.
	 */
	SendMessageRequester requester;
	
	public MyChatItemView(Context context) {
		super(context);
		_context = context;
	}
	public MyChatItemView(Context context, AttributeSet attrs) {
		super(context,attrs);
		_context = context;
	}
	public MyChatItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		_context = context;
	}
	public void setOnMessageDeleteListenter(ChatListView.OnMessageDeleteListenter onMessageDeleteListenter){
		this.OnMessageDeleteListenter=onMessageDeleteListenter;
	}
	
	@Override
	public void onFinishInflate() {
		// Child views are looked up once inflation ends. The balloon's click is cleared here and
		// set again for each message in initMessage.
		my_chat_balloon = findViewById(R.id.my_chat_balloon);
		my_chat_balloon.setOnClickListener(null);

		erroricon = findViewById(R.id.erricon);
		
		sendProgressbar=findViewById(R.id.sendingProgressbar);
		my_headImageView = (WebImageView) findViewById(R.id.my_headImageView);
		my_text = (EmoticonsTextView) findViewById(R.id.my_text);
		myname = (TextView) findViewById(R.id.myName);
		my_image_layout = (ChatWebImageView) findViewById(R.id.my_image_layout);
		my_voice_layout = (ChatVoiceView) findViewById(R.id.my_voice_layout);
		my_file_layout = (ChatFileView) findViewById(R.id.my_file_layout);
		my_map_layout = (ChatMapView) findViewById(R.id.my_map_layout);
		super.onFinishInflate();
		
		my_chat_balloon.setOnLongClickListener(this);
		// Each row has its own dialog, created here so that its listener is this view.
		optionsDialog = new OptionsDialog(_context);
		optionsDialog.setOperationListener(this);
	}

	public void initMessage(Message message, User sender, Friend others) {
		
		// The tag identifies the row later: onMessageSend finds the row with findViewWithTag, and
		// the other handlers read the message back from it.
		setTag(message);
		// Every content view is hidden first, because a reused row may still show the view of an
		// earlier message.
		my_text.setVisibility(View.GONE);
		my_image_layout.setVisibility(View.GONE);
		my_voice_layout.setVisibility(View.GONE);
		my_file_layout.setVisibility(View.GONE);
		my_map_layout.setVisibility(View.GONE);

		myname.setText(sender.name);
		my_headImageView.load(Constant.BuildIconUrl.geIconUrl(sender.icon),R.drawable.icon_head_default);

		// fileType: "1" image, "2" voice, "3" file, "4" map, empty or "0" text
		if ("1".equals(message.fileType)) {
			my_image_layout.setVisibility(View.VISIBLE);
			my_image_layout.initViews(message);
			my_chat_balloon.setOnClickListener(my_image_layout);
		}
		
		if ("2".equals(message.fileType)) {
			my_voice_layout.setVisibility(View.VISIBLE);
			// The first argument is true when the message's sender account equals the given user's
			// account.
			my_voice_layout.initView(message.sender.equals(sender.account),message);
			my_chat_balloon.setOnClickListener(my_voice_layout);
		}
		if ("3".equals(message.fileType)){
			my_file_layout.setVisibility(View.VISIBLE);
			my_file_layout.initView(message);
			my_chat_balloon.setOnClickListener(my_file_layout);
		}
		
		if (StringUtils.isEmpty(message.fileType) || "0".equals(message.fileType)){
			my_text.setVisibility(View.VISIBLE);
			my_text.setFaceSize(30);
			my_text.setText(message.content);
			// The click is cleared for text so that no handler from a message bound earlier stays
			// attached.
			my_chat_balloon.setOnClickListener(null);
		}
		
		if ("4".equals(message.fileType)){
			my_map_layout.setVisibility(View.VISIBLE);
			my_map_layout.initViews(message);
			my_chat_balloon.setOnClickListener(my_map_layout);
		}
		
		// status: "-2" sending, "-3" send failed, "-1" not yet sent
		if ("-2".equals(message.status)) {
			sendProgressbar.setVisibility(View.VISIBLE);
		} else {
			sendProgressbar.setVisibility(View.GONE);
		}
		// Only a failed message gets the retry listener on its error icon.
		if ("-3".equals(message.status)) {
			erroricon.setVisibility(View.VISIBLE);
			erroricon.setOnClickListener(this);
		} else {
			erroricon.setVisibility(View.GONE);
		}
		// A message that is not yet sent starts sending as soon as it is bound.
		if ("-1".equals(message.status)){
			sendMessage();	
		}
	}

	/**
	 * Sends the tagged message. It is saved, set to "-2" in memory and in the database, and
	 * announced by a SEND_STATUS broadcast that carries it. It is then handed to
	 * SendMessageRequester, whose result arrives in onMessageSend. A retry from the error icon
	 * goes through the same steps.
	 */
	private void sendMessage() {
		Message message=(Message) getTag();
		MessageDBManager.getManager().saveMessage(message);

		sendProgressbar.setVisibility(View.VISIBLE);
		erroricon.setVisibility(View.GONE);
		
		message.status="-2";
		MessageDBManager.getManager().updateStatus(message.gid, message.status);
		setTag(message);
		
		Intent intent=new Intent();
		intent.putExtra(Message.NAME, message);
		intent.setAction("com.galvanix.ichat.SEND_STATUS");
		_context.sendBroadcast(intent);
		
		requester=new SendMessageRequester(message,this);
		requester.execute();
		
	}

	@Override
	public void onMessageSend(Message msg, boolean isSuccessed) {
		
		// the list may have recycled this view; update the view currently showing the message
		MyChatItemView item = this;
		// This row may now show another message. The row whose tag equals msg is looked up in the
		// list; if none is found, or the row is out of the list, this view is updated.
		if (getParent() != null && getParent().getParent() != null) {
			View view = ((View) getParent().getParent()).findViewWithTag(msg);
			if (view != null && view instanceof MyChatItemView) {
				item = (MyChatItemView) view;
			}
		}
			
		
		// On failure only the status column is set to "-3" and the found row gets the retry
		// listener. On success the whole message is saved again and a sound plays.
		if (!isSuccessed) {
			msg.status="-3";
			item.erroricon.setVisibility(View.VISIBLE);
			item.erroricon.setOnClickListener(item);
			MessageDBManager.getManager().updateStatus(msg.gid, msg.status);		
		}else{
			MessageDBManager.getManager().saveMessage(msg);
			item.erroricon.setVisibility(View.GONE);
			GlobalMediaPlayer.getPlayer().start(R.raw.sent_message);
		}
		// Both outcomes are broadcast with the updated message, and the progress bar is hidden on
		// the chosen row.
		Intent intent = new Intent();
		intent.putExtra(Message.NAME, msg);
		intent.setAction("com.galvanix.ichat.SEND_STATUS");
		_context.sendBroadcast(intent);
		
		
		item.sendProgressbar.setVisibility(View.GONE);
	}

	@Override
	public boolean onLongClick(View view) {
		Message message = (Message) getTag();
		optionsDialog.show();
		// The copy option is hidden for any fileType other than "0".
		if (!"0".equals(message.fileType)) {
			optionsDialog.hide(R.id.copy);
		}
		// Consumed, so the balloon's click does not follow on release.
		return true;
	}

	@Override
	public void onItemClick(View v) {
		Message message = (Message) getTag();
		// The dialog is dismissed first. Copy then puts the message content on the clipboard, and
		// delete hands the message to the delete listener.
		optionsDialog.dismiss();
		
		if (v.getId()==R.id.copy) {
			ClipboardManager cmb = (ClipboardManager) _context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(message.content);
		}
		if (v.getId()==R.id.delete) {
			OnMessageDeleteListenter.onDelete(message);
		}
	}
	@Override
	public void onClick(View v) {
		// Only the error icon is routed here; it sends the tagged message again.
		if (v.getId()==R.id.erricon) {
			sendMessage();
		}
	}
}
