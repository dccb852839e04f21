/*
 * Lists search hits handed over in the "list" extra, friends and groups alike, and opens the
 * matching detail screen for a tapped row. initViews reads the extra, sets the title and back
 * button, and binds the inner ListViewAdapter, which reads the same list field. onItemClick opens
 * UserDetailTwoActivity for a Friend or GroupDetailActivity for a Group, passing the object itself
 * as the extra.
 */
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

import com.galvanix.ichat.R;
import com.galvanix.ichat.app.Constant;
import com.galvanix.ichat.bean.Friend;
import com.galvanix.ichat.bean.Group;
import com.galvanix.ichat.bean.MessageItemSource;
import com.galvanix.ichat.component.HeadPictureView;
import com.galvanix.ichat.ui.base.CommonBaseActivity;

import java.util.ArrayList;

public class SearchResultActivity extends CommonBaseActivity 
  implements AdapterView.OnItemClickListener,View.OnClickListener{

    private ArrayList<MessageItemSource> list;
	ListView memberListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_member_list);
		initViews();
	}
	
	public void initViews(){
		Intent intent=getIntent();
		// The sender must put an ArrayList of MessageItemSource under "list"; element types are
		// not checked by this cast.
		list= (ArrayList<MessageItemSource>) intent.getSerializableExtra("list");

		TextView back = (TextView) findViewById(R.id.TOP_BACK_BUTTON);
		back.setText(R.string.common_back);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);		
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		
		memberListView = (ListView) findViewById(R.id.memberListView);
		
		TextView title = (TextView) findViewById(R.id.TITLE_TEXT);
		title.setText("查询结果");
		
		memberListView.setAdapter(new ListViewAdapter());
		memberListView.setOnItemClickListener(this);
		
	}
	
	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		
		// Rows map one to one onto list, so position indexes it directly; an item that is neither
		// a Friend nor a Group opens nothing.
		MessageItemSource object=list.get(position);
		if(object instanceof Friend){
			Intent intent = new Intent(SearchResultActivity.this,UserDetailTwoActivity.class);
			intent.putExtra("user",(Friend)object);
			startActivity(intent);
		}
		if(object instanceof Group){
			Intent intent = new Intent(SearchResultActivity.this,GroupDetailActivity.class);
			intent.putExtra("group", (Group)object);
			startActivity(intent);
		}
	}
	
	/**
	 * Inner class so it reads the activity's list field.
	 */
	public class ListViewAdapter extends BaseAdapter {
	
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public MessageItemSource getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; onItemClick relies on position instead.
			return 0L;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MessageItemSource vo = getItem(position);
			// A recycled row is reused as is, and the child views are looked up again on every
			// call.
			if (convertView == null) {
				convertView = LayoutInflater.from(SearchResultActivity.this).inflate(R.layout.item_search_result, null);
			}
			TextView textName 	=(TextView)convertView.findViewById(R.id.name);
			TextView textId 	=(TextView)convertView.findViewById(R.id.id);
			HeadPictureView icon=(HeadPictureView)convertView.findViewById(R.id.icon);

			textName.setText("名称："+vo.getName());
			// Friends use the default head and show their account; groups use the group head and
			// show their group id.
			if(vo instanceof Friend){
				icon.load(Constant.BuildIconUrl.geIconUrl(vo.getWebIcon()), R.drawable.icon_head_default);
				textId.setText("帐号："+vo.getId());
				 }
			if(vo instanceof Group){
				icon.load(Constant.BuildIconUrl.geIconUrl(vo.getWebIcon()), R.drawable.grouphead_normal);
				textId.setText("群ID："+vo.getId());
			}
			
			 return convertView;

		}

	}


}
