/*
 * Binds a list of Article objects to rows of the circle feed, each showing the author icon, name,
 * device, text, relative time, images and a comment list. Each Article's content field is parsed
 * as JSON for name, content and device, and its thumbnail field, when not empty, as a JSON list of
 * SNSImage. Row views are recycled through a ViewHolder kept in the view's tag, so every bind must
 * set each view's visibility again. Taps on the comment button or on an existing comment are
 * forwarded to the OnCommentClickListener, which is called without a null check and so must be set
 * before any tap.
 */
package com.galvanix.ichat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.galvanix.ichat.R;
import com.galvanix.ichat.app.Constant;
import com.galvanix.ichat.app.Global;
import com.galvanix.ichat.bean.Article;
import com.galvanix.ichat.bean.Comment;
import com.galvanix.ichat.bean.SNSImage;
import com.galvanix.ichat.bean.User;
import com.galvanix.ichat.component.CommentListView;
import com.galvanix.ichat.component.SNSImageView;
import com.galvanix.ichat.component.WebImageView;
import com.galvanix.ichat.ui.trend.CircleHomeActivity;
import com.galvanix.ichat.util.AppTools;
import com.galvanix.ichat.util.StringUtils;

import java.util.List;

public class CircleListViewAdapter extends BaseAdapter{

	/**
	 * Also serves as the click listener for every author icon.
	 */
	protected CircleHomeActivity context;
	protected List<Article> list;
	OnCommentClickListener commentClickListener;
	User self ;
	public CircleListViewAdapter(CircleHomeActivity context, List<Article> list) {
		this.context = context;
		this.list = list;
		this.self = Global.getCurrentUser();
	}

	public int getCount() {
		return list.size();
	}

	public Article getItem(int position) {
		return list.get(position);
	}
	
	public void setCommentClickListener(OnCommentClickListener commentClickListener) {
		this.commentClickListener = commentClickListener;
	}
	
