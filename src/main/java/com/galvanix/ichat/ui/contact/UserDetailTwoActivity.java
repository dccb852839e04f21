/*
 * Shows another user's profile from the serializable "user" extra. Depending on who is viewed and
 * where the screen was opened from, it offers chat, a friend request, adding to the blacklist, or
 * removing from it. Blacklist state is read from BlackFriendDBManager once, when the views are
 * built. Adding goes through a confirmation dialog and blackaddrequester, whose callbacks are this
 * activity's own HttpAPIResponser methods. Removal goes through deleteblackrequester, whose
 * callbacks live in the deleteblack field. A successful add sends a system message, stores the
 * user as blacklisted, deletes their messages, broadcasts a notice and closes the screen; a
 * successful removal rebuilds the buttons in place.
 */
package com.galvanix.ichat.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.galvanix.cim.nio.constant.CIMConstant;
import com.galvanix.ichat.R;
import com.galvanix.ichat.app.Constant;
import com.galvanix.ichat.app.Global;
import com.galvanix.ichat.bean.BlackFriend;
import com.galvanix.ichat.bean.Friend;
import com.galvanix.ichat.bean.Page;
import com.galvanix.ichat.bean.User;
import com.galvanix.ichat.component.ActionSheet;
import com.galvanix.ichat.component.WebImageView;
import com.galvanix.ichat.db.BlackFriendDBManager;
import com.galvanix.ichat.db.FriendDBManager;
import com.galvanix.ichat.db.MessageDBManager;
import com.galvanix.ichat.network.HttpAPIRequester;
import com.galvanix.ichat.network.HttpAPIResponser;
import com.galvanix.ichat.ui.base.CommonBaseActivity;
import com.galvanix.ichat.ui.chat.FriendChatActivity;
import com.galvanix.ichat.util.CenterDialog;
import com.galvanix.ichat.util.ClassChange;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description  用户详情信息界面
 */
public class UserDetailTwoActivity extends CommonBaseActivity implements OnClickListener,HttpAPIResponser {
	
	/**
	 * Ids handed to ActionSheet.addButton. The sheet's cell listener is this activity, and onClick
	 * matches them through v.getId().
	 */
	private static final int ACTION_DELETE_FRIEND_BUTTON = 1;
	private static final int ACTION_ADD_FRIEND_BUTTON = 2;
	ActionSheet actionDialog;
	
