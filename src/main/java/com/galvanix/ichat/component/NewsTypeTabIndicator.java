/*
 * Builds a row of news-type tabs over a ViewPager, with a slider bar that follows swipes and tab
 * taps. setViewPager fills the tabs from the locally stored types and then requests the type list
 * over HTTP. onSuccess replaces and stores the list, rebuilds the tabs and slider and makes one
 * list page per type; onFailed builds pages from the stored types instead. The slider's position
 * comes from unitWidth, the window width divided by tabNum, combined with the page offsets the
 * pager reports. showNewLabel and refresh raise unread counts on the tabs and pass the news item
 * to the matching pages.
 */
package com.galvanix.ichat.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.galvanix.ichat.R;
import com.galvanix.ichat.adapter.ViewPaperAdapter;
import com.galvanix.ichat.app.URLConstant;
import com.galvanix.ichat.bean.News;
import com.galvanix.ichat.bean.NewsType;
import com.galvanix.ichat.bean.Page;
import com.galvanix.ichat.db.NewsTypeDBManager;
import com.galvanix.ichat.network.HttpAPIRequester;
import com.galvanix.ichat.network.HttpAPIResponser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * @description 自定义新闻tab组件
 */
public class NewsTypeTabIndicator extends LinearLayout implements
		ViewPager.OnPageChangeListener,View.OnClickListener, HttpAPIResponser{

	
	/**
	 * Child i is read as the tab for page i, in dataList order. Each tab has its title at index 0
	 * and a count badge at index 1.
	 */
	LinearLayout container;
	private View slider;//slider
	private float unitWidth;//每个选项卡的宽度
	
	//当前title选中的下标	
	private int selectedPage = 0;
	//先前一个title选中的下标
	private int preSelectedPage = 0 ;

	//选项卡数目，决定滑动条的宽度
	private int tabNum;
	
    /**
     * Slider offset at the start of the current scroll, set to selectedPage * unitWidth in
     * onPageScrollStateChanged. onPageScrolled adds the drag offset to it.
     */
    private float currentPositionPix;

	/**
	 * Last scroll state reported by the pager, compared against dragging and settling below. In
	 * the idle state the slider does not move.
	 */
	private int scrollState;
	private final int SCROLL_STATE_PRESS = ViewPager.SCROLL_STATE_DRAGGING;
	private final int SCROLL_STATE_UP = ViewPager.SCROLL_STATE_SETTLING;
	
	/**
	 * Static, so every instance shares it, and it holds the pager from the latest setViewPager
	 * call.
	 */
	public static ViewPager mViewPager;
	/**
	 * True while a tap animation runs. The scroll callbacks leave the slider alone during that
	 * time so they do not fight the animation.
	 */
	private boolean isClick = false;
	
	Context mContext;
	//viewpager的适配器
	ViewPaperAdapter paperAdapter;
	//列表页面集合
	private List<View> viewList = new ArrayList<View>();
	//列表项集合
	List<NewsType> dataList = new ArrayList<NewsType>();
	URLConstant urlConstant;
	HttpAPIRequester requester;
	OnTabClickListener onTabClickListener;
	
	public interface OnTabClickListener{
		public void onTabClick(View view);
	}

	public NewsTypeTabIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		urlConstant = new URLConstant();
		paperAdapter = new ViewPaperAdapter(viewList);
	}

	
	public void setViewPager(ViewPager viewPager) {
		
		// Tabs are first built from the stored types. The response then replaces them in
		// onSuccess; pages are created there, or for the stored types in onFailed. With nothing
		// stored, tabNum is 0 and the tab and slider setup below is skipped.
		dataList.addAll(NewsTypeDBManager.getManager().queryList());
		tabNum = dataList.size();
		requester = new HttpAPIRequester(this);
		requester.execute(null, new TypeReference<List<NewsType>>(){}.getType(), urlConstant.NEWSTYPE_LIST_URL);
        //获取当前的ViewPager
		mViewPager = viewPager;

        //为ViewPager设置状态监听器
		mViewPager.setOnPageChangeListener(this);
        //为ViewPager设置数据适配器
		mViewPager.setAdapter(paperAdapter);
        //保留所有页面，不执行销毁替换
		mViewPager.setOffscreenPageLimit(dataList.size());

		setTabContainerView();
				
		setTabSliderView();										
	}

	/*为viewpager设置listview*/
	public void setListViews() {
		// Rebuilds every page from dataList. The type whose tid is "rmzx" gets a SuperListViewTwo,
		// a type with imageType "1" gets a SuperListViewThree, and any other type gets a
		// SuperListView. Each page is tagged with its index under R.id.icon. When tabNum is 0
		// nothing runs and the existing pages stay.
		if(tabNum!=0){
			viewList.clear();
			for (int i=0;i<tabNum;i++) {
				
				if (dataList.get(i).getTid().equals("rmzx")) {
					SuperListViewTwo listview=(SuperListViewTwo) LayoutInflater.from(mContext).inflate(R.layout.tab_newslistview_two, null);
					listview.setDivider(new ColorDrawable(getResources().getColor(R.color.linear_line)));
					listview.setTag(R.id.icon, i);
					viewList.add(listview);
					listview.setTid(dataList.get(i).getTid());
				}else if (dataList.get(i).getImageType().equals("1")){
					SuperListViewThree listview=(SuperListViewThree) LayoutInflater.from(mContext).inflate(R.layout.tab_newslistview_three, null);
					listview.setDivider(new ColorDrawable(getResources().getColor(R.color.linear_line)));
					listview.setTag(R.id.icon, i);
					viewList.add(listview);
					listview.setTid(dataList.get(i).getTid());
				} else {
					SuperListView listview=(SuperListView) LayoutInflater.from(mContext).inflate(R.layout.tab_newslistview, null);
					listview.setDivider(new ColorDrawable(getResources().getColor(R.color.linear_line)));
					listview.setTag(R.id.icon, i);
					viewList.add(listview);
					listview.setTid(dataList.get(i).getTid());
					// The static imageType is overwritten for each plain page, so after the loop
					// it holds the imageType of the last plain page.
					SuperListView.imageType = dataList.get(i).getImageType();
				}
			}
			paperAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * 设置选项卡ui
	 */
	public void setTabContainerView() {
		// Replaces all children, including any slider added earlier, with a new container holding
		// one tab per type. Each tab is window width / tabNum wide, for example 1080 / 4 = 270
		// pixels. Each tab is tagged with its index for onClick, and the first tab starts
		// highlighted.
		if (tabNum != 0) {
			this.removeAllViews();
			
			container = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_news_tabindicator, null);
			
			addView(container, 0);
			
			int height = (int) getResources().getDimension(R.dimen.tab_height);
			
			ViewGroup.LayoutParams params = container.getLayoutParams();
			params.height = height;
			container.setLayoutParams(params);

			// The cast requires the context passed in to be an Activity.
			DisplayMetrics mDisplayMetrics = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

	
			if (container instanceof ViewGroup) {
				for (int i = 0; i < tabNum; i++) {
					
					View tabview = LayoutInflater.from(mContext).inflate(R.layout.tab_textview, null);
					
					TextView tab = (TextView) tabview.findViewById(R.id.text);
					tab.setText(dataList.get(i).getName());
					tab.setTag(i);
					tabview.setTag(i);
					if (i == 0) {
						tab.setTextColor(getResources().getColor(R.color.theme_green));
					}
					ViewGroup.LayoutParams tabparams = new ViewGroup.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					tabparams.width = mDisplayMetrics.widthPixels / tabNum;
					
					tabview.setLayoutParams(tabparams);
					tabview.setOnClickListener(this);
					container.addView(tabview);
				}
			}
		}
	}

	/**
	 * 设置slider滑块
	 */
	public void setTabSliderView() {
		// Adds the slider as the second child, under the container at index 0, so
		// setTabContainerView must run first.
		if (tabNum != 0) {
			slider = LayoutInflater.from(mContext).inflate(R.layout.layout_tab_slider, null);
			addView(slider, 1);
			setCursorWidth();
		}
	}
	
	public View getIndicatorView() {
		return container;
	}
    /**
     * 判断ViewPager当前选中的项目
     */
	@Override
	public void onPageSelected(int position) {
		// Resets the old tab's title colour and highlights the new one. selectedPage is updated
		// last, because the first lookup needs the old index.
		TextView textView = (TextView) ((ViewGroup) container.getChildAt(selectedPage)).getChildAt(0);
		textView.setTextColor(getResources().getColor(R.color.text_title));
		
		textView = (TextView) ((ViewGroup) container.getChildAt(position)).getChildAt(0);
		textView.setTextColor(getResources().getColor(R.color.theme_green));
		
		selectedPage = position;
	}
    
    //设置选项卡的新消息数角标
	public void setNewLable(int c,int index){
		TextView newview=(TextView) ((ViewGroup) container.getChildAt(index)).getChildAt(1);
		// A count above zero shows the badge with that number; zero or less clears the badge and
		// hides it.
		if (c>0) {
			newview.setText(c+"");
			newview.setVisibility(View.VISIBLE);
		}else{
			newview.setText(null);
			newview.setVisibility(View.GONE);
		}
	}
	/**
	 * 滑动方式 ： 监听两个方向 1、向左 2、向右
	 * 
	 * 第一个参数positon：代表当前选中的position ，当手指向左滑动时，代表的含义是当前页面，当手指向右滑动时，代表的含义是滑动后的页面
	 * 
	 * 第二个参数positonOffset：代表当前页面滑动的百分比
	 *   
	 **/
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Moves the slider by the pager's pixel offset divided by tabNum, since the slider covers
		// 1/tabNum of the width a page covers. Example with 4 tabs of 270: dragging forward from
		// page 1 by 540 pixels gives 270 + 540 / 4 = 405. Swiping back to page 0 with an offset of
		// 810 gives 270 - (270 - 202) = 202. The integer division drops remainders.
		if (!isClick && positionOffsetPixels != 0 ) {
			
			if (scrollState == SCROLL_STATE_PRESS) {
				
				if (selectedPage == position) {
                    slider.setTranslationX(currentPositionPix + positionOffsetPixels / tabNum);
				} else {
                    slider.setTranslationX(currentPositionPix - (unitWidth - positionOffsetPixels / tabNum));
				}
				
			} else if (scrollState ==  SCROLL_STATE_UP) {
				
				// While the pager settles, the page where the scroll began decides the branch,
				// because selectedPage may already have changed to the target page.
				if (preSelectedPage == position) {
                    slider.setTranslationX(currentPositionPix + positionOffsetPixels / tabNum);
				} else {
                    slider.setTranslationX(currentPositionPix - (unitWidth - positionOffsetPixels / tabNum));
				}
			}
		}
	}

    /**
	 * 记录滑动状态以及滑动开始时滑动条的位置
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		// On each state change outside a tap animation, records where the slider starts and which
		// page the scroll began from. Only onPageSelected changes selectedPage.
		if (!isClick) {
			
			currentPositionPix = selectedPage * unitWidth;
			
			scrollState = state;
			
			preSelectedPage = selectedPage;
			
		}
	}
	
	/**
	 * 控件点击事件
	 */
	@Override
	public void onClick(View v) {
		// Animates the slider from the selected tab to the tapped one over 100 ms while the page
		// changes. The translation is set to 0 first because the animation's coordinates are
		// measured from the left edge, for example 270 to 810 for tabs 1 and 3 at 270 pixels each.
		final int index=(Integer)v.getTag();
		//设置动画点击判定
		isClick=true;
		//初始化动画
		slider.setTranslationX(0);
		TranslateAnimation animation = new TranslateAnimation(selectedPage * unitWidth, index * unitWidth , 0, 0);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setDuration(100);
		animation.setFillEnabled(true);
		animation.setFillAfter(true);
		slider.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The pager switches when the animation starts, and onPageSelected updates
				// selectedPage in the meantime.
				mViewPager.setCurrentItem(index, true);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				
	            //清空动画，并且设置滑动条的实际位置，以便在下次滑动、点击时，作为滑动的初始位置
				slider.clearAnimation();
	            slider.setTranslationX(selectedPage * unitWidth);
	            isClick = false;
	            
			}
		});
	}
	
	/**
	 * 设置滑动条宽度为窗口宽度的 1/tabNum
	 */
	private void setCursorWidth() {
		// The slider width is cut to whole pixels while unitWidth keeps the fraction: 1080 / 7
		// gives a width of 154 and a unitWidth of about 154.29. The only callers run it after
		// checking that tabNum is not zero.
		int cursorWidth = getWindowWidth() / tabNum;
		unitWidth = (float) getWindowWidth() / tabNum;
		int cursorHeight = (int) getResources().getDimension(R.dimen.cursor_height);
		ViewGroup.LayoutParams params = slider.getLayoutParams();
		params.height = cursorHeight;
		params.width = cursorWidth;
		slider.setLayoutParams(params);
	}
	/**
	 * 获取窗口宽度
	 * @return
	 */
	private int getWindowWidth(){
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
	public void setOnTabClickListener(OnTabClickListener onTabClickListener){
		this.onTabClickListener = onTabClickListener;
	}
	@Override
	public void onRequest() {}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
		// The response list replaces the stored types in memory and in the database, and the tabs,
		// slider and pages are rebuilt from it. An empty list sets tabNum to 0, and the rebuild
		// steps then leave the existing views as they are.
		dataList.clear();
		dataList.addAll((Collection<? extends NewsType>) list);
		tabNum = dataList.size();
		NewsTypeDBManager.getManager().save(dataList);
		
		setTabContainerView();
		
		setTabSliderView();

		setListViews();
	}
	
	@Override
	public void onFailed(Exception e) {
		// The stored types keep their tabs, so their pages are made too.
		setListViews();
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return null;
	}
	public void showNewLabel(News news) {
		// Maps the news type to one of three names; any type other than "rmzx" and "tzgg" counts
		// as "xyzx".
		if (news.getNewsType().equals("rmzx")) {
			refresh(news,"rmzx");
		}else if(news.getNewsType().equals("tzgg")){
			refresh(news,"tzgg");
		}else {
			refresh(news,"xyzx");
		}
	}
	public void refresh(News news,String name) {
		
		// Pages are matched by their class, not their tid: SuperListView takes "tzgg",
		// SuperListViewTwo takes "rmzx" and SuperListViewThree takes "xyzx". For each matching
		// page the tab badge rises by one, starting at 1 when empty, and the news is added to that
		// page, so every page of the matching class receives it.
		for (int i = 0; i < viewList.size(); i++) {
			View view = viewList.get(i);
			if (view instanceof SuperListView && name.equals("tzgg")) {
				TextView ts = (TextView) ((ViewGroup) container.getChildAt(i)).getChildAt(1);
				if (!TextUtils.isEmpty(ts.getText())) {
					ts.setText(String.valueOf(Integer.parseInt(ts.getText().toString())+1));
				}else {
					ts.setText(String.valueOf(1));
				}
				ts.setVisibility(View.VISIBLE);
				SuperListView listview = (SuperListView) view;
				listview.addNews(news);
			}else if (view instanceof SuperListViewTwo && name.equals("rmzx")) {
				TextView ts = (TextView) ((ViewGroup) container.getChildAt(i)).getChildAt(1);
				if (!TextUtils.isEmpty(ts.getText())) {
					ts.setText(String.valueOf(Integer.parseInt(ts.getText().toString())+1));
				}else {
					ts.setText(String.valueOf(1));
				}
				ts.setVisibility(View.VISIBLE);
				SuperListViewTwo listview = (SuperListViewTwo) view;
				listview.addNews(news);
			}else if (view instanceof SuperListViewThree && name.equals("xyzx")) {
				TextView ts = (TextView) ((ViewGroup) container.getChildAt(i)).getChildAt(1);
				if (!TextUtils.isEmpty(ts.getText())) {
					ts.setText(String.valueOf(Integer.parseInt(ts.getText().toString())+1));
				}else {
					ts.setText(String.valueOf(1));
				}
				ts.setVisibility(View.VISIBLE);
				SuperListViewThree listview = (SuperListViewThree) view;
				listview.addNews(news);
			}
		}
	}
}
