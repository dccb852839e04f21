/*
 * Sends a contact or group join request, with a note typed by the user, through the message-send
 * API. sendAllyRequest fills the message field from the "user" or "group" intent extra, lets the
 * message parser for its type encode inputData, and starts the request; getRequestParams then
 * reads the same message back into the request parameters.
 */
package com.galvanix.ichat.ui.contact;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.galvanix.cim.nio.constant.CIMConstant;
import com.galvanix.ichat.R;
import com.galvanix.ichat.app.Global;
import com.galvanix.ichat.bean.Friend;
import com.galvanix.ichat.bean.Group;
import com.galvanix.ichat.bean.Message;
import com.galvanix.ichat.bean.Page;
import com.galvanix.ichat.bean.User;
import com.galvanix.ichat.message.parser.MessageParserFactory;
import com.galvanix.ichat.network.HttpAPIRequester;
import com.galvanix.ichat.network.HttpAPIResponser;
import com.galvanix.ichat.ui.base.CommonBaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllyRequestActivity extends CommonBaseActivity  implements  View.OnClickListener,HttpAPIResponser{


	HttpAPIRequester requester;
	/**
	 * Built once per screen and filled in sendAllyRequest; getRequestParams reads its fields, so
	 * both must work on this same object.
	 */
	Message message = new Message();
	
	Friend user;
	Group group;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ally_request);
		this.initViews();
    }

    public void initViews() {
    	TextView title = (TextView) findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.title_contacts_verify);

		LinearLayout back = (LinearLayout) findViewById(R.id.title_back);
		back.setVisibility(View.VISIBLE);
		setBack(back);
		
		LinearLayout right = (LinearLayout) findViewById(R.id.title_right);
		TextView right_text = (TextView) right.findViewById(R.id.title_right_text);
		right.setVisibility(View.VISIBLE);
		right_text.setText(R.string.common_send);
		right.setOnClickListener(this);
		// One of these extras is expected to be present; sendAllyRequest treats a null user as a
		// group request and dereferences group.
		user = (Friend)getIntent().getExtras().getSerializable("user");
		group =(Group)getIntent().getExtras().getSerializable("group");
		
		requester = new HttpAPIRequester(this);
	}

	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		  case R.id.title_right :
			  sendAllyRequest();
			  break;
		}
	}
   
	
	public void sendAllyRequest(){
		String token = ((EditText)findViewById(R.id.token)).getText().toString();
		User source = Global.getCurrentUser();

		HashMap<String, Object> inputData = new HashMap<String, Object>();
		inputData.put("user", source);
		inputData.put("requestMsg", token);
		
		// A friend request goes to the user's account with type "100"; otherwise it goes to the
		// group's founder with type "102" and also carries the group's id and name.
		if(user!=null){
			message.type="100";
			message.receiver=user.account;
			
			
		}else {
			message.type="102";
			message.receiver=group.founder;
			inputData.put("groupId", group.groupId);
			inputData.put("groupName", group.getName());
		}
		
		inputData.put("message",message);
		
		// inputData holds the message itself under "message", so whatever the parser writes into
		// it is what getRequestParams later sends.
		MessageParserFactory.getFactory().getMessageParser(message.type).encodeContentToJson(inputData);
		
		requester.execute(new TypeReference<JSONObject>(){}.getType(),null,urlConstant.MESSAGE_SEND_URL);
	}


	@Override
	public void onSuccess(Object data, List<?> list,Page page, String code, String url) {
		hideProgressDialog();
		// Only CODE_200 confirms and closes the screen; any other code just dismisses the dialog
		// and keeps the typed note for another try.
		if(CIMConstant.ReturnCode.CODE_200.equals(code)){
			showToast(R.string.tip_send_request_complete);
    		finish();
		}
	}


	@Override
	public void onFailed(Exception e) {
		hideProgressDialog();
	}


	@Override
	public Map<String, Object> getRequestParams() {
		apiParams.put("content", message.content);
		apiParams.put("title", message.title);
		apiParams.put("sender", message.sender);
		apiParams.put("receiver", message.receiver);
		apiParams.put("type", message.type);
		return apiParams;
	}


	@Override
	public void onRequest() {
		showProgressDialog(getString(R.string.tip_loading, getString(R.string.common_handle)));
	}

}
