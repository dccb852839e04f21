/*
 * Shows the news tab pages and reacts to pushed messages of type "700" by fetching the news item
 * whose id the message carries. onMessageReceived stores the id in gid and starts a request, and
 * the requester then reads gid back through getRequestParams. On a 200 reply, onSuccess appends
 * the news id to one of three comma-separated lists in ClientConfig, chosen by news type. It then
 * marks the item on the tab indicator and raises the shared newCount shown on the home activity's
 * first bottom tab. A receiver registered in onAttach and unregistered in onDestroy lets other
 * components set tab badges through ACTION_UPDATE_BADGE broadcasts.
 */
package com.galvanix.ichat.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.galvanix.cim.nio.constant.CIMConstant;
import com.galvanix.cim.nio.mutual.Message;
import com.galvanix.ichat.R;
import com.galvanix.ichat.bean.News;
import com.galvanix.ichat.bean.Page;
import com.galvanix.ichat.component.NewsTypeTabIndicator;
import com.galvanix.ichat.network.HttpAPIRequester;
import com.galvanix.ichat.network.HttpAPIResponser;
import com.galvanix.ichat.ui.base.CIMMonitorFragment;
import com.galvanix.ichat.util.ClientConfig;
import com.galvanix.ichat.util.NetUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新闻fragment
 *
 */
public class NewsFragment extends CIMMonitorFragment implements HttpAPIResponser {


        /**
         * Action string used both by broadcast senders and by the receiver's intent filter, so the
         * two must stay equal.
         */
        public static final String ACTION_UPDATE_BADGE = "ACTION_UPDATE_BADGE";
	  private static String Tag = "NewsFragment";
	  NewsBroadcastReceiver newsBroadcastReceiver;
	  /**
	   * Static, so the count is shared by every instance and outlives the fragment; this class
	   * only increments it.
	   */
	  public static int newCount=0; //新闻消息条数
	  NewsTypeTabIndicator tabIndicator;
          /**
           * Written by onMessageReceived just before a request starts and read by getRequestParams
           * as the "nid" parameter.
           */
          String gid; //键值
          HttpAPIRequester requester;
          
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.activity_news, container,false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		TextView textView=(TextView)findViewById(R.id.title);
		textView.setText(R.string.common_trend);
		textView.setVisibility(View.VISIBLE);//显示标题
		LinearLayout set=(LinearLayout)findViewById(R.id.title_set);
		set.setVisibility(View.VISIBLE);
		toActivity(set);//设置点击跳转
		// Bound with or without a connection, so pushes, badge broadcasts and the home page's
		// shortcuts always find the tabs and the pager.
		this.tabIndicator=(NewsTypeTabIndicator)findViewById(R.id.tabFragmentIndicator);
		this.tabIndicator.setViewPager((ViewPager)findViewById(R.id.viewPager));
		// The warning does not stop setup; the tabs and pager are still bound without a network.
		if (!NetUtil.isNetWorkConn(getActivity())){//检查网络
			 Toast.makeText(getActivity(), R.string.dqmywl, Toast.LENGTH_LONG).show();//无网络时提示
		}
	}

	/**
	 * 收到类型为700的消息时，请求对应的新闻
	 */
	@Override
	public void onMessageReceived(Message msg)
	{
	  Log.d(Tag, Tag+ "onMessageReceived.................................."+msg.getType());
		// The type is compared as a string, and every other message type is ignored here.
		if ("700".equals(msg.getType())){
			gid=msg.getMid();
			 requester = new HttpAPIRequester(this);
			 // A new requester is made for each message; null is passed for the list type, since a
			 // single News object is expected.
			 requester.execute(new TypeReference<News>() {}.getType(), null, urlConstant.NEWSTYPE_URL);
		}
	}

	 @Override
	    public void onAttach(Activity activity) {
	        super.onAttach(activity);
	        // The receiver is registered on the host activity, and onDestroy unregisters this same
	        // instance.
	        newsBroadcastReceiver = new NewsBroadcastReceiver();
	        // 注册广播接收者，用来接收红点的更新
	        getActivity().registerReceiver(newsBroadcastReceiver, newsBroadcastReceiver.getIntentFilter());
	    }

	 @Override
	    public void onDestroy() {
	        super.onDestroy();
	        getActivity().unregisterReceiver(newsBroadcastReceiver);
	    }

	@Override
	public void onSuccess(Object t, List<?> list, Page page, String returnCode, String url) {
		// Any other return code leaves the stored lists, labels and counters unchanged.
		if (CIMConstant.ReturnCode.CODE_200.equals(returnCode))
		{	
                    News n=(News) t;
                    // The status is set to 1 before the object goes to showNewLabel below.
                    n.status=1;
                    //根据新闻类型，将新闻id追加保存到相应的配置中
		    if(n.getNewsType().equals("rmzx")){
		    	   String content=ClientConfig.getRdxx();//调取相应的内容
		    	   if (content==null || "".equals(content))
		    	   {
		    		   content=n.getNid();
		    	   }
		    	   else
		    	   {
		    		   content=content+","+n.getNid();
		    	   }
		    	
		    	ClientConfig.saveRdxx(content);
		    }else if(n.getNewsType().equals("tzgg")){
                        String content= ClientConfig.getTzgg();

                        if (content==null || "".equals(content))
                        {
                            content=n.getNid();
                        }
                        else
                        {
                            content=content+","+n.getNid();
                        }
		    	
		    	ClientConfig.saveTzgg(content);
		    }else {
                        String content= ClientConfig.getXyzx();

                        if (content==null || "".equals(content))
                        {
                            content=n.getNid();
                        }
                        else
                        {
                            content=content+","+n.getNid();
                        }
		    	ClientConfig.saveXyzx(content);
		    }

		    this.tabIndicator.showNewLabel(n);
		    // Incremented once per successful reply, so two pushes for the same id count twice.
		    newCount++;
		    ((HomeActivity)getActivity()).showTabLabel(0, newCount);//显示底部导航的条数
		}
	}

        @Override
	public void onFailed(Exception e) {
	}

	@Override
	public Map<String, Object> getRequestParams() throws UnsupportedEncodingException {
		Map<String, Object> apiParams = new HashMap<String, Object>();
		apiParams.put("nid",gid);
		
		return apiParams;
	}
	
	

	@Override
	public void onRequest() {
		
	}
	
	/**
	 * 接收红点更新的广播
	 */
	public class NewsBroadcastReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ACTION_UPDATE_BADGE.equals(intent.getAction())) {
                      // Both extras default to 0 when the broadcast does not carry them.
                      int tabIndex=intent.getIntExtra("tabIndex", 0);
                      int  count=intent.getIntExtra("count", 0);

                      // The broadcast's count goes to the tab indicator, while the bottom-tab
                      // badge is redrawn from newCount, not from this count.
                      tabIndicator.setNewLable(count, tabIndex);
                      ((HomeActivity)getActivity()).showTabLabel(0, newCount);
                }
            }
            
            /**
             * Matches only ACTION_UPDATE_BADGE, so onReceive's action check only guards against
             * other senders on the same receiver.
             */
            public IntentFilter getIntentFilter() {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ACTION_UPDATE_BADGE);

                return intentFilter;
            }
        }
}
