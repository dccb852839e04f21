package com.galvanix.ichat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.galvanix.cim.client.android.CIMPushManager;
import com.galvanix.ichat.R;
import com.galvanix.ichat.app.Global;
import com.galvanix.ichat.ui.base.CIMMonitorFragmentActivity;
import com.galvanix.ichat.ui.chat.RecentChatFragment;
import com.galvanix.ichat.ui.contact.ContactFragment;
import com.galvanix.ichat.ui.trend.CircleHomeActivity;
import com.galvanix.ichat.ui.trend.NearbyUserListActivity;
import com.galvanix.ichat.util.ClientConfig;
import com.galvanix.ichat.util.GlobalExceptionListener;

/**
 * 主界面：底部标签 0 新闻，1 首页（先显示），2 通讯录，3 消息。各页一开始全部创建，切换时只显示/隐藏，
 * 首页切到新闻页后可直接翻新闻分类。
 */
public class HomeActivity extends CIMMonitorFragmentActivity implements TabHost.OnTabChangeListener,
		TabHost.TabContentFactory {

	public static TabHost mHost;
	/** 全屏半透明遮罩，弹出菜单时显示 */
	public static View mengban;

	private Fragment[] fragments;
	private View[] tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		GlobalExceptionListener.getInstance().init(this);
		mengban = findViewById(R.id.mengban);
		mHost = (TabHost) findViewById(android.R.id.tabhost);
		mHost.setup();

		fragments = new Fragment[] { new NewsFragment(), new MainFragment(), new ContactFragment(), new RecentChatFragment() };
		int[] labels = { R.string.common_trend, R.string.label_home, R.string.common_contacts, R.string.common_message };
		tabs = new View[fragments.length];
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			transaction.add(R.id.home_content, fragments[i]).hide(fragments[i]);
			tabs[i] = getLayoutInflater().inflate(R.layout.home_tab_item, null);
			((TextView) tabs[i].findViewById(R.id.tab_label)).setText(labels[i]);
			mHost.addTab(mHost.newTabSpec(String.valueOf(i)).setIndicator(tabs[i]).setContent(this));
		}
		transaction.commit();
		getSupportFragmentManager().executePendingTransactions();
		mHost.setOnTabChangedListener(this);
		mHost.setCurrentTab(1);

		// 被 999 挤下线时推送已停止，先重新连接再绑定当前帐号
		if (CIMPushManager.isStopped(this)) {
			CIMPushManager.init(this, ClientConfig.getServerIp(), 34567);
		}
		CIMPushManager.bindAccount(this, Global.getCurrentUser().account);
	}

	@Override
	public void onTabChanged(String tabId) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (i == mHost.getCurrentTab()) {
				transaction.show(fragments[i]);
			} else {
				transaction.hide(fragments[i]);
			}
		}
		transaction.commit();
	}

	@Override
	public View createTabContent(String tag) {
		return new View(this);
	}

	/** 首页的朋友圈入口 */
	public void openCircle(View view) {
		startActivity(new Intent(this, CircleHomeActivity.class));
	}

	/** 首页的附近的人入口 */
	public void openNearby(View view) {
		startActivity(new Intent(this, NearbyUserListActivity.class));
	}

	/** 底部标签的数字角标，0 时隐藏 */
	public void showTabLabel(int tabIndex, int count) {
		TextView badge = (TextView) tabs[tabIndex].findViewById(R.id.tab_badge);
		badge.setText(String.valueOf(count));
		badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}
}
