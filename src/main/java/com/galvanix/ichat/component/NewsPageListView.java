/*
 * Shared news list: subclasses supply the row adapter, and this class adds a spinner header and
 * drives paging. A touch pull past the top starts a refresh, and onScroll asks for the next page
 * once the last row is in view. After setTid the view is its own listener and responder. Refresh
 * loads page 1, paging loads currentPage + 1, and onSuccess replaces or appends rows, marking each
 * unread from the id list saved for this tid. Opening an unread item removes its id and broadcasts
 * the tab's new count.
 */
package com.galvanix.ichat.component;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.alibaba.fastjson.TypeReference;
import com.galvanix.ichat.R;
import com.galvanix.ichat.app.Global;
import com.galvanix.ichat.app.URLConstant;
import com.galvanix.ichat.bean.News;
import com.galvanix.ichat.bean.Page;
import com.galvanix.ichat.network.HttpAPIRequester;
import com.galvanix.ichat.network.HttpAPIResponser;
import com.galvanix.ichat.ui.NewsFragment;
import com.galvanix.ichat.ui.trend.NewsViewActivity;
import com.galvanix.ichat.util.ClientConfig;

/**
 * 新闻列表共用部分：首行为刷新头（位置因此加一），到顶再下拉刷新，滚到底加载下一页。
 * setTid 后按新闻类型自己分页加载，点击打开新闻并消去未读。
 */
public abstract class NewsPageListView extends ListView implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, HttpAPIResponser {

	public interface OnRefreshListener {
		void onRefresh();

		void onShowNextPage();
	}

	private final List<News> list = new ArrayList<News>();
	private final ProgressBar spinner;
	private OnRefreshListener listener;
	/**
	 * refreshing blocks both another refresh and paging; end blocks paging until the next refresh
	 * clears it.
	 */
	private boolean refreshing, end;
	/**
	 * Row count at the last page request. onScroll fires on every scroll frame, so this keeps one
	 * row count from triggering more than one request.
	 */
	private int lastTotal;
	private String tid;
	private int currentPage;
	private BaseAdapter adapter;

	public NewsPageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER);
		spinner = new ProgressBar(context);
		spinner.setVisibility(GONE);
		header.addView(spinner);
		addHeaderView(header, null, false);
		setOnScrollListener(this);
	}

	abstract BaseAdapter createAdapter(List<News> list);

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		listener = onRefreshListener;
	}

	public void doRefresh() {
		refreshing = true;
		spinner.setVisibility(VISIBLE);
		setSelection(0);
		listener.onRefresh();
	}

	public void refreshComplete() {
		refreshing = false;
		end = false;
		// Resetting lastTotal to 0 lets the fresh first page trigger paging again.
		lastTotal = 0;
		spinner.setVisibility(GONE);
	}

	/** end：没有更多页了，刷新之前不再加载 */
	public void showMoreComplete(boolean end) {
		this.end = end;
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// A negative deltaY during a touch is a pull past the top; refreshing stops repeats while
		// the refresh runs.
		if (isTouchEvent && deltaY < 0 && !refreshing && listener != null) {
			doRefresh();
		}
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
				maxOverScrollY, isTouchEvent);
	}

	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
		// Needs more rows than the header alone, the last row on screen, and growth since the last
		// request. For example, with 1 header and 10 news items the total is 11; once 11 is
		// recorded, nothing fires until rows are added.
		if (listener != null && !refreshing && !end && total > getHeaderViewsCount() && first + visible >= total
				&& total > lastTotal) {
			lastTotal = total;
			listener.onShowNextPage();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/** 作为新闻标签页：按类型 tid 加载 news_list.api */
	public void setTid(String tid) {
		this.tid = tid;
		setOnItemClickListener(this);
		setOnRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				load(1);
			}

			public void onShowNextPage() {
				// currentPage is the last page requested; an empty or failed page steps it back.
				load(currentPage + 1);
			}
		});
		doRefresh();
	}

	/** 推送来的新闻放在最前 */
	public void addNews(News news) {
		list.add(0, news);
		show();
	}

	private void load(int page) {
		currentPage = page;
		new HttpAPIRequester(this).execute(null, new TypeReference<List<News>>() {
		}.getType(), new URLConstant().NEW_LIST_URL);
	}

	private void show() {
		if (adapter == null) {
			setAdapter(adapter = createAdapter(list));
		}
		adapter.notifyDataSetChanged();
	}

	/** 本类型未读新闻 id 的逗号串，NewsFragment 收到 700 推送时追加 */
	private String unread() {
		// Any tid other than rmzx and tzgg uses the Xyzx list; a missing list becomes an empty
		// string.
		String ids = "rmzx".equals(tid) ? ClientConfig.getRdxx() : "tzgg".equals(tid) ? ClientConfig.getTzgg() : ClientConfig.getXyzx();
		return ids == null ? "" : ids;
	}

	private void saveUnread(String ids) {
		if ("rmzx".equals(tid)) {
			ClientConfig.saveRdxx(ids);
		} else if ("tzgg".equals(tid)) {
			ClientConfig.saveTzgg(ids);
		} else {
			ClientConfig.saveXyzx(ids);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		News news = (News) getItemAtPosition(position);
		getContext().startActivity(new Intent(getContext(), NewsViewActivity.class).putExtra("news", news));
		if (news.status == 1) {
			news.status = 0;
			NewsFragment.newCount = Math.max(0, NewsFragment.newCount - 1);
			// Copied into an ArrayList because the list from Arrays.asList cannot shrink; remove
			// drops the first matching id.
			List<String> ids = new ArrayList<String>(Arrays.asList(unread().split(",")));
			ids.remove(news.getNid());
			saveUnread(TextUtils.join(",", ids));
			// count is the unread total left in this list. It is sent with the tab index, which
			// the owner must have stored as an Integer tag under R.id.icon.
			int count = 0;
			for (News n : list) {
				count += n.status == 1 ? 1 : 0;
			}
			show();
			getContext().sendBroadcast(new Intent(NewsFragment.ACTION_UPDATE_BADGE)
					.putExtra("tabIndex", (Integer) getTag(R.id.icon)).putExtra("count", count));
		}
	}

	@Override
	public Map<String, Object> getRequestParams() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("newsType", tid);
		params.put("currentPage", currentPage);
		params.put("rid", Global.getCurrentUser().rid);
		return params;
	}

	@Override
	public void onRequest() {
	}

	@Override
	public void onSuccess(Object data, List<?> rows, Page page, String code, String url) {
		// Page 1 always replaces the list and ends the refresh. An empty later page steps
		// currentPage back and stops paging until the next refresh.
		if (currentPage == 1) {
			list.clear();
			refreshComplete();
		} else if (rows.isEmpty()) {
			currentPage--;
			showMoreComplete(true);
		}
		// With saved ids "12,15", rows with nid 12 or 15 are marked unread and all others read.
		List<String> ids = Arrays.asList(unread().split(","));
		for (Object row : rows) {
			News news = (News) row;
			news.status = ids.contains(news.getNid()) ? 1 : 0;
			list.add(news);
		}
		show();
	}

	@Override
	public void onFailed(Exception e) {
		// A failed refresh only hides the spinner and keeps the old rows. A failed later page
		// steps currentPage back, so the next paging request asks for the same page.
		if (currentPage == 1) {
			refreshComplete();
		} else {
			currentPage--;
		}
	}
}
