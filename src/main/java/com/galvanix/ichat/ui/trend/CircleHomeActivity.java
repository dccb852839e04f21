/*
 * Shows the circle feed of articles. Page 1 comes first from the local cache, then pull-to-refresh
 * and scrolling to the end fetch pages from the server through requester, with this activity as
 * responder. Commenting is carried in the apiParams map: onComment fills in the reply target and
 * the tapped view, onSendContent builds the request and shows the comment at once, and
 * commentResponser either clears that state or removes the comment again. Feed and comment
 * requests share apiParams, so each one strips the other's keys before it is sent. A broadcast
 * receiver removes articles that MyCircleHomeActivity reports as deleted.
 */
package com.galvanix.ichat.ui.trend;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.galvanix.cim.nio.constant.CIMConstant;
import com.galvanix.ichat.R;
import com.galvanix.ichat.adapter.CircleListViewAdapter;
import com.galvanix.ichat.app.Constant;
import com.galvanix.ichat.app.Global;
import com.galvanix.ichat.bean.Article;
import com.galvanix.ichat.bean.Comment;
import com.galvanix.ichat.bean.Page;
import com.galvanix.ichat.bean.User;
import com.galvanix.ichat.component.CirclePullRefreshListView;
import com.galvanix.ichat.component.CommentListView;
import com.galvanix.ichat.component.SimpleInputPanelView;
import com.galvanix.ichat.component.WebImageView;
import com.galvanix.ichat.db.ArticleDBManager;
import com.galvanix.ichat.db.FriendDBManager;
import com.galvanix.ichat.db.NoticeDBManager;
import com.galvanix.ichat.network.HttpAPIRequester;
import com.galvanix.ichat.network.HttpAPIResponser;
import com.galvanix.ichat.ui.base.CommonBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CircleHomeActivity extends CommonBaseActivity implements View.OnClickListener,CirclePullRefreshListView.OnRefreshListener,HttpAPIResponser,CircleListViewAdapter.OnCommentClickListener,SimpleInputPanelView.OnOperationListener,CirclePullRefreshListView.OnScrollingListener
{
	User self;
	
	CirclePullRefreshListView circleListView;
	
	SimpleInputPanelView inputPanelView;
	
	/**
	 * requester loads feed pages and answers to this activity, while commentRequester posts
	 * comments and answers to commentResponser.
	 */
	HttpAPIRequester requester,commentRequester;
	
	DeleteArticleReceiver deleteArticleReceiver;

	private List<Article> list = new ArrayList<Article>();
	
	protected CircleListViewAdapter adapter;
	
	
	/**
	 * This is 1-based. onShowNextPage raises it, onRefresh resets it, and an empty or failed later
	 * page steps it back.
	 */
	int currentPage = 1;
	
	/**
	 * The comment last sent; it is shown at once and taken back if the server does not take it.
	 */
	Comment sentComment;
	
	
	/**
	 * Handles comment posts. Code 200 only clears the pending reply state, and any other code is
	 * handled the same way as a failure.
	 */
	HttpAPIResponser commentResponser = new HttpAPIResponser()
	{
		
		@Override
		public void onSuccess(Object data, List datalist,Page page, String code,String url)
		{
			if(CIMConstant.ReturnCode.CODE_200.equals(code))
			{
				cleanCommentInfo();
			}
			else
			{
				onFailed(null);
			}
		}
		
		@Override
		public void onFailed(Exception e)
		{
			// Any article whose commentList holds sentComment loses it, so a comment the server
			// rejected no longer shows.
			for(Article article : list)
			{
				if(article.commentList != null)
				{
					article.commentList.remove(sentComment);
				}
			}
			adapter.notifyDataSetChanged();
			showToast(R.string.tip_network_error);
		}
		
		@Override
		public Map<String, Object> getRequestParams() 
		{
			// currentView is a view object kept for appendComment, so it is removed before the map
			// is sent as request parameters.
			apiParams.remove("currentView");
			return apiParams;
		}
		
		@Override
		public void onRequest() {}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trend_circle);
		initViews();
	}
	
	
	
	public void initViews()
	{
		self = Global.getCurrentUser();
		
		((TextView)findViewById(R.id.TOP_BACK_BUTTON)).setText(R.string.common_back);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		
		findViewById(R.id.TOP_RIGHT_BUTTON).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_RIGHT_BUTTON).setBackgroundResource(R.drawable.skin_header_article_publish_selector);
		findViewById(R.id.TOP_RIGHT_BUTTON).setOnClickListener(this);
		
		circleListView = (CirclePullRefreshListView) findViewById(R.id.circleListView);
		circleListView.setOnRefreshListener(this);
		circleListView.setOnScrollingListener(this);
		
		inputPanelView = (SimpleInputPanelView) findViewById(R.id.inputPanelView);
		inputPanelView.setOnOperationListener(this);
		
		((WebImageView)circleListView.findViewById(R.id.icon)).displayAtBackground(Constant.BuildIconUrl.geIconUrl(self.icon));
		
		((TextView)findViewById(R.id.TITLE_TEXT)).setText(R.string.label_circle);
		
		// The cached first page is shown right away, before the network returns.
		list.addAll(ArticleDBManager.getManager().queryArticle(1));
		
		
		adapter = new CircleListViewAdapter(this, list);
		adapter.setCommentClickListener(this);
		circleListView.setAdapter(adapter);
		
		requester = new HttpAPIRequester(this);
		commentRequester = new HttpAPIRequester(commentResponser);
		circleListView.doRefresh();
		
		
		deleteArticleReceiver = new DeleteArticleReceiver();
		// Registered here and unregistered in onDestroy.
		this.registerReceiver(deleteArticleReceiver, deleteArticleReceiver.getIntentFilter());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		circleListView.showMessageRemind(NoticeDBManager.getManager().queryCircleNewNotice(3));
	}
	
	@Override
	public void onClick(View v) 
	{
		
		switch (v.getId()) 
		{	
				case R.id.icon:
					// The icon's tag holds an account. Your own account opens
					// MyCircleHomeActivity, and any other opens UCircleHomeActivity with that
					// friend looked up from FriendDBManager.
					if(v.getTag().toString().equals(self.account)){
						startActivity(new Intent(this,MyCircleHomeActivity.class));
				}else{
					Intent uintent = new Intent(this,UCircleHomeActivity.class);
					uintent.putExtra("friend", FriendDBManager.getManager().queryFriend(v.getTag().toString()));
					startActivity(uintent);
				}
					
			break;
			case R.id.TOP_BACK_BUTTON:
				finish();
				break;
				
			case R.id.TOP_RIGHT_BUTTON:
				Intent intent = new Intent(this,ArticlePublishActivity.class);
				// onActivityResult does not check this request code 8; it only checks RESULT_OK
				// and reads an "article" extra.
				startActivityForResult(intent, 8);
				break;
				
		}
		
	}

	@Override
	public void onRefresh() 
	{
		// Reset before the request, because getRequestParams reads currentPage while the request
		// is built.
		currentPage = 1;
		findViewById(R.id.TOP_PROGRESS_BAR).setVisibility(View.VISIBLE);
		requester.execute(null, new TypeReference<List<Article>>(){}.getType(), urlConstant.ARTICLE_RELEVANTLIST_URL);
	}


	@Override
	public void onShowNextPage() 
	{
		// Raised before the request. If that page comes back empty or fails, it is lowered again,
		// so a failed page 3 sets it back to 2 and the next scroll asks for 3 again.
		currentPage++;
		requester.execute(null, new TypeReference<List<Article>>(){}.getType(), urlConstant.ARTICLE_RELEVANTLIST_URL);
	}

	@Override
	public void onSuccess(Object data, List datalist,Page page, String code,String url) 
	{
		// Both completions are cleared because the response does not tell whether a refresh or a
		// next-page load triggered it.
		circleListView.refreshComplete();
		circleListView.showMoreComplete();
		findViewById(R.id.TOP_PROGRESS_BAR).setVisibility(View.GONE);
		
		if(CIMConstant.ReturnCode.CODE_200.equals(code))
		{
			if(datalist!=null && !datalist.isEmpty())
			{
				// Page 1 replaces the whole list and is saved to ArticleDBManager as the new
				// cache, while later pages are only appended.
				if(currentPage == 1)
				{
					list.clear();
					ArticleDBManager.getManager().save(datalist);
					
				}
				list.addAll(datalist);
				adapter.notifyDataSetChanged();
				
			}
			else
			{
				// An empty later page undoes the increment from onShowNextPage, and page 1 stays
				// at 1.
				if(currentPage > 1)
				{
					currentPage--;
				}
			}
			
		}
	}

	@Override
	public void onFailed(Exception e) 
	{
		circleListView.refreshComplete();
		circleListView.showMoreComplete();
		findViewById(R.id.TOP_PROGRESS_BAR).setVisibility(View.GONE);
		if(currentPage > 1)
		{
			currentPage--;
		}
	}
	
	
	@Override
	public Map<String, Object> getRequestParams() 
	{
		// Strips any pending comment keys so they are not sent with a feed request. This also
		// clears the input panel's hint and text.
		cleanCommentInfo();
		apiParams.put("account", self.account);
		apiParams.put("currentPage", currentPage);
		return apiParams;
	}


	@Override
	public void onRequest() 
	{
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if(resultCode == Activity.RESULT_OK)
		{
			Article article = (Article) data.getSerializableExtra("article");
			// A newly published article is placed at the top, and the list scrolls to it.
			list.add(0, article);
			adapter.notifyDataSetChanged();
			
			circleListView.setSelection(0);
		}
	}
	
	
	@Override
	public void onComment(int index,CommentListView currentView,  String articleId,String commentId, String authorAccount, String account, String name, String type) 
	{
		
		// Tapping one of your own comments cancels any reply instead of starting one.
		if(self.account.equals(account))
		{
			cleanCommentInfo();
			
			inputPanelView.hide();
		}
		else
		{
			apiParams.put("articleId", articleId);
			apiParams.put("authorAccount", authorAccount);
			apiParams.put("replyAccount", account);
			apiParams.put("replyName", name);
			apiParams.put("name", self.name); //我的名称
			apiParams.put("account", self.account);
			apiParams.put("type",type);  //回复或评论
			// Keeps the tapped CommentListView so onSendContent can append the new comment to it.
			apiParams.put("currentView", currentView);
			apiParams.put("commentId", commentId);
			
			
			inputPanelView.show();
			inputPanelView.setHint(getString(R.string.hint_comment,name));
			circleListView.setSelection(index);
		}
	}

	@Override
	public void onSendContent(String content) 
	{
		HashMap<String,String> map = new HashMap<String,String>();
		// These reads assume onComment has filled apiParams since the last cleanCommentInfo.
		map.put("replyAccount", apiParams.get("replyAccount").toString());
		map.put("replyName", apiParams.get("replyName").toString());
		map.put("name", apiParams.get("name").toString()); //名称
		map.put("content", content); 
		map.put("type", apiParams.get("type").toString());
		
		
		// Only type "1" adds the commentId of the target comment to the payload.
		if("1".equals(apiParams.get("type")))
		{
			map.put("commentId", String.valueOf(apiParams.get("commentId")));
		}
		
		// The request's "content" becomes this JSON object, and the local Comment below takes the
		// same JSON string as its content.
		apiParams.put("content", JSON.toJSONString(map));
		
		Comment comment = new Comment();
		comment.account = self.account;
		comment.articleId = apiParams.get("articleId").toString();
		comment.content=apiParams.get("content").toString();
		comment.type=apiParams.get("type").toString();
		comment.timestamp = String.valueOf(System.currentTimeMillis());
		
		
		// The comment is shown before the server answers, and sentComment remembers it so
		// commentResponser can remove it on failure.
		appendComment(comment);
		sentComment = comment;
		commentRequester.execute(new TypeReference<Comment>(){}.getType(), null,urlConstant.COMMENT_PUBLISH_URL);
		
		inputPanelView.hide();
	}

	/**
	 * Removes every comment-related key and empties the input panel. The "account" and
	 * "currentPage" keys that feed requests use are left in place.
	 */
	public void cleanCommentInfo(){
		apiParams.remove("replyName");
		apiParams.remove("name");
		apiParams.remove("content");
		apiParams.remove("replyAccount");
		apiParams.remove("type");
		apiParams.remove("commentId");
		apiParams.remove("currentView");
		apiParams.remove("authorAccount");
		
		inputPanelView.setHint(null);
		inputPanelView.setContent(null);
	}
	
	
	public void appendComment(Comment comment){
		
		CommentListView listView = (CommentListView) apiParams.get("currentView");

		listView.appendComment(comment);
	}



	@Override
	public void onScrolling() 
	{
		// Scrolling the feed abandons any reply in progress.
		inputPanelView.hide();
		cleanCommentInfo();
		
	}
	
	
	@Override
	public void onDestroy() {
		unregisterReceiver(deleteArticleReceiver);
		super.onDestroy();
	}
	
	
	
	public class DeleteArticleReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) {
			Article article = (Article) intent.getSerializableExtra("article");
			// The lookup relies on Article.equals, and an article not in the list is ignored.
			int index = list.indexOf(article);
			if(index >=0)
			{
				list.remove(list.indexOf(article));
				adapter.notifyDataSetChanged();
			}
		}
		
		public IntentFilter getIntentFilter()
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction(MyCircleHomeActivity.ACTION_DELETE_ARTICLE);
			return filter;
			
		}
		
	}
	
	

}
