/*
 * Shows one group's details and changes the screen according to whether the current user belongs
 * to it, is its founder, and came here from a chat. setvalue runs from initViews and again from
 * onResume, along with displayMembersIcon, so the header, buttons and member icons are rebuilt
 * from the local database each time the screen returns. Dissolving or quitting goes through the
 * shared requester. Its callbacks work in order: onRequest shows progress, getRequestParams
 * supplies the fields, and onSuccess sends a notice, clears local data, broadcasts the removal and
 * closes the screen.
 */
package com.galvanix.ichat.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.galvanix.cim.nio.constant.CIMConstant;
import com.galvanix.ichat.R;
import com.galvanix.ichat.app.Constant;
import com.galvanix.ichat.app.Global;
import com.galvanix.ichat.bean.Group;
import com.galvanix.ichat.bean.GroupMember;
import com.galvanix.ichat.bean.Page;
import com.galvanix.ichat.bean.User;
import com.galvanix.ichat.component.ActionSheet;
import com.galvanix.ichat.component.WebImageView;
import com.galvanix.ichat.db.ConfigDBManager;
import com.galvanix.ichat.db.GroupDBManager;
import com.galvanix.ichat.db.GroupMemberDBManager;
import com.galvanix.ichat.db.MessageDBManager;
import com.galvanix.ichat.network.HttpAPIRequester;
import com.galvanix.ichat.network.HttpAPIResponser;
import com.galvanix.ichat.ui.base.CommonBaseActivity;
import com.galvanix.ichat.ui.chat.GroupChatActivity;
import com.galvanix.ichat.util.CenterDialog;

import java.util.List;
import java.util.Map;

/**
 * 群详情
 */
