/*
 * Offers account search, group search and group creation from one screen. A search button copies
 * its text field into keyword and starts an HttpAPIRequester call; getRequestParams then sends
 * that keyword, and onSuccess picks the next screen from the URL the result came back for. One hit
 * opens the matching detail screen directly, several open SearchResultActivity with the whole
 * list, and none shows a no-result toast.
 */
package com.galvanix.ichat.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.galvanix.ichat.R;
import com.galvanix.ichat.bean.Friend;
import com.galvanix.ichat.bean.Group;
import com.galvanix.ichat.bean.Page;
import com.galvanix.ichat.network.HttpAPIRequester;
import com.galvanix.ichat.network.HttpAPIResponser;
import com.galvanix.ichat.ui.base.CommonBaseActivity;
import com.galvanix.ichat.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddCenterActivity  extends CommonBaseActivity  implements  HttpAPIResponser, View.OnClickListener {

    HttpAPIRequester requester;
    /**
     * Last entered search text; set in onClick just before each request and read back by
     * getRequestParams, so it must be assigned before execute is called.
     */
    String keyword;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_add_center);
		this.initViews();
    }
   
    
    public void initViews() {
    	TextView textView= (TextView) findViewById(R.id.TITLE_TEXT);
    	textView.setText(R.string.common_add);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.TOP_BACK_BUTTON)).setText(R.string.common_contacts );
		
		findViewById(R.id.queryGroupButton).setOnClickListener(this);
		findViewById(R.id.createGroupBar).setOnClickListener(this);
		findViewById(R.id.queryUserButton).setOnClickListener(this);
		requester= new HttpAPIRequester(this);
	}

	
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.queryUserButton:
			
			String account = ((EditText) findViewById(R.id.account)).getText().toString();
			// An empty field sends nothing. The list element type passed to execute matches the
			// search, Friend here and Group below, which is what the casts in onSuccess depend on.
			if (StringUtils.isNotEmpty(account)) {
				keyword=account;
				requester.execute(null,new TypeReference<List<Friend>>(){}.getType(),urlConstant.USER_SEARCH_URL);
			}
			break;
		case R.id.queryGroupButton:
			
			String groupid = ((EditText) findViewById(R.id.groupId)).getText().toString();
			if (StringUtils.isNotEmpty(groupid)) {
				keyword=groupid;
				requester.execute(null,new TypeReference<List<Group>>(){}.getType(),urlConstant.GROUP_SEARCH_URL);
			}
			break;
		case R.id.createGroupBar:
			Intent intent = new Intent(AddCenterActivity.this,CreateGroupActivity.class);
			this.startActivity(intent);
			break;
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		
		}
	}


	@Override
	public void onSuccess(Object obj, List<?> list,Page page, String code, String url) {
		hideProgressDialog();
		if(list!=null && ! list.isEmpty()){
			// The url tells which search produced list, and each cast below relies on the element
			// type chosen for that search.
			if(url.equals(urlConstant.USER_SEARCH_URL)){
					if(list.size()==1) {
						Intent intent = new Intent(AddCenterActivity.this,UserDetailTwoActivity.class);
						intent.putExtra("user", (Friend) list.get(0));
						startActivity(intent);
					}else {
						Intent intent = new Intent(AddCenterActivity.this, SearchResultActivity.class);
						// The list is passed as an ArrayList extra, so this cast relies on the
						// requester delivering an ArrayList.
						intent.putExtra("list", (ArrayList<?>) list);
						startActivity(intent);
					
					}
	          }
			
	         if(url.equals(urlConstant.GROUP_SEARCH_URL)){
	        	 if(list.size()==1) {
					Intent intent = new Intent(AddCenterActivity.this,GroupDetailActivity.class);
					intent.putExtra("group", (Group) list.get(0));
					startActivity(intent);
	        	 }else {
	        		 Intent intent = new Intent(AddCenterActivity.this, SearchResultActivity.class);
	        		 intent.putExtra("list", (ArrayList<?>) list);
	        		 startActivity(intent);
	        	 }
	         }
		}else {
			showToast(R.string.tip_search_noresult);
		}
		
	}

	@Override
	public void onFailed(Exception e) {
		// A failed request only dismisses the progress dialog shown by onRequest; no message is
		// shown.
		hideProgressDialog();
	}


	@Override
	public Map<String, Object> getRequestParams() {
		// Writes keyword into the shared apiParams map, overwriting the value from any earlier
		// search.
		apiParams.put("keyword", keyword);
		return apiParams;
	}


	@Override
	public void onRequest() {
		showProgressDialog(getString(R.string.tip_loading, getString(R.string.common_query)));
	}

	
}
