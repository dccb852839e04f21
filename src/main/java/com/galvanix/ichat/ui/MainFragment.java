/*
 * Builds the home screen: a rotating image banner, up to three notice rows, up to three news rows
 * and a to-do section, each filled by its own HTTP request. onViewCreated binds the views and
 * creates four HttpAPIRequester objects. Each is paired with a HttpAPIResponser field whose
 * getRequestParams supplies the query and whose onSuccess rebuilds one section. initData starts
 * all four requests, and onResume starts them again. For the notice, news and to-do sections, a
 * rebuild clears the section's LinearLayout, re-adds its header through setlineartitle and then
 * appends rows, so a reload replaces what was shown. To-do data is converted to maps on a worker
 * thread, stored in the shared maps field and handed to the Handler, which draws the rows; the
 * to-do header's click handler reads the same field.
 */
package com.galvanix.ichat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.galvanix.ichat.R;
import com.galvanix.ichat.app.Global;
import com.galvanix.ichat.bean.Agency;
import com.galvanix.ichat.bean.AgencyTwo;
import com.galvanix.ichat.bean.Config;
import com.galvanix.ichat.bean.News;
import com.galvanix.ichat.bean.NewsType;
import com.galvanix.ichat.bean.Page;
import com.galvanix.ichat.bean.User;
import com.galvanix.ichat.component.NewsTypeTabIndicator;
import com.galvanix.ichat.db.NewsTypeDBManager;
import com.galvanix.ichat.network.HttpAPIRequester;
import com.galvanix.ichat.network.HttpAPIResponser;
import com.galvanix.ichat.ui.base.CIMMonitorFragment;
import com.galvanix.ichat.ui.trend.NewsViewActivity;
import com.galvanix.ichat.util.HttpUtil;
import com.galvanix.ichat.util.ImageHttp;
import com.galvanix.ichat.util.NetUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnItemClickListener so the banner reports taps, by page position, to onItemClick.
 */
public class MainFragment extends CIMMonitorFragment implements OnItemClickListener{

	private ConvenientBanner conBanner;
	private ImageView school_img;
	private TextView school_name;
	private User self;
	private LinearLayout linearFirst;
	private LinearLayout linearSecond;
	private LinearLayout linear_daiban;
	private LinearLayout daiban;
	
	/**
	 * One requester per home section; initView binds each to the matching responser field below,
	 * and initData starts them.
	 */
	private HttpAPIRequester requesterredian;
	private HttpAPIRequester requestergonggao;
	private HttpAPIRequester requesterzixun;
	private HttpAPIRequester requesterdaiban;
	
	private List<News> gonggaoList = new ArrayList<News>();
	private List<News>  zixunList = new ArrayList<News>();
	/**
	 * Parallel to redianxianshi: index N holds the image URL of banner page N, and redianxianshi
	 * index N holds the News that page opens.
	 */
	private List<String> redianList = new ArrayList<String>();
	private List<News> redianxianshi = new ArrayList<News>();
	/**
	 * Set by HttpUtil.changeAgency on a worker thread and null until the first to-do response has
	 * been converted; read by setdaibanContext and by the to-do header's click handler.
	 */
	private List<Map<String, Object>> maps;
	private List<Agency> daibaiList = new ArrayList<Agency>();
	private int sumnum = 2;
	@Override
	public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_main, container,false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		TextView title = (TextView) findViewById(R.id.title);
		
		TextView title_name = (TextView) findViewById(R.id.title_name);
		title_name.setVisibility(View.VISIBLE);
		title_name.setText(R.string.zhihuixiaoyuan);
		
		LinearLayout layout_set =(LinearLayout) findViewById(R.id.title_set);
		layout_set.setVisibility(View.VISIBLE);
		toActivity(layout_set);
		