	Friend friend;
	User self;
	HttpAPIRequester blackaddrequester;//加入黑名单;
	HttpAPIRequester deleteblackrequester;
	LinearLayout right_linear;
	ImageView  right_img;
	CenterDialog dialog;
	/**
	 * Read from the "liaotian" boolean extra, which defaults to false.
	 */
	boolean  liaotianflag=false;//聊天记录跳转过来的用户页不显示聊天按钮

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_detailtwo);
		this.initViews();
	}

	public void initViews()	{
		// Must be a Friend; its account is compared with the current user's account to choose the
		// layout below.
		friend = (Friend) this.getIntent().getSerializableExtra("user");
		liaotianflag=this.getIntent().getBooleanExtra("liaotian", false);
		self = Global.getCurrentUser();
		
		TextView title = (TextView) this.findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.label_user_detail);
		
		LinearLayout back = (LinearLayout) this.findViewById(R.id.title_back);
		back.setVisibility(View.VISIBLE);
		setBack(back);
		
		 right_linear=(LinearLayout)this.findViewById(R.id.title_set);
		 right_img=(ImageView)right_linear.findViewById(R.id.img_set);
		
		((TextView)this.findViewById(R.id.account)).setText(friend.account);
		((TextView)this.findViewById(R.id.name)).setText(friend.name);
		((TextView)this.findViewById(R.id.phone)).setText(friend.mobile);
		((TextView)this.findViewById(R.id.email)).setText(friend.email);
		((TextView)this.findViewById(R.id.diqu)).setText(friend.location);
		((TextView)this.findViewById(R.id.motto)).setText(friend.motto);
		
		((WebImageView)this.findViewById(R.id.icon)).load(Constant.BuildIconUrl.geIconUrl(friend.icon),R.drawable.icon_head_default);

		// Three layouts follow: viewing oneself hides every action, a user who is not blacklisted
		// gets chat or a blacklist button, and a blacklisted user gets only the
		// remove-from-blacklist button.
		if(self.account.equals(friend.account))
		{//用户自己看自己资料不能显示
			  right_linear.setVisibility(View.GONE);
	
			  findViewById(R.id.blackfriendButton).setVisibility(View.GONE);
			  findViewById(R.id.chatButton).setVisibility(View.GONE);
		}
		else if(BlackFriendDBManager.getManager().queryFriend(friend.account)==null)
		{//用户不在自己的黑名单里 可以 聊天
			 if(liaotianflag==false)
			 {
				 right_linear.setVisibility(View.VISIBLE);
				 right_img.setImageResource(R.drawable.skin_header_icon_more_selector);
				 findViewById(R.id.chatButton).setOnClickListener(this);
				 findViewById(R.id.chatButton).setVisibility(View.VISIBLE);
				 right_linear.setOnClickListener(this);
			 }
			 else
			 {//从聊天记录界面进来直接显示一个加入对方到黑名单按钮
				 right_linear.setVisibility(View.GONE);
				 Button bt=(Button)this.findViewById(R.id.chatButton);
				 bt.setVisibility(View.VISIBLE);
				 bt.setText(R.string.jiaruheimingdan);
				 bt.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View view) {
						setdialog();
					}
				});
			 }
		}
		else
		{//如果用户在自己的黑名单里
			 right_linear.setVisibility(View.GONE);
			if(!self.account.equals(friend.account))
			{
				 findViewById(R.id.blackfriendButton).setOnClickListener(this);
				 findViewById(R.id.blackfriendButton).setVisibility(View.VISIBLE);
			}
		}
		blackaddrequester=new HttpAPIRequester(this);
		// deleteblack is a field initializer, so it already exists when onCreate reaches this
		// line.
		deleteblackrequester= new HttpAPIRequester(deleteblack);
		
		
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// This sheet entry is labelled as adding to the blacklist. It opens the confirmation
		// dialog and then closes the sheet.
		case ACTION_DELETE_FRIEND_BUTTON:
			setdialog();
			actionDialog.dismiss();
			break;
		case ACTION_ADD_FRIEND_BUTTON:
			// Passes the same Friend on under "user" for the friend request screen.
			startActivity(new Intent(this, AllyRequestActivity.class).putExtra("user", friend));
			actionDialog.dismiss();
			break;
		case R.id.chatButton:
			Intent chatIntent= new Intent(this,FriendChatActivity.class);
			chatIntent.putExtra("othersId", friend.account);
			chatIntent.putExtra("othersName", friend.name);
			startActivity(chatIntent);
		  break;
		case R.id.blackfriendButton://移出黑名单
			// Removal has no confirmation step, and its result goes to deleteblack rather than to
			// this activity.
			deleteblackrequester.execute(new TypeReference<JSONObject>(){}.getType(), null, urlConstant.BLACKFRIEND_DELETE_URL);
		 break;
		case R.id.TOP_BACK_BUTTON:
			 this.finish();
			 break;
		case R.id.title_set://设置按钮
		     actionDialog = ActionSheet.create(this);
			 actionDialog.setOnCellClickListener(this);
			 // The add-friend entry appears only when the user is not already in the local friend
			 // table. The blacklist entry is always added.
			 if (FriendDBManager.getManager().queryFriend(friend.account) == null) {
				 actionDialog.addButton(getString(R.string.label_add_friend), R.layout.action_sheet_button, ACTION_ADD_FRIEND_BUTTON);
			 }
			 actionDialog.addButton(getString(R.string.jiaruheimingdan),R.layout.action_sheet_red_button_two,ACTION_DELETE_FRIEND_BUTTON);
			 actionDialog.show();
		 break;
		default:
			break;
		}
    }
		 
	private void setdialog(){		 

				 dialog = new CenterDialog(this);
				 // Labels and listeners are matched by position: cancel only dismisses, while
				 // confirm dismisses and sends the add request.
				 dialog.createDialog(getString(R.string.jrhmdjbjsdfdxx),new String[]{ getString(R.string.common_cancel),getString(R.string.common_confirm) } , new OnClickListener[]{new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
						}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							blackaddrequester.execute(new TypeReference<JSONObject>(){}.getType(), null, urlConstant.BLACKFRIEND_ADD_URL);
						}
					} });	
				 dialog.show();	
			 }
	
	
		@Override
		public void onSuccess(Object data,List<?> list,Page page,String code,String url) {
			this.hideProgressDialog();
			if(CIMConstant.ReturnCode.CODE_200.equals(code))
			{
				
				findViewById(R.id.chatButton).setVisibility(View.GONE);
				findViewById(R.id.blackfriendButton).setVisibility(View.GONE);

				right_linear.setVisibility(View.GONE);
				//发送添加一条命令通知聊天界面 删除聊天记录信息
				apiParams.put("content", "{\"sourceAccount\":\""+self.account+"\"}");
				// apiParams is shared with getRequestParams, so this message request also still
				// carries the "account" and "friend" entries alongside these four.
				apiParams.put("sender", "system");
				apiParams.put("receiver", friend.account);
				apiParams.put("type", "902");
				// Sent through the static execute with no responder, so its result is not observed
				// here.
				HttpAPIRequester.execute(apiParams, urlConstant.MESSAGE_SEND_URL);

				this.showToast(R.string.tip_friend_remove_complete);
				// The Friend is converted to a BlackFriend before saving, so later visits to this
				// screen take the blacklisted layout.
				BlackFriend black=ClassChange.getblackFriend(friend);
				BlackFriendDBManager.getManager().saveFriend(black);
				//删除聊天记录
				MessageDBManager.getManager().deleteBySender(friend.account);
				
				// Announces the change with action DELETE_APPEND, the friend's account as "sender"
				// and type "0", then closes the screen.
				Intent intent = new Intent();
				intent.putExtra("sender", friend.account);
				intent.putExtra("type", "0");
				intent.setAction("com.galvanix.cim.DELETE_APPEND");		
				sendBroadcast(intent);
				this.finish();
			}
		}

		@Override
		public void onFailed(Exception e) {
			this.hideProgressDialog();
		}

		@Override
		public Map<String, Object> getRequestParams() {
			// Used only by blackaddrequester, so these are the parameters of the add-to-blacklist
			// request.
			apiParams.put("account",self.account);
			apiParams.put("friend",friend.account);
			return apiParams; 
		}

		@Override
		public void onRequest() {
			// Only blackaddrequester reports here, so the progress dialog appears only when
			// adding. deleteblack's onRequest is empty and shows none.
			showProgressDialog(getString(R.string.tip_loading,getString(R.string.common_delete)));
		}
		/**
		 * Responder for removal from the blacklist, kept apart so its success handling does not
		 * mix with the add flow above.
		 */
		HttpAPIResponser deleteblack= new HttpAPIResponser(){

			
			@Override
			public void onSuccess(Object data,List<?> list,Page page,String code,String url) {
				if(CIMConstant.ReturnCode.CODE_200.equals(code))
				{
					 showToast(R.string.yjychmd);
					 // On success the user leaves the local blacklist, and the not-blacklisted
					 // layout is restored: chat button, the more-menu icon and both click
					 // listeners.
					 BlackFriendDBManager.getManager().deleteFriend(friend.account);
					 
						findViewById(R.id.chatButton).setVisibility(View.VISIBLE);
						findViewById(R.id.blackfriendButton).setVisibility(View.GONE);
						findViewById(R.id.chatButton).setOnClickListener(UserDetailTwoActivity.this);
						
						right_linear.setVisibility(View.VISIBLE);
						right_img.setImageResource(R.drawable.skin_header_icon_more_selector);
						 right_linear.setOnClickListener(UserDetailTwoActivity.this);
			 }
			}

			@Override
			public void onFailed(Exception e) {
			}

			@Override
			public Map<String, Object> getRequestParams() throws UnsupportedEncodingException {
				// Builds a fresh map instead of reusing apiParams, so entries left by the add flow
				// are not sent with the removal.
				Map<String, Object> parames=new HashMap<String, Object>();
				parames.put("account", self.account);
				parames.put("friend",friend.account);
				return parames;
			}

			@Override
			public void onRequest() {
			}
        	
		};
}
