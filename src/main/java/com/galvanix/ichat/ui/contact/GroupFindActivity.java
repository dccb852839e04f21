/*
 * Lets the user find groups to join. On start, a separate requester with its own anonymous
 * responder loads recommended groups into both lists. A search button sends the typed keyword
 * through a second requester, with the activity itself as responder, and the results replace the
 * shown list. Clearing the text box restores the recommended groups, and tapping a row opens
 * GroupDetailActivity with that group.
 */
package com.galvanix.ichat.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.galvanix.ichat.R;
import com.galvanix.ichat.app.Constant;
import com.galvanix.ichat.app.Global;
import com.galvanix.ichat.bean.Group;
import com.galvanix.ichat.bean.MessageItemSource;
import com.galvanix.ichat.bean.Page;
import com.galvanix.ichat.component.HeadPictureView;
import com.galvanix.ichat.network.HttpAPIRequester;
import com.galvanix.ichat.network.HttpAPIResponser;
import com.galvanix.ichat.ui.base.CommonBaseActivity;
import com.galvanix.ichat.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupFindActivity extends CommonBaseActivity implements HttpAPIResponser, OnClickListener,OnItemClickListener {
	
	protected ListViewAdapter adapter;
	EditText editText;
	/**
	 * Set just before a search because getRequestParams reads it when the request is built.
	 */
	String keyword;  
	ListView listView;
	HttpAPIRequester requester;
	HttpAPIRequester recommondRequester;
	/**
	 * Rows currently shown; the adapter reads this list directly, so every change must be followed
	 * by notifyDataSetChanged.
	 */
	private List<Group> list = new ArrayList<Group>();
	/**
	 * Cached recommended groups, kept so that clearing the search can restore them without a new
	 * request.
	 */
	private List<Group> allList = new ArrayList<Group>();
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_group);
		initViews();
	}
	
	public void initViews() {
		TextView theTitle = (TextView) findViewById(R.id.title);
		theTitle.setVisibility(View.VISIBLE);
		theTitle.setText(R.string.tianjiaqunzu);
		LinearLayout leftButton = (LinearLayout) findViewById(R.id.title_back);
		leftButton.setVisibility(View.VISIBLE);
		setBack(leftButton);
		
		findViewById(R.id.queryGroupButton).setOnClickListener(this);
		editText = (EditText) findViewById(R.id.keyword);
		listView=(ListView) findViewById(R.id.listView);
		adapter=new ListViewAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
							
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Text that is only whitespace also counts as cleared and restores the
				// recommendations.
				if(editText.getText().toString().trim().equals("")) {
					list.clear();
					list.addAll(allList);
					adapter.notifyDataSetChanged();
				}
			}
		});
		requester = new HttpAPIRequester(this);
		recommondRequester= new HttpAPIRequester(recommondHttpAPIResponser);
		// The list type goes in the second argument, so results arrive in onSuccess's list
		// parameter.
		recommondRequester.execute(null, new TypeReference<List<Group>>(){}.getType(), urlConstant.GROUP_RECOMMENDLIST_URL);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId()) {
		case R.id.queryGroupButton:
			String keywords = editText.getText().toString();
			// Empty input sends no request and leaves the current list unchanged.
			if(StringUtils.isNotEmpty(keywords)){
				keyword = keywords;
				requester.execute(null, new TypeReference<List<Group>>(){}.getType(), urlConstant.GROUP_SEARCH_URL);
			}
			break;
		}
	}
	
	@Override
	public void onSuccess(Object obj, List<?> getlist, Page p, String code, String url) {
		hideProgressDialog();
		// A null or empty result keeps the previous rows and only shows a "no result" toast.
		if(getlist != null && !getlist.isEmpty()) {
			list.clear();
			// The cast depends on the request having been made with the List<Group> type
			// reference.
			list.addAll((Collection<? extends Group>) getlist);
			adapter.notifyDataSetChanged();
		}
		else{
			showToast(R.string.tip_search_noresult);
		}
	}

	@Override
	public void onFailed(Exception e) {
		hideProgressDialog();
	}

	@Override
	public Map<String, Object> getRequestParams() {
		apiParams.put("keyword", keyword);
		return apiParams;
	}

	@Override
	public void onRequest() {
		showProgressDialog(getString(R.string.tip_loading, getString(R.string.common_query)));
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
		// The position indexes the shown list, which matches what the adapter displayed.
		Group group=list.get(position);
		Intent  intent=new Intent(this, GroupDetailActivity.class);

		intent.putExtra("group", group);
		startActivity(intent);
		
	}
	
	public class ListViewAdapter extends BaseAdapter 
	{

		@Override
		public int getCount() {
			return list.size();
		}
		
		@Override
		public Group getItem(int index) {
			return list.get(index);
		}

		@Override
		public long getItemId(int index) {
			return 0;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
		
			MessageItemSource target = getItem(index);
			if(convertView == null) {
				// Inflated only when there is no recycled row. Every field is reset below, so
				// reused rows show no stale data.
				convertView = LayoutInflater.from(GroupFindActivity.this).inflate(R.layout.item_search_result,null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView id = (TextView) convertView.findViewById(R.id.id);
			
			HeadPictureView headImage = (HeadPictureView)convertView.findViewById(R.id.icon);
			
			name.setText("名称："+target.getName());
			headImage.load(Constant.BuildIconUrl.geIconUrl(target.getWebIcon()), R.drawable.grouphead_normal);
					
			id.setText("群ID："+target.getId());
			
			return convertView;
  
		}
	}  
	/**
	 * Separate responder so recommendations shows no progress dialog and doesn't share the
	 * search's callbacks; a failure leaves both lists as they were.
	 */
	HttpAPIResponser recommondHttpAPIResponser = new HttpAPIResponser() {
		
		@Override
		public void onSuccess(Object result, List<?> list, Page p, String code, String url) {
			allList.clear();
			allList.addAll((List<Group>)list);
			// Fills the shown list as well, so recommendations appear before any search.
			GroupFindActivity.this.list.clear();
			GroupFindActivity.this.list.addAll(allList);
			adapter.notifyDataSetChanged();
			
		}
		@Override
		public void onRequest() {
			
		}
		@Override
		public void onFailed(Exception reason) {
			
		}
		
		@Override
		public Map<String, Object> getRequestParams() {
			// Builds its own map rather than using apiParams, so the "account" field never mixes
			// with the search's "keyword".
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("account", Global.getCurrentUser().account);
			return params;
		}
	};
}
