/*
 * Shows one friend's articles with paging. Cached page-1 rows from ArticleDBManager fill the list
 * at once, and a request for the same page replaces them when it returns. currentPage is shared by
 * onShowNextPage, getRequestParams, onSuccess and onFailed. It is raised before a request, read by
 * getRequestParams, and rolled back after an empty or failed page. A successful non-empty page is
 * saved to the database and appended to the list, except page 1, which replaces it. Taps open the
 * friend's profile, open an article's detail screen, or close the screen.
 */
package com.galvanix.ichat.ui.trend;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.galvanix.cim.nio.constant.CIMConstant;
import com.galvanix.ichat.R;
import com.galvanix.ichat.adapter.MyCircleListViewAdapter;
import com.galvanix.ichat.app.Constant;
import com.galvanix.ichat.bean.Article;
import com.galvanix.ichat.bean.Friend;
import com.galvanix.ichat.bean.Page;
import com.galvanix.ichat.component.MyCircleLoadMoreListView;
import com.galvanix.ichat.component.WebImageView;
import com.galvanix.ichat.db.ArticleDBManager;
import com.galvanix.ichat.network.HttpAPIRequester;
import com.galvanix.ichat.network.HttpAPIResponser;
import com.galvanix.ichat.ui.base.CommonBaseActivity;
import com.galvanix.ichat.ui.contact.UserDetailTwoActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class UCircleHomeActivity extends CommonBaseActivity implements MyCircleLoadMoreListView.OnRefreshListener, HttpAPIResponser, AdapterView.OnItemClickListener, View.OnClickListener {
    MyCircleLoadMoreListView circleListView;
    protected MyCircleListViewAdapter adapter;
    /**
     * Rows shown by the list. It is cleared and appended in place, and each change is followed by
     * notifyDataSetChanged.
     */
    private List<Article> list = new ArrayList<Article>();
    /**
     * Page number of the last page asked for, starting at 1. Page 1 replaces the list and higher
     * pages append to it.
     */
    int currentPage = 1;
    HttpAPIRequester requester;
    Friend friend;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trend_my_circle);
        initComponents();
    }

    public void initComponents() {
        // The starting intent must carry a Friend under "friend"; without one, reading friend.name
        // below throws.
        friend = (Friend) getIntent().getSerializableExtra("friend");
        ((TextView) findViewById(R.id.TITLE_TEXT)).setText(friend.name);
        findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
        findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.TOP_BACK_BUTTON)).setText(R.string.common_back);
        circleListView = (MyCircleLoadMoreListView) findViewById(R.id.circleListView);
        circleListView.setOnRefreshListener(this);
        // The avatar view is looked up inside the list view rather than the activity layout.
        WebImageView mine_photo = (WebImageView) circleListView.findViewById(R.id.icon);
        mine_photo.displayAtBackground(Constant.BuildIconUrl.geIconUrl(friend.icon));
        circleListView.setOnItemClickListener(this);
        circleListView.findViewById(R.id.icon).setOnClickListener(this);
        // Cached articles for page 1 are shown before the network reply, so the screen is not
        // empty while waiting.
        list.addAll(ArticleDBManager.getManager().queryArticles(friend.account, currentPage));
        adapter = new MyCircleListViewAdapter(this, list);
        circleListView.setAdapter(adapter);
        requester = new HttpAPIRequester(this);
        // First request, for page 1. The TypeReference tells the requester to parse the reply as a
        // list of Article.
        requester.execute(null, new TypeReference<List<Article>>() {
        }.getType(), urlConstant.ARTICLE_MYLIST_URL);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.icon) {
            // The same Friend is passed on under the key "user".
            Intent intent = new Intent(this, UserDetailTwoActivity.class);
            intent.putExtra("user", friend);
            startActivity(intent);
        }
        if (v.getId() == R.id.TOP_BACK_BUTTON) {
            finish();
        }
    }


    /**
     * currentPage is raised before the request so getRequestParams sends the new page number; an
     * empty or failed page lowers it again.
     */
    public void onShowNextPage() {
        currentPage++;
        requester.execute(null, new TypeReference<List<Article>>() {
        }.getType(), urlConstant.ARTICLE_MYLIST_URL);
    }

    @Override
    public void onSuccess(Object object, List datalist, Page page, String code, String url) {
        // A full page means a non-empty multiple of 10 rows. For example, 10 rows leave "more" on,
        // while 7 rows or an empty or null list turn it off. This runs before the return-code
        // check, so a non-200 reply still updates the footer.
        boolean hasMore = datalist != null && !datalist.isEmpty() && datalist.size() % 10 == 0;
        circleListView.showMoreComplete(hasMore);
        setProgressBarIndeterminateVisibility(false);
        // Only a 200 code changes the list or the page counter; other codes leave both as they
        // were.
        if (CIMConstant.ReturnCode.CODE_200.equals(code)) {
            if (datalist == null || datalist.isEmpty()) {
                // An empty page rolls the counter back, so the next "more" asks for the same page
                // again. It never goes below 1; an empty page 1 clears the cached rows.
                if (currentPage > 1) {
                    currentPage--;
                } else {
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
            } else {
                // Page 1 replaces the cached rows loaded in initComponents, so those rows are not
                // shown twice.
                if (currentPage == 1) {
                    list.clear();
                }
                // Fresh rows are written to the local cache, so a later visit can show them before
                // the network replies.
                ArticleDBManager.getManager().save(datalist);
                list.addAll(datalist);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onFailed(Exception e) {
        // Paging stays enabled after a failure so the user can ask for the same page again.
        circleListView.showMoreComplete(true);
        setProgressBarIndeterminateVisibility(false);
        // For example, a failed request for page 3 sets currentPage back to 2, so the next "more"
        // asks for page 3 again.
        if (currentPage > 1) {
            currentPage--;
        }

    }

    @Override
    public Map<String, Object> getRequestParams() {
        // apiParams is an inherited map, and put overwrites the previous account and page on each
        // call.
        apiParams.put("account", friend.account);
        apiParams.put("currentPage", currentPage);
        return apiParams;
    }

    @Override
    public void onRequest() {
        setProgressBarIndeterminateVisibility(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ArticleDetailedActivity.class);
        // Positions are one ahead of list indexes because the list view counts one row before the
        // articles. For example, a tap at position 1 opens list.get(0).
        intent.putExtra("article", list.get(position - 1));
        startActivity(intent);
    }

}
