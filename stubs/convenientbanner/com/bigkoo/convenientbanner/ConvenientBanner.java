// Stands in for com.bigkoo.convenientbanner (2.0.x), which can't be had here: only what the app calls.
package com.bigkoo.convenientbanner;

import java.util.List;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

/** 轮播图：ViewPager 翻页，圆点指示当前页，可定时自动翻页 */
public class ConvenientBanner<T> extends RelativeLayout {

	public enum PageIndicatorAlign {
		ALIGN_PARENT_RIGHT
	}

	/**
	 * A plain ViewPager with exactly one page per item, so swiping stops at both ends, unlike the
	 * library, whose pager loops endlessly by default. Only the timed turn wraps, through the
	 * modulo.
	 */
	private final ViewPager pager;
	private final LinearLayout dots;
	private List<T> datas;
	private int[] indicator;
	private OnItemClickListener listener;
	private long interval;
	private final Runnable turn = new Runnable() {
		public void run() {
			pager.setCurrentItem((pager.getCurrentItem() + 1) % pager.getAdapter().getCount());
			postDelayed(this, interval);
		}
	};

	public ConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dots = new LinearLayout(context);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		lp.addRule(CENTER_HORIZONTAL);
		addView(dots, lp);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
	}

	public ConvenientBanner<T> setPages(final CBViewHolderCreator holderCreator, final List<T> datas) {
		this.datas = datas;
		pager.setAdapter(new PagerAdapter() {
			public int getCount() {
				return datas.size();
			}

			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@SuppressWarnings("unchecked")
			public Object instantiateItem(ViewGroup container, final int position) {
				Holder<T> holder = (Holder<T>) holderCreator.createHolder();
				View view = holder.createView(getContext());
				holder.UpdateUI(getContext(), position, datas.get(position));
				view.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (listener != null) {
							listener.onItemClick(position);
						}
					}
				});
				container.addView(view);
				return view;
			}

			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		return this;
	}

	/** 两张图：未选中、选中 */
	public ConvenientBanner<T> setPageIndicator(int[] ids) {
		indicator = ids;
		dots.removeAllViews();
		for (int i = 0; i < datas.size(); i++) {
			ImageView dot = new ImageView(getContext());
			dot.setPadding(4, 4, 4, 4);
			dots.addView(dot, 24, 24);
		}
		showDot(pager.getCurrentItem());
		return this;
	}

	private void showDot(int position) {
		for (int i = 0; indicator != null && i < dots.getChildCount(); i++) {
			((ImageView) dots.getChildAt(i)).setImageResource(indicator[i == position ? 1 : 0]);
		}
	}

	public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener onItemClickListener) {
		listener = onItemClickListener;
		return this;
	}

	/**
	 * The argument is ignored and the dots always move to the right; the library's enum also has
	 * left and centre alignment.
	 */
	public ConvenientBanner<T> setPageIndicatorAlign(PageIndicatorAlign align) {
		LayoutParams lp = (LayoutParams) dots.getLayoutParams();
		lp.addRule(CENTER_HORIZONTAL, 0);
		lp.addRule(ALIGN_PARENT_RIGHT);
		dots.setLayoutParams(lp);
		return this;
	}

	public ConvenientBanner<T> startTurning(long autoTurningTime) {
		interval = autoTurningTime;
		removeCallbacks(turn);
		postDelayed(turn, interval);
		return this;
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(turn);
		super.onDetachedFromWindow();
	}
}