	/**
	 * Every position reports id 0, so ids do not tell rows apart.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int index, View contentView, ViewGroup viewGroup) {
		final Article target = getItem(index);
		ViewHolder viewHolder;
		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(R.layout.sns_article_item, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) contentView.findViewById(R.id.name);
			viewHolder.device = (TextView) contentView.findViewById(R.id.device);
			viewHolder.icon = (WebImageView) contentView.findViewById(R.id.icon);
			viewHolder.time = (TextView) contentView.findViewById(R.id.time);
			viewHolder.text = (TextView) contentView.findViewById(R.id.text);
			viewHolder.commentButton = contentView.findViewById(R.id.commentButton);
			viewHolder.commentListView = (CommentListView) contentView.findViewById(R.id.commentListView);
			viewHolder.singleImageView =  (SNSImageView) contentView.findViewById(R.id.singleImageView);
			viewHolder.rootImageViewPanel = (LinearLayout) contentView.findViewById(R.id.rootImageViewPanel);
			contentView.setTag(viewHolder);
		} else {
			viewHolder=(ViewHolder) contentView.getTag();
		}
		
		// The activity handles clicks for all icons, so the account in the tag is what identifies
		// the tapped row's author.
		viewHolder.icon.setTag(target.account);
		viewHolder.icon.displayAtBackground(Constant.BuildIconUrl.getUserIconUrlByAccount(target.account));
		viewHolder.icon.setOnClickListener(context);
		
		// Final because the comment-button listener below reads the author name from it when
		// tapped.
		final JSONObject json = JSON.parseObject(target.content);
		
		// Both branches set visibility because a recycled row may still show the previous
		// article's text.
		if( StringUtils.isNotEmpty( json.getString("content") ) ) {
			viewHolder.text.setVisibility(View.VISIBLE);
			viewHolder.text.setText( json.getString("content"));
		}else {
			viewHolder.text.setVisibility(View.GONE);
		}
		
		if( StringUtils.isNotEmpty( json.getString("device") ) ) {
			viewHolder.device.setVisibility(View.VISIBLE);
			viewHolder.device.setText( json.getString("device"));
		}else {
			viewHolder.device.setVisibility(View.GONE);
		}
		
		viewHolder.name.getPaint().setFakeBoldText(true);
		viewHolder.name.setText( json.getString("name") );
		// The timestamp is stored as a string, and Long.valueOf throws NumberFormatException if it
		// is not numeric.
		viewHolder.time.setText(  AppTools.howTimeAgo(context, Long.valueOf(target.timestamp)));
		
		if( !StringUtils.isEmpty(target.thumbnail)) {
			List<SNSImage> snsImageList = JSON.parseObject(target.thumbnail, new TypeReference<List<SNSImage>>(){}.getType());
			// A single image gets its own view sized from its original width and height (ow, oh)
			// instead of a grid cell.
			if(snsImageList.size()==1) {
				
				viewHolder.singleImageView.setVisibility(View.VISIBLE);
				viewHolder.singleImageView.display(target,snsImageList.get(0),snsImageList.get(0).ow,snsImageList.get(0).oh);
				viewHolder.rootImageViewPanel.setVisibility(View.GONE);
				
			}else {
				
				viewHolder.singleImageView.setVisibility(View.GONE);
				viewHolder.rootImageViewPanel.setVisibility(View.VISIBLE);
				
				// Hides all three rows and their three cells first, because a recycled row may
				// still show more images than this article has. The panel must hold at least three
				// LinearLayout children of three SNSImageView cells each.
				for(int i=0;i<3;i++) {
					viewHolder.rootImageViewPanel.getChildAt(i).setVisibility(View.GONE);
					for(int j= 3*i ; j < 3*(i+1); j++) {
						((LinearLayout)viewHolder.rootImageViewPanel.getChildAt(i)).getChildAt(j-3*i).setVisibility(View.GONE);
						
					}
				}
				
				// Rows needed are (n-1)/3+1. For example, with n=5 images this gives 2 rows: row 0
				// fills cells j=0..2 and row 1 fills j=3 and 4, leaving its third cell hidden.
				// Since -1/3 is 0 in Java, n=0 still makes one empty row visible.
				for(int i=0;i<( (snsImageList.size()-1)/3 + 1);i++) {
					viewHolder.rootImageViewPanel.getChildAt(i).setVisibility(View.VISIBLE);
					for(int j= 3*i ; j < snsImageList.size() && j < 3*(i+1); j++) {
						((LinearLayout)viewHolder.rootImageViewPanel.getChildAt(i)).getChildAt(j-3*i).setVisibility(View.VISIBLE);
						
						((SNSImageView)((LinearLayout)viewHolder.rootImageViewPanel.getChildAt(i)).getChildAt(j-3*i)).display(target,snsImageList.get(j));
					}
				}
			}
			
		}else {
			viewHolder.rootImageViewPanel.setVisibility(View.GONE);
			viewHolder.singleImageView.setVisibility(View.GONE);
		}
		
		// A new listener is set on each bind so that it captures this row's index and article,
		// replacing the one from the row's previous use.
		viewHolder.commentButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Replying to the article: there is no comment id, both reply accounts are the
				// article's author, and the type is "0".
				commentClickListener.onComment(index + 1, viewHolder.commentListView, target.gid, null, target.account, target.account, json.getString("name"), "0");
			}
		}); 
		
		viewHolder.commentListView.setCommentList( target.commentList );
		// Replying to a comment passes that comment's gid, the commenter as the reply target, the
		// name parsed from the comment's own JSON content, and type "1".
		viewHolder.commentListView.setOnItemClickListener(new CommentListView.OnCommentItemClickListener() {
			
			@Override
			public void onCommentClick(CommentListView commentListView, Comment comment) {
				String name = JSON.parseObject(comment.content).getString("name");
				commentClickListener.onComment(index + 1, commentListView, target.gid,comment.gid, target.account,comment.account, name,"1");
				
				
			}
		});
		

		return contentView;
	}
	
   /**
    * Caches the row's child views so findViewById runs only when a row is first inflated.
    */
   private static class ViewHolder {
	   
		protected TextView text;
		protected TextView time;
		protected TextView name;
		protected TextView device;
		protected WebImageView icon;
	    protected CommentListView commentListView;
	   	protected SNSImageView singleImageView;
	   	protected LinearLayout rootImageViewPanel;
	   	protected View commentButton;
	}

	
	/**
	 * 点击评论按钮后
	 */
	public interface OnCommentClickListener{
		/**
		 *
		 * @param articleId 要评价的文章
		 * @param commentId 如果是点击某一条评论回复的则此参数为某个评论id，否则为null
		 * @param type 0：回复文章，1：回复评论
		 */
		void onComment(int index, CommentListView commentListView, String articleId, String commentId, String replyFrom, String replyTo, String replyName, String type);
		
	}
}
