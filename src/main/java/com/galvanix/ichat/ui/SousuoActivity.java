/*
 * Searches users by keyword and first shows a recommended list for the current user's department.
 * Two requesters with separate responders keep the flows apart: recommondHttpAPIResponser loads
 * the recommendations once into departmentAllList, and the activity itself handles keyword
 * searches. Both flows refill the same list that the adapter reads, and clearing the input copies
 * the recommendations back. Tapping a row opens a chat with that user, or the user detail screen
 * for the current user's own entry.
 */
package com.galvanix.ichat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.galvanix.ichat.R;
import com.galvanix.ichat.app.Constant;
import com.galvanix.ichat.app.Global;
import com.galvanix.ichat.bean.Friend;
import com.galvanix.ichat.bean.MessageItemSource;
import com.galvanix.ichat.bean.Page;
import com.galvanix.ichat.bean.User;
import com.galvanix.ichat.component.HeadPictureView;
import com.galvanix.ichat.network.HttpAPIRequester;
import com.galvanix.ichat.network.HttpAPIResponser;
import com.galvanix.ichat.ui.base.CommonBaseActivity;
import com.galvanix.ichat.ui.chat.FriendChatActivity;
import com.galvanix.ichat.ui.contact.UserDetailTwoActivity;
import com.galvanix.ichat.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SousuoActivity extends CommonBaseActivity implements HttpAPIResponser, View.OnClickListener, AdapterView.OnItemClickListener {

    private EditText editText;
    protected ListViewAdapter adapter;
    /**
     * Backing list read directly by ListViewAdapter, so each change must be followed by
     * notifyDataSetChanged.
     */
    private List<Friend> list = new ArrayList<Friend>();
    /**
     * Recommended users kept apart, so they can be restored after a search without another
     * request.
     */
    private List<Friend> departmentAllList = new ArrayList<Friend>();

    ListView listView;
    private User self;
    HttpAPIRequester requester;
    HttpAPIRequester recommondRequester;
    /**
     * Set just before a search request and read back by getRequestParams as "keyword".
     */
    String keyword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_friend);
        initViews();
    }

    public void initViews() {
        self = Global.getCurrentUser();
        findViewById(R.id.queryUserButton).setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.title);
        textView.setVisibility(View.VISIBLE);
        textView.setText(R.string.sousuo);
        LinearLayout back = (LinearLayout) findViewById(R.id.title_back);

        back.setVisibility(View.VISIBLE);
        setBack(back);
        editText = (EditText) findViewById(R.id.account);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new ListViewAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        requester = new HttpAPIRequester(this);
        // A separate responder keeps recommendation replies out of onSuccess, which would
        // otherwise treat them as search results and show the no-result toast.
        recommondRequester = new HttpAPIRequester(recommondHttpAPIResponser);
        recommondRequester.execute(null, new TypeReference<List<Friend>>() {
        }.getType(), urlConstant.USER_RECOMMENDLIST_URL);
        setlistener();
    }

    private void setlistener() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 输入清空后恢复显示推荐列表
                if (editText.getText().toString().trim().equals("")) {
                    list.clear();
                    list.addAll(departmentAllList);
                    adapter.notifyDataSetChanged();
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.queryUserButton:
                String account = editText.getText().toString();
                // An empty field sends no request, and the list keeps what it shows.
                if (StringUtils.isNotEmpty(account)) {
                    keyword = account;
                    requester.execute(null, new TypeReference<List<Friend>>() {
                    }.getType(), urlConstant.USER_SEARCH_URL);
                }
                break;
            case R.id.TOP_BACK_BUTTON:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(Object t, List<?> datalist, Page page,
            String returnCode, String url) {
        // The list is cleared first, so an empty reply leaves an empty list along with the
        // no-result tip.
        list.clear();
        hideProgressDialog();

        if (datalist != null && !datalist.isEmpty()) {
            list.addAll((List<Friend>) datalist);
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
            showToast(R.string.tip_search_noresult);
        }

    }

    @Override
    public void onFailed(Exception e) {
        hideProgressDialog();
    }

    public Map<String, Object> getRequestParams() {
        apiParams.put("keyword", keyword);
        return apiParams;
    }

    @Override
    public void onRequest() {
        showProgressDialog(getString(R.string.tip_loading, getString(R.string.common_query)));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
        Friend _item = list.get(i);
        // Rows for other users open a chat keyed by account and name; the current user's own row
        // goes to the detail screen instead.
        if (_item != null && !_item.account.equals(self.account)) {
            Intent intent = new Intent(SousuoActivity.this, FriendChatActivity.class);
            intent.putExtra("othersId", _item.account);
            intent.putExtra("othersName", _item.name);
            startActivity(intent);
        } else {
            Intent intent = new Intent(SousuoActivity.this, UserDetailTwoActivity.class);
            intent.putExtra("user", _item);
            startActivity(intent);
        }
    }

    HttpAPIResponser recommondHttpAPIResponser = new HttpAPIResponser() {

        @Override
        public void onSuccess(Object t, List<?> datalist, Page page, String returnCode, String url) {
            departmentAllList.clear();
            // The reply's list replaces the cached recommendations and is also copied into the
            // displayed list.
            departmentAllList.addAll((List<Friend>) datalist);
            list.clear();
            list.addAll(departmentAllList);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFailed(Exception e) {
        }

        @Override
        public Map<String, Object> getRequestParams() {
            Map<String, Object> apiParams = new HashMap<String, Object>();
            // The department id is read from the current user when the request runs.
            apiParams.put("departmentid", Global.getCurrentUser().departmentId);
            return apiParams;
        }

        @Override
        public void onRequest() {

        }
    };

    public class ListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Friend getItem(int index) {
            return list.get(index);
        }

        @Override
        public long getItemId(int id) {
            // Every row reports id 0; onItemClick uses the position, not this id.
            return 0;
        }

        @Override
        public View getView(int index, View v, ViewGroup parent) {
            // The Friend is handled through MessageItemSource, so only getName, getWebIcon and
            // getId are used for the row.
            MessageItemSource friend = getItem(index);

            // Recycled row views are reused, and every field is set again below so no old values
            // remain.
            if (v == null) {
                v = LayoutInflater.from(SousuoActivity.this).inflate(R.layout.item_search_result, null);
            }

            TextView nameVIew = (TextView) v.findViewById(R.id.name);
            TextView identifieTextView = (TextView) v.findViewById(R.id.id);

            HeadPictureView icon = (HeadPictureView) v.findViewById(R.id.icon);

            nameVIew.setText("名称：" + friend.getName());

            // The avatar URL is built from the web icon name, with the default head drawable as
            // the fallback image.
            icon.load(Constant.BuildIconUrl.geIconUrl(friend.getWebIcon()), R.drawable.icon_head_default);

            identifieTextView.setText("帐号：" + friend.getId());

            return v;
        }

    }
}