public class GroupDetailActivity extends CommonBaseActivity
	implements HttpAPIResponser,OnClickListener,OnCheckedChangeListener{
	
	/**
	 * Passed to the action sheet's addButton and matched as a view id in onClick to detect the
	 * dissolve/quit cell.
	 */
	private static final int ACTION_ABORT_BUTTON = 1;
	HttpAPIRequester requester;
	Group group;  
	/**
	 * Group received through the intent; used as the fallback when the local database has no copy.
	 */
	Group groupold;
	LinearLayout right_linear;
	ImageView right_img;
	CenterDialog dialog;
	
	ActionSheet actionDialog;

	User self;
	/**
	 * True when the screen was opened with the "liaotian" extra; the join button then performs
	 * dissolve/quit directly instead of opening a chat.
	 */
	boolean liaotianflag=false;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_detail);
		initViews();
	}
	
	public void initViews() {
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.label_group_detail);
		LinearLayout leftButton = (LinearLayout) findViewById(R.id.title_back);
		leftButton.setVisibility(View.VISIBLE);
		setBack(leftButton);
		right_linear=(LinearLayout) findViewById(R.id.title_set);
		right_img=(ImageView) right_linear.findViewById(R.id.img_set);
		findViewById(R.id.lookMemberBar).setOnClickListener(this);
		findViewById(R.id.inviteMemberBar).setOnClickListener(this);
		
		// The "group" extra is required; without extras this line throws.
		groupold = (Group) getIntent().getExtras().getSerializable("group");
 		liaotianflag=getIntent().getBooleanExtra("liaotian",false);
		self = Global.getCurrentUser();
		setvalue();
		
		// The requester is created after setvalue, which only attaches listeners that use it, so
		// it exists before any click can fire.
		requester = new HttpAPIRequester(this);
	}

	private void setvalue() {
		// Prefer the stored copy so edits saved locally are shown; fall back to the intent's copy
		// for groups not stored here.
		group= GroupDBManager.getManager().queryGroup(groupold.getId());
		if(group==null){
			group=groupold;
		}
		
		((WebImageView)findViewById(R.id.icon)).load(Constant.BuildIconUrl.geIconUrl(group.icon),R.drawable.grouphead_normal);
		((TextView)findViewById(R.id.groupId)).setText(group.groupId);
		((TextView)findViewById(R.id.name)).setText(group.name);
		((TextView)findViewById(R.id.summary)).setText(group.summary);
		((TextView)findViewById(R.id.founderAccount)).setText(group.founder);
		((WebImageView)findViewById(R.id.founderIcon)).load(Constant.BuildIconUrl.getUserIconUrlByAccount(group.founder), R.drawable.grouphead_normal);
		// A group missing from GroupDBManager is treated as not joined: the join button is routed
		// through onClick's joinButton case to AllyRequestActivity, and members-only controls are
		// hidden.
		if(GroupDBManager.getManager().queryGroup(group.groupId)==null) {
			
			right_linear.setVisibility(View.GONE);
			findViewById(R.id.joinButton).setOnClickListener(this);
			findViewById(R.id.joinButton).setVisibility(View.VISIBLE);
			findViewById(R.id.shieldMessageBar).setVisibility(View.GONE);
			findViewById(R.id.inviteMemberBar).setVisibility(View.GONE);
		}else if(liaotianflag==false){
			Button joinButton=(Button) findViewById(R.id.joinButton);
			joinButton.setText(getString(R.string.label_chat_send_message));
			joinButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(GroupDetailActivity.this, GroupChatActivity.class);
					intent.putExtra("group", group);
					
					intent.putExtra("othersId", group.groupId);
					intent.putExtra("othersName", group.name);
					startActivity(intent);
				}
			});

			findViewById(R.id.joinButton).setVisibility(View.VISIBLE);
			// Muting is stored under the key "ignore" plus the group id, with "1" meaning muted.
			// The box is checked before the listener is attached, so restoring the state does not
			// write it back.
			if("1".equals(ConfigDBManager.getManager().queryValue("ignore"+group.groupId))) {
				((CheckBox)findViewById(R.id.shieldMessageCheckbox)).setChecked(true);
			}
			((CheckBox)findViewById(R.id.shieldMessageCheckbox)).setOnCheckedChangeListener(this);
			
			right_linear.setVisibility(View.VISIBLE);
			right_img.setImageResource(R.drawable.skin_header_icon_more_selector);
			right_linear.setOnClickListener(this);
			actionDialog = ActionSheet.create(this);
			actionDialog.setOnCellClickListener(this);
			
			// The founder is offered dissolve and any other member is offered quit; both use the
			// same button id, so onClick handles them together.
			if(group.founder.equals(self.account)){
				actionDialog.addButton(getString(R.string.common_dissolve), R.layout.action_sheet_red_button, ACTION_ABORT_BUTTON);
			}else{
				actionDialog.addButton(getString(R.string.common_quit), R.layout.action_sheet_red_button, ACTION_ABORT_BUTTON);
			}
		}
		else{
			Button joinButton=(Button) findViewById(R.id.joinButton);
			joinButton.setVisibility(View.VISIBLE);
			right_linear.setVisibility(View.GONE);
			if("1".equals(ConfigDBManager.getManager().queryValue("ignore"+group.groupId))) {
				((CheckBox)findViewById(R.id.shieldMessageCheckbox)).setChecked(true);
			}
			((CheckBox)findViewById(R.id.shieldMessageCheckbox)).setOnCheckedChangeListener(this);
			// From a chat, the join button sends the disband or member-remove request immediately;
			// the request fields come from getRequestParams.
			if(group.founder.equals(self.account)){
				joinButton.setText(getString(R.string.common_dissolves));
				joinButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
				
						requester.execute(new TypeReference<JSONObject>() {}.getType(), 
								null, urlConstant.GROUP_DISBAND_URL);
					}
				
				});
			}else{
				joinButton.setText(getString(R.string.common_quits));
				joinButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
				
						requester.execute(new TypeReference<JSONObject>() {}.getType(), 
								null, urlConstant.GROUPMEMBER_REMOVE_URL);
					}
				
				});
			}
		}

		// Only the founder gets an editor for the group profile. On return, onResume rereads the
		// group from the database and shows the saved values.
		if(group.founder.equals(self.account)){

				 findViewById(R.id.qunziliao).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(GroupDetailActivity.this, UpdateGroupActivity.class);
						intent.putExtra("group",group);
						startActivity(intent);
					}
				});

		}


	}

	@Override
	public void onResume(){
		super.onResume();
		setvalue();
		// Called on every resume so the member count and icons follow invitations or removals made
		// on other screens.
		displayMembersIcon();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_set:
			actionDialog.show();
			break;
		// Closes the sheet before opening the confirmation dialog so the two are not shown
		// together.
		case ACTION_ABORT_BUTTON:
			
			actionDialog.dismiss();
			setdialog();
			
			break;
		case R.id.lookMemberBar:
			Intent intent = new Intent(this,GroupMemberListActivity.class);
			intent.putExtra("group",group);
			startActivity(intent);
			break;
		case R.id.inviteMemberBar:
			// Only the founder can invite; taps from other members are ignored.
			if(group.founder.equals(self.account)){
				Intent intent1= new Intent(this,InviteGroupMemberActivity.class);
				intent1.putExtra("group",group);
				startActivity(intent1);
			}
			
			break;
		case R.id.joinButton:
			Intent intent2 = new Intent(this,AllyRequestActivity.class);
			intent2.putExtra("group",group);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	private void setdialog() {
		String title; 
		String message;
		// The dialog text and the request chosen on confirm both depend on the same founder check,
		// so they always agree.
		if(group.founder.equals(self.account)){
			title=getString(R.string.common_dissolve);
			message=getString(R.string.tip_dissolve_group);
		}else{
			title= getString(R.string.common_quit);
			message=getString(R.string.tip_quit_group);
		}
		dialog = new CenterDialog(this);
		dialog.createDialog(title, 
				message
				, new String[]{getString(R.string.common_cancel),getString(R.string.common_confirm)}, new OnClickListener[]{new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		},new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				// On confirm, the request goes to the disband URL for the founder and to the
				// member-remove URL otherwise. onRequest then shows a matching progress message.
				if(group.founder.equals(self.account)){
					
					requester.execute(new TypeReference<JSONObject>() {}.getType(), 
							null, urlConstant.GROUP_DISBAND_URL);
				}else{
					
					requester.execute(new TypeReference<JSONObject>() {}.getType(), 
							null, urlConstant.GROUPMEMBER_REMOVE_URL);
				}
				
			}
		}});
		dialog.show();
	}
	
	@Override
	public void onSuccess(Object result, List<?> list, Page p, String code, String url){
		hideProgressDialog();
		// Any code other than 200 only hides the progress dialog, and the screen stays open.
		if(CIMConstant.ReturnCode.CODE_200.equals(code)){
			
			if(group.founder.equals(self.account)){
				showToast(R.string.tip_group_dissolve_complete);
			}else{
				// A member who quits sends a system message to the founder, naming the member and
				// the group, with type "2".
				apiParams.put("content", getString(R.string.tip_quit_group_completed,self.name,group.getName()));
				apiParams.put("sender", "system");
				apiParams.put("receiver", group.founder);
				apiParams.put("type","2");
				HttpAPIRequester.execute(apiParams, urlConstant.MESSAGE_SEND_URL);
				
				showToast(R.string.tip_group_quit_complete);
			}
			
			// Local group data and the group's messages are removed before the broadcast.
			// Receivers of "com.galvanix.cim.DELETE_APPEND" with sender = group id and type "1"
			// can then drop the conversation.
			GroupDBManager.getManager().deleteGroup(group.groupId);
			MessageDBManager.getManager().deleteBySender(group.groupId);
			Intent intent = new Intent();
			intent.setAction("com.galvanix.cim.DELETE_APPEND");
			intent.putExtra("sender", group.groupId);
			intent.putExtra("type", "1");
			sendBroadcast(intent);
			finish();
		}
	}

	@Override
	public void onFailed(Exception e) {
		hideProgressDialog();
	}

	@Override
	public Map<String, Object> getRequestParams(){
		// The same fields serve both the disband and the remove request; the user's account fills
		// both "founder" and "account".
		apiParams.put("founder",self.account);
		apiParams.put("account",self.account);
		apiParams.put("groupId",group.groupId);
		return apiParams;
	}

	@Override
	public void onRequest() {
		if(group.founder.equals(self.account)){
			showProgressDialog(getString(R.string.tip_loading, getString(R.string.common_dissolve)));
		}else{
			showProgressDialog(getString(R.string.tip_loading, getString(R.string.common_quit)));
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		if(R.id.shieldMessageCheckbox == compoundButton.getId()){
			ConfigDBManager.getManager().saveConfig("ignore"+group.groupId, isChecked?"1":"0");
		}
	}
	
	private void displayMembersIcon() {
		
		// Reloads the members from GroupMemberDBManager so the count and icons match local data,
		// not the intent's copy.
		group.memberList = GroupMemberDBManager.getManager().queryMemberList(group.groupId);
		((TextView)findViewById(R.id.memberCount)).setText(String.valueOf(group.getMemberCount()));
		
		LinearLayout scrollView = (LinearLayout) findViewById(R.id.memberScrollView);
		// Cleared first because this runs on every resume; otherwise icons would pile up.
		scrollView.removeAllViews();
		// Converts 40 dp to pixels with rounding. For example, at density 2.0 this gives 40 × 2 +
		// 0.5 = 80.5, which truncates to 80 px.
		int pixel = (int)( 40 * this.getResources().getDisplayMetrics().density + 0.5 );
		
		LinearLayout.LayoutParams layoutParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The 10 px left margin is in raw pixels, unlike the icon size. One params object is
		// shared by all icons.
		layoutParams.setMargins(10,0,0,0);
		layoutParams.width = pixel;
		layoutParams.height = pixel;
		
		for (GroupMember m : group.memberList) {
			
			WebImageView image = new WebImageView(this);
			image.setLayoutParams(layoutParams);
			image.load(Constant.BuildIconUrl.getUserIconUrlByAccount(m.account),R.drawable.icon_head_default);
			scrollView.addView(image);
		}
	}
}
