/*
 * Shows the stored messages whose sender is "system" in a load-more list and hands each message's
 * agree or refuse action to a request handler chosen by the message type. initViews builds the
 * list, adapter and title bar once, and loadMessageRecord refills the shared list from
 * MessageDBManager every time the screen resumes.
 */
package com.galvanix.ichat.ui.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvanix.ichat.R;
import com.galvanix.ichat.adapter.SystemMsgListViewAdapter;
import com.galvanix.ichat.bean.Message;
import com.galvanix.ichat.component.PullFooterMoreListView;
import com.galvanix.ichat.db.MessageDBManager;
import com.galvanix.ichat.message.request.RequestHandler;
import com.galvanix.ichat.message.request.RequestHandlerFactory;
import com.galvanix.ichat.ui.base.CommonBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageActivity extends CommonBaseActivity implements View.OnClickListener,PullFooterMoreListView.OnRefreshListener{

    protected PullFooterMoreListView messageListView;
    protected SystemMsgListViewAdapter adapter;
    
    /**
     * Backing list shared by reference with the adapter; loadMessageRecord changes its contents in
     * place rather than replacing it, so the adapter always sees the current rows.
     */
    private ArrayList<Message> list;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_message);
		this.initViews();
    }
    
    /**
     * 初始化控件
     */
    public void initViews() {
    	list = new ArrayList<Message>();
    	
    	messageListView = (PullFooterMoreListView) findViewById(R.id.messageListView);
    	messageListView.setOnRefreshListener(this);
    	
		TextView title = (TextView) findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.common_sysmessage);

		LinearLayout back = (LinearLayout) findViewById(R.id.title_back);
		back.setVisibility(View.VISIBLE);
		setBack(back);
		
		// Runs once, before any rows are queried; the rows themselves are loaded in onResume.
		MessageDBManager.getManager().readBySender("system");
		adapter = new SystemMsgListViewAdapter(this, list);
    	messageListView.setAdapter(adapter);
    	
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so messages stored while another screen was in front appear
		// when the user returns.
		this.loadMessageRecord();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		}
	}
    
    
    public void loadMessageRecord() {
    	  List<Message> data = MessageDBManager.getManager().queryMessage("system");
    	  // A null or empty query result leaves the previously shown rows in place instead of
    	  // clearing the list.
    	  if(data !=null && !data.isEmpty()){
    		  list.clear();
    		  list.addAll(data);
    		  adapter.notifyDataSetChanged();
    	  }
    }
    
    RequestHandler sureHandler;
    public void onHandleButtonClick(Message message){
    	// The handler is looked up by message.type and gets its context and message before
    	// handleAgree runs.
    	sureHandler= RequestHandlerFactory.getFactory().getMessageHandler(message.type);
    	sureHandler.setContext(this);
    	sureHandler.setMessage(message);
    	sureHandler.handleAgree();
    }
    
    RequestHandler cancleHandler;
    public void onCancleButtonClick(Message message){
    	cancleHandler = RequestHandlerFactory.getFactory().getMessageHandler(message.type);
    	cancleHandler.setContext(this);
    	cancleHandler.setMessage(message);
    	cancleHandler.handleRefuse();
    }
  

	@Override
	public void onShowNextPage() {
		// No further page is loaded; the footer's load-more state is simply ended.
		messageListView.showMoreComplete();
	}



    
}