		LinearLayout layout_school =(LinearLayout) findViewById(R.id.title_school);
		layout_school.setVisibility(View.VISIBLE);
		school_img = (ImageView) layout_school.findViewById(R.id.school_img);
		school_name = (TextView) layout_school.findViewById(R.id.school_name);
		school_img.setImageResource(R.drawable.home_icon_nomal);
		// self must be set before initData runs, because the notice and news responsers read
		// self.rid in getRequestParams.
		self = Global.getCurrentUser();
		// Order matters: initView looks up the section layouts that initViewData adds headers to,
		// and it creates the requesters that initData starts.
		initView();
		initViewData();
		initData();
	}
	//获取首页数据
	private void initData(){
		// Without a connection no request is sent and every section keeps what it already shows;
		// only a toast is displayed.
		if(NetUtil.isNetWorkConn(getActivity())){
			requesterredian.execute(null, new TypeReference<List<Config>>() {}.getType(), urlConstant.CONFIG_LIST_URL);
			// Notices and news share NEW_LIST_URL and differ only in the newsType parameter their
			// responsers supply.
			requestergonggao.execute(null,new TypeReference<List<News>>() {}.getType(), urlConstant.NEW_LIST_URL);
			requesterzixun.execute(null,new TypeReference<List<News>>(){}.getType(),urlConstant.NEW_LIST_URL);
			requesterdaiban.execute(null, new TypeReference<List<Agency>>() {}.getType(), urlConstant.DAIBAN_URL);
		} else {
			Toast.makeText(getActivity(), R.string.dqmywl, Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * 通知公告
	 * @param gonggaoList2
	 */
	private void setgonggaoContext(List<News> gonggaoList2) {
		// Caps the rows at three: 5 notices give 3 rows, 2 give 2, and an empty list gives none,
		// leaving only the header.
		int size = 0;
		if(gonggaoList2.size() > 3){
			size = 3;
		} else {
			size = gonggaoList2.size();
		}
		for(int i = 0; i < size; i++){
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.home_linear_gonggao_item, null);
			TextView title = (TextView) view.findViewById(R.id.gonggao_title);
			TextView xuexiao = (TextView) view.findViewById(R.id.gonggao_xuexiao);
			TextView context = (TextView) view.findViewById(R.id.gonggao_content);
			News news = gonggaoList2.get(i);
			title.setText(news.getTitle());
			String publishDate = news.getPublishDate();
			// publishDate is parsed as epoch milliseconds; a non-numeric string makes
			// Long.parseLong throw NumberFormatException. The date is formatted in the device's
			// default time zone.
			Long time = Long.parseLong(publishDate);
			Date date = new Date(time);   
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");   
			String sTime_gonggao = format.format(date);
			context.setText("发布日期："+sTime_gonggao);
			// The News is kept as the row's tag so the click listener can recover the tapped item
			// and pass it to NewsViewActivity as the "news" extra.
			view.setTag(news);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					News view_news = (News) v.getTag();
					Intent intent = new Intent(getActivity(),NewsViewActivity.class);
					intent.putExtra("news", view_news);
					startActivity(intent);
					
				}
			});
			linearFirst.addView(view);
		}
	}
	//最新资讯
	private void setzixunContext(List<News> zixunList2) {
		int size = 0;
		// Same three-row cap as the notice section.
		if(zixunList2.size() > 3){
			size = 3;
		} else {
			size = zixunList2.size();
		}
		for(int i = 0; i < size; i++){
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.home_linear_zixun_item, null);
			ImageView img = (ImageView) view.findViewById(R.id.zixun_img);
			TextView title = (TextView) view.findViewById(R.id.zixun_title);
			TextView content = (TextView) view.findViewById(R.id.zixun_content);
			TextView date = (TextView) view.findViewById(R.id.zixun_date);
			News news = zixunList2.get(i);
			// icon_head_default is passed to ImageHttp.load together with the item's image URL.
			ImageHttp.load(img, news.getImgUrl(), R.drawable.icon_head_default);
			title.setText(news.getTitle());
			content.setText(news.getContext());
			String publishDate = news.getPublishDate();
			Long time = Long.parseLong(publishDate);
			Date date_new = new Date(time);   
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");   
			String sTime_gonggao = format.format(date_new);
			date.setText(sTime_gonggao);
			view.setTag(news);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					News view_news = (News) v.getTag();
					Intent intent = new Intent(getActivity(),NewsViewActivity.class);
					intent.putExtra("news", view_news);
					startActivity(intent);
					
				}
			});
			linearSecond.addView(view);
		}
	}

	/**
	 * Adds only the notice and news headers before any data arrives; the to-do header is added
	 * later by setdaibanContext, once converted rows exist.
	 */
	private void initViewData() {
		setContentLinear();
	}
	
	/**
	 * 设置竖线和文字的函数
	 * @param linear_shou  线性布局
	 * @param imageId  图片id
	 * @param title_name 文字
	 * @param arrowId  箭头
	 * @return
	 */
	private View setlineartitle(LinearLayout linear_shou, int imageId, String title_name, int arrowId) {
		// Inflates a header row, sets its icon, title and arrow, appends it to the given layout
		// and returns it so the caller can attach a click listener.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.home_linear_title_item, null);
		ImageView img = (ImageView) view.findViewById(R.id.linear_img);
		TextView title = (TextView) view.findViewById(R.id.linear_title);
		ImageView jianou = (ImageView) view.findViewById(R.id.linear_jiantou);
		img.setImageResource(imageId);
		title.setText(title_name);
		jianou.setImageResource(arrowId);
		linear_shou.addView(view);
		return view;
	}
	
	/**
	 * 通知公告部分title	
	 */
	private void setgonggaotitle() {
		// Uses the string resource unless the locally stored news types include one with tid
		// "tzgg"; if several match, the last one's name is used.
		String title_gonggao = getString(R.string.tongzhigonggao);	
		final List<NewsType> list = NewsTypeDBManager.getManager().queryList();
		if(list != null && list.size() >0){
			for(int i =0;i < list.size();i++){
				NewsType newsType = list.get(i);
				if(newsType.getTid().equals("tzgg")){
					title_gonggao = newsType.getName();
				}
			}
		}
		View view = setlineartitle(linearFirst,R.drawable.home_shu,title_gonggao,R.drawable.home_jiantou);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switches HomeActivity's tab host to tab 0, then selects page 1 of the news
				// pager; both are static fields and must already be set when the header is tapped.
				HomeActivity.mHost.setCurrentTab(0);
				NewsTypeTabIndicator.mViewPager.setCurrentItem(1);
			}
		});
	}
	
	/**
	 * 最新资讯部分title
	 */
	private void setzixuntitle() {
		// Same lookup as the notice header, matching tid "xyzx" instead.
		String title_zixun_zixun= getString(R.string.tongzhigonggao);
		final List<NewsType> list = NewsTypeDBManager.getManager().queryList();
		if(list != null && list.size() > 0){
			for(int i = 0; i < list.size();i++){
				NewsType newsType = list.get(i);
				if(newsType.getTid().equals("xyzx")) {
					title_zixun_zixun =newsType.getName();
				}
			}
		}
		View view = setlineartitle(linearSecond,R.drawable.home_shu,title_zixun_zixun,R.drawable.home_jiantou);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HomeActivity.mHost.setCurrentTab(0);
				// Selects page 2 of the news pager, where the notice header selects page 1.
				NewsTypeTabIndicator.mViewPager.setCurrentItem(2);
			}
		});
	}
	/**
	 * 待办部分title
	 */
	private void setdaibantitle() {
		String title = getString(R.string.daibanshixiang);
		View view = setlineartitle(daiban,R.drawable.home_shu,title,R.drawable.home_jiantou);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Copies every converted map into an AgencyTwo, storing the "count" value as its
				// context, and sends the whole list to AgenyListActivity, not only the three rows
				// shown. Each map needs all five keys, since toString is called on every value.
				List<AgencyTwo> list = new ArrayList<AgencyTwo>();
				for(int i =0;i<maps.size();i++){
					Map<String, Object> maps_view = maps.get(i);
					AgencyTwo agencyTwo = new AgencyTwo();
					agencyTwo.setTitle(maps_view.get("title").toString());
					agencyTwo.setContext(maps_view.get("count").toString());
					agencyTwo.setImg(maps_view.get("img").toString());
					agencyTwo.setFromdata(maps_view.get("fromdata").toString());
					agencyTwo.setDataurl(maps_view.get("dataurl").toString());
					list.add(agencyTwo);
				}
				Intent intent = new Intent(getActivity(), AgenyListActivity.class);
				intent.putExtra("list", (Serializable) list);
				startActivity(intent);
			}
		});
		
	}
	private void setContentLinear() {
		setgonggaotitle();	//通知公告部分title
		setzixuntitle();	//最新资讯部分title
	}
		

	private void initView() {
		conBanner = (ConvenientBanner) findViewById(R.id.id_cb);
		linearFirst = (LinearLayout) findViewById(R.id.home_linear1);
		linearSecond = (LinearLayout) findViewById(R.id.home_linear2);
		linear_daiban = (LinearLayout) findViewById(R.id.linear_daiban);
		daiban = (LinearLayout) findViewById(R.id.home_daiban);
		// The responser fields are instance field initializers, so they already exist when these
		// requesters are created.
		requesterredian = new HttpAPIRequester(repredian);
		requestergonggao = new HttpAPIRequester(repgonggao);
		requesterzixun = new HttpAPIRequester(repzixun);
		requesterdaiban = new HttpAPIRequester(daibanrequest);
	}

	/**
	 * Handles the to-do list: the to-do area is shown only when rows are present and hidden
	 * otherwise.
	 */
	HttpAPIResponser daibanrequest = new HttpAPIResponser(){

		@Override
		public Map<String, Object> getRequestParams() throws UnsupportedEncodingException {
			return null;
		}

		@Override
		public void onSuccess(Object obj, final List<?> rows, Page page, String messageCode,String url) {
			// The rows are copied into a local list, which is what the worker thread reads.
			final List<Agency> agency = new ArrayList<Agency>();
			agency.addAll((Collection<? extends Agency>) rows);
			if(rows != null && rows.size() >0){
				linear_daiban.setVisibility(View.VISIBLE);
				// 在后台线程转换待办数据，完成后交给handler刷新界面
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// maps is assigned before the message is sent, so handleMessage draws the
						// newly converted list.
						maps = HttpUtil.changeAgency(agency);
							Message msg = new Message();
							msg.what = 0;
							handler.sendMessage(msg);
					}
				}).start();
			} else {
				linear_daiban.setVisibility(View.GONE);
			}
		}

		@Override
		public void onFailed(Exception e) {
		}

		@Override
		public void onRequest() {
		}
		
	};
	/**
	 * Requests the banner configuration, passing domain "img".
	 */
	HttpAPIResponser repredian = new HttpAPIResponser() {
		@Override
		public Map<String, Object> getRequestParams() throws UnsupportedEncodingException {
			Map<String, Object> param = new HashMap<String,Object>();
			param.put("domain","img");
			return param;
		}
		
		@Override
		public void onSuccess(Object obj, List<?> rows, Page page, String messageCode,String url) {
			// Both lists are cleared even when rows is null. In that case the banner is not rebuilt,
			// and taps fall into the default branch of onItemClick.
			redianList.clear();
			redianxianshi.clear();
			if(rows != null){
				// Configs are first keyed by config.key, so of two configs with the same key only
				// the later one remains; keys a, b, a give two pages.
				HashMap<String, Object> params = new HashMap<String, Object>();
				List<Config> list = (List<Config>) rows;
				for (Config config : list) {
					params.put(config.key, config);
				}
				// Pages follow the HashMap's iteration order rather than the order of the
				// response; a URL and its News are appended in the same step, so their indexes
				// stay aligned.
				for (String key : params.keySet()) {
					Config config = (Config) params.get(key);
					// Each value is used as an image URL by NetImageHolderView; page N opens article N.
					redianList.add(config.value);
					News news = new News();
					// Only nid and title are set, so the News opened by a banner tap carries just
					// those two fields.
					news.setNid(config.gid);
					news.setTitle(config.description);
					redianxianshi.add(news);
				}
				setConbanner();
			}
		}
		
		@Override
		public void onRequest() {
		}
		
		@Override
		public void onFailed(Exception e) {
			
		}
	};
	HttpAPIResponser repgonggao = new HttpAPIResponser() {
		
		@Override
		public Map<String, Object> getRequestParams() throws UnsupportedEncodingException {
			// Asks for page 1 of news type "tzgg" for the current user's rid.
			Map<String, Object> param =  new HashMap<String, Object>();
			param.put("newsType", "tzgg");
			param.put("currentPage", 1);
			param.put("rid", self.rid);
			return param;
		}
		
		@Override
		public void onSuccess(Object obj, List<?> rows, Page page, String messageCode,String url) {
			// Clearing first keeps reloads from onResume from piling up items.
			gonggaoList.clear();
			gonggaoList.addAll((List<News>) rows);
			// Sorted newest first by paixun before the first three are shown.
			Collections.sort(gonggaoList, paixun);
			// Removes everything, including the header that initViewData added, then re-adds the
			// header so it stays above the rows.
			linearFirst.removeAllViews();
			setgonggaotitle();
			setgonggaoContext(gonggaoList);
		}
		
		@Override
		public void onRequest() {
		}
		
		@Override
		public void onFailed(Exception e) {
		}
	};
	HttpAPIResponser repzixun = new HttpAPIResponser() {
		
		@Override
		public Map<String, Object> getRequestParams() throws UnsupportedEncodingException {
			// Same query as the notice section, but for news type "xyzx".
			Map<String,Object> param = new HashMap<String,Object>();
			param.put("newsType", "xyzx");
			param.put("currentPage", 1);
			param.put("rid", self.rid);
			return param;
		}
		
		@Override
		public void onSuccess(Object obj, List<?> rows, Page page, String messageCode,String url) {
			zixunList.clear();
			zixunList.addAll((List<News>) rows);
			// Sorted newest first, then the header and up to three rows are redrawn as in the
			// notice section.
			Collections.sort(zixunList, paixun);
			linearSecond.removeAllViews();
			setzixuntitle();
			setzixunContext(zixunList);
		}
		
		@Override
		public void onRequest() {
		}
		
		@Override
		public void onFailed(Exception e) {
		}
	};
	/**
	 * 首页 轮播图
	 */
	private void setConbanner() {
		// With no URLs, the two bundled banner images are shown instead.
		if(redianList== null || redianList.size() ==0){
			setdefult();
		} else {
			// Each page is built by a NetImageHolderView, which loads the page's URL with Glide.
			conBanner.setPages(new CBViewHolderCreator() {
				@Override
				public Object createHolder() {
					return new NetImageHolderView();
				}
			}, redianList)
					//设置两个点图片作为翻页指示器
					.setPageIndicator(new int[]{R.drawable.dian_off, R.drawable.dian_on})  

					//设置点击监听事件和指示器的方向
					.setOnItemClickListener(this).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
			//开启自动翻页，每两秒钟自动翻到下一页 
			conBanner.startTurning(2000);
		}
	}
	/**
	 * 设置默认轮播图片；
	 */
	private void setdefult() {
		// Drawable resource ids serve as the page data. setdefult is only reached when redianList
		// is empty, and redianxianshi is filled alongside it, so taps on these pages take the
		// news-tab branch of onItemClick.
		List<Integer> urls = new ArrayList<Integer>();
		urls.add(R.drawable.banner);
		urls.add(R.drawable.banner2);
		conBanner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
			@Override
			public LocalImageHolderView createHolder() {
				return new LocalImageHolderView();
			}
		}, urls)
		        .setPageIndicator(new int[]{R.drawable.dian_off, R.drawable.dian_on})  
				.setOnItemClickListener(MainFragment.this).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
		conBanner.startTurning(2000);
	}

	@Override
	public void onItemClick(int position) {
		// With no article behind the banner pages, a tap opens the news tab's first page instead.
		if(redianxianshi == null || redianxianshi.size() ==0) {
			HomeActivity.mHost.setCurrentTab(0);
			NewsTypeTabIndicator.mViewPager.setCurrentItem(0);
		} else {
			// position indexes redianxianshi directly, relying on it matching the order of
			// redianList that built the pages.
			News news = redianxianshi.get(position);
			Intent intent = new Intent(getActivity(),NewsViewActivity.class);
			intent.putExtra("news", news);
			startActivity(intent);
		}
		
	}

	/**
	 * Banner page for a bundled drawable: createView makes one full-size ImageView per holder, and
	 * UpdateUI sets the page's resource id on it.
	 */
	public class LocalImageHolderView implements Holder<Integer> {
		private ImageView imageView;
		@Override
		public View createView(Context context) {
			//用代码创建用于翻页的ImageView
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			return imageView;
		}
		@Override
		public void UpdateUI(Context context, final int position, Integer data) {
			imageView.setImageResource(data);
		}
	}

	/**
	 * Banner page for a remote image: UpdateUI loads the URL with Glide and shows
	 * icon_head_default while it loads.
	 */
	public class NetImageHolderView implements Holder<String> {
		ImageView image;
		private View view;
		TextView title;
		@Override
		public View createView(Context context) {
			image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			return image;
		}
		@Override
		public void UpdateUI(Context context, final int position, String data) {
			Glide.with(context).load(data).placeholder(R.drawable.icon_head_default).into(image);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs initData on every resume, including the first one right after onViewCreated. Each
		// section clears its old content before redrawing, so later results replace earlier ones.
		initData();
	}
	/**
	 * Orders news by publishDate, newest first. For dates 2000 and 1000, long1-long2 is 1000 > 0,
	 * so it returns -1 and the later item sorts first; equal dates give 0.
	 */
	Comparator<? super News> paixun = new Comparator<News>(){

		@Override
		public int compare(News lhs, News rhs) {
			Long long1 = Long.parseLong(lhs.getPublishDate());
			Long long2 = Long.parseLong(rhs.getPublishDate());
			return (long1-long2 <0) ? 1:((long1-long2>0? -1:0));
		}
		};
		/**
		 * Built with the no-argument constructor, so it delivers messages on the looper of the
		 * thread that creates the fragment; only what 0 does anything.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 0:
						setdaibanContext(maps);
						break;
								
					default:
						break;
				}
		}
	};
	/**
	 * 待办
	 * @param maps2
	 */
	private void setdaibanContext(List<Map<String, Object>> maps2) {
		// Removes the old rows and header, then re-adds the header, so repeated refreshes don't
		// stack headers.
		daiban.removeAllViews();
		setdaibantitle();
		int size = 0;
		// Shows at most three rows, while the header's click still passes on every map.
		if(maps2.size() > 3){
			size = 3;
		} else {
			size = maps2.size();
		}
		for(int i = 0; i < size; i++){
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.home_linear_daiban_item, null);
			TextView fromdats = (TextView) view.findViewById(R.id.fromdata);
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView context = (TextView) view.findViewById(R.id.context);
			Map<String, Object> map = maps2.get(i);
			fromdats.setText(map.get("fromdata").toString());
			title.setText(map.get("title").toString());
			// count is optional; without it the row's context text keeps the layout's default.
			if(map.containsKey("count")){
				Object count = map.get("count");
				context.setText(count.toString());
			}
			// The map itself is the tag; its fromdata and dataurl values become the "fromdata" and
			// "url" extras for AgencyViewTwoActivity.
			view.setTag(map);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Map<String, Object> view_daiban = (Map<String, Object>) v.getTag();
					Intent intent = new Intent(getActivity(),AgencyViewTwoActivity.class);
					intent.putExtra("fromdata", view_daiban.get("fromdata").toString());
					intent.putExtra("url", view_daiban.get("dataurl").toString());
					startActivity(intent);
				}
			});
			daiban.addView(view);
		}
	}
}
